package com.sm.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sm.lib.vo.StringTriple;

public class RecordDao {

    public static long insert(StringTriple triple, Context context) {
        ContentValues values = new ContentValues();
        // The second and third fields are stored swapped between the two columns, and query reads
        // them back the same way.
        values.put("sd524943", triple.first);
        values.put("sd3740433615325139", triple.third);
        values.put("sd3740433645324436", triple.second);
        // Returns the new row id, or -1 when the insert fails.
        return DatabaseHelper.getInstance(context).getDatabase().insert("sd5404336346544543463235", null, values);
    }

    /**
     * Deletes every row whose key column equals url; true only if at least one row went.
     */
    public static boolean delete(String url, Context context) {
        String selection = "sd524943 = ?";
        String[] args = new String[]{url};
        int result = DatabaseHelper.getInstance(context).getDatabase().delete("sd5404336346544543463235", selection, args);
        return result > 0;
    }

    /**
     * Returns only the first matching row, or null when none match.
     */
    public static StringTriple query(String url, Context context) {
        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query("sd5404336346544543463235", null, "sd524943 = ?", new String[]{url}, null, null, null);
        StringTriple result = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                result = new StringTriple();
                result.first = cursor.getString(cursor.getColumnIndex("sd524943"));
                result.third = cursor.getString(cursor.getColumnIndex("sd3740433615325139"));
                result.second = cursor.getString(cursor.getColumnIndex("sd3740433645324436"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

}
