/*
 * Hosts five bottom-bar tabs (home, favorites, nearby, shopping cart, user), each a fragment
 * placed in R.id.main_fragment. onCreate initializes the libraries and the Zenmetro statics and
 * binds the views; initView then recovers any restored tab fragments by tag and selects home, and
 * onResume selects whatever tab selectId holds. Every tab change goes through setSelect, which in
 * one transaction hides the existing tab fragments, adds or shows the chosen one and lights its
 * button. The user tab opens only when a buyer id is stored in the "Login" preferences; otherwise
 * LoginActivity starts.
 */
package com.zenmetro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.MapsInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.user.LoginActivity;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.fragment.FavoritesFragment;
import com.zenmetro.fragment.HomeFragment;
import com.zenmetro.fragment.NearbyFragment;
import com.zenmetro.fragment.ShoppingCartFragment;
import com.zenmetro.fragment.UserFragment;
import com.zenmetro.utils.LanguageUtil;
import com.zenmetro.utils.OkHttpUtil;
import com.zenmetro.utils.ZenmetroRequestUtil;

import org.litepal.tablemanager.Connector;

public class MainActivity extends BaseActivity {
    /**
     * The bound fields are not private because MainActivity$$ViewBinder, in the same package,
     * assigns them directly. They stay null until ButterKnife.bind runs.
     */
    @Bind(R.id.main_bottom_home_iv)
    ImageView mHomeIV;
    @Bind(R.id.main_bottom_favorites_iv)
    ImageView mFavoritesIV;
    @Bind(R.id.main_bottom_nearby_iv)
    ImageView mNearbyIV;
    @Bind(R.id.main_bottom_shopping_cart_iv)
    ImageView mShoppingCartIV;
    @Bind(R.id.main_bottom_user_iv)
    ImageView mUserIV;
    @Bind(R.id.main_bottom_home_tv)
    TextView mHomeTV;
    @Bind(R.id.main_bottom_favorites_tv)
    TextView mFavoritesTV;
    @Bind(R.id.main_bottom_nearby_tv)
    TextView mNearbyTV;
    @Bind(R.id.main_bottom_shopping_cart_tv)
    TextView mShoppingCartTV;
    @Bind(R.id.main_bottom_user_tv)
    TextView mUserTV;

    private FragmentManager fm;
    /**
     * Each tab fragment is created on its first selection and then reused. Null means it has not
     * yet been added to fm.
     */
    private HomeFragment mFMHome;
    private ShoppingCartFragment mFMShoppingCart;
    private FavoritesFragment mFMFavorites;
    private NearbyFragment mFMNearby;
    private UserFragment mFMUser;

    /**
     * Holds the "Login" preferences. A BuyerId of -1, the default when the key is absent, means no
     * buyer is stored.
     */
    private SharedPreferences sp;

    /**
     * Because this is static, the chosen tab outlives this activity instance within the process,
     * and onResume reselects it. The user tab is written here only inside setSelect, after a buyer
     * id is found.
     */
    public static int selectId = R.id.main_bottom_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco must be initialized before any Drawee view is inflated, so this call comes before
        // setContentView and before any fragment is created.
        Fresco.initialize(this);

        // A RemoteException from the map SDK is only printed, and startup continues without it.
        try {
            MapsInitializer.initialize(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);
        // Fills the @Bind fields and click listeners through MainActivity$$ViewBinder. setSelect,
        // reached from initView, dereferences those fields, so this call must come first.
        ButterKnife.bind(this);

        // initSystem must run before initView, because the first tab's fragment is built there and
        // may rely on the Zenmetro statics set here.
        initSystem();
        initView();
    }

    private void initSystem(){
        // Fills process-wide statics on Zenmetro; they are recreated every time this activity is
        // created.
        Zenmetro.SYSTEM_CURRENT_LANGUAGE = LanguageUtil.getCurrentSystemLanguage(this);
        Zenmetro.mOkHttpUtil = new OkHttpUtil(this);
        Zenmetro.mZenmetroRequestUtil = new ZenmetroRequestUtil();
        Zenmetro.density = getResources().getDisplayMetrics().density;
        Zenmetro.scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Opens or creates the LitePal database; this needs the LitePal initialization done in
        // ZenmetroApplication.
        Connector.getDatabase();
    }

