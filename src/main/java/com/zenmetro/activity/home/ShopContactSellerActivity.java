/*
 * Shows a shop's contact card: the logo, the first shop name, the phone and the region, all taken
 * from a ShopInfo and a main photo file name passed in the launching intent. onCreate must run
 * initData and initView before doView, because doView reads the data fields and the looked-up
 * views. The top bar's right button opens a popup menu that leads to MainActivity or
 * MessageActivity, and its left button closes the screen.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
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
import java.util.List;

import org.json.JSONException;

public class ShopContactSellerActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener {

	// 这里存放接收过来的店铺信息对象
	private ShopInfo mShopInfo;
	/**
	 * This is the file name of the shop's main photo. When StrUtil.isNull reports it as missing,
	 * doView shows Zenmetro.getNullImgShop instead of building a URL.
	 */
	private String mShopMainPhotoName;

	private SimpleDraweeView logoSDV;
	private TextView nameTV;
	private TextView telTV;
	private TextView regionTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shop_contact_seller);

		initTopBar();
		initData();
		initView();
		// The region lookup at the end of doView throws JSONException for an unknown key. Because
		// it runs last, the logo, name and phone are already set when the exception is caught
		// here.
		try {
			doView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导航栏显示
	 */
	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
		final LinearLayout mRightLinearLayout = topBar
				.getmRightLinearLayout();

		topBar.setLeftTitleBackground(ContextCompat.getDrawable(this,
				R.mipmap.view_back));// 这里设置了一个返回键
		topBar.setMidTitle("联系卖家");
		topBar.setRightTitleBackground(ContextCompat.getDrawable(this,
				R.mipmap.view_more));

		topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {

			@Override
			public void rightClick() {
				initMore(mRightLinearLayout);
			}

			@Override
			public void leftClick() {
				finish();
			}
		});
	}

	/**
	 * 点击了更多
	 * 
	 * @param mRightLinearLayout
	 */
	private void initMore(LinearLayout mRightLinearLayout) {
		PopupMenu mPopupMenu = new PopupMenu(this, mRightLinearLayout);
		MenuInflater menuInflater = mPopupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.home_and_message_popup_menu,
				mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(this);
		// PopupMenu keeps its MenuPopupHelper in the private field mPopup, and reading it by
		// reflection lets setForceShowIcon show the item icons. If the field is absent or
		// inaccessible, the error is printed and the menu still shows, without forced icons.
		try {
			Field mPopup = mPopupMenu.getClass().getDeclaredField("mPopup");
			mPopup.setAccessible(true);
			MenuPopupHelper mHelper = (MenuPopupHelper) mPopup.get(mPopupMenu);
			mHelper.setForceShowIcon(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mPopupMenu.show();
	}

	/**
	 * Every item returns true, so the click counts as handled. Choosing home calls finish() first,
	 * which only marks this screen to close, so the MainActivity intent is still started below.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.home_and_message_popup_menu_home:
			intent = new Intent(this, MainActivity.class);
			finish();
			break;
		case R.id.home_and_message_popup_menu_message:
			intent = new Intent(this, MessageActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		return true;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// doView needs mShopInfo to be non-null, while a missing photo name is allowed and leads
		// to the placeholder image.
		Intent intent = getIntent();
		mShopInfo = (ShopInfo) intent
				.getSerializableExtra("ShopInfo");
		mShopMainPhotoName = intent
				.getStringExtra("ShopMainPhoto");
	}

	private void initView() {
		logoSDV = (SimpleDraweeView) findViewById(R.id.shop_contact_seller_logo_sdv);
		nameTV = (TextView) findViewById(R.id.shop_contact_seller_name_tv);
		telTV = (TextView) findViewById(R.id.shop_contact_seller_tel_tv);
		regionTV = (TextView) findViewById(R.id.shop_contact_seller_region_tv);
	}

	private void doView() throws JSONException {
		// With a photo name, the URL is built from the shop ID and the file name, and
		// PlaceholderControllerListener is given the view and Zenmetro.getNullImgShop. Without
		// one, that same placeholder is set directly.
		if (!StrUtil.isNull(mShopMainPhotoName)) {
			String getShopMainPhotoUrl = HttpUrlConstant.getHttpMethod(
					HttpUrlConstant.getShopImgRes(mShopInfo.getShopID(),
							mShopMainPhotoName));
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setControllerListener(
							new PlaceholderControllerListener(logoSDV, Zenmetro.getNullImgShop))
					.setUri(Uri.parse(getShopMainPhotoUrl)).build();
			logoSDV.setController(controller);
		} else {
			logoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
		}

		// Only the first ShopExtends supplies the name. With a null or empty list, nameTV keeps
		// the text from the layout.
		List<ShopExtends> shopExtendses = mShopInfo.getShopExtendses();
		if (null != shopExtendses && shopExtendses.size() > 0) {
			ShopExtends shopExtends = shopExtendses.get(0);
			nameTV.setText(StrUtil.isNull(shopExtends.getShopName()) ? ""
					: shopExtends.getShopName());
		}

		telTV.setText(StrUtil.isNull(mShopInfo.getShopTel()) ? "" : mShopInfo
				.getShopTel());
		// The region is stored as a key. Its display text comes from Zenmetro.I18N_PARAMETER_JSON,
		// and getString throws JSONException if the key is absent.
		regionTV.setText(StrUtil.isNull(mShopInfo.getRegion()) ? ""
				: Zenmetro.I18N_PARAMETER_JSON.getString(mShopInfo.getRegion()));
	}

	/**
	 * Back closes the screen, as the top bar's left button does.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
