/*
 * Stand-in for com.lidroid.xutils.exception.DbException (xUtils 2, not on any registry): the
 * checked exception of DbUtils.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
