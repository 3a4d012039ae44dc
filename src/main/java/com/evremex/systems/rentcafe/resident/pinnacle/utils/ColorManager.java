/*
 * Keeps brand colours in an in-memory map keyed by colour resource name, backed by a one-table
 * SQLite database. saveColors rewrites the table and then reloads the map through
 * setColorsFromDatabase. getColor reads the map and falls back to the resource colour when a name
 * has no entry. The switch colour lists are built from getColor, so they follow whichever colours
 * are loaded.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.evremex.systems.rentcafe.resident.pinnacle.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The company's brand colours. They override the colour resources of the same name, are saved in
 * the app's database at sign-in and read back from it when the app starts.
 */
public class ColorManager {
    private static final String DATABASE_NAME = "resident.db";
    private static final String TABLE_COLORS = "colors";

    /**
     * Created lazily by getInstance; because that method is synchronized, two threads cannot build
     * two instances.
     */
    private static ColorManager sInstance;

    private final Map<String, Integer> mColors = new HashMap<>();

    public static synchronized ColorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ColorManager();
        }
        return sInstance;
    }

    /**
     * The brand colour stored under the resource's name, else the resource's own colour.
     */
    public int getColor(Context context, int colorResId) {
        // Looks up by resource entry name, so R.color.secondary is found under "secondary". The
        // map stays empty until setColorsFromDatabase runs.
        Integer color = mColors.get(context.getResources().getResourceEntryName(colorResId));
        return color != null ? color : ContextCompat.getColor(context, colorResId);
    }

    public void setColorsFromDatabase(Context context) {
        // The map is cleared first, so an empty table leaves every colour at its resource value.
        mColors.clear();
        try (SQLiteDatabase database = new DatabaseHelper(context).getReadableDatabase();
             Cursor cursor = database.query(TABLE_COLORS, new String[]{"name", "value"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                mColors.put(cursor.getString(0), cursor.getInt(1));
            }
        }
    }

    /**
     * Replaces the brand colours with the ones the sign-in answered, as "#RRGGBB" by resource name.
     */
    public void saveColors(Context context, Map<String, String> colors) {
        try (SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase()) {
            // Every old row is deleted before the new rows go in, so a colour missing from the
            // answer goes back to its resource value.
            database.delete(TABLE_COLORS, null, null);
            for (Map.Entry<String, String> color : colors.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("name", color.getKey());
                // parseColor returns an ARGB int, and a "#RRGGBB" value gets a fully opaque alpha
                // of 0xFF. Text that parseColor cannot read throws IllegalArgumentException out of
                // the loop.
                values.put("value", Color.parseColor(color.getValue()));
                database.insert(TABLE_COLORS, null, values);
            }
        }
        setColorsFromDatabase(context);
    }

    public ColorStateList getSwitchButtonState(Context context) {
        // The empty state set matches every state, so it must stay last: a checked thumb gets
        // secondary and any other thumb gets the switch-off colour.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{getColor(context, R.color.secondary), getColor(context, R.color.c_switch_off)});
    }

    public ColorStateList getSwitchButtonTrackState(Context context) {
        // Alpha 128 of 255 gives roughly half opacity and replaces each colour's own alpha.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ColorUtils.setAlphaComponent(getColor(context, R.color.secondary), 128),
                        ColorUtils.setAlphaComponent(getColor(context, R.color.c_switch_off), 128)});
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 1 with an empty onUpgrade; onCreate builds the table when the
            // database file is first created.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // name is the primary key, so each resource name has at most one row.
            db.execSQL("CREATE TABLE " + TABLE_COLORS + " (name TEXT PRIMARY KEY, value INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
