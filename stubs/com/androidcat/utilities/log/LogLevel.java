/*
 * Stand-in for com.androidcat.utilities.log.LogLevel (androidcat utilities library, not on any
 * registry): FULL logs everything, NONE nothing.
 */
package com.androidcat.utilities.log;

public enum LogLevel {
    FULL,
    NONE
}
