/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: only keeps the context that
 * Connector opens the database with.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
