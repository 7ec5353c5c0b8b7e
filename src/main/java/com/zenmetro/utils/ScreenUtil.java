/*
 * Hides the soft keyboard for the window the EditText belongs to; the flag 0 sets no extra hide
 * conditions.
 */
package com.zenmetro.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ScreenUtil {
    public static void hideKeyBoard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
