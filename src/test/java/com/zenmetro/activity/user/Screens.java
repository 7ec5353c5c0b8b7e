package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.constant.Zenmetro;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the account tests: the stand-in, the ways in (user tab, login), following started screens, typing, toasts. */
public abstract class Screens {

    @Rule
    public StandInServer standIn = new StandInServer();

    /** MainActivity with buyer 1 (demo) logged in, on the user tab once its profile and look-ups have arrived. */
    public static MainActivity userTab() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                .edit().putLong("BuyerId", 1L).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_bottom_user));
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                RecyclerView like = (RecyclerView) main.findViewById(R.id.user_like_rv);
                return like.getAdapter() != null && like.getAdapter().getItemCount() > 0
                        && Zenmetro.I18N_PARAMETER_JSON != null && Zenmetro.REGIONS != null;
            }
        });
        return main;
    }

    /** The login screen the user tab asks for when nobody is logged in. */
    public static LoginActivity login() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_bottom_user));
        return next(main, LoginActivity.class);
    }

    /** The screen the last tap in `from` started, created as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** What the stand-in answers on a path (to see what it stored). */
    public byte[] served(String path) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + standIn.server.port() + "/" + path).openConnection(Proxy.NO_PROXY)
                .getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        in.close();
        return out.toByteArray();
    }

    public JSONObject storedBuyer() throws Exception {
        return new JSONObject(new String(served("appBuyer/queryBuyerById.do?buyerID=1"), "UTF-8")).getJSONObject("root");
    }

    /** The views of a kind in the activity's content (pickers and sheets lay theirs over it). */
    public static <V extends View> List<V> views(Activity activity, Class<V> kind) {
        List<V> found = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), kind, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> kind, List<V> found) {
        if (kind.isInstance(view)) {
            found.add(kind.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), kind, found);
        }
    }

    public static TextView withText(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class)) {
            if (text.equals(view.getText().toString()) && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Turns a picker wheel as a swipe does (its listener hears of it). */
    public static void spin(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(wheel, old, value);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the name and the password into the login screen, submits them and checks the toast. */
    public static void logIn(LoginActivity login, String name, String password, String toast) throws Exception {
        type(login, R.id.user_login_username_et, name);
        type(login, R.id.user_login_password_et, password);
        tapUntilToast(login.findViewById(R.id.user_login_submit_btn), toast);
    }

    /** Taps the view, waits for the first toast and checks its text. */
    public static void tapUntilToast(View view, String toast) throws Exception {
        ShadowToast.reset();
        tap(view);
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    public static void finished(final Activity activity) throws Exception {
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }
}
