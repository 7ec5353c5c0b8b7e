/*
 * Drives the delivery-address screens under Robolectric against a StandInServer whose seeded
 * region tree is altered once for the whole class. Each test goes through open(), which logs buyer
 * 1 in through userTab, taps the address menu, keeps the list screen's controller in the list
 * field and waits for the two seeded rows. After every add, edit or delete, reload pauses and
 * resumes that controller so the list fetches again, and only then are rows read. The add and edit
 * screens are followed from the intents the list starts, and their region pickers are driven by
 * spin and confirmed by tapping the dialog's OK text.
 */
package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.pickMenuItem;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.view.TopBar;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest extends Screens {

    /**
     * Set by open(); reload and add both read it, so each test must call open() before either.
     */
    private ActivityController<DeliveryAddressManageActivity> list;

    /** The seed's regions plus a country without provinces (3, 韩国) and a US state without cities before California. */
    @BeforeClass
    public static void gapsInTheRegionTree() throws Exception {
        // The seed is edited in place and then served, so every test in the class sees the same
        // altered tree.
        JsonObject db = StandInServer.seed();
        JsonArray regions = db.getAsJsonArray("regions");
        // Takes the country at index 2 out so it can be appended again after KOR; pickCalifornia's
        // spin of the country wheel to 3 relies on this order.
        JsonObject usa = regions.remove(2).getAsJsonObject();
        // NY_USA goes first and the existing states follow, so the state at index 0 moves to index
        // 1, which is why pickCalifornia spins the state wheel to 1.
        JsonArray states = new JsonArray();
        states.add(new JsonParser().parse("{text: 'NY_USA'}"));
        states.addAll(usa.getAsJsonArray("children"));
        usa.add("children", states);
        // KOR gets no children key at all, which makes it the country without provinces.
        regions.add(new JsonParser().parse("{text: 'KOR'}"));
        regions.add(usa);
        // Labels for the two new codes go into the zh map so pickers and region texts can show
        // them.
        db.getAsJsonObject("i18n").getAsJsonObject("zh").addProperty("KOR", "韩国");
        db.getAsJsonObject("i18n").getAsJsonObject("zh").addProperty("NY_USA", "纽约");
        StandInServer.serve(db, "region-gaps");
    }

    @AfterClass
    public static void dropSeed() {
        // Goes back to the unaltered seed so later test classes don't see the gaps.
        StandInServer.serveSeed();
    }

    private RecyclerView open() throws Exception {
        MainActivity main = userTab();
        tap(main.findViewById(R.id.user_my_info_menu_delivery_address));
        // start rather than next, so the controller is kept for reload's pause and resume.
        list = start(main, DeliveryAddressManageActivity.class);
        // The seed holds two addresses for buyer 1.
        return reload(2);
    }

    /** Back on the list (it reloads on resume), once it shows this many addresses. */
    private RecyclerView reload(final int count) throws Exception {
        final RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.delivery_address_manage_content_rv);
        // Taken before the pause: the wait below needs a different adapter, so the old list, which
        // may already have count rows, can't end it early.
        final RecyclerView.Adapter<?> shown = rows.getAdapter();
        list.pause().resume();
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                // Both the adapter count and the laid-out child count must match, because name()
                // and the taps read rows by child index.
                return rows.getAdapter() != shown && rows.getAdapter().getItemCount() == count && rows.getChildCount() == count;
            }
        });
        return rows;
    }

    private static String name(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.item_delivery_address_name_tv)).getText().toString();
    }

    private DeliveryAddressAddActivity add() {
        tap(list.get().findViewById(R.id.delivery_address_manage_add_btn));
        return next(list.get(), DeliveryAddressAddActivity.class);
    }

    @Test
    public void addressesAreAddedViewedEditedMadeDefaultAndDeleted() throws Exception {
        RecyclerView rows = open();
        // The seeded default address sits in row 0 with its default marker shown.
        assertEquals("Demo User", name(rows, 0));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.item_delivery_address_default_tv).getVisibility());

        DeliveryAddressAddActivity add = add();
        type(add, R.id.delivery_address_add_reciver_name_et, "Osaka Friend");
        type(add, R.id.delivery_address_add_reciver_tel_et, "09012345678");
        type(add, R.id.delivery_address_add_postcode_et, "5300001");
        type(add, R.id.delivery_address_add_address_et, "Umeda 1-1");
        // Country 1 and province 1, with the third wheel left at its first value, give the region
        // text asserted below.
        tap(add.findViewById(R.id.delivery_address_add_region_ll));
        List<NumberPicker> wheels = views(add, NumberPicker.class);
        spin(wheels.get(0), 1);
        spin(wheels.get(1), 1);
        tap(withText(add, add.getString(android.R.string.ok)));
        assertEquals("日本 大阪 北区", text(add, R.id.delivery_address_add_region_tv));
        // tapUntilToast polls up to 200 times, 25 ms apart, so the save request gets about five
        // seconds to answer.
        tapUntilToast(add.findViewById(R.id.delivery_address_add_save_btn), "新增收货地址成功");
        finished(add);

        // The new address is appended, so it is row 2 of three.
        rows = reload(3);
        assertEquals("Osaka Friend", name(rows, 2));
        tap(rows.getChildAt(2));
        DeliveryAddressUpdateActivity view = next(list.get(), DeliveryAddressUpdateActivity.class);
        // The update screen shows the region without the spaces the add screen puts between parts.
        assertEquals("日本大阪北区", text(view, R.id.delivery_address_update_region_tv));
        // The update screen opens read-only; the top bar's right button below turns editing on.
        assertFalse(view.findViewById(R.id.delivery_address_update_reciver_name_et).isEnabled());
        tap(((TopBar) view.findViewById(R.id.view_topbar)).getmRightLinearLayout());
        type(view, R.id.delivery_address_update_reciver_name_et, "Osaka Office");
        tap(view.findViewById(R.id.delivery_address_update_save_btn));
        final Button save = (Button) view.findViewById(R.id.delivery_address_update_save_btn);
        // The first save is only done once the same button shows its make-default label; tapping
        // it again then sets the default.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return "设为默认收货地址".equals(save.getText().toString());
            }
        });
        tap(save);
        // Polls the server's own list for buyer 1 until its first entry is addID 3, the id this
        // test expects the added address to have.
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() throws Exception {
                return new JSONObject(new String(served("buyer/queryBuyerAddInfo.do?buyerID=1"), "UTF-8"))
                        .getJSONArray("root").getJSONObject(0).getInt("addID") == 3;
            }
        });
        view.onBackPressed();

        // The new default now comes first and the old default moves to row 1.
        rows = reload(3);
        assertEquals("Osaka Office", name(rows, 0));
        assertEquals("Demo User", name(rows, 1));
        tap(rows.getChildAt(1));
        DeliveryAddressUpdateActivity old = next(list.get(), DeliveryAddressUpdateActivity.class);
        // Deleting closes the update screen, and the list drops back to two rows.
        tap(old.findViewById(R.id.delivery_address_delete_address_btn));
        finished(old);
        rows = reload(2);
        assertEquals("Osaka Office", name(rows, 0));
        assertEquals("Demo Office", name(rows, 1));
    }

    @Test
    public void theDefaultRowReboundToAnotherAddressLosesTheDefaultMarks() throws Exception {
        RecyclerView rows = open();
        // Row 0 holds the default address; rebinding its holder to position 1 must clear both
        // marks instead of keeping them from the earlier bind.
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        rows.getAdapter().onBindViewHolder(first, 1);
        assertEquals(View.GONE, first.itemView.findViewById(R.id.item_delivery_address_default_tv).getVisibility());
        assertEquals(View.GONE, first.itemView.findViewById(R.id.item_delivery_address_select_rb).getVisibility());
    }

    @Test
    public void theAddAndEditScreensCheckEachFieldInTurn() throws Exception {
        // Each save tap is refused with the toast for the first field still wrong, so filling the
        // fields in this order proves the order of the checks.
        open();
        DeliveryAddressAddActivity add = add();
        View save = add.findViewById(R.id.delivery_address_add_save_btn);
        tapUntilToast(save, "请填写真实姓名");
        type(add, R.id.delivery_address_add_reciver_name_et, "Someone");
        tapUntilToast(save, "请填写手机号码");
        type(add, R.id.delivery_address_add_reciver_tel_et, "someone@example.com");
        tapUntilToast(save, "手机号格式不正确");
        // A number with spaces and words around it is refused just like an email address.
        type(add, R.id.delivery_address_add_reciver_tel_et, "137 0000 0000 or so");
        tapUntilToast(save, "手机号格式不正确");
        type(add, R.id.delivery_address_add_reciver_tel_et, "13700000000");
        tapUntilToast(save, "请填写邮政编码");
        type(add, R.id.delivery_address_add_postcode_et, "200000");
        tapUntilToast(save, "请选择所在地区");
        tap(add.findViewById(R.id.delivery_address_add_region_ll));
        // Confirming without spinning accepts each wheel's first value.
        tap(withText(add, add.getString(android.R.string.ok)));
        assertEquals("中国 上海 浦东新区", text(add, R.id.delivery_address_add_region_tv));
        tapUntilToast(save, "请填写详细地址");
        pickCalifornia(add, R.id.delivery_address_add_region_ll);
        assertEquals("美国 加利福尼亚 旧金山", text(add, R.id.delivery_address_add_region_tv));
        // Without a detailed address nothing is saved and the screen stays open.
        assertFalse(add.isFinishing());
        add.onBackPressed();

        // Still two rows, since the add screen saved nothing.
        RecyclerView rows = reload(2);
        tap(rows.getChildAt(0));
        DeliveryAddressUpdateActivity edit = next(list.get(), DeliveryAddressUpdateActivity.class);
        tap(((TopBar) edit.findViewById(R.id.view_topbar)).getmRightLinearLayout());
        pickCalifornia(edit, R.id.delivery_address_update_region_ll);
        assertEquals("美国 加利福尼亚 旧金山", text(edit, R.id.delivery_address_update_region_tv));
        type(edit, R.id.delivery_address_update_reciver_tel_et, "");
        tapUntilToast(edit.findViewById(R.id.delivery_address_update_save_btn), "请填写手机号码");
        type(edit, R.id.delivery_address_update_reciver_tel_et, "137 0000 0000 or so");
        tapUntilToast(edit.findViewById(R.id.delivery_address_update_save_btn), "手机号格式不正确");
    }

    /** The fourth country, past the one without provinces, and its second state, past the one without cities. */
    private static void pickCalifornia(Activity screen, int region) {
        // spin also calls each wheel's change listener, as a swipe would, and the third wheel is
        // left at its first value.
        tap(screen.findViewById(region));
        List<NumberPicker> wheels = views(screen, NumberPicker.class);
        spin(wheels.get(0), 3);
        spin(wheels.get(1), 1);
        tap(withText(screen, screen.getString(android.R.string.ok)));
    }

    @Test
    public void theQuitQuestionOutlivesARecreatedAddScreen() throws Exception {
        // Built straight from the class, with no list screen in front of it.
        ActivityController<DeliveryAddressAddActivity> add = Robolectric.buildActivity(DeliveryAddressAddActivity.class).setup();
        type(add.get(), R.id.delivery_address_add_reciver_name_et, "Someone");
        // With a name typed, the top bar's right button and menu item 0 bring up the quit
        // question.
        tap(((TopBar) add.get().findViewById(R.id.view_topbar)).getmRightLinearLayout());
        pickMenuItem(0);
        // After recreation the dialog fragment is looked up by its tag in the new activity's
        // fragment manager and must still be showing.
        add.recreate();
        DialogFragment quit = (DialogFragment) add.get().getSupportFragmentManager().findFragmentByTag("ConfirmQuitDialogFragment");
        assertTrue(quit.getDialog().isShowing());
        tap(quit.getDialog().findViewById(R.id.dialog_fragment_confirm_quit_cancel_btn));
        assertFalse(quit.isAdded());
    }
}
