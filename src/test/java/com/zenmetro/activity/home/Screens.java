package com.zenmetro.activity.home;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.StandInServer;
import com.zenmetro.constant.Zenmetro;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers for the shop and product tests: the app as MainActivity leaves it, screens, list items and popup menus. */
final class Screens {

    /** Starts MainActivity (logged in as the stand-in's demo buyer when asked) and waits for its translation table. */
    static MainActivity startApp(boolean loggedIn) throws Exception {
        if (loggedIn) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                    .edit().putLong("BuyerId", 1).commit();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return Zenmetro.I18N_PARAMETER_JSON != null;
            }
        });
        return main;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Waits until the list shows the given number of items (headers included) and returns it. */
    static RecyclerView list(Activity activity, int id, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        StandInServer.rows(list, count);
        return list;
    }

    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the nearest clickable parent of the view showing the given text. */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Screens() {
    }
}
