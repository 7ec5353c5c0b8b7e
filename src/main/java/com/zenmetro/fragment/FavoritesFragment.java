/*
 * Hosts the favorites screen: a top bar switches between a product page and a shop page, with only
 * one shown at a time and currentSelect tracking which. selectTopMenu hides both pages, adds the
 * chosen one on first use or shows it, and recolors the tabs. The More button opens a popup
 * offering messages and edit mode. doEdit pushes edit state to the current page, and the OK button
 * ends edit mode through mHandler. Showing this fragment reloads the current page; hiding it takes
 * that page out of edit mode.
 */
package com.zenmetro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.fragment.home.FavoritesProductFragment;
import com.zenmetro.fragment.home.FavoritesShopFragment;

import java.lang.reflect.Field;

/**
 * Lint is suppressed for the Context constructor; when the system recreates this fragment, the
 * no-arg constructor runs and onCreateView takes context from the host activity.
 */
@SuppressLint("ValidFragment")
public class FavoritesFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * SELECT_PRODUCT and SELECT_SHOP name the two child pages and are the values currentSelect
     * holds; MESSAGE_FAVORITES_OK is the what code that mHandler handles.
     */
    private final int SELECT_PRODUCT = 0;
    private final int SELECT_SHOP = 1;
    private final int MESSAGE_FAVORITES_OK = 2;

    private View view;
    private Context context;

    private int currentSelect = SELECT_PRODUCT;
    /**
     * Set by the edit menu item and cleared by the OK button; doEdit reads it to lock the tabs and
     * forward the state to the current child.
     */
    private boolean isEdit = false;

    /**
     * Public and static, so other classes can reach these views; each run of initTopBar overwrites
     * them with the newest instance's views.
     */
    public static RelativeLayout mTopProductRL;
    public static RelativeLayout mTopShopRL;
    public static ImageButton mTopMoreBtn;
    public static Button mTopOkBtn;
    private TextView mTopProductTV;
    private ImageView mTopProductIV;
    private TextView mTopShopTV;
    private ImageView mTopShopIV;

    /**
     * The host activity's fragment manager, not this fragment's child manager, so the two pages
     * are managed at activity level.
     */
    private FragmentManager fm;
    private FavoritesProductFragment mFMProduct;
    private FavoritesShopFragment mFMShop;

    public FavoritesFragment(Context context) {
        this.context = context;
    }

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_favorites, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTopBar();
        initFavorites();
    }

    private void initTopBar() {
        mTopProductRL = (RelativeLayout) view.findViewById(R.id.favorite_top_product);
        mTopShopRL = (RelativeLayout) view.findViewById(R.id.favorite_top_shop);
        mTopMoreBtn = (ImageButton) view.findViewById(R.id.favorite_top_more);
        mTopOkBtn = (Button) view.findViewById(R.id.favorite_top_ok);

        mTopProductRL.setOnClickListener(this);
        mTopShopRL.setOnClickListener(this);
        mTopMoreBtn.setOnClickListener(this);
        mTopOkBtn.setOnClickListener(this);

        // Relies on layout order: each tab holds its label as child 0 and its indicator image as
        // child 1, and reordering them breaks these casts with ClassCastException.
        mTopProductTV = (TextView) mTopProductRL.getChildAt(0);
        mTopProductIV = (ImageView) mTopProductRL.getChildAt(1);
        mTopShopTV = (TextView) mTopShopRL.getChildAt(0);
        mTopShopIV = (ImageView) mTopShopRL.getChildAt(1);
    }

    private void initMore() {
        // A new popup is built on every tap of the More button, anchored to it.
        PopupMenu mPopupMenu = new PopupMenu(context, mTopMoreBtn);
        mPopupMenu.getMenuInflater().inflate(R.menu.favorites_more_popup_menu,
                mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        try {
            // Reads the private mPopup field by reflection to force menu icons to show. If the
            // field is not found, the error is printed and the menu still opens, without icons.
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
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

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorites_top_more_message:
                startActivity(new Intent(context, MessageActivity.class));
                break;
            case R.id.favorites_top_more_edit:
                // Only switches edit mode on; leaving it goes through the OK button and mHandler.
                isEdit = true;
                doEdit();
            default:
                break;
        }
        return true;
    }

    private void initFavorites() {
        fm = getActivity().getSupportFragmentManager();
        // Children the fragment manager restored after a recreation are taken up again by tag.
        mFMProduct = (FavoritesProductFragment) fm.findFragmentByTag("FavoritesProduct");
        mFMShop = (FavoritesShopFragment) fm.findFragmentByTag("FavoritesShop");
        // Always opens on the product page; currentSelect is not set here and relies on its
        // initial SELECT_PRODUCT value.
        selectTopMenu(SELECT_PRODUCT);
    }

    private void selectTopMenu(int select) {
        // Resets both tabs to black with hidden indicators, then the case below highlights the
        // chosen one.
        initTopMenu();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding both existing pages first leaves only the chosen one visible after commit.
        hideFragment(transaction);
        switch (select) {
            case SELECT_PRODUCT:
                // Each page is created once and added under a fixed tag, which lets initFavorites
                // find it again after a recreation; later selections only show it.
                if (mFMProduct == null) {
                    mFMProduct = new FavoritesProductFragment(context);
                    transaction.add(R.id.favorite_content_fl, mFMProduct, "FavoritesProduct");
                } else {
                    transaction.show(mFMProduct);
                }
                mTopProductTV.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                mTopProductIV.setVisibility(View.VISIBLE);
                break;
            case SELECT_SHOP:
                if (mFMShop == null) {
                    mFMShop = new FavoritesShopFragment(context);
                    transaction.add(R.id.favorite_content_fl, mFMShop, "FavoritesShop");
                } else {
                    transaction.show(mFMShop);
                }
                mTopShopTV.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                mTopShopIV.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // commit schedules the transaction, so a newly added page is attached later, not before
        // this method returns.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mFMProduct != null) {
            transaction.hide(mFMProduct);
        }
        if (mFMShop != null) {
            transaction.hide(mFMShop);
        }
    }

    private void initTopMenu() {
        mTopProductTV.setTextColor(ContextCompat.getColor(context, R.color.black));
        mTopProductIV.setVisibility(View.GONE);
        mTopShopTV.setTextColor(ContextCompat.getColor(context, R.color.black));
        mTopShopIV.setVisibility(View.GONE);
    }

    private void doEdit() {
        // Tabs stop taking clicks while editing, so the page can't switch in the middle of an
        // edit.
        if (isEdit) {
            mTopProductRL.setClickable(false);
            mTopShopRL.setClickable(false);
        } else {
            mTopProductRL.setClickable(true);
            mTopShopRL.setClickable(true);
        }
        // Forwards the state only to the page currentSelect names; that page exists because
        // selectTopMenu created it when it was chosen.
        switch (currentSelect) {
            case SELECT_PRODUCT:
                mFMProduct.doEdit(isEdit);
                break;
            case SELECT_SHOP:
                mFMShop.doEdit(isEdit);
                break;
            default:
                break;
        }
    }

    /**
     * The OK button posts here instead of calling doEdit directly, so leaving edit mode runs on a
     * later pass of the looper.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FAVORITES_OK:
                    isEdit = false;
                    doEdit();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_top_product:
                currentSelect = SELECT_PRODUCT;
                selectTopMenu(currentSelect);
                // Only the product tab re-requests favorites on each tap; the shop tab just
                // switches.
                mFMProduct.sendFavoritesRequest();
                break;
            case R.id.favorite_top_shop:
                currentSelect = SELECT_SHOP;
                selectTopMenu(currentSelect);
                break;
            case R.id.favorite_top_more:
                initMore();
                break;
            case R.id.favorite_top_ok:
                Message msg = new Message();
                msg.what = MESSAGE_FAVORITES_OK;
                mHandler.sendMessage(msg);
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, the current page reloads its favorites. When hidden, the current page
        // leaves edit mode and hides its edit layout, but isEdit and the tab clickability here
        // stay as they were.
        if (!hidden) {
            if (currentSelect == SELECT_PRODUCT) {
                mFMProduct.sendFavoritesRequest();
            }
            if (currentSelect == SELECT_SHOP) {
                mFMShop.sendFavoritesRequest();
            }
        } else {
            if (currentSelect == SELECT_PRODUCT && mFMProduct != null) {
                mFMProduct.doEdit(false);
                mFMProduct.hideEditLayout();
            }
            if (currentSelect == SELECT_SHOP && mFMShop != null) {
                mFMShop.doEdit(false);
                mFMShop.hideEditLayout();
            }
        }
    }
}
