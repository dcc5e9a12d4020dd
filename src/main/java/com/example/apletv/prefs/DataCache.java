/*
 * Keeps two app-wide values in the private SharedPreferences file named after the package: an
 * integer id and a first-start flag. Each getter and setter opens that file afresh, so any Context
 * of the app reads and writes the same stored values.
 */
package com.example.apletv.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class DataCache {

    private static final String ID = "id";
    private final static String FIRST_START = "first_start";


    public static int getId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns 0 when no id has been saved yet.
        return settings.getInt(ID, 0);
    }

    public static void saveId(Context context, int id){
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ID, id);
        // commit writes the change synchronously before returning.
        editor.commit();
    }


    public static boolean isFirstStart(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first start until setFirstStart stores
        // false.
        return settings.getBoolean(FIRST_START, true);
    }

    public static void setFirstStart(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_START, state);
        editor.commit();
    }

}
