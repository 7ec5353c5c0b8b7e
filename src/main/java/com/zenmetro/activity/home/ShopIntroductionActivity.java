/*
 * Shows a shop's profile page from data passed in the launching Intent: a serialized ShopInfo, the
 * main photo file name and a list of photo file names. onCreate sets up the title bar, reads those
 * extras, then calls initView, which fills the logo, the shop name and a content column built in
 * code. The title bar's right button opens a popup menu whose clicks come back to onMenuItemClick,
 * which can open the home or message screen. Each image URL is built from the ShopInfo shop ID
 * plus a photo name through HttpUrlConstant and is loaded by Fresco.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Shop profile
 */
public class ShopIntroductionActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
	
	/**
	 * Shop record from the "ShopInfo" extra; its ID goes into every image URL and its first
	 * ShopExtends entry supplies the name and description.
	 */
	private ShopInfo mShopInfo;
	/**
	 * File name of the main photo; when it is empty the logo shows the placeholder image instead.
	 */
	private String mShopMainPhotoName;
	/**
	 * File names of further photos, each shown as a full-width image below the description.
	 */
	private ArrayList<String> mShopRealityPhoto;
	private SimpleDraweeView mLogoSDV;
	private TextView mNameTV;
	/**
	 * Column that initView fills with the description view first and then one image view per
	 * photo, in that order.
	 */
	private LinearLayout mContentLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shop_introduction);
		
		// initTopBar reads none of the extras, so it can run before they are read.
		initTopBar();
		
		Intent intent = this.getIntent();
		mShopInfo = (ShopInfo) intent.getSerializableExtra("ShopInfo");
		mShopMainPhotoName = intent.getStringExtra("ShopMainPhoto");
		mShopRealityPhoto = intent.getStringArrayListExtra("ShopRealityPhoto");
		if (intent != null) {
			// initView reads the three fields set just above, so it must run after them.
			initView();
		}
	}
	
	// Initialize the title bar.
	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
		// Declared final so the anonymous listener can pass it to initMore as the popup anchor.
		final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
		
		topBar.setLeftTitleBackground(ContextCompat.getDrawable(ShopIntroductionActivity.this, R.mipmap.view_back));
		topBar.setMidTitle("\u5e97\u94fa\u7b80\u4ecb");
		topBar.setRightTitleBackground(ContextCompat.getDrawable(ShopIntroductionActivity.this, R.mipmap.view_more));
		
		topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
			@Override
			public void leftClick() {
				ShopIntroductionActivity.this.finish();
			}
			
			@Override
			public void rightClick() {
				// A new popup menu is built on every tap of the right button.
				ShopIntroductionActivity.this.initMore(mRightLinearLayout);
			}
		});
	}
	
	// Initialize the home menu on the right side.
	private void initMore(LinearLayout mRightLinearLayout) {
		PopupMenu mPopupMenu = new PopupMenu(ShopIntroductionActivity.this, mRightLinearLayout);
		MenuInflater mMenuInflater = mPopupMenu.getMenuInflater();
		mMenuInflater.inflate(R.menu.home_and_message_popup_menu, mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(this);
		// Reflection reads PopupMenu's private mPopup field so setForceShowIcon(true) can be
		// called on its helper; if the field is missing or inaccessible the exception is printed
		// and the menu is still shown.
		try {
			Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
			field.setAccessible(true);
			MenuPopupHelper helper = (MenuPopupHelper) field.get(mPopupMenu);
			helper.setForceShowIcon(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mPopupMenu.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem mMenuItem) {
		// The chosen screen is started only after the switch; an unknown item id leaves intent
		// null, so nothing is launched.
		Intent intent = null;
		switch (mMenuItem.getItemId()) {
			case R.id.home_and_message_popup_menu_home:
				intent = new Intent(ShopIntroductionActivity.this, MainActivity.class);
				// Going home also closes this screen, while opening messages keeps it underneath.
				this.finish();
				break;
			case R.id.home_and_message_popup_menu_message:
				intent = new Intent(ShopIntroductionActivity.this, MessageActivity.class);
				break;
			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		// Returning true reports every click as handled, unknown ids included.
		return true;
	}
	
	// Initialize View.
	private void initView() {
		mLogoSDV = (SimpleDraweeView) findViewById(R.id.shop_introduction_main_sdv);
		// With a main photo name, Fresco loads its URL and PlaceholderControllerListener receives
		// the placeholder URI; without one, the placeholder URI is set directly.
		if (!StrUtil.isNull(mShopMainPhotoName)) {
			String getShopMainPhotoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(mShopInfo.getShopID(), mShopMainPhotoName));
			
			DraweeController controller = Fresco
					.newDraweeControllerBuilder()
					.setControllerListener(new PlaceholderControllerListener(mLogoSDV, Zenmetro.getNullImgShop))
					.setUri(Uri.parse(getShopMainPhotoUrl))
					.build();
			mLogoSDV.setController(controller);
		} else {
			mLogoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
		}
		
		mNameTV = (TextView) findViewById(R.id.shop_introduction_name_tv);
		// Only the first ShopExtends entry supplies the name; a null or empty list, a null entry
		// or an empty name leaves the TextView as laid out.
		List<ShopExtends> ses = mShopInfo.getShopExtendses();
		if (ses != null && ses.size() > 0) {
			ShopExtends se = ses.get(0);
			if (se != null && !StrUtil.isNull(se.getShopName())) {
				mNameTV.setText(se.getShopName());
			}
		}
		
		mContentLL = (LinearLayout) findViewById(R.id.shop_introduction_content_ll);
		// The description view is built in code: full width, 20 px margins above and below, 20 px
		// padding and a white background.
		TextView mShopIntroductionDescTV = new TextView(ShopIntroductionActivity.this);
		LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descLp.topMargin = 20;
		descLp.bottomMargin = 20;
		mShopIntroductionDescTV.setLayoutParams(descLp);
		mShopIntroductionDescTV.setPadding(20, 20, 20, 20);
		mShopIntroductionDescTV.setBackgroundColor(Color.WHITE);
		mShopIntroductionDescTV.setGravity(Gravity.CENTER_VERTICAL);

		// The first-entry rule for the name applies here too; the description is parsed as HTML,
		// and the view is added even when no text was found.
		List<ShopExtends> sess = mShopInfo.getShopExtendses();
		if (sess != null && sess.size() > 0) {
			ShopExtends se = sess.get(0);
			if (se != null && !StrUtil.isNull(se.getShopDesc())) {
				mShopIntroductionDescTV.setText(Html.fromHtml(se.getShopDesc()));
			}
		}
		mContentLL.addView(mShopIntroductionDescTV);
		
		// Each photo URL is built the same way as the main photo's and shown in a new view that
		// fills the width and is 1000 px tall, appended in list order.
		if (mShopRealityPhoto != null && mShopRealityPhoto.size() > 0) {
			for (int i = 0; i < mShopRealityPhoto.size(); i++) {
				String mShopRealityPhotoName = mShopRealityPhoto.get(i);
				String mShopRealityPhotoNameUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(mShopInfo.getShopID(), mShopRealityPhotoName));
				
				SimpleDraweeView sdv = new SimpleDraweeView(ShopIntroductionActivity.this);
				LinearLayout.LayoutParams sdvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000);
				sdv.setLayoutParams(sdvLp);
				sdv.setImageURI(Uri.parse(mShopRealityPhotoNameUrl));
				mContentLL.addView(sdv);
			}
		}
	}
	
	// In response to the [return] key
	@Override
	public void onBackPressed() {
		// Back only finishes this screen.
		this.finish();
	}
}
