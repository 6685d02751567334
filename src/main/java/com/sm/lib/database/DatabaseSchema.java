package com.sm.lib.database;

/**
 * The download record table that RecordDao reads and writes.
 */
public class DatabaseSchema {

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS sd5404336346544543463235 ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sd524943 TEXT, "
                + "sd3740433615325139 TEXT, "
                + "sd3740433645324436 TEXT)";
    }
}
