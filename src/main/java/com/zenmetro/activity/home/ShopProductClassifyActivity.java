/*
 * Lists a shop's product categories and returns the chosen category's product IDs to the caller.
 * onCreate reads the shop ID; with a valid ID it sets up the list and adapter and then sends the
 * category request, and with -1 it only shows the empty-state text. The response reaches mHandler
 * as bytes, and doShopClassify parses them into ClassifyFromShop objects for the adapter. Tapping
 * a row puts that category's productIDs into a RESULT_OK Intent and finishes, so callers start
 * this screen for a result.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.ShopProductClassifyAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ClassifyFromShop;
import com.zenmetro.entity.home.ClassifyFromShopExtends;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 店铺商品分类
 */
public class ShopProductClassifyActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {
	
	/**
	 * Shop whose categories are requested; -1 means the Intent had no "shopId" extra.
	 */
	private int shopId;
	/**
	 * Rebuilt on each response; a tapped row's adapter position is used as an index into this
	 * list.
	 */
	private List<ClassifyFromShop> classifies;
	
	/**
	 * Empty-state text, filled in by the generated ViewBinder when ButterKnife.bind runs.
	 */
	@Bind(R.id.shop_product_classify_null_tv) TextView nullTV;
	private RecyclerView mContentRV;
	private ShopProductClassifyAdapter mSCPAdapter;
	
