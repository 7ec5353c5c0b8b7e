/*
 * Shows a merchant's storefront. It resolves the shop from intent extras, fetches the shop record,
 * then loads the first product page and the buyer's favorites, and renders everything in one
 * RecyclerView whose item 0 is an inflated header holding the carousel, logo, name, QR code and
 * tab buttons. Every request goes through Zenmetro.mZenmetroRequestUtil with mHandler and a MESSAGE_*
 * code, and handleMessage routes each byte[] response to the matching do* method. The shared
 * fields start, limit, totalCount and SELECT_TAB_ITEM decide which request scrolling sends and
 * whether a response replaces or extends the list. mShopInfo must be set by doShopData before any
 * later request.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.nearby.MapActivity;
import com.zenmetro.adapter.home.ShopAdapter;
import com.zenmetro.adapter.home.ShopDynamicListAdapter;
import com.zenmetro.adapter.home.ShopHomeAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.DynamicFromShop;
import com.zenmetro.entity.home.DynamicFromShopExtends;
import com.zenmetro.entity.home.ProductCondition;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.Prop;
import com.zenmetro.entity.home.ShopExtends;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.json.HomeJson;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.AutoCarouselViewPager;
import com.zenmetro.view.ShopSearchDialogFragment;
import com.zenmetro.view.ZoomImageDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商家店铺
 * 
 */
