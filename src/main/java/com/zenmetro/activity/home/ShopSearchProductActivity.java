/*
 * Shows one shop's products in a two-column grid under a header with the shop's photo carousel,
 * logo, name and QR code, and searches within that shop by keyword. onCreate reads the keyword and
 * shop from the Intent, builds the header from the shop's photo lists, then posts a product query.
 * The reply comes back through mHandler to doShopSearchProductData, which parses it into
 * productInfos and hands that list to the adapter. The paging fields start, limit and totalCount
 * are shared by the request builder, the load-more listener and the parser, and the parser starts
 * a fresh list only when start is 0. The header code and every request read mShopInfo without a
 * null check, so a Shopinfo extra is expected.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.SearchProductAdapter;
import com.zenmetro.adapter.home.ShopAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ProductCondition;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ProductInfoExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.AutoCarouselViewPager;
import com.zenmetro.view.ZoomImageDialogFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the top bar buttons, the header logo and the QR code by view id, and
 * onMenuItemClick serves the "more" popup.
 */
public class ShopSearchProductActivity extends BaseActivity implements View.OnClickListener , PopupMenu.OnMenuItemClickListener{
	private XRecyclerView mContentRV;
	//搜索+店铺
	private ImageButton mBackImgBtn;
	private EditText mSearchET;
	private ImageButton mSearchImgBtn;
	private ImageButton mMoreImgBtn;
	
	//头布局
	private View mContentHeader;
	
	private ViewPager mShowVP; //展示图片
	
	private SimpleDraweeView mShopLogoSDV; //店铺logo
	private TextView mShopNameTV; //店铺名称
	private SimpleDraweeView mShopQRCodeSDV; //店铺二维码
	
	//查询商品条件
	private String getQueryProductsByConditions = HttpUrlConstant.getHttpMethod("appProduct/queryShopProductsByConditions.do");
	
	/**
	 * A single condition object is reused, and getShopSearchProductData overwrites all of its
	 * fields before each request.
	 */
	private ProductCondition pc = new ProductCondition();
	/**
	 * Offset of the first product to request. With limit 20 and totalCount 45, onLoadMore moves it
	 * 0 → 20 → 40 and then stops.
	 */
	private int start = 0;
	private int limit = 20;
	/**
	 * Taken from root.totalCount of the latest reply; if a reply lacks it, the previous value is
	 * kept.
	 */
	private int totalCount;
	
	private GridLayoutManager gridLayoutManager;
	private SearchProductAdapter mSSPAdapter;
	/**
	 * Adapter positions are two higher than indexes here because of the refresh header and the
	 * shop header.
	 */
	private List<ProductInfo> productInfos = new ArrayList<ProductInfo>();
	
	/* 店铺信息 ↓ */
	private ShopInfo mShopInfo;
	/**
	 * Filled by initShopViewPager from the shop's comma-separated name and type strings. Key "1"
	 * gives the logo and key "2" gives the carousel images. It stays null when either string is
	 * blank.
	 */
	private Map<String,ArrayList<String>> photos; //按图片类型保存图片名称
	
	/**
	 * Sent as the query keywords. It stays empty when the Intent has no Keyword extra and no
	 * search has been made.
	 */
	private String keyword = ""; //关键字
	/* 店铺信息 ↑ */
	
	/*************************************** 网络数据 ↓ ***************************************/
	//消息传递
	private final int MESSAGE_SEARCH_PRODUCT = 0;
	
