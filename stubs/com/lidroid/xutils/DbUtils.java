/*
 * Stand-in for com.lidroid.xutils.DbUtils (xUtils 2, not on any registry): opens an SQLite file
 * of the app through Context.openOrCreateDatabase and creates a table for an entity class.
 *
 * Database version: this stand-in never reads or changes the file's version (PRAGMA user_version)
 * and never drops tables. MohurdDatabase stamps version 2 itself, so a file it has set up keeps
 * its tables, and the push messages stored in them survive a restart of the app. (xUtils 2 itself
 * would compare the version with its own DaoConfig version, 1, and drop every table of a file
 * with another non-zero version on each open.)
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class DbUtils {

    private final SQLiteDatabase database;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(DaoConfig config) {
        return new DbUtils(config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Creates, unless it exists, the table of an entity: named after the class with '.' replaced
     * by '_', one column per non-static, non-transient field (of the class and its superclasses),
     * the field "id" or "_id" as primary key (auto-incremented when it is a number).
     */
    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(entityType.getName().replace('.', '_')).append("\" (");
        boolean first = true;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                String type = columnType(f.getType());
                boolean id = f.getName().equals("id") || f.getName().equals("_id");
                sql.append(first ? "" : ", ").append('"').append(f.getName()).append("\" ").append(type);
                if (id) {
                    sql.append(type.equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                first = false;
            }
        }
        sql.append(")");
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            database.execSQL(sql.toString());
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private static String columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class || t == java.sql.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == byte[].class ? "BLOB" : "TEXT";
    }

    /** Where the database lives: the app's context and the file name. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }
    }
}
