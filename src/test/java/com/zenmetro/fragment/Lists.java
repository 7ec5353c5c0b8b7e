package com.zenmetro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;



import java.time.Duration;

/** A user's moves on the tabs' lists. */
final class Lists {

    /** Swipes the list up until its last row shows, and lets it come to rest there. */
    static void scrollToEnd(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        for (int i = 0; i < 100 && (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || rows.findLastCompletelyVisibleItemPosition() != last); i++) {
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollToPosition(last);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