	/**
	 * Created as the activity is constructed, so it runs on that thread's looper, and parsing and
	 * adapter updates happen there. Every message is reported as handled, even one with an unknown
	 * what.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SEARCH_PRODUCT:
					// msg.obj is expected to be the raw response body as a byte array.
					doShopSearchProductData((byte[]) msg.obj);
				break;
			}
			return true;
		}
	});
	/*************************************** 网络数据 ↑ ***************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shop_search_product);
		
		// initData must run before initView, because the header reads mShopInfo. The first request
		// is sent last so the adapter exists when the reply is handled.
		initTopBar();
		initData();
		initView();
		getShopSearchProductData();
	}
	
	private void initData() {
		/* 接受传数据 ↓ */
		Intent intent = getIntent();
		// A missing extra leaves keyword as "" and mShopInfo as null.
		if (intent != null) {
			//关键字
			if (intent.hasExtra("Keyword")) {
				keyword = intent.getStringExtra("Keyword");
			}
			//店铺信息
			if (intent.hasExtra("Shopinfo")) {
				mShopInfo = (ShopInfo)intent.getSerializableExtra("Shopinfo");
			}
		}
		/* 接受传数据 ↑ */
	}
	
	private void initTopBar() {
		//返回
		mBackImgBtn = (ImageButton)findViewById(R.id.shop_search_product_back_img_btn);
		mBackImgBtn.setOnClickListener(this);
		
		//搜索
		mSearchET = (EditText)findViewById(R.id.shop_search_product_search_et);
		// Every editor action is consumed, but only the IME search action starts a search.
		mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						doSearch();
					break;
				}	
				return true;
			}
		});
		//按钮
		mSearchImgBtn = (ImageButton)findViewById(R.id.shop_search_product_search_img_btn);
		mSearchImgBtn.setOnClickListener(this);
		
		//更多
		mMoreImgBtn = (ImageButton)findViewById(R.id.shop_search_product_more_img_btn);
		mMoreImgBtn.setOnClickListener(this);
	}
	
	private void initMore() {
		// A new popup is built on each tap of the more button.
		PopupMenu mPopupMenu = new PopupMenu(this, mMoreImgBtn);
		mPopupMenu.getMenuInflater().inflate(R.menu.shop_search_product_more_popup_menu, mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(this);
		
		//利用反射设置图标的显示
		try {
			// Reflection reaches the support PopupMenu's private "mPopup" helper to force item
			// icons to show. If the field is missing or can't be read, the error is printed and
			// the menu still shows, without icons.
			Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
			field.setAccessible(true);
			MenuPopupHelper mPopup = (MenuPopupHelper) field.get(mPopupMenu);
			mPopup.setForceShowIcon(true);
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
		switch (item.getItemId()) {
			case R.id.shop_search_product_top_more_home:
				// This activity is finished first. The MainActivity intent built here is still
				// started below.
				intent = new Intent(this, MainActivity.class);
				//目前没想到什么更好的方法处理这种子页面MainActivity BuyActivity back
				finish();
			break;
			case R.id.shop_search_product_top_more_message:
				intent = new Intent(this, MessageActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		return true;
	}
	
	private void initView() {
		mContentRV = (XRecyclerView)findViewById(R.id.shop_search_product_content_rv);
		//是否启用下拉刷新功能
		mContentRV.setPullRefreshEnabled(false);
		//是否启用上拉加载功能
		mContentRV.setLoadingMoreEnabled(false);
		
		gridLayoutManager = new GridLayoutManager(this, 2);
		mContentRV.setLayoutManager(gridLayoutManager);
		//设置固定大小
		mContentRV.setHasFixedSize(true);
		
		initHeader();
		
		mSSPAdapter = new SearchProductAdapter(this);
		//设置适配器并添加点击事件
		mContentRV.setAdapter(mSSPAdapter);
		mSSPAdapter.setOnItemClickListener(new SearchProductAdapter.OnItemClickListener(){
			
			@Override
			public void onItemClick(View view, int position) {
				Toast.makeText(ShopSearchProductActivity.this, "位置：" + position, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ShopSearchProductActivity.this, ProductActivity.class);
				//减去刷新头和店铺头布局两项
				intent.putExtra("productID", productInfos.get(position - 2).getProductID());
				startActivity(intent);
			}

			@Override
			public void onItemLongClick(View view, int position) {
				
			}
		});
		
		//设置刷新与加载监听
		mContentRV.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				//直接重新访问网络
				getShopSearchProductData();
			}

			@Override
			public void onLoadMore() {
				// Example: totalCount 45, start 20, limit 20 gives 45 − 40 = 5 > 0, so start
				// becomes 40. On the next call 45 − 60 is negative, so loading simply completes.
				if(totalCount - (start + limit) > 0){
					// totalCount - (start + limit) 如果这个数据是大于0的，则表明一直可以叠加
					start = start + limit; //偏移量叠加
					getShopSearchProductData(); //数据刷新
				}else{
					mContentRV.loadMoreComplete();
				}
			}
		});
	}
	
	private void initHeader() {
		//获取顶部
		mContentHeader = LayoutInflater.from(this).inflate(R.layout.header_home_shop_search_product, mContentRV, false);
		if (mContentHeader != null) {
			/* 调轮播 ↓ */
			mShowVP = (ViewPager)mContentHeader.findViewById(R.id.header_home_shop_search_product_show_viewpager); //展示图片
			// This must come before the logo code, since it is what fills photos.
			initShopViewPager();
			/* 调轮播 ↑ */
			
			/* 店铺logo ↓ */
			mShopLogoSDV = (SimpleDraweeView)mContentHeader.findViewById(R.id.header_home_shop_search_product_logo_sdv);
			// The logo is the first name under type "1". A missing map, a missing type or a blank
			// name all show Zenmetro.getNullImgShop, and only a real logo becomes clickable.
			if (photos != null && photos.size() > 0 && photos.containsKey("1")) {
				String photoName = photos.get("1").get(0);
				if (!StrUtil.isNull(photoName)) {
					String getShopLogoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(mShopInfo.getShopID(), photoName));
					DraweeController controller = Fresco.newDraweeControllerBuilder()
						      .setControllerListener(new PlaceholderControllerListener(mShopLogoSDV, Zenmetro.getNullImgShop)) //这里说明设置的是placeholderImageUri
				    		  .setUri(Uri.parse(getShopLogoUrl))
				    		  .build();
					//设置控制器
					mShopLogoSDV.setController(controller);
					mShopLogoSDV.setOnClickListener(this);  /* 可点 */
				} else {
					mShopLogoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop)); 
				}
			} else {
				mShopLogoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));   
			}
			/* 店铺logo ↑ */
			
			/* 店铺名称 ↓ */
			mShopNameTV = (TextView)mContentHeader.findViewById(R.id.home_shop_search_product_name_tv);
			// Only the first entry in the shop's extends list supplies the name. A blank name
			// leaves the layout's text in place.
			if (mShopInfo != null && mShopInfo.getShopExtendses() != null && !StrUtil.isNull(mShopInfo.getShopExtendses().get(0).getShopName())) {
				mShopNameTV.setText(mShopInfo.getShopExtendses().get(0).getShopName());
			}
			/* 店铺名称 ↑ */
			
			/* 店铺二维码 ↓ */
			initShopQRCode();
			/* 店铺二维码 ↑ */
			
			mContentRV.addHeaderView(mContentHeader);
		}
	}
	
	private void initShopViewPager() {
		/* ViewPager轮播 ↓ */
		//有可能编辑商铺 又没有对镇进行维护那么就会有空指针的现象
		if (!StrUtil.isNull(mShopInfo.getPhotoName()) && !StrUtil.isNull(mShopInfo.getPhotoType())) {
			String[] photoNames = mShopInfo.getPhotoName().split(",");
			String[] photoTypes = mShopInfo.getPhotoType().split(",");
			photos = new HashMap<String ,ArrayList<String>>();
			// Names and types pair by index. "a.jpg,b.jpg,c.jpg" with "1,2,2" gives {"1":[a.jpg],
			// "2":[b.jpg, c.jpg]}.
			for (int i = 0; i < photoNames.length; i++) {
				if (!photos.containsKey(photoTypes[i])) {
					photos.put(photoTypes[i], new ArrayList<String>());  //不存在就创建
				}
				photos.get(photoTypes[i]).add(photoNames[i]);  //进行数据处理
			}
			
			if (photos.containsKey("2")) {
				//图片展示
				ArrayList<String> shopVPImgs =  photos.get("2");
				ShopAdapter shopAdapter = new ShopAdapter(this, mShopInfo.getShopID(), shopVPImgs);
				mShowVP.setAdapter(shopAdapter);
				
				//启动自动轮播效果
				AutoCarouselViewPager autoCarouselViewPager = new AutoCarouselViewPager(mShowVP, 3);
				// With a single image the carousel is not started, so the page stays still.
				if (shopVPImgs.size() > 1) {
					autoCarouselViewPager.start();
				}
			}
		}
		/* ViewPager轮播 ↑ */
	}
	
	private void initShopQRCode() {
		mShopQRCodeSDV = (SimpleDraweeView)mContentHeader.findViewById(R.id.home_shop_search_product_qrcode_sdv); 
		// The QR image URL is built from the shop's domain, and the same URL is rebuilt on click
		// for the zoom dialog.
		mShopQRCodeSDV.setImageURI(Uri.parse(HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopQRCode(mShopInfo.getDomain()))));
		mShopQRCodeSDV.setOnClickListener(this);
	}
	
	private void getShopSearchProductData() {
		// Each request rebuilds the condition from the current shop, start, limit, keyword and
		// system language.
		pc.setShopId(mShopInfo.getShopID());
		pc.setStart(start);
		pc.setLimit(limit);
		pc.setKeywords(keyword);
		pc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
		
		try {
			// The reply arrives later on mHandler tagged MESSAGE_SEARCH_PRODUCT. An IOException is
			// only printed, and the list stays as it was.
			Zenmetro.mZenmetroRequestUtil.postRequest(getQueryProductsByConditions, new Gson().toJson(pc), mHandler, MESSAGE_SEARCH_PRODUCT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void doShopSearchProductData(byte[] bytes) {
		try {
			// A reply for offset 0 replaces the list, and any later page is appended to it.
			if (start == 0) {
				productInfos = new ArrayList<ProductInfo>();
			}
			String str = new String(bytes);
			Log.e("MainActivity", "起始页" + start + str);
			// The bytes are decoded with the platform default charset.
			JSONObject resultJO = new JSONObject(new String(bytes));
			// A reply without root adds nothing but still pushes the current list to the adapter.
			if (resultJO.has("root") && !resultJO.isNull("root")) {
				JSONObject rootJO = resultJO.getJSONObject("root");
				if (rootJO.has("totalCount") && !rootJO.isNull("totalCount")) {
					totalCount = rootJO.getInt("totalCount");
				}
				
				if (rootJO.has("productInfos") && !rootJO.isNull("productInfos")) {
					JSONArray productInfosJA = rootJO.getJSONArray("productInfos");
					for (int i = 0; i < productInfosJA.length(); i++) {
						JSONObject productInfoJO = productInfosJA.getJSONObject(i);
						// Gson maps the product's own fields. The productInfoExtends array is then
						// parsed item by item and set on the product.
						ProductInfo productInfo = new Gson().fromJson(productInfoJO.toString(), ProductInfo.class);
						//进阶处理
						if (productInfoJO.has("productInfoExtends") && !productInfoJO.isNull("productInfoExtends")) {
							List<ProductInfoExtends> piess = new ArrayList<ProductInfoExtends>();
							JSONArray piesJA = productInfoJO.getJSONArray("productInfoExtends");
							for (int j = 0; j < piesJA.length(); j++) {
								JSONObject piesJO = piesJA.getJSONObject(j);
								ProductInfoExtends pies = new Gson().fromJson(piesJO.toString(), ProductInfoExtends.class);
								piess.add(pies);
							}
							productInfo.setProductInfoExtends(piess);
						}
						productInfos.add(productInfo);
					}
				}
			}
			// The adapter gets this same list object. If a JSONException occurs, items added
			// before it stay in productInfos but the adapter is not refreshed.
			mSSPAdapter.setProductInfos(productInfos);
			mSSPAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shop_search_product_back_img_btn: /* Top返回 */
				finish();
			break;
			case R.id.shop_search_product_search_img_btn: /* Top商品搜索 */
				doSearch();
			break;
			case R.id.shop_search_product_more_img_btn: /* 更多 其它菜单 */
				initMore();
			break;
			// The logo listener is set only when photos has a non-blank logo under "1", so the
			// lookup here finds that entry.
			case R.id.header_home_shop_search_product_logo_sdv:
				new ZoomImageDialogFragment(this, HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopImgRes(mShopInfo.getShopID(), photos.get("1").get(0)))).show(getSupportFragmentManager(), "HomeShopLOGO");
			break;
			case R.id.home_shop_search_product_qrcode_sdv:
				new ZoomImageDialogFragment(this, HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopQRCode(mShopInfo.getDomain()))).show(getSupportFragmentManager(), "HomeShopQRCode");
			break;
		}
	}
	
	private void doSearch() {
		// The \s* pattern strips all whitespace, not only the ends, so "red  shoe" becomes
		// "redshoe".
		String searchText = mSearchET.getText().toString().trim().replaceAll("\\s*", ""); //去除空格
		// A blank result is normalised to an empty keyword, which is sent as the search for the
		// whole shop.
		if (StrUtil.isNull(searchText)) {
			searchText = "";
		}
		keyword = searchText;
		// The query uses whatever start offset is currently set.
		getShopSearchProductData();
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this screen through finish.
		finish();
	}
}