	/**
	 * The what value that routes the category response to its branch in mHandler.
	 */
	private final int MESSAGE_CLASSIFY = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shop_product_classify);
		// Binding has to come before nullTV is used below.
		ButterKnife.bind(this);
		
		shopId = this.getIntent().getIntExtra("shopId", -1);
		
		initTopBar();
		
		if (shopId != -1) {
			// initView must run before getShopClassify, because doShopClassify writes into the
			// adapter that initView creates.
			initView();
			
			getShopClassify();
		} else {
			nullTV.setVisibility(View.VISIBLE);
		}
	}
	
	// Initialize the title bar
	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
		final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
		topBar.setLeftTitleBackground(ContextCompat.getDrawable(ShopProductClassifyActivity.this, R.mipmap.view_back));
		topBar.setMidTitle("\u5546\u54c1\u5206\u7c7b");
		topBar.setRightTitleBackground(ContextCompat.getDrawable(ShopProductClassifyActivity.this, R.mipmap.view_more));
		
		topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
			@Override
			public void leftClick() {
				ShopProductClassifyActivity.this.finish();
			}
			
			@Override
			public void rightClick() {
				ShopProductClassifyActivity.this.initMore(mRightLinearLayout);
			}
		});
	}
	
	// Initialize the home menu on the right side
	private void initMore(LinearLayout mRightLinearLayout) {
		PopupMenu mPopupMenu = new PopupMenu(ShopProductClassifyActivity.this, mRightLinearLayout);
		MenuInflater mMenuInflater = mPopupMenu.getMenuInflater();
		mMenuInflater.inflate(R.menu.home_and_message_popup_menu, mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(ShopProductClassifyActivity.this);
		// Reflection reads PopupMenu's private mPopup field so icons can be forced on; if that
		// fails the exception is printed and the menu is still shown.
		try {
			Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
			field.setAccessible(true);
			MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopupMenu);
			mHelper.setForceShowIcon(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mPopupMenu.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = null;
		// Home starts the main screen and closes this one, messages opens on top of it, and any
		// other id does nothing.
		switch (item.getItemId()) {
			case R.id.home_and_message_popup_menu_home:
				intent = new Intent(ShopProductClassifyActivity.this, MainActivity.class);
				startActivity(intent);
				this.finish();
				break;
			case R.id.home_and_message_popup_menu_message:
				intent = new Intent(ShopProductClassifyActivity.this, MessageActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		return true;
	}
	
	// 获取店铺分类
	private void getShopClassify() {
		// The URL carries the shop ID and the current system language; the same language later
		// filters the category names.
		String getShopProductClassifyUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopProductClassify(shopId, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
		try {
			// The response is posted to mHandler with what set to MESSAGE_CLASSIFY.
			Zenmetro.mZenmetroRequestUtil.getRequest(getShopProductClassifyUrl, mHandler, MESSAGE_CLASSIFY);
		} catch (IOException e) {
		}
	}
	
	/**
	 * The callback runs on the main thread, so it can touch views. arg1 == Zenmetro.FAILURE signals a failed
	 * request and shows a toast. Otherwise the message is dispatched by what.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Failure is checked before what, so a failed request never reaches doShopClassify and
			// the empty-state text stays hidden.
			if (msg.arg1 == Zenmetro.FAILURE) {
				Toast.makeText(ShopProductClassifyActivity.this, "\u4eb2\uff0c\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.what) {
					case MESSAGE_CLASSIFY:
						try {
							// A JSONException thrown mid-parse skips both the adapter update and
							// the empty-state text.
							doShopClassify((byte[]) msg.obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
			return true;
		}
	});
	
	// Handle shop categories
	private void doShopClassify(byte[] result) throws JSONException {
		// The list is replaced before parsing, so a response that fails any check below ends with
		// an empty list and shows the empty-state text.
		classifies = new ArrayList<>();
		// The body must be non-empty and valid JSON, and resMsg must equal "0", before root is
		// read.
		if (!StrUtil.isByteNull(result) && !StrUtil.isNull(new String(result)) && StrUtil.isJson(new String(result))) {
			JSONObject resultJO = new JSONObject(new String(result));
			if (resultJO.has("resMsg") && !resultJO.isNull("resMsg")) {
				String resMsg = resultJO.getString("resMsg");
				if ("0".equals(resMsg)) {
					if (resultJO.has("root") && !resultJO.isNull("root")) {
						JSONArray rootJA = resultJO.getJSONArray("root");
						for (int i = 0; i < rootJA.length(); i++) {
							JSONObject rootJO = rootJA.getJSONObject(i);
							
							// Gson fills each category from its root object; the nested
							// categoryFromShopExtends array is then rebuilt by hand below.
							ClassifyFromShop classifyFromShop = new Gson().fromJson(rootJO.toString(), ClassifyFromShop.class);
							
							if (rootJO.has("categoryFromShopExtends") && !rootJO.isNull("categoryFromShopExtends")) {
								List<ClassifyFromShopExtends> cfses = new ArrayList<>();
								JSONArray cfseJA = rootJO.getJSONArray("categoryFromShopExtends");
								
								for (int j = 0; j < cfseJA.length(); j++) {
									ClassifyFromShopExtends cfse = new ClassifyFromShopExtends();
									
									JSONObject cfseJO = cfseJA.getJSONObject(j);
									// Only entries whose locale equals the system language are
									// kept; for example, three locales with one match give a
									// one-entry list. getString throws if locale or categoryName
									// is missing.
									String locale = cfseJO.getString("locale");
									if (!StrUtil.isNull(locale) && Zenmetro.SYSTEM_CURRENT_LANGUAGE.equals(locale)) {
										cfse.setLocale(locale);
										cfse.setId(cfseJO.getInt("id"));
										String categoryName = cfseJO.getString("categoryName");
										if (!StrUtil.isNull(categoryName)) {
											cfse.setCategoryName(categoryName);
										}
										cfses.add(cfse);
									}
								}
								classifyFromShop.setClassifyFromShopExtendses(cfses);
							}
							// Every root object is added, even when none of its names matches the
							// language.
							classifies.add(classifyFromShop);
						}
					}
				}
			}
		}
		// Any category at all refreshes the adapter; an empty list shows the empty-state text
		// instead.
		if (classifies != null && classifies.size() > 0) {
			mSCPAdapter.setClassifies(classifies);
			mSCPAdapter.notifyDataSetChanged();
		} else {
			nullTV.setVisibility(View.VISIBLE);
		}
	}
	
	// Initialize View
	private void initView() {
		mContentRV = (RecyclerView) findViewById(R.id.shop_product_classify_content_rv);
		
		// The adapter starts without data; doShopClassify supplies it later.
		mSCPAdapter = new ShopProductClassifyAdapter(this);
		mContentRV.setAdapter(mSCPAdapter);
		mContentRV.setLayoutManager(new LinearLayoutManager(ShopProductClassifyActivity.this));
		mContentRV.addItemDecoration(new DividerItemDecoration(ShopProductClassifyActivity.this, DividerItemDecoration.VERTICAL_LIST));
		
		mSCPAdapter.setOnItemClickListener(new ShopProductClassifyAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent data = new Intent();
				// position indexes classifies, the same list that was handed to the adapter.
				String productIDs = classifies.get(position).getProductIDs();
				data.putExtra("productIDs", productIDs);
				ShopProductClassifyActivity.this.setResult(RESULT_OK, data);
				ShopProductClassifyActivity.this.finish();
			}
			
			@Override
			public void onItemLongClick(View view, int position) {
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes without setting a result, so the caller receives RESULT_CANCELED.
		ShopProductClassifyActivity.this.finish();
	}
}
