/*
 * Collects a new delivery address from a form and posts it to the server as JSON. At creation it
 * flattens the global region tree into parallel lists of display names and codes for a three-level
 * country, province and city picker. Picking a region stores the slash-joined codes in region and
 * shows the names in the form. Saving reads the fields, checks them in a fixed order and sends the
 * address. mHandler shows the outcome and closes the activity only when resMsg is "0". Field
 * values are written to per-activity preferences in onStop and put back into the views in
 * onRestart.
 */
package com.zenmetro.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.entity.user.BuyerDeliveryAddress;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.ConfirmQuitDialogFragment;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressAddActivity extends BaseActivity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener{

	private EditText mReciverNameET,mReciverTelET,mPostCodeET,mAddressET;
	private TextView mRegionTV;
	private LinearLayout mAddRegionLL;
	private Button mSaveBtn;
	/**
	 * Snapshots of the form filled by getData, except region, which only the picker callback sets
	 * and which stays null until a region is picked.
	 */
	private String reciverName,reciverTel,postCode,region,address;
	private OptionsPickerView<String> pvOptions;
	/**
	 * Display names for the picker, indexed by country, then province, then city, built by
	 * initData.
	 */
	private ArrayList<String> countryOption = new ArrayList<>();
	private ArrayList<ArrayList<String>> provinceOption = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<String>>> cityOption = new ArrayList<>();

	/**
	 * Region codes in the same shape and order as the option lists, so one index triple from the
	 * picker finds both the name and the code of the same region.
	 */
	private ArrayList<String> countryCode = new ArrayList<>();
	private ArrayList<ArrayList<String>> provinceCode = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<String>>> cityCode = new ArrayList<>();

	/**
	 * The what code used for the save request and matched in mHandler.
	 */
	private final int MESSAGE_ADD = 0;
	/**
	 * Receives the reply to postRequest, with msg.obj taken as the raw response bytes.
	 */
	Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_ADD:
				// A failed request brings no reply; the form stays open as for a refusal.
				if (msg.arg1 == Zenmetro.FAILURE) {
					Toast.makeText(DeliveryAddressAddActivity.this, "亲，网络不给力！请稍后重试~", Toast.LENGTH_SHORT).show();
					break;
				}

				try {
					// The body is decoded with the platform default charset. A body that is not a
					// JSON object with a resMsg, or any resMsg other than "0", shows the same
					// network toast and keeps the form open.
					JSONObject result = new JSONObject(new String((byte[])msg.obj));
					String resMsg = result.getString("resMsg");
					if(!"0".equals(resMsg)){
						Toast.makeText(DeliveryAddressAddActivity.this, "亲，网络不给力！请稍后重试~", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DeliveryAddressAddActivity.this, "新增收货地址成功", Toast.LENGTH_SHORT).show();
						DeliveryAddressAddActivity.this.finish();
					}
				} catch (JSONException e) {
					Toast.makeText(DeliveryAddressAddActivity.this, "亲，网络不给力！请稍后重试~", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_user_delivery_address_add);
		// 读取数据
		initData();
		// 初始化title栏
		initTopBar();
		// 初始化组件
		initView();
	}

	/**
	 * Walks Zenmetro.REGIONS three levels deep, keeping each region's getText() as its code and
	 * looking it up as a key in the I18N JSON for its name. A null or empty REGIONS leaves every
	 * list empty. A key missing from the I18N object throws JSONException, which ends the whole
	 * loop; only the countries finished before it are kept, because a country's lists are appended
	 * after its inner loops. Example: provinces A (cities x, y) and B (no cities) add [A, B] to
	 * provinceOption and [[x, y], []] to cityOption.
	 */
	private void initData() {
		try {
			JSONObject I18N = Zenmetro.I18N_PARAMETER_JSON;
			List<Region> countryRegions = Zenmetro.REGIONS;

			if (countryRegions != null && countryRegions.size() > 0) {
				for (Region countryRegion : countryRegions) {

					// Each country gets exactly one province list and one city bucket (and each
					// province one city list), appended even when empty. This keeps the option and
					// code lists indexed in step with countryOption and with the province lists.
					ArrayList<ArrayList<String>> cityStrs = new ArrayList<>();
					ArrayList<ArrayList<String>> cityStrsCode = new ArrayList<>();

					ArrayList<String> provinceStr = new ArrayList<>();
					ArrayList<String> provinceStrCode = new ArrayList<>();
					List<Region> provinceRegions = countryRegion.getChildren();
					if (provinceRegions != null && provinceRegions.size() > 0) {

						for (Region provinceRegion : provinceRegions) {

							ArrayList<String> cityStr = new ArrayList<>();
							ArrayList<String> cityStrCode = new ArrayList<>();
							List<Region> cityRegions = provinceRegion.getChildren();
							if (cityRegions != null && cityRegions.size() > 0) {

								for (Region cityRegion : cityRegions) {

									cityStr.add(I18N.getString(cityRegion.getText()));
									cityStrCode.add(cityRegion.getText());
								}
							}

							cityStrs.add(cityStr);
							cityStrsCode.add(cityStrCode);
							provinceStr.add(I18N.getString(provinceRegion.getText()));
							provinceStrCode.add(provinceRegion.getText());
						}
					}

					provinceOption.add(provinceStr);
					provinceCode.add(provinceStrCode);

					cityOption.add(cityStrs);
					cityCode.add(cityStrsCode);
					countryOption.add(I18N.getString(countryRegion.getText()));
					countryCode.add(countryRegion.getText());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The right button rebuilds and opens the popup menu, anchored to the bar's right layout, on
	 * every tap.
	 */
	private void initTopBar() {
		TopBar topBar = ((TopBar) findViewById(R.id.view_topbar));
		final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
		topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
		topBar.setMidTitle("新增收货地址");
		topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_more));
		topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {

			@Override
			public void leftClick() {
				DeliveryAddressAddActivity.this.finish();
			}

			@Override
			public void rightClick() {
				initMore(mRightLinearLayout);
			}
		});
	}

	/**
	 * Reflection reads the support PopupMenu's private mPopup field so setForceShowIcon can make
	 * the item icons appear. If the field is missing or can't be accessed, the trace is printed
	 * and the menu still shows, without forced icons.
	 */
	private void initMore(View view) {
		PopupMenu mPopupMenu = new PopupMenu(this,view);
		mPopupMenu.getMenuInflater().inflate(R.menu.home_and_message_popup_menu,mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(this);

		try {

			Field field = mPopupMenu.getClass().getDeclaredField(("mPopup"));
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

	/**
	 * 初始化组件
	 */
	private void initView() {

		mReciverNameET = (EditText)findViewById(R.id.delivery_address_add_reciver_name_et);
		mReciverTelET = (EditText)findViewById(R.id.delivery_address_add_reciver_tel_et);
		mPostCodeET = (EditText)findViewById(R.id.delivery_address_add_postcode_et);
		mRegionTV = (TextView)findViewById(R.id.delivery_address_add_region_tv);
		mAddressET = (EditText)findViewById(R.id.delivery_address_add_address_et);

		mAddRegionLL = (LinearLayout)findViewById(R.id.delivery_address_add_region_ll);
		mAddRegionLL.setOnClickListener(this);

		mSaveBtn = (Button)findViewById(R.id.delivery_address_add_save_btn);
		mSaveBtn.setOnClickListener(this);
	}

	/**
	 * A new picker is built on every tap and always starts at indices 0, 0, 0 rather than at the
	 * last choice.
	 */
	private void showOptionsPV() {

		pvOptions = new OptionsPickerView<>(DeliveryAddressAddActivity.this);
		pvOptions.setTitle(getString(R.string.delivery_address_select_city_picker));
        pvOptions.setPicker(countryOption, provinceOption, cityOption, true);
        pvOptions.setCyclic(false);
		// 初始化默认值
		pvOptions.setSelectOptions(0, 0, 0);

		// 赋值
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
                // Example: indices (0, 1, 2) give region = countryCode[0] + "/" +
                // provinceCode[0][1] + "/" + cityCode[0][1][2], while the view shows the three
                // matching names joined by spaces.
                region = countryCode.get(options1) +
						"/" + provinceCode.get(options1).get(option2) +
						"/" + cityCode.get(options1).get(option2).get(options3);
				mRegionTV.setText(countryOption.get(options1) +
						" " + provinceOption.get(options1).get(option2) +
						" " + cityOption.get(options1).get(option2).get(options3));
			}

		});

		pvOptions.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delivery_address_add_region_ll:

			// Hides the keyboard so the picker is not shown behind an open soft keyboard.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mAddRegionLL.getWindowToken(), 0);
			showOptionsPV();
			break;

		case R.id.delivery_address_add_save_btn:

			saveAddress();

			break;

		default:
			break;
		}

	}

	/**
	 * A request is built only when isNull returns false. The buyer ID comes from the Buyer
	 * singleton and the locale from Zenmetro.SYSTEM_CURRENT_LANGUAGE. The outcome arrives later in
	 * mHandler as MESSAGE_ADD; an IOException from postRequest shows a failure toast at once.
	 */
	private void saveAddress() {
		getData();
		if (!isNull()) {
			BuyerDeliveryAddress buyerDeliveryAddress = new BuyerDeliveryAddress();
			buyerDeliveryAddress.setBuyerID(Buyer.getInstance().getBuyID());
			buyerDeliveryAddress.setReciverName(reciverName);
			buyerDeliveryAddress.setReciverTel(reciverTel);
			buyerDeliveryAddress.setPostCode(postCode);
			buyerDeliveryAddress.setRegion(region);
			buyerDeliveryAddress.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);
			buyerDeliveryAddress.setAddress(address);

			String getDeliveryAddressAdd = HttpUrlConstant.getHttpMethod("buyer/saveBuyerAddInfo.do");
			try {
				Zenmetro.mZenmetroRequestUtil.postRequest(getDeliveryAddressAdd, new Gson().toJson(buyerDeliveryAddress),mHandler, MESSAGE_ADD);
			} catch (IOException e) {
				Toast.makeText(DeliveryAddressAddActivity.this, "新增失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Reads the four text fields into their snapshots after trim(). region is not touched here
	 * because only the picker sets it.
	 */
	private void getData() {
		reciverName = ((mReciverNameET.getText().toString()).trim()).replace("\\s*", "");
		reciverTel = ((mReciverTelET.getText().toString()).trim()).replace("\\s*", "");
		postCode = ((mPostCodeET.getText().toString()).trim()).replace("\\s*", "");
		address = ((mAddressET.getText().toString()).trim()).replace("\\s*", "");
	}

	/**
	 * Returns true and toasts the first problem found, checking in order: name, phone present,
	 * phone format, postcode, region, then address. It returns false only when all checks pass.
	 * Example: an empty name with a bad phone reports only the name.
	 */
	private boolean isNull(){
		if (StrUtil.isNull(reciverName)) {
			Toast.makeText(DeliveryAddressAddActivity.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNull(reciverTel)) {
			Toast.makeText(DeliveryAddressAddActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
		} else if (!StrUtil.isPhoneNumber(reciverTel)) {
			Toast.makeText(DeliveryAddressAddActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNull(postCode)) {
			Toast.makeText(DeliveryAddressAddActivity.this, "请填写邮政编码", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNull(region)) {
			Toast.makeText(DeliveryAddressAddActivity.this, "请选择所在地区", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNull(address)) {
			Toast.makeText(DeliveryAddressAddActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * getData refreshes the snapshots so the home item can tell whether the form is untouched.
	 * With all five empty it goes straight to MainActivity and finishes. Otherwise a confirm
	 * dialog asks first, and only onOk leaves. The message item opens MessageActivity without
	 * finishing this activity. The method always returns true.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		getData();
		switch (item.getItemId()) {
		case R.id.home_and_message_popup_menu_home:

			Intent intent = new Intent(DeliveryAddressAddActivity.this, MainActivity.class);
			if(StrUtil.isNull(reciverName)&&StrUtil.isNull(reciverTel)&&
					StrUtil.isNull(postCode)&&StrUtil.isNull(region)&&StrUtil.isNull(address)){
				startActivity(intent);
				DeliveryAddressAddActivity.this.finish();
			}else{
				final ConfirmQuitDialogFragment confirmQuitDialogFragment = new ConfirmQuitDialogFragment(DeliveryAddressAddActivity.this);
				confirmQuitDialogFragment.show(getSupportFragmentManager(),"ConfirmQuitDialogFragment");
				confirmQuitDialogFragment.setOnItemClickListener(new ConfirmQuitDialogFragment.OnItemClickListener() {

					@Override
					public void onCancel() {
						confirmQuitDialogFragment.dismiss();
					}

					@Override
					public void onOk(){
						Intent intent = new Intent(DeliveryAddressAddActivity.this, MainActivity.class);
						startActivity(intent);
						DeliveryAddressAddActivity.this.finish();
					}
				});
			}

			break;
		case R.id.home_and_message_popup_menu_message:

			Intent intent1 = new Intent(this,MessageActivity.class);
			startActivity(intent1);
			break;
		default:
		}
		return true;
	}

	/**
	 * activity从不可见重新回到前台时，恢复之前保存的输入内容
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Reads the same per-activity preference file that onStop writes; a missing key yields
		// empty text.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);

		mReciverNameET.setText(sp.getString("reciverName", ""));
		mReciverTelET.setText(sp.getString("reciverTel", ""));
		mPostCodeET.setText(sp.getString("postCode", ""));
		mRegionTV.setText(sp.getString("region", ""));
		mAddressET.setText(sp.getString("address", ""));
	}

	/**
	 * activity不可见时调用，保存已填写的内容
	 */
	@Override
	protected void onStop() {
		super.onStop();
		getData();
		// Writes only when at least one snapshot is non-empty per StrUtil.isNull, so a blank form
		// leaves earlier saved values in place. commit writes synchronously before onStop returns.
		if(!StrUtil.isNull(reciverName)||!StrUtil.isNull(reciverTel)||
				!StrUtil.isNull(postCode)||!StrUtil.isNull(region)||!StrUtil.isNull(address)){

			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("reciverName", reciverName);
			editor.putString("reciverTel", reciverTel);
			editor.putString("postCode", postCode);
			editor.putString("region", region);
			editor.putString("address", address);
			editor.commit();
		}
	}

	/**
	 * Closes the form without the confirm dialog the home menu item uses; onStop still saves any
	 * entered text.
	 */
	@Override
	public void onBackPressed() {
		DeliveryAddressAddActivity.this.finish();
	}
}
