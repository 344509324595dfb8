/*
 * Stand-in for com.lidroid.xutils.view.annotation.event.OnClick (xUtils 2, not on any registry):
 * the view ids whose clicks ViewUtils.inject sends to the method (View).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
