package com.zenmetro.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.utils.RxBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Instructions：首页商品详细DialogFragment
 */
@SuppressLint("ValidFragment")
public class ProductDialogFragment extends DialogFragment {

    /**
     * 当前上下文对象
     */
    private Context context;
    /**
     * Dialog的内容View
     */
    private View view;
    /**
     * 要显示的商品
     */
    private ProductInfo mProductInfo;
    /**
     * 商品的信息
     */
    private Map<String, ArrayList<String>> proKeyValue;
    /**
     * 选购商品大图的View
     */
    @Bind(R.id.home_product_popupwindow_main_sdv)
    SimpleDraweeView productMainSDV;
    /**
     * 取消Button
     */
    @Bind(R.id.home_product_popupwindow_cancel_imgbtn)
    ImageButton cancelImgBtn;
    /**
     * 价格TextView
     */
    @Bind(R.id.home_product_popupwindow_price_tv)
    TextView priceTV;
    /**
     * 库存TextView
     */
    @Bind(R.id.home_product_popupwindow_stock_tv)
    TextView stockTV;
    /**
     * 已选择TextView
     */
    @Bind(R.id.home_product_popupwindow_select_tv)
    TextView selectTV;
    /**
     * 已选择拼接
     */
    private StringBuilder selectSB;
    /**
     * 添加项目组件LinearLayout
     */
    @Bind(R.id.home_product_popupwindow_addview_ll)
    LinearLayout cpLL;
    /**
     * 加入购物车Button
     */
    @Bind(R.id.home_product_popupwindow_addtocart_btn)
    Button addToCartBtn;
    /**
     * 购买数量TextView
     */
    @Bind(R.id.home_product_popupwindow_count_btn)
    TextView countTV;
    /**
     * 购买数量减Button
     */
    @Bind(R.id.home_product_popupwindow_subtract_count_btn)
    Button subtractCountBtn;
    /**
     * 购买数量加Button
     */
    @Bind(R.id.home_product_popupwindow_add_count_btn)
    Button addCountBtn;
    /**
     * 购买数量类型==减
     */
    private final int BUY_COUNT_TYPE_SUBTRACT = 0;
    /**
     * 购买数量类型==加
     */
    private final int BUY_COUNT_TYPE_ADD = 1;
    /**
     * RxBus订阅对象
     */
    private Subscription rxSubscription;

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Context) and before onCreateView(LayoutInflater, ViewGroup, Bundle),  but is not called if the fragment instance is retained across Activity re-creation (see setRetainInstance(boolean)).
     * <p/>
     * Note that this can be called while the fragment's activity is still in the process of being created.  As such, you can not rely on things like theActivity's content view hierarchy being initialized at this point.  If you want to do work once the activity itself is created, see onActivityCreated(Bundle).
     *
     * @param savedInstanceState State of the fragment being re-created from a previous saved state, or null if this is a freshly created fragment
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The subscription receives every Integer posted to the shared RxBus, not only those sent
        // by this dialog, for as long as it stays subscribed.
        super.onCreate(savedInstanceState);
        //Create 观察者,消费事件
        rxSubscription = RxBus.getDefault().toObserverable(Integer.class)
                .subscribe(new Action1<Integer>() {

                    /**
                     * 执行事件
                     * @param integer 返回的数据
                     */
                    @Override
                    public void call(Integer integer) {
                        // The quantity has no field of its own; the text in countTV is the only
                        // store, so that text must always hold a plain integer or the parse throws
                        // NumberFormatException.
                        int count = Integer.valueOf(countTV.getText().toString().trim().replace("\\s*", ""));
                        switch (integer) {
                            case BUY_COUNT_TYPE_SUBTRACT:
                                // The quantity never drops below zero: a count of 1 becomes 0, and
                                // a count of 0 is left unchanged.
                                if (count > 0) countTV.setText(--count + "");
                                break;
                            case BUY_COUNT_TYPE_ADD:
                                // The stock caps the quantity: with a stock of 5, a count of 4
                                // becomes 5 and a count of 5 stays at 5.
                                if (count < mProductInfo.getStock())
                                    countTV.setText(++count + "");
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    /**
                     * 异常处理事件
                     * @param throwable 异常信息
                     */
                    @Override
                    public void call(Throwable throwable) {
                        //现阶段无异常可能
                    }
                });
    }

    /**
     * Called when the fragment is no longer in use.
     * <p/>
     * 在ProductDialogFragment退出的时候取消观察者订阅防止内存泄漏
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This check keeps unsubscribe from running on a subscription that has already ended.
        // Ending it here stops bus events from reaching views that are being torn down.
        if (!rxSubscription.isUnsubscribed()){
            rxSubscription.unsubscribe();
        }
    }

    /**
     * Override to build your own custom Dialog container.
     * <p/>
     * 创建在底部显示并填满宽度的Dialog
     *
     * @param savedInstanceState The last saved instance state of the Fragment,or null if this is a freshly created Fragment.
     * @return Return a new Dialog instance to be displayed by the Fragment.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the activity is recreated, the framework builds this dialog with the no-argument
        // constructor, so the product and its map come back from the arguments and the context
        // from the activity.
        if (context == null) {
            context = getActivity();
        }
        if (mProductInfo == null) {
            mProductInfo = (ProductInfo) getArguments().getSerializable("productInfo");
            proKeyValue = (Map<String, ArrayList<String>>) getArguments().getSerializable("proKeyValue");
        }
        // The dialog is built by hand with its own style, so the layout and window parameters
        // below apply to this instance.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDatePickerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置dialog的参数
        view = LayoutInflater.from(context).inflate(R.layout.item_popupwindow_home_product, null, false);
        // Binding has to happen before initView, because initView writes to priceTV and stockTV,
        // which only get set here.
        ButterKnife.bind(this, view);

        //将界面填充到Dialog
        dialog.setContentView(view);

        //点击dialog以外问题取消dialog
        dialog.setCanceledOnTouchOutside(true);

        // The window attributes are set after setContentView, so the dialog sits at the bottom of
        // the screen and fills its width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        // The views must already be bound when this runs.
        initView();

        return dialog;
    }

    /**
     * 系统重建Activity时使用的构造函数
     */
    public ProductDialogFragment() {
    }

    /**
     * The product and key-value map are also kept in the argument Bundle, which outlives a
     * recreated activity.
     */
    public ProductDialogFragment(Context c, ProductInfo pi, Map<String, ArrayList<String>> pkv) {
        context = c;
        mProductInfo = pi;
        proKeyValue = pkv;
        Bundle args = new Bundle();
        args.putSerializable("productInfo", pi);
        args.putSerializable("proKeyValue", (Serializable) pkv);
        setArguments(args);
    }

    /**
     * 初始化View和设置Value
     */
    private void initView() {
        Double priceDouble = mProductInfo.getPrice();
        // A null price means the product cannot be bought online, so that text is shown in place
        // of a price.
        priceTV.setText(priceDouble == null ? "不支持在线购买" : "价格：" + priceDouble);
        int stock = mProductInfo.getStock();
        stockTV.setText("库存：" + stock);
    }

    /**
     * 取消按钮响应事件
     *
     * 弹出toast显示点击取消事件
     *
     * @param view 响应事件的View对象
     */
    @OnClick(R.id.home_product_popupwindow_cancel_imgbtn)
    public void onCancel(View view){
        Toast.makeText(context,"取消",Toast.LENGTH_SHORT).show();
    }

    /**
     * 购买数目按钮响应事件
     * @param view 响应事件的View对象
     */
    @OnClick({R.id.home_product_popupwindow_subtract_count_btn,R.id.home_product_popupwindow_add_count_btn})
    public void onBuyCountBtn(View view){
        // The buttons only post an event; the RxBus subscriber applies the change along with its
        // zero and stock limits.
        switch (view.getId()){
            case R.id.home_product_popupwindow_subtract_count_btn:
                RxBus.getDefault().post(BUY_COUNT_TYPE_SUBTRACT);
                break;
            case R.id.home_product_popupwindow_add_count_btn:
                RxBus.getDefault().post(BUY_COUNT_TYPE_ADD);
                break;
        }
    }

    /**
     * 加入购物车按钮响应事件
     * @param view 响应事件的View对象
     */
    @OnClick(R.id.home_product_popupwindow_addtocart_btn)
    public void onAddToCart(View view){
        //TODO 加入购物车按钮响应事件
        Toast.makeText(context,"加入购物车成功",Toast.LENGTH_SHORT).show();
    }
}
