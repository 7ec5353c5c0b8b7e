/*
 * Lets the user pick a new birthday and saves it to the server. The date picker opens at once in
 * initView. Choosing a date writes it into the Buyer singleton and posts the whole buyer as JSON;
 * the reply reaching mHandler closes the screen on success or shows a toast on failure. Dismissing
 * the picker also finishes the activity, so the screen lives only while the picker is up.
 */
package com.zenmetro.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChangeBirthdayActivity
 * 更改用户生日界面
 */
public class ChangeBirthdayActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
    private Buyer mBuyer;
    private Button mChangeBirthdayBtn;
    private TimePickerView pvTime;
    private String mOldBirthday;

    /**
     * Message code that tags the update reply for mHandler.
     */
    private final int MESSAGE_CHANGE_BIRTHDAY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_birthday);

        //初始化顶部导航栏
        initTopBar();
        //初始化界面
        initView();
    }
    /**
     * Same top bar setup as the account screen: back finishes the activity and the right button
     * opens the popup menu.
     */
    private void initTopBar(){
        TopBar topBar = (TopBar)findViewById(R.id.view_topbar);
        final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this,R.mipmap.view_back));
        topBar.setMidTitle("修改生日");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this,R.mipmap.view_more));
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                initMore(mRightLinearLayout);
            }
        });
    }
    /**
     * Builds the popup again on each tap and forces item icons on through the private mPopup
     * field; if reflection fails, the menu opens without icons.
     */
    private void initMore(View view){
        PopupMenu mPopupMenu = new PopupMenu(this,view);
        mPopupMenu.getMenuInflater().inflate(R.menu.home_and_message_popup_menu,mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        try{
            //反射显示图标
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper helper = (MenuPopupHelper)field.get(mPopupMenu);
            helper.setForceShowIcon(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mPopupMenu.show();
    }
    private void initView(){
        try{
            mBuyer = Buyer.getInstance();
            //时间选择器
            pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
            pvTime.setTitle("选择日期");
            //控制时间范围
            Calendar calendar = Calendar.getInstance();
            // With current year Y, the selectable years run from Y minus 60 up to Y.
            pvTime.setRange(calendar.get(Calendar.YEAR) - 60,calendar.get(Calendar.YEAR));

            // Final because the selection listener below formats the chosen date with it, giving
            // text in yyyy-MM-dd form.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The picker always starts at this fixed date, not at the buyer's stored birthday;
            // parsing this constant string is the only source of the ParseException caught below.
            Date date = sdf.parse("1999-06-06");
            pvTime.setTime(date);
            pvTime.setCyclic(false);
            pvTime.setCancelable(false);
            //时间选择后回调
            pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // The singleton is changed before the server answers; a failed update sets the
                    // old birthday back.
                    mOldBirthday = mBuyer.getBirthday();
                    mBuyer.setBirthday(sdf.format(date));
                    String getUpdateBuyerInfo = HttpUrlConstant.getHttpMethod("appBuyer/updateBuyerInfo.do");
                    try {
                        // The whole buyer object is serialized with Gson and sent, not just the
                        // birthday field.
                        Zenmetro.mZenmetroRequestUtil.postRequest(getUpdateBuyerInfo,new Gson().toJson(mBuyer),mHandler,MESSAGE_CHANGE_BIRTHDAY);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mBuyer.setBirthday(mOldBirthday);
                        Toast.makeText(ChangeBirthdayActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //弹出时间选择器
            pvTime.show();
            // Registered after show(); any dismissal of the picker ends the activity.
            pvTime.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    finish();
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Stays null for unknown ids, so only the home and message entries start a screen.
        Intent intent = null;
        switch (item.getItemId()){
            case R.id.home_and_message_popup_menu_home:
                intent = new Intent(this,MainActivity.class);
                break;
            case R.id.home_and_message_popup_menu_message:
                intent = new Intent(this,MessageActivity.class);
                break;
        }
        if (intent != null){
            startActivity(intent);
        }
        return true;
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_CHANGE_BIRTHDAY:
                    // A failed request brings no reply; it ends like a refused change.
                    if (msg.arg1 == Zenmetro.FAILURE) {
                        mBuyer.setBirthday(mOldBirthday);
                        Toast.makeText(ChangeBirthdayActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        String json = new String((byte[])msg.obj);
                        JSONObject resultJO = new JSONObject(json);
                        // A reply without resMsg does nothing; resMsg "0" closes the screen and
                        // any other value shows the failure toast, while malformed JSON is only
                        // printed.
                        if (resultJO.has("resMsg")){
                            String resMsg = resultJO.getString("resMsg");
                            if ("0".equals(resMsg)){
                                finish();
                            }else {
                                mBuyer.setBirthday(mOldBirthday);
                                Toast.makeText(ChangeBirthdayActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return true;
        }
    });
    @Override
    public void onBackPressed() {
        finish();
    }
}