public class ShopActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	//店铺
	private ImageButton mBackImgBtn;
	/**
	 * Click listeners for these three are attached only in doShopProductData after a successful
	 * product response, so they do nothing until the shop has loaded.
	 */
	private LinearLayout mSearchLL, mFavoritesLL, mMapLL;
	private ImageView mFavoritesIV;
	private TextView mFavoritesTV;
	
	/**
	 * Sent to getShopInfo together with TYPE_SHOP to identify the shop.
	 */
	private String ShopTarget;//商家标识
	private int TargetType;//商家标识类型[商家标识、商家ID]
	public final static int TYPE_SHOP_DOMAIN = 0;//商家唯一标识类型[商家标识]
	public final static int TYPE_SHOP_ID = 1;//商家唯一标识类型[商家ID]
	/**
	 * The value actually sent with the shop request, derived from TargetType in getShopInfoData: 0
	 * maps to the domain type and any other value maps to the id type.
	 */
	private int TYPE_SHOP = TYPE_SHOP_DOMAIN;//商家唯一标识类型[商家标识、商家ID]

	//店铺首页
	private ShopInfo mShopInfo;
	/**
	 * Rebuilt when a dynamic response arrives with start 0 and appended to otherwise; click
	 * handlers index it with position - 1 because adapter position 0 is the header.
	 */
	private List<DynamicFromShop> dynamics;
	
	/**
	 * Drives the grid span size, which request the scroll listener sends, and whether
	 * doShopProductData replaces the list.
	 */
	private int SELECT_TAB_ITEM = 0;//选中的tab项
	private int SELECT_TAB_HOME = 0, SELECT_TAB_PRODUCT = 1,
			SELECT_TAB_CLASSIFY = 2, SELECT_TAB_DYNAMIC = 3;//选中首页、所有商品、分类、动态

	/**
	 * Passed as Message.what with each request; mHandler switches on them, so each value must stay
	 * distinct.
	 */
	private final int MESSAGE_SHOPINFO = 0, MESSAGE_SHOPHOME = 1,
			MESSAGE_SHOP_ALL_PRODUCT = 2, MESSAGE_SHOP_PRODUCT_FROMIDS = 3,
			MESSAGE_SHOP_DYNAMIC = 4,MESSAGE_UPDATE_FAVORITES=5,MESSAGE_USERINFO=6;
	
	private RecyclerView mShopContentRV;
	private View mShopContentHeader;
	private RadioButton mProductClassifyRB;
	private RadioGroup mShopTabRg;
	private ShopHomeAdapter mShopHomeAdapter;
	private ShopDynamicListAdapter mShopDLAdapter;
	
	private ViewPager mShowVP;
	/**
	 * Built in initShopViewPager by grouping photo names under their type string. Type "1"
	 * supplies the logo and main photo, "2" the carousel and "3" the ShopRealityPhoto extra. It
	 * stays empty when the shop has no photo names or types.
	 */
	private Map<String, ArrayList<String>> photos = new HashMap<String, ArrayList<String>>();
	
	private SimpleDraweeView mShopLogoSDV,mShopQRCodeSDV;
	private TextView mShopNameTV;
	/**
	 * Set once in getShopHomeData and reused by getShopAllProduct, so that method must run first.
	 */
	private String getShopProductByShopId;
	private String getShopLogoUrl;
	/**
	 * Request body for the product list; shop id, limit and locale are set once in
	 * getShopHomeData, and later calls change only start.
	 */
	private ProductCondition pc = new ProductCondition();
	private Button mShopIntroductionBtn,mShopContactSellerBtn;
	
	/**
	 * Paging state shared by every tab. start is the offset, limit the page size and totalCount
	 * the count from the last response. Example: with totalCount 45, scrolling loads offset 20 (45
	 * - 40 = 5 > 0), then 40, then stops because 45 - 60 is not positive.
	 */
	private int start = 0, limit = 20,totalCount;
	private List<ProductInfo> productInfos;
	private final int REQUESTCODE_SHOP_PRODUCT_CLASSIFY = 0;
	
	/**
	 * productIDs comes from the classify screen's result and is sent unchanged by
	 * getShopProductByClassify.
	 */
	private String productIDs,QRCodeFilePath;
	private List<Prop> props;
	/**
	 * Set while a favorite update is in flight so repeated taps are ignored until
	 * doUpdateFavorites clears it.
	 */
	private boolean favoriteing=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_shop);
		// View references must exist before getShopInfoData sends the first request, because
		// responses write to these views.
		initTopView();
		getShopInfoData();
	}

	/**
	 * 初始化标题导航栏
	 */
	private void initTopView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏软键盘
		mBackImgBtn = (ImageButton) findViewById(R.id.home_shop_top_left_back_imgbtn);
		mBackImgBtn.setOnClickListener(this);
		mSearchLL = (LinearLayout) findViewById(R.id.home_shop_top_mid_search_ll);
		mFavoritesLL = (LinearLayout) findViewById(R.id.home_shop_top_right_favorites_ll);
		mFavoritesIV = (ImageView) findViewById(R.id.home_shop_top_right_favorites_iv);
		mFavoritesTV = (TextView) findViewById(R.id.home_shop_top_right_favorites_tv);
		mMapLL = (LinearLayout) findViewById(R.id.home_shop_top_right_map_ll);
	}
	
	/**
	 * 获取从上一个页面中传递的商家标识
	 */
	private void getShopInfoData() {
		Intent intent = getIntent();
		if (!intent.hasExtra("ShopTarget") && !intent.hasExtra("TargetType")) finish();
		ShopTarget = intent.getStringExtra("ShopTarget");
		// A missing TargetType defaults to 0, which selects the domain type.
		TargetType = intent.getIntExtra("TargetType", TYPE_SHOP_DOMAIN);
		if (TargetType == TYPE_SHOP_DOMAIN) {
			TYPE_SHOP = TYPE_SHOP_DOMAIN;
		} else {
			TYPE_SHOP = TYPE_SHOP_ID;
		}
		getShopData();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserinfo() {
		// Only a buyer with a nonzero id is queried. The response is handled by doUserinfo, which
		// reads mShopInfo, so this is called only after doShopData has set it.
		if (Buyer.getInstance() != null) {
			Long buyID = Buyer.getInstance().getBuyID();
			if (buyID != null && buyID != 0) {
				String getQueryBuyerById = HttpUrlConstant
						.getHttpMethod(HttpUrlConstant
								.getQueryBuyerById(buyID));
				try {
					Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBuyerById,
							mHandler, MESSAGE_USERINFO);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Parses the buyer from "root", replaces the global Buyer, and switches the favorite icon and
	 * label on when the collected shop ids contain this shop's id. It never switches them off;
	 * doUpdateFavorites handles both states.
	 */
	private void doUserinfo(byte[] response) {
		if (!StrUtil.isByteNull(response)
				&& !StrUtil.isNull(new String(response))) {
			if (StrUtil.isJson(new String(response))) {
				try {
					JSONObject resultJO = new JSONObject(new String(response));
					if (resultJO.has("root") && !resultJO.isNull("root")) {
						JSONObject rootJO = resultJO.getJSONObject("root");
						Buyer buyer = new Gson().fromJson(rootJO.toString(),
								Buyer.class);
						// Replacing the singleton here means doFavorite later starts from the
						// server's favorite list.
						Buyer.setBuyer(buyer);
						String collShopIDs = buyer.getCollShopIDs();
						if (!StrUtil.isNull(collShopIDs)
								&& ("," + collShopIDs + ",").contains("," + mShopInfo.getShopID()
										+ ",")) {
							mFavoritesIV.setImageDrawable(ContextCompat
									.getDrawable(this, R.mipmap.home_product_collect_on));
							mFavoritesTV.setText("已收藏");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 返回商家数据
	 */
	private void getShopData() {
		// The URL is built from the target, the id type and the current language; the reply comes
		// back as MESSAGE_SHOPINFO.
		String getShopInfoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant
				.getShopInfo(ShopTarget, TYPE_SHOP,
						Zenmetro.SYSTEM_CURRENT_LANGUAGE));
		try {
			Zenmetro.mZenmetroRequestUtil.getRequest(getShopInfoUrl, mHandler,
					MESSAGE_SHOPINFO);
		} catch (IOException e) {
			e.printStackTrace();
			// This toast covers only an IOException thrown while sending; failures reported later
			// arrive in mHandler with arg1 == Zenmetro.FAILURE.
			Toast.makeText(this, "亲，网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取商家信息
	 * 
	 * @param response
	 */
	private void doShopData(byte[] response) {
		try {
			Map<String, Object> mShopInfoJson = new HomeJson()
					.parseShopInfoJson(response);
			String resMsg = (String) mShopInfoJson.get("resMsg");
			// Success requires resMsg "0" and a parsed shopInfo. Both follow-up requests read
			// mShopInfo, so it is assigned before them; any other result closes the screen.
			if ("0".equals(resMsg) && mShopInfoJson.containsKey("shopInfo")) {
				mShopInfo = (ShopInfo) mShopInfoJson.get("shopInfo");
				getShopHomeData();
				getUserinfo();
			} else {
				Toast.makeText(this, "您访问的店铺不存在", Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取商品列表数据
	 */
	private void getShopHomeData() {
		// The relative path goes through getHttpMethod and is kept in a field so getShopAllProduct
		// can post to the same address.
		getShopProductByShopId = HttpUrlConstant
				.getHttpMethod("appProduct/queryShopProductsByConditions.do");
		pc.setShopId(mShopInfo.getShopID());
		pc.setStart(start);
		pc.setLimit(limit);
		pc.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
		try {
			Zenmetro.mZenmetroRequestUtil.postRequest(getShopProductByShopId,
					new Gson().toJson(pc), mHandler, MESSAGE_SHOPHOME);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有商品信息
	 * 
	 * @param response
	 */
	private void doShopProductData(byte[] response) {
		// Handles both the first home load and later all-product pages. The list is replaced when
		// start is 0 or the home tab is active, so the home tab always shows a single page while
		// the product tab appends: with 20 loaded and start 20, a full page brings the list to 40.
		try {
			JSONObject resultJO = new JSONObject(new String(response));
			String resMsg = resultJO.getString("resMsg");
			if (start == 0 || SELECT_TAB_ITEM == SELECT_TAB_HOME) {
				productInfos = new ArrayList<ProductInfo>();
			}
			if ("0".equals(resMsg)) {
				// Top bar clicks are enabled only here, once the server has answered with success.
				mFavoritesLL.setOnClickListener(this);
				mSearchLL.setOnClickListener(this);
				mMapLL.setOnClickListener(this);
				if (resultJO.has("root") && !resultJO.isNull("root")) {
					JSONObject rootJO = resultJO.getJSONObject("root");
					// getInt throws JSONException when totalCount is missing; the catch below then
					// skips rendering.
					totalCount = rootJO.getInt("totalCount");
					if (rootJO.has("productInfos")
							&& !rootJO.isNull("productInfos")) {
						JSONArray productInfosJA = rootJO
								.getJSONArray("productInfos");
						for (int i = 0; i < productInfosJA.length(); i++) {
							JSONObject productInfoJO = productInfosJA
									.getJSONObject(i);
							ProductInfo productInfo = new HomeJson()
									.parseProductInfo(productInfoJO);
							productInfos.add(productInfo);
						}
					}
				}
			}
			// Runs even when resMsg is not "0", so the header and grid are still built from
			// whatever list exists.
			setShopProductData();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商家主页
	 */
	private void setShopProductData() {
		// The first call builds the grid, header, both adapters and the tab listeners. Later calls
		// only hand the current list to the adapter.
		if (mShopContentRV == null) {

			mShopContentRV = (RecyclerView) findViewById(R.id.home_shop_content_rv);
			final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Item 0 is the header and spans both columns. On the dynamic tab every row
					// spans both columns, giving a single-column list; otherwise products sit two
					// per row.
					return position == 0 ? gridLayoutManager.getSpanCount()
							: (SELECT_TAB_ITEM == SELECT_TAB_DYNAMIC ? gridLayoutManager
									.getSpanCount() : 1);
				}
			});
			mShopContentRV.setLayoutManager(gridLayoutManager);
			mShopContentRV.setHasFixedSize(true);
			initHeader();
			// The header is passed in as item 0, so product positions are offset by one, as the
			// click handler's position - 1 shows.
			mShopHomeAdapter = new ShopHomeAdapter(this, mShopContentHeader,
					productInfos);
			mShopHomeAdapter
					.setOnItemClickListener(new ShopHomeAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							ProductInfo productInfo = productInfos
									.get(position - 1);
							Intent intent = new Intent(ShopActivity.this,ProductActivity.class);
							intent.putExtra("productID",
									productInfo.getProductID());
							startActivity(intent);
						}

						@Override
						public void onItemLongClick(View view, int position) {

						}
					});
			mShopContentRV.setAdapter(mShopHomeAdapter);

			mShopContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// Paging is triggered when scrolling stops with the last item fully visible,
					// more items remain per totalCount, and the home tab is not active. The tab
					// then picks the request.
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						int lastPosition = gridLayoutManager
								.findLastCompletelyVisibleItemPosition();
						int itemCount = gridLayoutManager.getItemCount();
						if (lastPosition == itemCount - 1
								&& (totalCount - (start + limit)) > 0
								&& SELECT_TAB_ITEM != SELECT_TAB_HOME) {
							// start is advanced before the request so the response handlers see a
							// nonzero offset and append instead of replacing.
							start = start + limit;
							if (SELECT_TAB_ITEM == SELECT_TAB_CLASSIFY) {
								getShopProductByClassify(start, limit);
							} else if (SELECT_TAB_ITEM == SELECT_TAB_DYNAMIC) {
								getShopDynamicData();
							} else {
								getShopAllProduct();
							}
						}
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx,
						int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});
			// The dynamic adapter shares the same header view, so the header and tabs stay on top
			// whichever adapter onCheckedChanged attaches.
			mShopDLAdapter=new ShopDynamicListAdapter(this,  mShopContentHeader);
			mShopDLAdapter
			.setOnItemClickListener(new ShopDynamicListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if(dynamics!=null&&dynamics.size()>0){
						// position - 1 skips the header item.
						DynamicFromShop dynamicFromShop = dynamics.get(position-1);
						if (dynamicFromShop != null) {
							Intent intent = new Intent();
							intent.setClass(ShopActivity.this, ShopDynamicActivity.class);
							intent.putExtra("DynamicFromShop", dynamicFromShop);
							intent.putExtra("ShopLogoUrl", getShopLogoUrl);
							// The shop name comes from the first ShopExtends entry.
							intent.putExtra("ShopName", mShopInfo.getShopExtendses().get(0).getShopName());
							startActivity(intent);
						}
					}
				}

				@Override
				public void onItemLongClick(View view, int position) {
				}
			});
			// The tab group lives inside the inflated header, so it must be found through
			// mShopContentHeader rather than the activity layout.
			mShopTabRg = (RadioGroup) mShopContentHeader
					.findViewById(R.id.home_shop_tab_rg);
			mShopTabRg.setOnCheckedChangeListener(this);
			mShopIntroductionBtn = (Button) findViewById(R.id.home_shop_introduction_btn);
			mShopIntroductionBtn.setOnClickListener(this);
			mShopContactSellerBtn = (Button) findViewById(R.id.home_shop_contact_seller_btn);
			mShopContactSellerBtn.setOnClickListener(this);

		} else {
			// The current list reference is passed again because the response handlers may have
			// replaced productInfos with a new list.
			mShopHomeAdapter.setProductInfos(productInfos);
			mShopHomeAdapter.notifyDataSetChanged();
		}
	}

	private void initHeader() {
		// Inflated with the RecyclerView as parent for layout params but not attached, since the
		// adapter places it as item 0.
		mShopContentHeader = LayoutInflater.from(this).inflate(
				R.layout.header_home_shop_content, mShopContentRV, false);
		mProductClassifyRB = (RadioButton) mShopContentHeader
				.findViewById(R.id.home_shop_product_classify_rb);
		// The classify button uses its own click listener because onCheckedChanged has no case for
		// it. It resets paging, marks the classify tab and opens the classifier screen; products
		// load in onActivityResult.
		mProductClassifyRB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				start=0;
				SELECT_TAB_ITEM = SELECT_TAB_CLASSIFY;
				Intent intent = new Intent(ShopActivity.this,
						ShopProductClassifyActivity.class);
				intent.putExtra("shopId", mShopInfo.getShopID());
				startActivityForResult(
						intent,
						REQUESTCODE_SHOP_PRODUCT_CLASSIFY);
				mShopContentRV.setAdapter(mShopHomeAdapter);
			}
		});

		// 轮播图
		mShowVP = (ViewPager) mShopContentHeader
				.findViewById(R.id.header_home_shop_show_viewpager);
		// Must run before the logo block below, because it builds the photos map that block reads.
		initShopViewPager();
		// LOGO
		mShopLogoSDV = (SimpleDraweeView) mShopContentHeader
				.findViewById(R.id.header_home_shop_logo_sdv);
		// The logo is the first type "1" photo. Without one the placeholder URI is shown and no
		// zoom click is attached.
		if (photos != null && photos.size() > 0 && photos.containsKey("1")
				&& photos.get("1").size() > 0) {
			getShopLogoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant
					.getShopImgRes(mShopInfo.getShopID(), photos.get("1").get(
							0)));
			DraweeController controller = Fresco
					.newDraweeControllerBuilder()
					.setControllerListener(
							new PlaceholderControllerListener(mShopLogoSDV,
									Zenmetro.getNullImgShop))
					.setUri(Uri.parse(getShopLogoUrl)).build();
			mShopLogoSDV.setController(controller);
			mShopLogoSDV.setOnClickListener(this);
		} else {
			mShopLogoSDV.setImageURI(Uri.parse(Zenmetro.getNullImgShop));
		}
		mShopNameTV = (TextView) mShopContentHeader
				.findViewById(R.id.home_shop_name_tv);
		// The name is set only when the first ShopExtends entry has a non-empty name.
		if (mShopInfo != null && mShopInfo.getShopExtendses() != null
				&& !StrUtil.isNull(mShopInfo.getShopExtendses().get(0).getShopName())) {
			mShopNameTV.setText(mShopInfo.getShopExtendses().get(0).getShopName());
		}

		initShopQRCode();

	}
	
	/**
	 * 加载店铺轮播图
	 */
	private void initShopViewPager() {
		// Pairs the two comma lists by index, so photoTypes needs at least as many entries as
		// photoNames. Example: names "a,b,c" with types "1,2,2" gives {"1":[a], "2":[b,c]}.
		if (!StrUtil.isNull(mShopInfo.getPhotoName())
				&& !StrUtil.isNull(mShopInfo.getPhotoType())) {
			String[] photoNames = mShopInfo.getPhotoName().split(",");
			String[] photoTypes = mShopInfo.getPhotoType().split(",");
			photos = new HashMap<String, ArrayList<String>>();
			for (int i = 0; i < photoNames.length; i++) {
				if (!photos.containsKey(photoTypes[i])) {
					photos.put(photoTypes[i], new ArrayList<String>());
				}
				photos.get(photoTypes[i]).add(photoNames[i]);
			}
			if (photos.containsKey("2")) {
				ArrayList<String> shopVPImgs = photos.get("2");
				ShopAdapter shopAdapter = new ShopAdapter(
						this, mShopInfo.getShopID(), shopVPImgs);
				mShowVP.setAdapter(shopAdapter);
				// Auto-play starts only when the carousel has more than one image.
				AutoCarouselViewPager autoCarouselViewPager = new AutoCarouselViewPager(mShowVP, 3);
				if (shopVPImgs.size() > 1)
					autoCarouselViewPager.start();
			} else {
				// An empty adapter is still set so the pager has one when no type "2" photos
				// exist.
				ShopAdapter shopAdapter = new ShopAdapter(
						this, mShopInfo.getShopID(), new ArrayList<String>());
				mShowVP.setAdapter(shopAdapter);
			}
		}
	}
	
	/**
	 * 初始化店铺二维码
	 */
	private void initShopQRCode() {
		mShopQRCodeSDV = (SimpleDraweeView) mShopContentHeader
				.findViewById(R.id.home_shop_qrcode_sdv);
		// The QR image URL is derived from the shop domain; onClick rebuilds the same URL for the
		// zoom dialog.
		mShopQRCodeSDV.setImageURI(Uri.parse(HttpUrlConstant.getHttpMethod(HttpUrlConstant
				.getShopQRCode(mShopInfo.getDomain()))));
		mShopQRCodeSDV.setOnClickListener(this);

	}
	
	private void getShopAllProduct() {
		// Reuses the URL and body prepared in getShopHomeData and updates only the offset.
		pc.setStart(start);
		try {
			Zenmetro.mZenmetroRequestUtil.postRequest(getShopProductByShopId,
					new Gson().toJson(pc), mHandler, MESSAGE_SHOP_ALL_PRODUCT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按照分类、下级分类来返回商品列表信息
	 */
	private void getShopProductByClassify(int start, int limit) {
		// The parameter shadows the field; copying it into the field lets doShopProductFromIds and
		// the scroll listener see the same offset. onActivityResult calls this with 0 and the
		// scroll listener with an advanced offset.
		this.start = start;
		String getShopProductFromIds = HttpUrlConstant
				.getHttpMethod(HttpUrlConstant.getQueryProductsByProdIDs(
						productIDs, start / limit, limit, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
		try {
			Zenmetro.mZenmetroRequestUtil.getRequest(getShopProductFromIds,
					mHandler, MESSAGE_SHOP_PRODUCT_FROMIDS);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取分类商品数据
	 */
	private void doShopProductFromIds(byte[] response) {
		try {
			Map<String, Object> result = new HomeJson()
					.parseShopProductFromIdsJson(response);
			String resMsg = (String) result.get("resMsg");
			// totalCount is refreshed so the scroll listener can decide whether more classified
			// pages exist.
			if (result.containsKey("totalCount")) {
				totalCount = (Integer) result.get("totalCount");
			}
			if (result.containsKey("ProductInfo")) {
				// Offset 0 starts a new list and any other offset appends. The adapter is updated
				// directly because the classify tab can only be reached after the grid exists.
				if (start == 0) {
					productInfos = new ArrayList<ProductInfo>();
				}
				productInfos.addAll((List<ProductInfo>) result
						.get("ProductInfo"));
				mShopHomeAdapter.setProductInfos(productInfos);
				mShopHomeAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取店铺动态
	 */
	private void getShopDynamicData() {
		// Shares the start and limit paging state with the product tabs.
		String getShopDynamic = HttpUrlConstant.getHttpMethod(HttpUrlConstant
				.getShopDynamic(mShopInfo.getShopID(), start, limit,
						Zenmetro.SYSTEM_CURRENT_LANGUAGE));
		try {
			Zenmetro.mZenmetroRequestUtil.getRequest(getShopDynamic, mHandler,
					MESSAGE_SHOP_DYNAMIC);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void doShopDynamic(byte[] response) {
		try {
			// The list is reset before parsing, so a failed first page still leaves an empty list
			// for the adapter.
			if(start==0) dynamics=new ArrayList<DynamicFromShop>();
			JSONObject resultJO = new JSONObject(new String(response));
			String resMsg = resultJO.getString("resMsg");
			if ("0".equals(resMsg)) {
				if(resultJO.has("totalCount")&&!resultJO.isNull("totalCount")){
					totalCount = resultJO.getInt("totalCount");
				}
				if (resultJO.has("root") && !resultJO.isNull("root")) {
					JSONArray rootJA = resultJO.getJSONArray("root");
					for (int i = 0; i < rootJA.length(); i++) {
						JSONObject dynamicJO = rootJA.getJSONObject(i);
						Gson gson = new Gson();
						DynamicFromShop dynamic = gson.fromJson(
								dynamicJO.toString(), DynamicFromShop.class);
						// getJSONArray throws when an item has no eventFromShopExtends; the whole
						// page then stops, keeping the items already added but never reaching the
						// adapter update.
						JSONArray dynamicExtendsJA = dynamicJO
								.getJSONArray("eventFromShopExtends");
						List<DynamicFromShopExtends> dfses = new ArrayList<DynamicFromShopExtends>();
						for (int j = 0; j < dynamicExtendsJA.length(); j++) {
							JSONObject dfseJO = dynamicExtendsJA
									.getJSONObject(j);
							DynamicFromShopExtends dfse = gson.fromJson(
									dfseJO.toString(),
									DynamicFromShopExtends.class);
							dfses.add(dfse);
						}
						dynamic.setDynamicFromShopExtendses(dfses);
						dynamics.add(dynamic);
					}
				}
			}
			// Shop info and photos are handed to the adapter on every response along with the
			// list.
			mShopDLAdapter.setDynamics(dynamics);
			mShopDLAdapter.setShopInfo(mShopInfo);
			mShopDLAdapter.setPhotos(photos);
			mShopDLAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab change resets the offset so the next response replaces the list. The guards
		// skip reloading when the same tab is chosen again.
		start=0;
		switch (checkedId) {
		case R.id.home_shop_home_rb:
			if (SELECT_TAB_ITEM != SELECT_TAB_HOME) {
				SELECT_TAB_ITEM = SELECT_TAB_HOME;
				mShopContentRV.setAdapter(mShopHomeAdapter);
				// The home tab reloads the first page; because the home tab is now active,
				// doShopProductData replaces the list.
				getShopAllProduct();
			}
			break;
		case R.id.home_shop_all_product_rb:
			if (SELECT_TAB_ITEM != SELECT_TAB_PRODUCT) {
				SELECT_TAB_ITEM = SELECT_TAB_PRODUCT;
				mShopContentRV.setAdapter(mShopHomeAdapter);
				// The product tab clears the list before its first page so nothing from the
				// previous tab shows.
				productInfos=new ArrayList<ProductInfo>();
				getShopAllProduct();
			}
			break;
		case R.id.home_shop_dynamic_rb:
			if (SELECT_TAB_ITEM != SELECT_TAB_DYNAMIC) {
				SELECT_TAB_ITEM = SELECT_TAB_DYNAMIC;
				mShopContentRV.setAdapter(mShopDLAdapter);
				getShopDynamicData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_shop_top_left_back_imgbtn:
				finish();
				break;
			case R.id.home_shop_top_mid_search_ll:
				ShopSearchDialogFragment shopSearchDF=new ShopSearchDialogFragment(ShopActivity.this, mShopInfo);
				shopSearchDF.show(getSupportFragmentManager(), "ShopSearchDialogFragment");
				break;
			case R.id.home_shop_top_right_favorites_ll:
				doFavorite();
				break;
			case R.id.home_shop_top_right_map_ll:
				// Map_center_X is used as latitude and Map_center_Y as longitude; a zero in either
				// means the shop has no coordinates.
				double latitude = mShopInfo.getMap_center_X();
				double longitude = mShopInfo.getMap_center_Y();
				if (latitude != 0 && longitude != 0) {
					Intent intent = new Intent(this, MapActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					startActivity(intent);
				} else {
					Toast.makeText(this, "掌柜还没有标识坐标", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.home_shop_introduction_btn:
				if (mShopInfo != null) {
					Intent intent = new Intent(ShopActivity.this,ShopIntroductionActivity.class);
					intent.putExtra("ShopInfo", mShopInfo);
					ArrayList<String> mainPhotos = null;
					if (photos.containsKey("1")) {
						mainPhotos = photos.get("1");
					}
					// The main photo is the first type "1" entry, or an empty string when there is
					// none.
					intent.putExtra("ShopMainPhoto", (mainPhotos != null && mainPhotos.size() > 0) ? mainPhotos.get(0) : "");
					ArrayList<String> list = photos.get("3");
					intent.putStringArrayListExtra("ShopRealityPhoto",(mainPhotos != null && mainPhotos.size() > 0 )?list:new ArrayList<String>());
					startActivity(intent);
				}
				break;
			case R.id.home_shop_contact_seller_btn:
				if (mShopInfo != null) {
					Intent intent = new Intent(ShopActivity.this, ShopContactSellerActivity.class);
					intent.putExtra("ShopInfo", mShopInfo);
					ArrayList<String> mainPhotos = photos.get("1");
					intent.putExtra("ShopMainPhoto", (mainPhotos != null && mainPhotos.size() > 0) ? mainPhotos.get(0) : "");
					startActivity(intent);
				}
				break;
			case R.id.header_home_shop_logo_sdv:
				ZoomImageDialogFragment logoZIDF=new ZoomImageDialogFragment(this, getShopLogoUrl);
				logoZIDF.show(getSupportFragmentManager(),"HomeShopLOGO");
				break;
			case R.id.home_shop_qrcode_sdv:
				// Rebuilds the same domain-based QR URL that initShopQRCode loaded.
				ZoomImageDialogFragment QRCodeZIDF=new ZoomImageDialogFragment(this, HttpUrlConstant.getHttpMethod(HttpUrlConstant.getShopQRCode(mShopInfo.getDomain())));
				QRCodeZIDF.show(getSupportFragmentManager(),"HomeShopQRCode");
				break;
			default:
				break;
		}
	}
	
	/**
	 * 收藏
	 */
	private void doFavorite() {
		if(!favoriteing){
			// The button is disabled and the flag set together; doUpdateFavorites undoes both when
			// the server answers.
			mFavoritesLL.setClickable(false);
			favoriteing=true;
			Long buyID = Buyer.getInstance().getBuyID();
			StringBuffer sb = new StringBuffer();
			if (buyID != null && buyID != 0) {
				if (!StrUtil.isNull(Buyer.getInstance().getCollShopIDs())) {
					String mShopFavorite = mFavoritesTV.getText().toString().trim()
							.replace("\\s*", "");
					// The current label decides whether to add or remove. Removal rebuilds the
					// comma list without this shop: "5,9,12" minus 9 becomes "5" then "5,"
					// (trailing comma stripped to "5"), then "5,12".
					String[] css = Buyer.getInstance().getCollShopIDs().split(",");
					if ("已收藏".equals(mShopFavorite)) {
						for (int i = 0; i < css.length; i++) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							if (Integer.valueOf(css[i]).intValue() != mShopInfo.getShopID()) {
								sb.append(css[i]);
							} else {
								if (sb.toString().endsWith(",")) {
									sb.delete(sb.length() - 1, sb.length());
								}
							}
						}
						Buyer.getInstance().setCollShopIDs(sb.toString());
					} else if ("收藏".equals(mShopFavorite)) {
						// Adding appends ",id" to the existing list.
						Buyer.getInstance().setCollShopIDs(
								Buyer.getInstance().getCollShopIDs() + ","
										+ mShopInfo.getShopID());
					}
				} else {
					// With no collected shops the list becomes just this shop's id.
					Buyer.getInstance().setCollShopIDs(mShopInfo.getShopID() + "");
				}
				// The local Buyer is already changed before the request; the full shop and product
				// lists plus the buyer id are sent, and doUpdateFavorites overwrites the buyer
				// with the server's copy.
				String getUpdateFavorites = HttpUrlConstant
						.getHttpMethod(HttpUrlConstant.getUpdateFavorites(Buyer
								.getInstance().getCollShopIDs(), Buyer
								.getInstance().getCollProductIDs(), Buyer
								.getInstance().getBuyID()));
				try {
					Zenmetro.mZenmetroRequestUtil.getRequest(getUpdateFavorites,
							mHandler, MESSAGE_UPDATE_FAVORITES);
				} catch (IOException e) {
					e.printStackTrace();
					doUpdateFavorites(null);
				}
			} else {
				favoriteing=false;
				mFavoritesLL.setClickable(true);
				Toast.makeText(this, "收藏失败，请登录", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void doUpdateFavorites(byte[] response) {
		// Re-enabled before the response is checked, so the button works again even when the reply
		// cannot be parsed.
		favoriteing=false;
		mFavoritesLL.setClickable(true);
		if (!StrUtil.isByteNull(response)
				&& !StrUtil.isNull(new String(response))) {
			if (StrUtil.isJson(new String(response))) {
				try {
					JSONObject resultJO = new JSONObject(new String(response));
					if (resultJO.has("buyer") && !resultJO.isNull("buyer")) {
						JSONObject buyerJO = resultJO.getJSONObject("buyer");
						Buyer buyer = new Gson().fromJson(buyerJO.toString(),
								Buyer.class);
						Buyer.setBuyer(buyer);
						String collShopIDs = buyer.getCollShopIDs();
						// Unlike doUserinfo, this sets both the on and off states from the
						// server's list.
						if (!StrUtil.isNull(collShopIDs)
								&& ("," + collShopIDs + ",").contains("," + mShopInfo.getShopID()
										+ ",")) {
							mFavoritesIV.setImageDrawable(ContextCompat
									.getDrawable(this, R.mipmap.home_product_collect_on));
							mFavoritesTV.setText("已收藏");
						} else {
							mFavoritesIV.setImageDrawable(ContextCompat
									.getDrawable(this, R.mipmap.home_product_collect_off));
							mFavoritesTV.setText("收藏");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_SHOP_PRODUCT_CLASSIFY:
			if (resultCode == RESULT_OK) {
				// Classified products load from offset 0 only when the classifier returns
				// RESULT_OK.
				productIDs = data.getStringExtra("productIDs");
				getShopProductByClassify(0, limit);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created in a field initializer without a Looper argument, so it is bound to the thread that
	 * constructs the activity. All do* handlers, and the view updates in them, run there.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 == Zenmetro.FAILURE is treated as a failed request; the toast is shown and no handler runs,
			// except that a failed favorite update re-enables the favorite button.
			if (msg.arg1 == Zenmetro.FAILURE) {
				Toast.makeText(ShopActivity.this, "亲，网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				if (msg.what == MESSAGE_UPDATE_FAVORITES) doUpdateFavorites(null);
			} else {
				switch (msg.what) {
					case MESSAGE_SHOPINFO:
						doShopData((byte[]) msg.obj);
						break;
					case MESSAGE_SHOPHOME:
						doShopProductData((byte[]) msg.obj);
						break;
					case MESSAGE_SHOP_ALL_PRODUCT:
						doShopProductData((byte[]) msg.obj);
						break;
					case MESSAGE_SHOP_PRODUCT_FROMIDS:
						doShopProductFromIds((byte[]) msg.obj);
						break;
					case MESSAGE_SHOP_DYNAMIC:
						doShopDynamic((byte[]) msg.obj);
						break;
					case MESSAGE_UPDATE_FAVORITES:
						doUpdateFavorites((byte[]) msg.obj);
						break;
					case MESSAGE_USERINFO:
						doUserinfo((byte[]) msg.obj);
						break;
					default:
						break;
				}
			}
			// Returning true marks every message as handled, including unknown codes.
			return true;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!StrUtil.isNull(QRCodeFilePath)) {
			File file = new File(QRCodeFilePath);
			if (file != null && file.isFile() && file.exists()) {
				file.delete();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
