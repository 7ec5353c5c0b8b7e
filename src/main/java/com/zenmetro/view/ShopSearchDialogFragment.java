package com.zenmetro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.activity.home.ShopSearchProductActivity;
import com.zenmetro.entity.home.ShopInfo;
import com.zenmetro.utils.StrUtil;

/**
 * Instructions：店铺内搜索商品DialogFragment
 */
@SuppressLint("ValidFragment")
public class ShopSearchDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * 当前上下文对象
     */
    private Context context;
    /**
     * 当前店铺信息
     */
    private ShopInfo shopInfo;
    /**
     * 返回ImageButton
     */
    private ImageButton backImgBtn;
    /**
     * 搜索EditText
     */
    private EditText mSearchET;
    /**
     * 搜索ImageButton
     */
    private ImageButton searchImgBtn;

    /**
     * 将Dialog放在屏幕顶部并铺满屏幕宽度
     */
    @Override
    public void onStart() {
        // Sizing is done in onStart, where getDialog() already has a window to adjust.
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.gravity=Gravity.TOP;
        // The width is the screen width in pixels and the height wraps the content.
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels,ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Called to have the fragment instantiate its user interface view.This is optional, and non-graphical fragments can return null (which is the default implementation). This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * <p/>
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title bar is removed before the content view is returned, while window features can
        // still be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // After the activity is recreated, the framework builds this dialog with the no-argument
        // constructor, so the shop comes back from the arguments and the context from the activity.
        if (context == null) {
            context = getActivity();
        }
        if (shopInfo == null) {
            shopInfo = (ShopInfo) getArguments().getSerializable("shopInfo");
        }
        return inflater.inflate(R.layout.dialog_fragment_shop_search, container, false);
    }

    /**
     *
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view.
     * 初始化View控件和页面效果
     *
     * @param view               The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        backImgBtn = (ImageButton) view.findViewById(R.id.dialog_fragment_shop_search_back_img_btn);
        backImgBtn.setOnClickListener(this);

        mSearchET = (EditText) view.findViewById(R.id.dialog_fragment_shop_search_search_et);
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH starts a search, but the method returns true for every
                // action, so all editor actions are consumed here.
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        doSearch();
                        break;
                }
                return true;
            }
        });

        searchImgBtn = (ImageButton) view.findViewById(R.id.dialog_fragment_shop_search_search_img_btn);
        searchImgBtn.setOnClickListener(this);
    }

    /**
     * 响应事件的处理
     * @param v 响应事件View对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_fragment_shop_search_back_img_btn:
                // The back button only closes the dialog.
                ShopSearchDialogFragment.this.dismiss();
                break;
            case R.id.dialog_fragment_shop_search_search_img_btn:
                // The search button closes the dialog first and then starts the search using the
                // stored context.
                ShopSearchDialogFragment.this.dismiss();
                doSearch();
                break;
        }
    }

    /**
     * 系统重建Activity时使用的构造函数
     */
    public ShopSearchDialogFragment(){
    }

    /**
     * 构造函数
     * @param c 上下文对象
     * @param shopInfo 店铺的信息
     */
    public ShopSearchDialogFragment(Context c,ShopInfo shopInfo){
        this.context=c;
        this.shopInfo = shopInfo;
        Bundle args = new Bundle();
        args.putSerializable("shopInfo", shopInfo);
        setArguments(args);
    }

    /**
     * 使用Intent将Keyword+shopInfo传入ShopSearchProductActivity
     */
    private void doSearch(){
        // The keyword is trimmed before it is sent.
        String keyword = mSearchET.getText().toString().trim().replace("\\s*","");
        //此处查询KeyWord
        Intent intent = new Intent(context,ShopSearchProductActivity.class);
        // When StrUtil.isNull reports the keyword as null or empty, an empty string is sent, so
        // the extra is never null.
        intent.putExtra("Keyword",StrUtil.isNull(keyword)?"":keyword);
        // This putExtra overload only accepts ShopInfo if it is Serializable or Parcelable.
        intent.putExtra("Shopinfo",shopInfo);
        startActivity(intent);
    }

    /**
     * Called when the fragment is no longer in use.
     * <p/>
     * 在关闭Fragment的时候关闭键盘
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the search field, so the keyboard opened for that field is
        // the one hidden.
        imm.hideSoftInputFromWindow(mSearchET.getWindowToken(),0);
    }
}