    private void initView(){
        fm = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the tabs already added; they are
        // taken up again by tag, so setSelect shows them instead of adding second copies.
        mFMHome = (HomeFragment) fm.findFragmentByTag("Home");
        mFMFavorites = (FavoritesFragment) fm.findFragmentByTag("Favorites");
        mFMNearby = (NearbyFragment) fm.findFragmentByTag("Nearby");
        mFMShoppingCart = (ShoppingCartFragment) fm.findFragmentByTag("ShoppingCart");
        mFMUser = (UserFragment) fm.findFragmentByTag("User");

        sp = getSharedPreferences("Login", MODE_PRIVATE);
        // The id is copied into Buyer only when one has been saved. For example, a stored 42 leads
        // to setBuyID(42), while a missing key gives -1 and is skipped.
        if (sp != null && sp.getLong("BuyerId", -1) != -1){
            Buyer.getInstance().setBuyID(sp.getLong("BuyerId", -1));
        }

        // On a first launch this call adds HomeFragment, and onResume's setSelect(selectId)
        // follows. Because mFMHome is assigned before the transaction runs, that second call hides
        // and shows HomeFragment rather than adding it twice.
        setSelect(R.id.main_bottom_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the tab held in selectId each time the activity resumes, including on return
        // from LoginActivity, so the bottom bar and the visible fragment match it.
        setSelect(selectId);
    }

    @OnClick({R.id.main_bottom_home, R.id.main_bottom_favorites, R.id.main_bottom_nearby, R.id.main_bottom_shopping_cart, R.id.main_bottom_user})
    public void onClickSelect(View v) {
        // Each case records the tab in selectId before switching, so onResume can restore it. The
        // user case leaves selectId alone: setSelect records it only when a buyer id exists, so a
        // tap without a login does not make later resumes reopen LoginActivity.
        switch (v.getId()){
            case R.id.main_bottom_home:
                selectId = R.id.main_bottom_home;
                setSelect(R.id.main_bottom_home);
                break;
            case R.id.main_bottom_favorites:
                selectId = R.id.main_bottom_favorites;
                setSelect(R.id.main_bottom_favorites);
                break;
            case R.id.main_bottom_nearby:
                selectId = R.id.main_bottom_nearby;
                setSelect(R.id.main_bottom_nearby);
                break;
            case R.id.main_bottom_shopping_cart:
                selectId = R.id.main_bottom_shopping_cart;
                setSelect(R.id.main_bottom_shopping_cart);
                break;
            case R.id.main_bottom_user:
                setSelect(R.id.main_bottom_user);
                break;
        }
    }

    /**
     * resetImgText turns all five buttons off and hideFragment queues a hide for each created
     * fragment; the case for itemid then adds or shows one fragment and lights its button. Hiding
     * and then showing the same fragment in one transaction leaves it shown, so reselecting the
     * current tab just keeps it visible.
     */
    private void setSelect(int itemid){
        resetImgText();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (itemid){
            case R.id.main_bottom_home:
                if (mFMHome == null){
                    mFMHome = new HomeFragment(MainActivity.this);
                    // The tag lets initView find this fragment again with findFragmentByTag after
                    // the activity is recreated.
                    transaction.add(R.id.main_fragment, mFMHome, "Home");
                }else{
                    transaction.show(mFMHome);
                }
                mHomeIV.setImageResource(R.mipmap.main_home_on);
                mHomeTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_on));
                break;
            case R.id.main_bottom_favorites:
                if (mFMFavorites == null){
                    mFMFavorites = new FavoritesFragment(MainActivity.this);
                    transaction.add(R.id.main_fragment, mFMFavorites, "Favorites");
                }else{
                    transaction.show(mFMFavorites);
                }
                mFavoritesIV.setImageResource(R.mipmap.main_favorites_on);
                mFavoritesTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_on));
                break;
            case R.id.main_bottom_nearby:
                if (mFMNearby == null){
                    mFMNearby = new NearbyFragment(MainActivity.this);
                    transaction.add(R.id.main_fragment, mFMNearby, "Nearby");
                }else{
                    transaction.show(mFMNearby);
                }
                mNearbyIV.setImageResource(R.mipmap.main_nearby_on);
                mNearbyTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_on));
                break;
            case R.id.main_bottom_shopping_cart:
                if (mFMShoppingCart == null){
                    mFMShoppingCart = new ShoppingCartFragment(MainActivity.this);
                    transaction.add(R.id.main_fragment, mFMShoppingCart, "ShoppingCart");
                }else{
                    transaction.show(mFMShoppingCart);
                }
                mShoppingCartIV.setImageResource(R.mipmap.main_shopping_cart_on);
                mShoppingCartTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_on));
                break;
            case R.id.main_bottom_user:
                // The stored buyer id is read again on each selection rather than relying on the
                // value read in initView.
                if (sp != null && sp.getLong("BuyerId", -1) != -1){
                    Buyer.getInstance().setBuyID(sp.getLong("BuyerId", -1));
                    selectId = R.id.main_bottom_user;
                    if (mFMUser == null){
                        mFMUser = new UserFragment(MainActivity.this);
                        transaction.add(R.id.main_fragment, mFMUser, "User");
                    }else{
                        transaction.show(mFMUser);
                    }
                    mUserIV.setImageResource(R.mipmap.main_user_on);
                    mUserTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_on));
                }else{
                    // Without a buyer id the other tabs have already been hidden and every button
                    // set off, so no fragment is visible until onResume reselects a tab. selectId
                    // still holds the previous tab.
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }

                break;
        }
        // commit queues the transaction to run later on the main thread instead of applying it at
        // once. It throws if called after the activity has saved its instance state.
        transaction.commit();
    }

    /**
     * Queues a hide for every tab fragment created so far. Null fragments were never added and are
     * skipped.
     */
    private void hideFragment(FragmentTransaction transaction){
        if (mFMHome != null){
            transaction.hide(mFMHome);
        }
        if (mFMFavorites != null){
            transaction.hide(mFMFavorites);
        }
        if (mFMNearby != null){
            transaction.hide(mFMNearby);
        }
        if (mFMShoppingCart != null){
            transaction.hide(mFMShoppingCart);
        }
        if (mFMUser != null){
            transaction.hide(mFMUser);
        }
    }

    /**
     * Sets every icon and label to its off state. setSelect then turns exactly one back on, or
     * none when the user tab is chosen without a login.
     */
    private void resetImgText(){
        mHomeIV.setImageResource(R.mipmap.main_home_off);
        mFavoritesIV.setImageResource(R.mipmap.main_favorites_off);
        mNearbyIV.setImageResource(R.mipmap.main_nearby_off);
        mShoppingCartIV.setImageResource(R.mipmap.main_shopping_cart_off);
        mUserIV.setImageResource(R.mipmap.main_user_off);
        mHomeTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_off));
        mFavoritesTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_off));
        mNearbyTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_off));
        mShoppingCartTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_off));
        mUserTV.setTextColor(ContextCompat.getColor(this, R.color.main_bottom_menu_text_off));
    }
}
