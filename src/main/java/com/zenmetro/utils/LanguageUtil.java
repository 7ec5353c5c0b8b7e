package com.zenmetro.utils;

import android.content.Context;

public class LanguageUtil {
    /**
     * The language code of the device's locale, e.g. "zh".
     */
    public static String getCurrentSystemLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
