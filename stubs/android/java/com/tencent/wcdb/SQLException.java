// Stand-in for WCDB (com.tencent.wcdb): the SQL error thrown by the stand-in SQLiteDatabase.
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
