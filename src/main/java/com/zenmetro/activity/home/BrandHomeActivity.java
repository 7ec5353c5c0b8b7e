/*
 * Shows one brand's page: a logo for the brand passed in the launching intent, and two tabs, home
 * and branches, that swap fragments inside one container. onCreate sets up the top bar, reads the
 * Brand extra, then builds the views. initData must run before initView because the logo and both
 * fragments are built from mBrand. Every tab change goes through selectTab, which recolors the
 * labels, hides whichever fragments exist and then adds or shows the chosen one in a single
 * transaction. The right top-bar button opens a popup menu that leads to the main screen or the
 * message screen.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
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
import com.zenmetro.entity.home.Brand;
import com.zenmetro.fragment.home.BrandBranchFragment;
import com.zenmetro.fragment.home.BrandHomeFragment;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.lang.reflect.Field;

/**
 * Desc:    品牌主页
 */
public class BrandHomeActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    private SimpleDraweeView logoSDV;
    private TextView homeTV;
    private TextView branchTV;
    /**
     * Null until the home tab is first selected or a fragment tagged "BrandHome" is found again;
     * hideFragment and selectTab both check for null.
     */
    private BrandHomeFragment mFMHome;
    private BrandBranchFragment mFMBranch;
    /**
     * Set in initView before the first selectTab call, and used for every transaction after that.
     */
    private FragmentManager fm;
    /**
     * Stays null when the intent has no "Brand" extra; the logo then falls back to the placeholder
     * and both fragments receive null.
     */
    private Brand mBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_brand_home);
        // The top bar does not depend on mBrand, so it can be set up first; initData must come
        // before initView.
        initTopBar();
        initData();
        initView();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        // Captured as final so the right-click callback can anchor the popup to this area of the
        // bar.
        final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("品牌");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_more));
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // A new PopupMenu is built and inflated on every click of the right button.
                initMore(mRightLinearLayout);
            }
        });
    }

    private void initMore(LinearLayout mRightLinearLayout) {
        PopupMenu mPopupMenu = new PopupMenu(this, mRightLinearLayout);
        mPopupMenu.getMenuInflater().inflate(R.menu.brand_home_top_more_popup_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        // Reads the support PopupMenu's private helper by reflection so it can be told to draw
        // item icons.
        try {
            //强制显示icon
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
        // Stays null for any other item id, so nothing is started, but true is still returned and
        // the click counts as handled.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.brand_home_top_more_home:
                intent = new Intent(BrandHomeActivity.this, MainActivity.class);
                // finish() only marks this screen to close, so the startActivity call below still
                // runs from this context.
                finish();
                break;
            case R.id.brand_home_top_more_message:
                intent = new Intent(BrandHomeActivity.this, MessageActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        return true;
    }

    private void initData() {
        Intent data = getIntent();
        // The extra must hold a Serializable Brand, or the cast fails.
        if (data != null && data.hasExtra("Brand")) {
            mBrand = (Brand) data.getSerializableExtra("Brand");
        }
    }

    private void initView() {
        logoSDV = (SimpleDraweeView) findViewById(R.id.brand_home_logo_sdv);
        // LOGO图
        if (mBrand != null && !StrUtil.isNull(mBrand.getLogo())) {
            // The address is built from the brand id and the logo name. The listener gets the same
            // placeholder used in the else branch.
            String logoURL = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getBrandImgRes(mBrand.getBmID(), mBrand.getLogo()));
            DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(new PlaceholderControllerListener(logoSDV, Zenmetro.getNullBmLogo)).setUri(Uri.parse(logoURL)).build();
            logoSDV.setController(controller);
        } else {
            // Reached when there is no brand or StrUtil.isNull reports the logo as empty.
            logoSDV.setImageURI(Uri.parse(Zenmetro.getNullBmLogo));
        }

        homeTV = (TextView) findViewById(R.id.brand_home_home_tv);
        homeTV.setOnClickListener(this);
        branchTV = (TextView) findViewById(R.id.brand_home_branch_tv);
        branchTV.setOnClickListener(this);

        // Opens on the home tab, so mFMHome is created and added on the first call. Fragments
        // restored after a recreation are taken up again by tag, not added twice.
        fm = getSupportFragmentManager();
        mFMHome = (BrandHomeFragment) fm.findFragmentByTag("BrandHome");
        mFMBranch = (BrandBranchFragment) fm.findFragmentByTag("BrandBranch");
        selectTab(R.id.brand_home_home_tv);
    }

    /**
     * Example: home is showing and branches is tapped. Both labels turn black, home is hidden,
     * mFMBranch is null, so it is created, added with tag "BrandBranch" and its label turns
     * accent. Tapping home afterwards hides both fragments and shows home again without creating
     * it.
     */
    private void selectTab(int id) {
        // Clearing both colors first leaves only the chosen label highlighted. An unknown id would
        // leave both black and every fragment hidden.
        resetTab();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment about to be shown is hidden too; the show call later in the same
        // transaction overrides that.
        hideFragment(transaction);
        switch (id) {
            case R.id.brand_home_home_tv:
                if (mFMHome == null) {
                    mFMHome = new BrandHomeFragment(BrandHomeActivity.this, mBrand);
                    transaction.add(R.id.brand_home_fragment, mFMHome, "BrandHome");
                } else {
                    transaction.show(mFMHome);
                }
                homeTV.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case R.id.brand_home_branch_tv:
                if (mFMBranch == null) {
                    mFMBranch = new BrandBranchFragment(BrandHomeActivity.this, mBrand);
                    transaction.add(R.id.brand_home_fragment, mFMBranch, "BrandBranch");
                } else {
                    transaction.show(mFMBranch);
                }
                branchTV.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
        }
        // commit schedules the transaction, and it runs on the main thread shortly after.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mFMHome != null) {
            transaction.hide(mFMHome);
        }
        if (mFMBranch != null) {
            transaction.hide(mFMBranch);
        }
    }

    private void resetTab() {
        homeTV.setTextColor(ContextCompat.getColor(this, R.color.black));
        branchTV.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    public void onClick(View v) {
        // Both tab labels route straight to selectTab with their own view id.
        switch (v.getId()) {
            case R.id.brand_home_home_tv:
                selectTab(R.id.brand_home_home_tv);
                break;
            case R.id.brand_home_branch_tv:
                selectTab(R.id.brand_home_branch_tv);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the top bar's left button.
        finish();
    }
}
