/*
 * Shows one saved delivery address read-only and lets the user edit and save it, make it the
 * default address, or delete it. onCreate sets up the top bar, then initData reads the address
 * from the launching intent, fills and locks the form through initView, and builds the
 * country/province/city picker lists from the shared region tree. The top bar's right button
 * switches between read-only and edit mode, and that switch also changes what the save button
 * does. Save, default and delete each post the address as JSON through the shared request utility,
 * and mHandler sends each reply, by its message code, back to the screen.
 */
package com.zenmetro.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Region;
import com.zenmetro.entity.user.BuyerDeliveryAddress;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name: DeliveryAddressUpdateActivity
 * Description：修改收货地址界面
 */
public class DeliveryAddressUpdateActivity extends BaseActivity implements View.OnClickListener {

    private TopBar mTopBar;
    private EditText mReciverNameET, mReciverTelET, mPostCodeET, mAddressET;
    private TextView mRegionTV;
    private LinearLayout mRegionLL;
    private Button mSaveBtn, mDeleteBtn;

    /**
     * Trimmed form values that getData fills and isNull checks. region alone holds the
     * slash-joined code path, set from the loaded address or by the picker, while regionText is
     * the shown region text.
     */
    private String reciverName, reciverTel, postCode, region, address, regionText;

    /**
     * Address passed in by the launching intent. Accepted edits are written back into this object,
     * and the whole object is sent as the request body.
     */
    private BuyerDeliveryAddress mBuyerDeliveryAddress;

    /**
     * Passed as msg.what with each request so mHandler can tell an update reply from a delete
     * reply.
     */
    private final int MESSAGE_UPDATE_ADDRESS = 0;// 更新收货地址

