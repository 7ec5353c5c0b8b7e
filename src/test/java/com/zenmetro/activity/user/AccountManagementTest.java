package com.zenmetro.activity.user;

import static com.zenmetro.StandInServer.idleUntil;
import static com.zenmetro.StandInServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.StandInServer;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest extends Screens {

    /**
     * Set by open(). shows() needs the controller, not just the activity, so that it can pause and
     * resume the screen.
     */
    private ActivityController<AccountManagementActivity> account;

    private AccountManagementActivity open() throws Exception {
        MainActivity main = userTab();
        // The menu item starts the account screen, and start() builds it so that its controller
        // can be kept.
        tap(main.findViewById(R.id.user_my_info_menu_account_management));
        account = start(main, AccountManagementActivity.class);
        return account.get();
    }

    /** Back on the account screen (it asks for the profile on resume), once the row shows the value. */
    private void shows(final int id, final String value) throws Exception {
        // Pausing then resuming makes the screen ask for the profile again. The wait then polls
        // until the row's text equals the value, so callers need no fixed delay.
        account.pause().resume();
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() {
                return value.equals(text(account.get(), id));
            }
        });
    }

    /** The stand-in's own record of buyer 1: while it carries another id, the stand-in refuses the buyer's updates. */
    private JsonObject serverBuyer() throws Exception {
        return standIn.db().getAsJsonArray("buyers").get(0).getAsJsonObject();
    }

    /**
     * A square bitmap in one colour, so reading any inner pixel tells which picture reached a
     * step.
     */
    private static Bitmap picture(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void theProfileShowsAndNameGenderAndBirthdayChangesAreStoredAndShown() throws Exception {
        AccountManagementActivity screen = open();
        // Waits for the first load before reading the other rows, which come from the same
        // profile.
        shows(R.id.account_management_user_name_tv, "demo");
        assertEquals("Demo User", text(screen, R.id.account_management_real_name_tv));
        assertEquals("男", text(screen, R.id.account_management_gender_tv));
        assertEquals("1990-01-01", text(screen, R.id.account_management_birthday_tv));

        tap(screen.findViewById(R.id.account_management_real_name_rl));
        ChangeRealNameActivity realName = next(screen, ChangeRealNameActivity.class);
        assertEquals("Demo User", text(realName, R.id.change_real_name_et));
        // An empty name is rejected with the 请输入昵称 toast.
        type(realName, R.id.change_real_name_et, "");
        tapUntilToast(realName.findViewById(R.id.change_real_name_submit_btn), "请输入昵称");
        type(realName, R.id.change_real_name_et, "小明");
        tap(realName.findViewById(R.id.change_real_name_submit_btn));
        // The editor closes, and returning to the account screen must show the new name.
        finished(realName);
        shows(R.id.account_management_real_name_tv, "小明");

        tap(screen.findViewById(R.id.account_management_gender_rl));
        ChangeGenderActivity gender = next(screen, ChangeGenderActivity.class);
        assertEquals("修改性别", ((TopBar) gender.findViewById(R.id.view_topbar)).getMidTitle());
        // The man button starts checked, matching the profile's 男. Choosing woman and submitting
        // must then show 女.
        assertTrue(((RadioButton) gender.findViewById(R.id.change_gender_man_rb)).isChecked());
        tap(gender.findViewById(R.id.change_gender_woman_rl));
        tap(gender.findViewById(R.id.change_gender_submit_btn));
        finished(gender);
        shows(R.id.account_management_gender_tv, "女");

        serverBuyer().addProperty("buyID", 99);
        tap(screen.findViewById(R.id.account_management_birthday_rl));
        ChangeBirthdayActivity refused = next(screen, ChangeBirthdayActivity.class);
        tapUntilToast(withText(refused, refused.getString(android.R.string.ok)), "修改失败，请稍后重试");
        assertEquals("1990-01-01", Buyer.getInstance().getBirthday());
        serverBuyer().addProperty("buyID", 1);

        tap(screen.findViewById(R.id.account_management_birthday_rl));
        ChangeBirthdayActivity birthday = next(screen, ChangeBirthdayActivity.class);
        List<NumberPicker> wheels = views(birthday, NumberPicker.class);
        // The wheels are year, month and day. 1995, 3 and 14 must be stored as 1995-03-14, so
        // month and day are zero-padded.
        spin(wheels.get(0), 1995);
        spin(wheels.get(1), 3);
        spin(wheels.get(2), 14);
        tap(withText(birthday, birthday.getString(android.R.string.ok)));
        assertTrue(birthday.isFinishing());
        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() throws Exception {
                return "1995-03-14".equals(storedBuyer().getString("birthday"));
            }
        });
        shows(R.id.account_management_birthday_tv, "1995-03-14");
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndTheNewOneLogsInAfterLoggingOut() throws Exception {
        AccountManagementActivity screen = open();
        tap(screen.findViewById(R.id.account_management_change_password_rl));
        ChangePasswordActivity password = next(screen, ChangePasswordActivity.class);
        // The checks run in order: empty old password, then a repeat that differs from the new
        // one, then a wrong old one (654321, while 123456 is right). Each gives its own toast.
        tapUntilToast(password.findViewById(R.id.change_password_submit_btn), "请输入原密码");
        type(password, R.id.change_password_old_password_et, "654321");
        type(password, R.id.change_password_new_password_et, "abcdef");
        type(password, R.id.change_password_repeat_password_et, "abcdeg");
        tapUntilToast(password.findViewById(R.id.change_password_submit_btn), "重复新密码与新密码输入不一致");
        type(password, R.id.change_password_repeat_password_et, "abcdef");
        tapUntilToast(password.findViewById(R.id.change_password_submit_btn), "原密码输入错误");
        type(password, R.id.change_password_old_password_et, "123456");
        serverBuyer().addProperty("buyID", 99);
        tapUntilToast(password.findViewById(R.id.change_password_submit_btn), "修改失败，请稍后重试");
        serverBuyer().addProperty("buyID", 1);
        int port = standIn.stop();
        tapUntilToast(password.findViewById(R.id.change_password_submit_btn), "修改失败，请稍后重试");
        standIn.restart(port);
        tap(password.findViewById(R.id.change_password_submit_btn));
        finished(password);

        // Logging out leads to the login screen, where the old password now fails and the new one
        // succeeds.
        tap(screen.findViewById(R.id.account_management_exit_btn));
        LoginActivity login = next(screen, LoginActivity.class);
        logIn(login, "demo", "123456", "用户名或密码不正确");
        logIn(login, "demo", "abcdef", "登录成功");
    }

    @Test
    public void aCameraPictureIsCroppedAndTheCroppedImageBecomesTheStoredAvatar() throws Exception {
        AccountManagementActivity screen = open();
        tap(screen.findViewById(R.id.account_management_head_rl));
        // The camera's result carries a 640-pixel red bitmap in data. The screen must then start a
        // crop, and the crop's 200-pixel blue result is what gets uploaded.
        tap(withText(screen, "拍照"));
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(640, Color.RED)));
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(200, Color.BLUE)));

        idleUntil(new StandInServer.Condition() {
            @Override
            public boolean holds() throws Exception {
                String stored = storedBuyer().getString("markAdd");
                // The buyer takes the new name: the user tab shows it and the next upload deletes it.
                return !stored.isEmpty() && stored.equals(Buyer.getInstance().getMarkAdd());
            }
        });
        // Fetches the served file under the buyer-1 path. A width of 200 and a blue centre pixel
        // at 100,100 show that the cropped image was stored rather than the red camera picture.
        byte[] png = served("resource/userResource/1/" + storedBuyer().getString("markAdd"));
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(200, stored.getWidth());
        assertEquals(Color.BLUE, stored.getPixel(100, 100));
    }

    @Test
    public void theGalleryChoiceGoesToTheCropAndACancelledSheetOrCropUploadsNothing() throws Exception {
        AccountManagementActivity screen = open();
        tap(screen.findViewById(R.id.account_management_head_rl));
        // Cancelling the sheet starts nothing.
        tap(withText(screen, "取消"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        tap(screen.findViewById(R.id.account_management_head_rl));
        tap(withText(screen, "从手机相册选择"));
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // The chosen picture is a 300-pixel green PNG in a temp file, returned as a file Uri the
        // way a gallery would return it.
        File chosen = File.createTempFile("chosen", ".png");
        FileOutputStream out = new FileOutputStream(chosen);
        picture(300, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The crop request's data must point at a file whose centre pixel (150,150) is green, so
        // the chosen picture is what gets cropped.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(crop.intent.getData().getPath()).getPixel(150, 150));
        // Cancelling the crop must leave the stored avatar name empty, showing that nothing was
        // uploaded.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", storedBuyer().getString("markAdd"));
    }
}
