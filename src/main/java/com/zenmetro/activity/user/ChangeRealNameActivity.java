/*
 * Edits the buyer's real name, titled on screen as a nickname, and sends the whole buyer record to
 * the server. initView fills the text field with the current name and keeps it in oldRealName.
 * submitRealName writes the trimmed text onto mBuyer and posts that object as JSON. mHandler
 * copies the name onto Buyer.getInstance() and finishes on a "0" resMsg. A failure flag, another
 * resMsg, or an IOException while posting restores oldRealName on mBuyer and shows a toast.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换姓名界面
 */
public class ChangeRealNameActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener {

	private Button mRealNameSubmitBtn;
	private EditText mRealNameET;
	private Buyer mBuyer;
	/**
	 * Captured once in initView, so a rollback always returns to the name shown when the screen
	 * opened, even after earlier failed submits.
	 */
	private String oldRealName;

	// 标志位，标志更改
	private final int MESSAGE_CHANGE_REAL_NAME = 0;
	/**
	 * Created during activity construction, so its callbacks run on the main thread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHANGE_REAL_NAME:
				// A failed request brings no reply; it ends like a refused change.
				if (msg.arg1 == Zenmetro.FAILURE) {
					mBuyer.setRealName(oldRealName);
					Toast.makeText(ChangeRealNameActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					JSONObject resultJO = new JSONObject(new String((byte[]) msg.obj));
					if (resultJO.has("resMsg")) {
						String resMsg = resultJO.getString("resMsg");
						// 如果返回成功，则更新Buyer
						if ("0".equals(resMsg)) {
							// Copies the submitted name from mBuyer onto the object returned by
							// getInstance before closing.
							Buyer.getInstance().setRealName(mBuyer.getRealName());
							finish();
						} else {
							mBuyer.setRealName(oldRealName);
							Toast.makeText(ChangeRealNameActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// If the JSON does not parse, mBuyer keeps the new name and no toast is shown.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_user_name);
		initTopBar();
		initView();
	}

	/** 顶部栏初始化 */
	private void initTopBar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.view_topbar);
		final LinearLayout mRightLinearLayout = mTopBar
				.getmRightLinearLayout();
		mTopBar.setLeftTitleBackground(ContextCompat.getDrawable(this,
				R.mipmap.view_back));
		mTopBar.setMidTitle("修改昵称");
		mTopBar.setRightTitleBackground(ContextCompat.getDrawable(this,
				R.mipmap.view_more));
		mTopBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {

			/** 后退按钮 */
			@Override
			public void leftClick() {
				finish();
			}

			/** 更多按钮 */
			@Override
			public void rightClick() {
				initMore(mRightLinearLayout);
			}

		});
	}

	/** 弹出栏 */
	private void initMore(View view) {
		// A new popup menu is built on each press of the top bar's right button.
		PopupMenu mPopupMenu = new PopupMenu(this, view);
		mPopupMenu.getMenuInflater().inflate(R.menu.home_and_message_popup_menu,
				mPopupMenu.getMenu());
		// 设置点击事件监听
		mPopupMenu.setOnMenuItemClickListener(this);
		// Reflection forces menu icons to show; if the private "mPopup" field is missing, the
		// error is printed and the menu opens without forced icons.
		try {
			// 获取PopupMenu中的mPopup变量的Field对象
			Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
			// 设置私有变量可以访问
			field.setAccessible(true);
			// 根据mPopup这个Field对象获取它的MenuPopupHelper对象
			MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopupMenu);
			// 强制显示PopupMenu中Menu的icon
			mHelper.setForceShowIcon(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// 显示PopupMenu
		mPopupMenu.show();
	}

	private void initView() {
		mBuyer = Buyer.getInstance();

		// Read before the text field is filled, so the field opens with the current name and the
		// rollback value matches it.
		oldRealName = mBuyer.getRealName();
		mRealNameET = (EditText) findViewById(R.id.change_real_name_et);
		mRealNameET.setText(oldRealName);

		mRealNameSubmitBtn = (Button) findViewById(R.id.change_real_name_submit_btn);
		mRealNameSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitRealName();
			}
		});
	}

	/**
	 * 提交修改昵称
	 */
	private void submitRealName() {
		// trim removes surrounding whitespace, so an input of only spaces becomes empty.
		String realName = mRealNameET.getText().toString().trim().replace("\\s*", "");
		if (StrUtil.isNull(realName)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}

		// Written before posting because the serialised mBuyer is the request body.
		mBuyer.setRealName(realName);
		// 向服务端发送修改昵称的请求
		String changeRealNameUrl = HttpUrlConstant.getHttpMethod("appBuyer/updateBuyerInfo.do");
		try {
			Zenmetro.mZenmetroRequestUtil.postRequest(changeRealNameUrl,
					new Gson().toJson(mBuyer), mHandler, MESSAGE_CHANGE_REAL_NAME);
		} catch (IOException e) {
			e.printStackTrace();
			// The request was never sent, so the name is restored here rather than in mHandler.
			mBuyer.setRealName(oldRealName);
			Toast.makeText(this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// An id matching neither case leaves intent null when it reaches startActivity.
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.home_and_message_popup_menu_home:
			intent = new Intent(this, MainActivity.class);
			break;
		case R.id.home_and_message_popup_menu_message:
			intent = new Intent(this, MessageActivity.class);
			break;
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back press closes the screen without sending the edited text.
		finish();
	}
}
