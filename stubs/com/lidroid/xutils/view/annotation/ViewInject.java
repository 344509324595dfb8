/*
 * Stand-in for com.lidroid.xutils.view.annotation.ViewInject (xUtils 2, not on any registry):
 * the view id that ViewUtils.inject puts into the field.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
