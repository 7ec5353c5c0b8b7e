/*
 * Logs the buyer in with a username or email plus a password, and shows an image carousel above
 * the form. initView opens the "Login" preferences and starts a GET for the carousel JSON; the
 * reply, tagged MESSAGE_CAROUSELS, fills the adapter and starts automatic paging. Tapping submit
 * checks both fields, picks the account type by whether the name is recognised as an email, and
 * POSTs them. A MESSAGE_LOGIN reply with resMsg "0" saves the buyer id and closes the screen;
 * other codes show a toast. The register and retrieve-password buttons open their own screens.
 */
package com.zenmetro.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.HomeCarouselAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.HomeCarousel;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.json.HomeJson;
import com.zenmetro.json.UserJson;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.AutoCarouselViewPager;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Private "Login" preferences file; after a successful login it holds the BuyerId.
     */
    private SharedPreferences sp;

    /**
     * Starts empty and is replaced by the parsed carousel list; the page listener reads from it by
     * page position.
     */
    private List<HomeCarousel> mHomeCarousels;
    private HomeCarouselAdapter mCarouselAdapter;
    private String mUserName;
    private EditText mUserNameET;
    private String mPassword;
    private EditText mPasswordET;
    private Button mSubmitLoginBtn;
    private Button mRegisterBtn;
    private Button mRetrievePasswordBtn;
    private ViewPager mLogoViewPager;
    /**
     * Account type codes sent in the login form: "0" for a plain username, "1" for an email
     * address.
     */
    private final String ACCOUNTTYPE_USERNAME = "0";
    private final String ACCOUNTTYPE_EMAIL = "1";

    /**
     * Passed with each request and matched against msg.what in mHandler.
     */
    private final int MESSAGE_LOGIN = 0;
    private final int MESSAGE_CAROUSELS = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        initTopBar();

        initView();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("登录");
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                LoginActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    private void initView() {
        // Must be set before any login reply arrives, since the handler writes the BuyerId through
        // it.
        sp = getSharedPreferences("Login", MODE_PRIVATE);
        mLogoViewPager = (ViewPager) findViewById(R.id.user_login_logo_viewpager);
        // viewpager
        initLoginViewPager();

        mUserNameET = (EditText) findViewById(R.id.user_login_username_et);
        mPasswordET = (EditText) findViewById(R.id.user_login_password_et);
        mSubmitLoginBtn = (Button) findViewById(R.id.user_login_submit_btn);
        mSubmitLoginBtn.setOnClickListener(this);
        mRegisterBtn = (Button) findViewById(R.id.user_login_register_btn);
        mRegisterBtn.setOnClickListener(this);
        mRetrievePasswordBtn = (Button) findViewById(R.id.user_login_retrieve_password_btn);
        mRetrievePasswordBtn.setOnClickListener(this);
    }

    private void initLoginViewPager() {
        mHomeCarousels = new ArrayList<>();
        // The adapter starts with no slides; the carousel reply supplies them through
        // setHomeCarousels.
        mCarouselAdapter = new HomeCarouselAdapter(this);
        mLogoViewPager.setAdapter(mCarouselAdapter);

        mLogoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Images are loaded only for the selected page: selecting page 2 builds the URL
                // from mHomeCarousels.get(2).getPhotoName() under resource/webResource/img/app/
                // and sets it on that page's view.
                SimpleDraweeView sdv = mCarouselAdapter.getCurrentSDV(position);
                // Skips pages selected before the carousel data has been parsed.
                if (mHomeCarousels != null && mHomeCarousels.size() != 0) {
                    String imgUrl = HttpUrlConstant.getHttpMethod("resource/webResource/img/app/" + mHomeCarousels.get(position).getPhotoName());
                    sdv.setImageURI(Uri.parse(imgUrl));
                    sdv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(LoginActivity.this, "当前位置：" + mHomeCarousels.get(position).getPhotoName(), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        try {
            // The carousel data is a fixed JSON file on the server, fetched once per screen
            // creation.
            String getHomeCarousel = HttpUrlConstant.getHttpMethod("resource/webResource/data/index_carousel_app.json");
            Zenmetro.mZenmetroRequestUtil.getRequest(getHomeCarousel, mHandler, MESSAGE_CAROUSELS);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the submit button, so only the two navigation buttons start another
        // activity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.user_login_submit_btn:
                submitLoginData();
                break;
            case R.id.user_login_register_btn:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                break;
            case R.id.user_login_retrieve_password_btn:
                intent = new Intent(LoginActivity.this, RetrievePasswordSendEmailActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    private void submitLoginData() {
        mUserName = mUserNameET.getText().toString().trim().replace("\\s*","");
        if (mUserName == null || "".equals(mUserName)) {
            Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Defaults to username; switched to the email code when StrUtil.isEmail accepts the input.
        String accountType = ACCOUNTTYPE_USERNAME;
        if (StrUtil.isEmail(mUserName)) {
            accountType = ACCOUNTTYPE_EMAIL;
        }
        mPassword = mPasswordET.getText().toString().trim().replace("\\s*","");
        // The password is checked only after the username passes, so an empty username is reported
        // first.
        if (mPassword == null || "".equals(mPassword)) {
            Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String loginUrl = HttpUrlConstant.getHttpMethod("app/appLogin.do");
        // Form fields posted to app/appLogin.do: the account type, the name or email as
        // buyerCondition, and the password.
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("accountType", accountType);
        loginParams.put("buyerCondition", mUserName);
        loginParams.put("password", mPassword);
        try {
            // The reply is expected in mHandler with what equal to MESSAGE_LOGIN; on IOException
            // nothing is shown to the user.
            Zenmetro.mZenmetroRequestUtil.postTextRequest(loginUrl, loginParams, mHandler, MESSAGE_LOGIN);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Bound to the main thread's looper because it is created during activity construction, so its
     * callback may show toasts and finish the activity.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOGIN: {
                    try {
                        if (msg.arg1 == Zenmetro.SUCCEED) {
                            byte[] bytes = (byte[]) msg.obj;
                            // Only resMsg is read here to choose the branch; on success the same
                            // bytes are parsed again by UserJson into a Buyer.
                            JSONObject result = new JSONObject(new String(bytes));

                            String resultCode = result.getString("resMsg");
                            // Result codes: "0" means logged in, "ERROR_75220005" means wrong name
                            // or password, and any other code gets the generic network message.
                            if ("0".equals(resultCode)) {
                                Buyer buyer = new UserJson().parseLoginJson((byte[]) msg.obj);
                                SharedPreferences.Editor edit = sp.edit();
                                // Only the buyer id is persisted, under the key "BuyerId".
                                edit.putLong("BuyerId", buyer.getBuyID());
                                edit.commit();
                                edit.clear() ;
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                // Closing returns the user to the screen that opened the login.
                                finish();
                            }else if ("ERROR_75220005".equals(resultCode)){
                                Toast.makeText(LoginActivity.this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(LoginActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // A request that did not report SUCCEED gets the same message as an
                            // unknown result code.
                            Toast.makeText(LoginActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed reply JSON is only printed; the user sees no toast.
                        e.printStackTrace();
                    }
                    break;
                }
                case MESSAGE_CAROUSELS: {
                    // A failed request brings no slides.
                    if (msg.arg1 == Zenmetro.FAILURE) break;
                    byte[] bytes = (byte[]) msg.obj;
                    try {
                        HomeJson mHomeJson = new HomeJson();
                        // Replacing the list here is what the page listener later reads by
                        // position.
                        mHomeCarousels = mHomeJson.parseHomeCarouselJson(bytes);
                        mCarouselAdapter.setHomeCarousels(mHomeCarousels);
                        mCarouselAdapter.notifyDataSetChanged();
                        // Automatic paging starts only after the slides have been handed to the
                        // adapter.
                        AutoCarouselViewPager autoCarouselViewPager = new AutoCarouselViewPager(mLogoViewPager);
                        autoCarouselViewPager.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // Returning true marks the message handled, so the Handler's own handleMessage is not
            // called.
            return true;
        }
    });
}
