package com.zenmetro.fragment;

import android.view.View;
import android.widget.TextView;

/** What a row of the tabs' lists shows. */
final class Lists {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