    private final int MESSAGE_DELETE_ADDRESS = 1;// 删除收货地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_delivery_address_update);
        initTopBar();
        // initData calls initView only when the intent carries the address, so only in that case
        // are the form views looked up, filled and given click listeners.
        initData();
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.view_topbar);
        mTopBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        mTopBar.setMidTitle(getString(R.string.delivery_address_add_update_title));
        mTopBar.setRightTitle("修改");
        mTopBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // The right title also records the mode. "修改" means the form is read-only, so a
                // click unlocks every field, hides delete and turns the save button into a plain
                // save. Any other title locks the form again.
                if ("修改".equals(mTopBar.getRightTitle())) {
                    mTopBar.setRightTitle("取消");
                    mSaveBtn.setText("保存");
                    mDeleteBtn.setVisibility(View.GONE);
                    mReciverNameET.setEnabled(true);
                    mReciverTelET.setEnabled(true);
                    mPostCodeET.setEnabled(true);
                    mAddressET.setEnabled(true);
                    mRegionLL.setClickable(true);
                } else {
                    mTopBar.setRightTitle("修改");
                    mSaveBtn.setText("设为默认收货地址");
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mReciverNameET.setEnabled(false);
                    mReciverTelET.setEnabled(false);
                    mPostCodeET.setEnabled(false);
                    mAddressET.setEnabled(false);
                    mRegionLL.setClickable(false);
                }
            }
        });
    }

    private void initData() {
        Intent data = getIntent();
        if (data.hasExtra("BuyerDeliveryAddress")) {
            mBuyerDeliveryAddress = (BuyerDeliveryAddress) data.getSerializableExtra("BuyerDeliveryAddress");
            initView();
            try {
                // Builds three pairs of matching lists from the region tree: shown names, looked
                // up in the I18N JSON by each region's text, and the raw texts used as codes, at
                // the same indices. A country or province with no children still gets empty lists,
                // which keeps the indices aligned.
                JSONObject I18N = Zenmetro.I18N_PARAMETER_JSON;
                List<Region> countryRegions = Zenmetro.REGIONS;
                if (countryRegions != null && countryRegions.size() > 0) {// 国家
                    for (Region countryRegion : countryRegions) {
                        ArrayList<ArrayList<String>> cityStrs = new ArrayList<>();
                        ArrayList<ArrayList<String>> cityStrsCode = new ArrayList<>();
                        ArrayList<String> provinceStr = new ArrayList<>();
                        ArrayList<String> provinceStrCode = new ArrayList<>();
                        List<Region> provinceRegions = countryRegion.getChildren();
                        if (provinceRegions != null && provinceRegions.size() > 0) {// 省
                            for (Region provinceRegion : provinceRegions) {
                                ArrayList<String> cityStr = new ArrayList<>();
                                ArrayList<String> cityStrCode = new ArrayList<>();
                                List<Region> cityRegions = provinceRegion.getChildren();
                                if (cityRegions != null && cityRegions.size() > 0) {// 市
                                    for (Region cityRegion : cityRegions) {
                                        // getString throws JSONException when a key is missing,
                                        // which stops the whole build in the catch below.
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
    }

    private void initView() {
        mReciverNameET = (EditText) findViewById(R.id.delivery_address_update_reciver_name_et);
        mReciverTelET = (EditText) findViewById(R.id.delivery_address_update_reciver_tel_et);
        mPostCodeET = (EditText) findViewById(R.id.delivery_address_update_postcode_et);
        mRegionTV = (TextView) findViewById(R.id.delivery_address_update_region_tv);
        mRegionLL = (LinearLayout) findViewById(R.id.delivery_address_update_region_ll);
        mRegionLL.setOnClickListener(this);
        mAddressET = (EditText) findViewById(R.id.delivery_address_update_address_et);
        mSaveBtn = (Button) findViewById(R.id.delivery_address_update_save_btn);
        mSaveBtn.setOnClickListener(this);

        // These locals hide the fields with the same names, so the fields stay unset until getData
        // reads them back from the views.
        String reciverName = mBuyerDeliveryAddress.getReciverName();
        mReciverNameET.setText(StrUtil.isNull(reciverName) ? "" : reciverName);// 收货人名字

        String reciverTel = mBuyerDeliveryAddress.getReciverTel();
        mReciverTelET.setText(StrUtil.isNull(reciverTel) ? "" : reciverTel);// 收货人电话

        String postCode = mBuyerDeliveryAddress.getPostCode();
        mPostCodeET.setText(StrUtil.isNull(postCode) ? "" : postCode);// 邮编

        try {
            // The stored region is a slash-joined code path. Each part is looked up in the I18N
            // JSON, and the names are joined with no separator, so "A/B/C" shows as
            // name(A)name(B)name(C). region is set before the lookups, so a missing key keeps the
            // code path but leaves the shown region text empty.
            String regionText = mBuyerDeliveryAddress.getRegion();
            if (!StrUtil.isNull(regionText)) {
                region = regionText;
                String[] regions = regionText.split("/");
                StringBuilder sb = new StringBuilder();
                for (String regionStr : regions) {
                    sb.append(Zenmetro.I18N_PARAMETER_JSON.getString(regionStr));
                }
                mRegionTV.setText(sb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String address = mBuyerDeliveryAddress.getAddress();
        mAddressET.setText(StrUtil.isNull(address) ? "" : address);// 详细地址

        // The screen opens read-only, which matches the "修改" title set in initTopBar.
        mReciverNameET.setEnabled(false);
        mReciverTelET.setEnabled(false);
        mPostCodeET.setEnabled(false);
        mAddressET.setEnabled(false);
        mRegionLL.setClickable(false);

        mDeleteBtn = (Button) findViewById(R.id.delivery_address_delete_address_btn);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delivery_address_update_region_ll:// 所在地区
                // Hides the soft keyboard so it does not cover the picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRegionLL.getWindowToken(), 0);
                doSelectRegion();
                break;
            case R.id.delivery_address_update_save_btn:// 保存
                // The save button's label shows the mode. In edit mode it saves the form; in
                // read-only mode it marks this address as the default and sends it with the
                // current field values.
                if ("保存".equals(mSaveBtn.getText()))
                    updateAddress();
                else defaultAddress();
                break;
            case R.id.delivery_address_delete_address_btn:// 删除收货地址
                deleteAddress();
                break;
        }
    }

    private OptionsPickerView<String> pvOptions;

    /**
     * Option lists filled by initData, nested country, then province, then city. Each *Option list
     * holds shown names and the matching *Code list holds codes at the same indices.
     */
    private ArrayList<String> countryOption = new ArrayList<>();

    private ArrayList<ArrayList<String>> provinceOption = new ArrayList<>();

    private ArrayList<ArrayList<ArrayList<String>>> cityOption = new ArrayList<>();

    private ArrayList<String> countryCode = new ArrayList<>();

    private ArrayList<ArrayList<String>> provinceCode = new ArrayList<>();

    private ArrayList<ArrayList<ArrayList<String>>> cityCode = new ArrayList<>();

    private void doSelectRegion() {
        // The picker is built once, on first use, from lists that initData has already filled.
        // Later calls show the same picker again.
        if (pvOptions == null) {
            pvOptions = new OptionsPickerView<>(this);
            pvOptions.setTitle("选择城市");
            pvOptions.setPicker(countryOption, provinceOption, cityOption, true);
            pvOptions.setCyclic(false);
            pvOptions.setSelectOptions(0, 0, 0);
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The picker's indices choose the code and the name at the same positions. For
                    // example, options 1, 2, 0 store countryCode[1] + "/" + provinceCode[1][2] +
                    // "/" + cityCode[1][2][0] as region, and the shown text joins the matching
                    // names with spaces.
                    region = countryCode.get(options1) + "/" + provinceCode.get(options1).get(option2) + "/" + cityCode.get(options1).get(option2).get(options3);
                    mRegionTV.setText(countryOption.get(options1) + " " + provinceOption.get(options1).get(option2) + " " + cityOption.get(options1).get(option2).get(options3));
                }
            });
        }
        pvOptions.show();
    }

    private void updateAddress() {
        // 获取数据
        getData();

        // 判断是否为空
        if (isNull())
            return;

        // The form values are copied into the address object only after every check passes.
        mBuyerDeliveryAddress.setReciverName(reciverName);

        mBuyerDeliveryAddress.setReciverTel(reciverTel);

        mBuyerDeliveryAddress.setPostCode(postCode);

        mBuyerDeliveryAddress.setRegion(region);

        mBuyerDeliveryAddress.setAddress(address);

        mBuyerDeliveryAddress.setLocale(Zenmetro.SYSTEM_CURRENT_LANGUAGE);// 国际化标识

        // The reply arrives later on mHandler as MESSAGE_UPDATE_ADDRESS. Only an IOException
        // thrown by postRequest shows the toast here.
        String getDeliveryAddressUpdate = HttpUrlConstant.getHttpMethod("buyer/updateBuyerAddInfo.do");
        try {
            Zenmetro.mZenmetroRequestUtil.postRequest(getDeliveryAddressUpdate, new Gson().toJson(mBuyerDeliveryAddress), mHandler, MESSAGE_UPDATE_ADDRESS);
        } catch (IOException e) {
            Toast.makeText(this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void defaultAddress() {
        // Sets the default flag and then reuses the update path, so the same read, checks and
        // request apply.
        mBuyerDeliveryAddress.setIsDefault(true);
        updateAddress();
    }

    private void deleteAddress() {
        // The delete URL is built from the address id, and the address is also sent as the body.
        // The reply comes back on mHandler as MESSAGE_DELETE_ADDRESS.
        String getDeliveryAddressDelete = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getDeliveryAddressDelete(mBuyerDeliveryAddress.getAddID()));
        try {
            Zenmetro.mZenmetroRequestUtil.postRequest(getDeliveryAddressDelete, new Gson().toJson(mBuyerDeliveryAddress), mHandler, MESSAGE_DELETE_ADDRESS);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    private void getData() {
        // trim drops leading and trailing whitespace. regionText is read from the shown region
        // view, not from the region code path.
        reciverName = mReciverNameET.getText().toString().trim().replace("\\s*", "");

        reciverTel = mReciverTelET.getText().toString().trim().replace("\\s*", "");

        postCode = mPostCodeET.getText().toString().trim().replace("\\s*", "");

        regionText = mRegionTV.getText().toString().trim().replace("\\s*", "");

        address = mAddressET.getText().toString().trim().replace("\\s*", "");
    }

    private boolean isNull() {
        // The checks run in this order and stop at the first failure, which shows one toast and
        // returns true. The phone number is checked first for being empty and then for its format.
        // The region check uses the shown text, so a region loaded with the address passes even if
        // the picker was never opened.
        if (StrUtil.isNull(reciverName)) {
            Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
            return true;
        } else if (StrUtil.isNull(reciverTel)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return true;
        } else if (!StrUtil.isPhoneNumber(reciverTel)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return true;
        } else if (StrUtil.isNull(postCode)) {
            Toast.makeText(this, "请填写邮政编码", Toast.LENGTH_SHORT).show();
            return true;
        } else if (StrUtil.isNull(regionText)) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
            return true;
        } else if (StrUtil.isNull(address)) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates it. That is the
     * thread constructing the activity, so replies are handled there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JSONObject resultJO;
            // A failed request brings no reply; the screen stays as it is.
            if (msg.arg1 == Zenmetro.FAILURE) {
                Toast.makeText(DeliveryAddressUpdateActivity.this, "亲，网络不给力！请稍后重试~", Toast.LENGTH_SHORT).show();
                return true;
            }
            // msg.obj is read as the raw response bytes. A resMsg of "0" counts as success. Any
            // other value, or no resMsg at all, leaves the screen unchanged and shows no message.
            switch (msg.what) {
                case MESSAGE_UPDATE_ADDRESS:
                    try {
                        resultJO = new JSONObject(new String((byte[]) msg.obj));
                        if (resultJO.has("resMsg")) {
                            String resMsg = resultJO.getString("resMsg");
                            if ("0".equals(resMsg)) {
                                // On success the form goes back to read-only mode, the same state
                                // the top bar's second branch sets.
                                mTopBar.setRightTitle("修改");
                                mSaveBtn.setText("设为默认收货地址");
                                mDeleteBtn.setVisibility(View.VISIBLE);
                                mReciverNameET.setEnabled(false);
                                mReciverTelET.setEnabled(false);
                                mPostCodeET.setEnabled(false);
                                mAddressET.setEnabled(false);
                                mRegionLL.setClickable(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DeliveryAddressUpdateActivity.this, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MESSAGE_DELETE_ADDRESS:
                    try {
                        resultJO = new JSONObject(new String((byte[]) msg.obj));
                        if (resultJO.has("resMsg")) {
                            String resMsg = resultJO.getString("resMsg");
                            if ("0".equals(resMsg)) {
                                // After a successful delete the screen closes, since the address
                                // it shows no longer exists.
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DeliveryAddressUpdateActivity.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Back closes the screen without sending anything, so edits not yet saved are dropped.
        finish();
    }

}
