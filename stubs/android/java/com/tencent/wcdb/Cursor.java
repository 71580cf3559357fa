// Stand-in for WCDB (com.tencent.wcdb): its cursor type, a plain android.database.Cursor.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
