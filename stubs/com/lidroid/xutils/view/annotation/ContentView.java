/*
 * Stand-in for com.lidroid.xutils.view.annotation.ContentView (xUtils 2, not on any registry):
 * the layout that ViewUtils.inject sets as the activity's content.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
