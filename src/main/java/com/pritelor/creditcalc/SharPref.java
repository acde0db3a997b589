/*
 * Wraps the "sharedPreferences" file, opened with MODE_MULTI_PROCESS, together with one Editor
 * taken from it when the object is built. A null context leaves both fields null and only logs an
 * error.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharPref {
    static final String SHARED_PREFERENCES = "sharedPreferences";
    public static final String SHARED_CALC_PERCENT_PARAMS = "shared_calc_percent_params";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public void setEditor(SharedPreferences.Editor editor) {
        // The argument is not used: a new editor is always taken from sharedPreferences, so that
        // field must be set first, as the constructor does.
        this.editor = sharedPreferences.edit();
    }
    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public SharPref(Context context) {
        if (context!=null) {
            setSharedPreferences(context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS));
            setEditor(editor);
        } else {
            Log.e("log_tag", "Context is null");
        }

    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
    public SharedPreferences.Editor getEditor() {
        return editor;
    }
}
