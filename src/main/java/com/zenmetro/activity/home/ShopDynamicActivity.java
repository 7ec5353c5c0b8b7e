/*
 * Shows one shop dynamic: a header with the shop logo, shop name, publish date, event title and an
 * optional image carousel with a thumbnail strip, followed by a two-column grid of the products
 * the dynamic names. Product pages are requested by ID through Zenmetro.mZenmetroRequestUtil, and
 * replies reach mHandler tagged MESSAGE_PRODUCTS, which parses them into productInfos and
 * refreshes the adapter. currentPage, pageCount and productInfos are shared by the request, the
 * handler and the scroll listener that asks for further pages. The carousel and strip follow each
 * other: tapping a thumbnail turns the carousel, and a new carousel page scrolls the strip.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.ShopDynamicAdapter;
import com.zenmetro.adapter.home.ShopDynamicCarouselAdapter;
import com.zenmetro.adapter.home.ShopDynamicLitimgAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.DynamicFromShop;
import com.zenmetro.entity.home.DynamicFromShopExtends;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.json.HomeJson;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShopDynamicActivity
 * 
 * 这里是读取店铺的动态和那上面的商品信息
 *
 */
public class ShopDynamicActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener, ViewPager.OnPageChangeListener {
	/**
	 * This comes from the launching intent. Its product IDs drive every request, and its photo
	 * name decides whether the carousel appears.
	 */
	private DynamicFromShop mDynamicFromShop;
	private View mContentHeader;// 这里用来存放店铺logo,name,动态标题,动态日期,动态图片和小图片
	private TextView mShopNameTV;
	private TextView mDynamicNameTV;
	private TextView mDateTV;
	private RecyclerView mContentRV;// 这里存放商品
	private RecyclerView mLitimgRV;
	private SimpleDraweeView mLogoSDV;
	private ViewPager mCarouselVP;
	private ShopDynamicCarouselAdapter shopDynamicCarouselAdapter;// 轮播图适配器
	private ShopDynamicLitimgAdapter shopDynamicLitimgAdapter;// 轮播图下方的小图标适配器
	private String getShopLogoUrl;
	private String mShopName;
	/**
	 * This is the zero-based page index sent with each request. A value of 0 also makes
	 * doProductData start a fresh list instead of appending.
	 */
	private int currentPage = 0;
	private int pageSize = 20;
	private List<ProductInfo> productInfos;
	private ShopDynamicAdapter mShopDynamicAdapter;
	/**
	 * This tag is sent as msg.what with each product request so that mHandler routes the reply to
	 * doProductData.
	 */
	private final int MESSAGE_PRODUCTS = 0;
	private GridLayoutManager gridLayoutManager;
	/**
	 * pageCount is derived from the server's totalCount and stays 0 until a reply carries it, so
	 * the scroll listener asks for no further page before then.
	 */
	private int totalCount = 0;
	private int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shop_dynamic);

		Intent intent = getIntent();
		// Without the extra, the screen finishes at once and builds nothing.
		if (intent.hasExtra("DynamicFromShop")) {
			mDynamicFromShop = (DynamicFromShop) intent
					.getSerializableExtra("DynamicFromShop");
			getShopLogoUrl = intent
					.getStringExtra("ShopLogoUrl");
			mShopName = intent
					.getStringExtra("ShopName");
		} else {
			finish();
			return;
		}

		// initView must come before getProductData, because the reply writes into
		// mShopDynamicAdapter, which initView creates. Both steps rely on mDynamicFromShop being
		// set above.
		initTopBar();
		initView();
		getProductData();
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
		topBar.setMidTitle("店铺动态");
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
		// Reading PopupMenu's private mPopup helper by reflection allows setForceShowIcon. If that
		// fails, the menu still shows, without forced icons.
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
	 * Every item returns true. finish() before starting MainActivity only marks this screen to
	 * close.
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
	 * 获得商品信息,以便获得商品>>>>>>商品图片
	 */
	private void getProductData() {
		// The request sends the product IDs with currentPage, pageSize and the system language.
		// The reply, success or failure, arrives later on mHandler.
		String productIDs = mDynamicFromShop.getProductIDs();
		String getQueryProductsByProdIDs = HttpUrlConstant
				.getHttpMethod(HttpUrlConstant.getQueryProductsByProdIDs(
						productIDs, currentPage, pageSize, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
		try {
			Zenmetro.mZenmetroRequestUtil.getRequest(getQueryProductsByProdIDs,
					mHandler, MESSAGE_PRODUCTS);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商品信息，用来显示商品图片
	 * 
	 * @param b
	 */
	private void doProductData(byte[] b) {
		try {
			// A reply for the first page starts a new list, and later pages append to the existing
			// one.
			if (currentPage == 0)
				productInfos = new ArrayList<ProductInfo>();

			JSONObject resultJO = new JSONObject(new String(b));
			if (resultJO.has("totalCount") && !resultJO.isNull("totalCount")) {
				totalCount = resultJO.getInt("totalCount");
				// For example, a totalCount of 45 with a pageSize of 20 gives ceil(2.25) = 3
				// pages, numbered 0 to 2. When totalCount is absent or null, the previous
				// pageCount is kept.
				pageCount = (int) Math.ceil(Double.valueOf(totalCount + "")
						/ Double.valueOf(pageSize + ""));
			}

			// Each entry of root becomes one ProductInfo through HomeJson. A missing or null root
			// adds nothing but still refreshes the adapter.
			if (resultJO.has("root") && !resultJO.isNull("root")) {
				JSONArray rootJA = resultJO.getJSONArray("root");
				for (int i = 0; i < rootJA.length(); i++) {
					JSONObject rootJO = rootJA.getJSONObject(i);
					ProductInfo productInfo = new HomeJson()
							.parseProductInfo(rootJO);
					productInfos.add(productInfo);
				}
			}

			mShopDynamicAdapter.setProductInfos(productInfos);
			mShopDynamicAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * It is created in a field initializer, so it binds to the looper of the main thread that
	 * constructs the activity, and replies are handled there.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// arg1 == Zenmetro.FAILURE marks a failed request. A toast is shown, and a failed later page is
			// stepped back so the next scroll asks for it again.
			if (msg.arg1 == Zenmetro.FAILURE) {
				Toast.makeText(ShopDynamicActivity.this, "亲，网络不给力，请稍后再试",
						Toast.LENGTH_SHORT).show();
				if (currentPage > 0) currentPage--;
			} else {
				switch (msg.what) {
				case MESSAGE_PRODUCTS:
					doProductData((byte[]) msg.obj);
					break;
				}
			}
			return true;
		}
	});

	private void initView() {
		mContentRV = (RecyclerView) findViewById(R.id.shop_dynamic_content_rv);
		// The grid has two columns. The span lookup gives position 0, the header, both columns, so
		// products take one column each and sit two per row.
		gridLayoutManager = new GridLayoutManager(ShopDynamicActivity.this, 2);
		gridLayoutManager
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

					@Override
					public int getSpanSize(int position) {
						return position == 0 ? gridLayoutManager
								.getSpanCount() : 1;
					}
				});
		mContentRV.setLayoutManager(gridLayoutManager);
		mContentRV.setHasFixedSize(true);

		// The header is inflated with the RecyclerView as parent but not attached, which gives it
		// matching layout params. It is then handed to the adapter, and the span lookup and the
		// position - 1 in onItemClick treat it as item 0.
		mContentHeader = LayoutInflater.from(this).inflate(
				R.layout.header_home_shop_dynamic, mContentRV, false);
		initHeader();

		mShopDynamicAdapter = new ShopDynamicAdapter(this, mContentHeader);
		mShopDynamicAdapter
				.setOnItemClickListener(new ShopDynamicAdapter.OnItemClickListener() {

					@Override
					public void onItemLongClick(View view, int position) {

					}

					@Override
					public void onItemClick(View view, int position) {
						Intent productIntent = new Intent(ShopDynamicActivity.this,
								ProductActivity.class);
						// position - 1 skips the header item.
						productIntent.putExtra(
								"productID",
								productInfos.get(position - 1).getProductID());
						startActivity(productIntent);
					}
				});
		mContentRV.setAdapter(mShopDynamicAdapter);
		mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When scrolling stops with the last item fully visible, the next page is
				// requested while it is below pageCount (pages are zero-based).
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastPosition = gridLayoutManager
							.findLastCompletelyVisibleItemPosition();
					int itemCount = gridLayoutManager.getItemCount();

					// For example, with a pageCount of 3 and a currentPage of 1, the test 2 < 3
					// passes and page 2 is requested. At a currentPage of 2, the test 3 < 3 fails
					// and paging stops.
					if (lastPosition == (itemCount - 1)) {
						if (currentPage + 1 < pageCount) {
							currentPage++;
							getProductData();
						}
					}
				}
			}
		});
	}

	private void initHeader() {
		mLogoSDV = (SimpleDraweeView) mContentHeader
				.findViewById(R.id.header_shop_dynamic_logo_sdv);
		// A missing logo URL is turned into an empty URI string rather than null.
		mLogoSDV.setImageURI(Uri
				.parse(StrUtil.isNull(getShopLogoUrl) ? "" : getShopLogoUrl));

		mShopNameTV = (TextView) mContentHeader
				.findViewById(R.id.header_shop_dynamic_name_tv);
		mShopNameTV.setText(StrUtil.isNull(mShopName) ? "" : mShopName);

		mDateTV = (TextView) mContentHeader
				.findViewById(R.id.header_shop_dynamic_date_tv);
		mDateTV.setText(StrUtil.isNull(mDynamicFromShop.getPublishDate()) ? ""
				: mDynamicFromShop.getPublishDate());

		mDynamicNameTV = (TextView) mContentHeader
				.findViewById(R.id.header_shop_dynamic_dynamic_name_tv);
		// The event title comes from the first extends entry, so the list must hold at least one
		// entry. The title is rendered from HTML.
		List<DynamicFromShopExtends> dynamicFromShopExtendses = mDynamicFromShop
				.getDynamicFromShopExtendses();
		DynamicFromShopExtends dynamicFromShopExtends = dynamicFromShopExtendses
				.get(0);
		String eventName = dynamicFromShopExtends.getEventName();
		mDynamicNameTV.setText(StrUtil.isNull(eventName) ? "" : Html.fromHtml(eventName));

		// Without a photo name, the carousel and strip are hidden, and no adapters or page
		// listener are attached.
		if (StrUtil.isNull(mDynamicFromShop.getPhotoName())) {
			mCarouselVP = (ViewPager) mContentHeader
					.findViewById(R.id.header_shop_dynamic_carousel_vp);
			mLitimgRV = (RecyclerView) mContentHeader
					.findViewById(R.id.header_shop_dynamic_litimg_rv);
			mCarouselVP.setVisibility(View.GONE);
			mLitimgRV.setVisibility(View.GONE);
		} else {
			mCarouselVP = (ViewPager) mContentHeader
					.findViewById(R.id.header_shop_dynamic_carousel_vp);
			shopDynamicCarouselAdapter = new ShopDynamicCarouselAdapter(this,
					mDynamicFromShop);
			mCarouselVP.setAdapter(shopDynamicCarouselAdapter);
			mCarouselVP.addOnPageChangeListener(this);

			mLitimgRV = (RecyclerView) mContentHeader
					.findViewById(R.id.header_shop_dynamic_litimg_rv);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					this, LinearLayoutManager.HORIZONTAL, false);
			mLitimgRV.setLayoutManager(linearLayoutManager);
			mLitimgRV
					.addItemDecoration(new DividerItemDecoration(this, 0));
			mLitimgRV.setHasFixedSize(true);

			shopDynamicLitimgAdapter = new ShopDynamicLitimgAdapter(this,
					mDynamicFromShop);
			shopDynamicLitimgAdapter
					.setOnItemClickListener(new ShopDynamicLitimgAdapter.OnItemClickListener() {

						@Override
						public void onItemLongClick(View view, int position) {

						}

						@Override
						public void onItemClick(View view, int position) {
							// A thumbnail's position is used directly as the carousel page index.
							mCarouselVP.setCurrentItem(position);
						}
					});
			mLitimgRV.setAdapter(shopDynamicLitimgAdapter);
		}
	}

	/**
	 * Back closes the screen, like the top bar's left button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * ViewPager 相关的
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * This listener is registered only when the carousel is built, so mLitimgRV is always set
	 * here. It scrolls the strip to bring the thumbnail for the shown page into view.
	 */
	@Override
	public void onPageSelected(int position) {
		mLitimgRV.scrollToPosition(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
