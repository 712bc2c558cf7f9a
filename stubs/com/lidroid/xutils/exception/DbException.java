// Stand-in for the xUtils ORM exception com.lidroid.xutils.exception.DbException.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    /**
     * xUtils DbException also has no-argument and message constructors.
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
