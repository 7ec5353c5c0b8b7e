/*
 * Shows the buyer's saved delivery addresses in a list and links to screens for adding and editing
 * them. The list is requested on creation and again on every resume. The reply comes back through
 * mHandler to doQueryAddressRequest, which rebuilds the adapter from the root array. The
 * Requesting flag, shared by the sender and the reply handler, stops a second query while one is
 * in flight. Tapping an item opens the update screen with that address attached as an extra.
 */
package com.zenmetro.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.user.DeliveryAddressAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.entity.user.BuyerDeliveryAddress;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressManageActivity extends BaseActivity {

	private Button mAddressAddBtn;
	private RecyclerView mAddressContentRV;
	private DeliveryAddressAdapter mDeliveryAddressAdapter;
	/**
	 * The last parsed list; item clicks index into it, so it must be the list the current adapter
	 * was built from.
	 */
	private List<BuyerDeliveryAddress> bdAddressArray;

	private final int MESSAGE_QUERY_ADDRESS = 0;
	/**
	 * Passes the raw response bytes of the address query to doQueryAddressRequest.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_QUERY_ADDRESS:
				DeliveryAddressManageActivity.this.doQueryAddressRequest((byte[])msg.obj);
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
		setContentView(R.layout.activity_user_delivery_address_manage);
		// 初始化title栏
		initTopBar();
		// 初始化组件
		initView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar)findViewById(R.id.view_topbar);
		topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
		topBar.setMidTitle("管理收货地址");
		topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.user_top_bar_message));
		topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {

			@Override
			public void leftClick() {
				DeliveryAddressManageActivity.this.finish();
			}

			@Override
			public void rightClick() {
				startActivity(new Intent(DeliveryAddressManageActivity.this,MessageActivity.class));
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mAddressAddBtn = (Button)findViewById(R.id.delivery_address_manage_add_btn);
		mAddressAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeliveryAddressManageActivity.this, DeliveryAddressAddActivity.class);
				startActivity(intent);
			}
		});

		mAddressContentRV = (RecyclerView)findViewById(R.id.delivery_address_manage_content_rv);
		mAddressContentRV.setLayoutManager(new LinearLayoutManager(this));
		mAddressContentRV.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
		mAddressContentRV.setItemAnimator(new DefaultItemAnimator());

		sendQueryAddressRequest();
	}

	/**
	 * True from sending a query until its reply reaches doQueryAddressRequest or the send throws;
	 * while it is true, further calls do nothing.
	 */
	private boolean Requesting = false;
	private void sendQueryAddressRequest() {
		if (!Requesting) {
			// A null list view means initView has not run yet, so no request is sent.
			if (mAddressContentRV == null){
				Requesting = false;
			} else {
				Requesting = true;
				String getDeliveryAddressQuery = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getDeliveryAddressQuery(Buyer.getInstance().getBuyID()));

				try {
					Zenmetro.mZenmetroRequestUtil.getRequest(getDeliveryAddressQuery, mHandler, MESSAGE_QUERY_ADDRESS);

				} catch (IOException e) {
					Requesting = false;
					prompt();
				}
			}
		}
	}

	private void doQueryAddressRequest(byte[] data) {
		// Cleared first so that any reply, even one that fails to parse, lets the next query go
		// out.
		Requesting = false;

		try {
			// The list is replaced only for a non-empty JSON body whose resMsg is "0" and whose
			// root is present. Any other reply leaves the current list and adapter as they were.
			// Example: {"resMsg":"0","root":[]} installs an empty adapter.
			if (!StrUtil.isByteNull(data)){
				if(!StrUtil.isNull(new String(data)) && StrUtil.isJson(new String(data))){
					JSONObject resultJO = new JSONObject(new String(data));
					if(resultJO.has("resMsg") && !resultJO.isNull("resMsg")){

						String resMsg = resultJO.getString("resMsg");
						if("0".equals(resMsg)){
							if(resultJO.has("root") && !resultJO.isNull("root")){

								JSONArray rootJA = resultJO.getJSONArray("root");
								bdAddressArray = new ArrayList<BuyerDeliveryAddress>();
								BuyerDeliveryAddress bdAddress;
								for (int i = 0; i < rootJA.length(); i++) {

									JSONObject rootJO = rootJA.getJSONObject(i);
									// Gson turns each array element into a BuyerDeliveryAddress.
									bdAddress = new Gson().fromJson(rootJO.toString(), BuyerDeliveryAddress.class);
									bdAddressArray.add(bdAddress);
								}

								mDeliveryAddressAdapter = new DeliveryAddressAdapter(this, bdAddressArray);
								mAddressContentRV.setAdapter(mDeliveryAddressAdapter);
								mDeliveryAddressAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

									@Override
									public void onItemClick(View view, int position) {
										Intent intent = new Intent(DeliveryAddressManageActivity.this,
												DeliveryAddressUpdateActivity.class);
										intent.putExtra("BuyerDeliveryAddress",
												bdAddressArray.get(position));
										startActivity(intent);
									}

									@Override
									public void onItemLongClick(View view, int position) {

									}
								});
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void prompt() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, whose initView has already sent a query; Requesting
		// makes this call do nothing while that query is pending. Later resumes, such as returning
		// from the add or update screens, fetch the list again.
		sendQueryAddressRequest();
	}

	@Override
	public void onBackPressed() {
		DeliveryAddressManageActivity.this.finish();
	}
}
