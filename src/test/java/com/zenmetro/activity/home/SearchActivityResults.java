package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zenmetro.R;
import com.zenmetro.StandInServer;

import org.robolectric.Robolectric;

/** Starts SearchActivity with the intent another screen made and waits until its list shows the expected number of results. */
final class SearchActivityResults {

    static SearchActivity assertShows(Intent intent, final int count) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_history_rv);
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return search;
    }
}
