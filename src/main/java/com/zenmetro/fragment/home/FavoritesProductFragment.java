/*
 * Shows the logged-in buyer's favorite products as a paged list, with an edit mode for deleting
 * them. Loading is a chain of messages on mHandler. After a delay the buyer record is fetched by
 * ID and stored as the shared Buyer. Its collected product IDs are then queried page by page, and
 * each reply is parsed into ProductInfo objects for the adapter. Scrolling to the end fetches the
 * next page, while deleting sends the reduced ID list to the server and restarts the chain from
 * the buyer lookup. mRequesting keeps at most one of these requests pending, and edit mode also
 * toggles buttons held as static fields of FavoritesFragment.
 */
package com.zenmetro.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.zenmetro.R;
import com.zenmetro.adapter.favorites.FavoritesProductAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.entity.home.ProductInfoExtends;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.fragment.FavoritesFragment;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.LoadingDialogFragment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a Context through its constructor, which the ValidFragment lint check objects to; a
 * no-argument constructor is kept as well, and onCreateView falls back to the host activity when
 * no context was passed.
 */
@SuppressLint("ValidFragment")
public class FavoritesProductFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout mLoadingRL;
    private TextView mLoadingTV;
    private AVLoadingIndicatorView mLoadingLV;
    private TextView mFavoritesNullTV;
    private RecyclerView mContentRV;
    private LinearLayoutManager mContentLM;
    private LinearLayout mFavoriteEditLL;
    private Button mFavoriteEditAddCartBtn;
    private Button mDeleteBtn;

    private FavoritesProductAdapter mProductAdapter;

    /**
     * Zero-based page index sent with each product query; it is reset to 0 for a fresh load and
     * raised by one per scroll-triggered page.
     */
    private int currentPage = 0;
    private int pageSize = 20;
    /**
     * Page limit derived from the server's totalCount and pageSize; the scroll listener stops
     * asking for pages once currentPage reaches it.
     */
    private double pageCount;
    private int totalCount;
    /**
     * True while a buyer or product request is pending; set before sending and cleared in the
     * reply handlers and on every failure path, so overlapping scroll or reload triggers are
     * ignored.
     */
    private boolean mRequesting = false;

    /**
     * Message codes for mHandler; each request passes one of them so its reply comes back to the
     * matching case in handleMessage.
     */
    private final int MESSAGE_FAVORITES_GET_BUYER = 0;//获取登录账号的账户信息
    private final int MESSAGE_FAVORITES_BUYER = 1;//根据账户信息组织收藏请求并发送
    private final int MESSAGE_FAVORITES_PRODUCT = 2;//组织收藏产品
    private final int MESSAGE_UPDATE_FAVORITES = 3;
    //收藏的产品信息
    private List<ProductInfo> productInfos;

    private Context context;
    private FragmentManager fm;
    private LoadingDialogFragment loadingDF;

    public FavoritesProductFragment(Context context) {
        super();
        this.context = context;
    }

    public FavoritesProductFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With the no-argument constructor context is still null here, and every later view setup
        // uses it.
        if (context == null) {
            context = getActivity();
        }
        return inflater.inflate(R.layout.fragment_favorites_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLoadingRL = (RelativeLayout) view.findViewById(R.id.favorite_product_loading_rl);
        mLoadingTV = (TextView) view.findViewById(R.id.favorite_product_loading_tv);
        mLoadingLV = (AVLoadingIndicatorView) view.findViewById(R.id.favorite_product_loading_lv);
        mLoadingLV.setIndicatorId(11);//设置动画
        mLoadingLV.setIndicatorColor(ContextCompat.getColor(context, R.color.colorAccent));
        mFavoritesNullTV = (TextView) view.findViewById(R.id.favorite_shop_favorites_null_tv);

        mContentRV = (RecyclerView) view.findViewById(R.id.favorite_product_content_rv);
        mContentLM = new LinearLayoutManager(context);
        mContentRV.setLayoutManager(mContentLM);
        mContentRV.setHasFixedSize(true);
        mContentRV.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only once scrolling settles, so a fling past the end triggers at most
                // one page load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = mContentLM.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = mContentLM.getItemCount();

                    // 判断是否滚动到底部
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        // A new page is requested only when the last item is fully visible,
                        // scrolling has stopped, no request is pending, and currentPage is still
                        // below pageCount.
                        if (!mRequesting && currentPage < pageCount) {
                            // The page number is raised before the call because
                            // getFavoritesProduct reads currentPage when it builds the query.
                            currentPage += 1;
                            getFavoritesProduct();
                        }
                    }
                }
            }
        });
        mProductAdapter = new FavoritesProductAdapter(context);
        mContentRV.setAdapter(mProductAdapter);

        mFavoriteEditLL = (LinearLayout) view.findViewById(R.id.favorite_product_edit_ll);
        mFavoriteEditAddCartBtn = (Button) view.findViewById(R.id.favorites_product_edit_addcart_btn);
        mDeleteBtn = (Button) view.findViewById(R.id.favorites_product_edit_delete_btn);

        // Starts the first load as soon as the views exist; every view used by the loading helpers
        // is bound above this call.
        sendFavoritesRequest();
    }

    /**
     * Restarts loading from the first page and shows the spinner; the buyer lookup runs when the
     * delayed message arrives 2000 ms later.
     */
    public void sendFavoritesRequest() {
        currentPage = 0;
        showLoading();
        mHandler.sendEmptyMessageDelayed(MESSAGE_FAVORITES_GET_BUYER, 2000);
    }

    /**
     * 根据登录用户的buyID获取buyer账户信息
     */
    public void getFavorites() {
        // A call made while another request is pending does nothing.
        if (!mRequesting) {
            mRequesting = true;
            // Without a logged-in buyer ID no request is sent: the spinner is hidden and the
            // log-in prompt text is shown in its place.
            if (Buyer.getInstance() == null || Buyer.getInstance().getBuyID() == null) {
                mRequesting = false;
                mLoadingLV.setVisibility(View.GONE);
                if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
                    mLoadingTV.setText("加载失败");
                else mLoadingTV.setText("还没有登录，请登录后查看");
                mLoadingTV.setVisibility(View.VISIBLE);
                return;
            }
            // Builds the query URL for the current buyer ID; the reply arrives on mHandler as
            // MESSAGE_FAVORITES_BUYER and goes to doFavorites.
            String getQueryBuyerById = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBuyerById(Buyer.getInstance().getBuyID()));
            try {
                Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBuyerById, mHandler, MESSAGE_FAVORITES_BUYER);
            } catch (IOException e) {
                // The flag is cleared so a later reload can try again, and the failure or log-in
                // text replaces the spinner.
                mRequesting = false;
                if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
                    mLoadingTV.setText("加载失败");
                else mLoadingTV.setText("还没有登录，请登录后查看");
                mLoadingLV.setVisibility(View.GONE);
                mLoadingTV.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 根据buyer账户中收藏的产品ID获取产品详情
     */
    private void doFavorites(byte[] bytes) throws JSONException {
        // Cleared first, so that getFavoritesProduct, called at the end of the success path, can
        // claim the flag again.
        mRequesting = false;
        // A null, empty or non-JSON reply leaves the loading layer visible with the failure text
        // (or the log-in prompt when no buyer ID exists) instead of the spinner.
        if (StrUtil.isByteNull(bytes) || StrUtil.isNull(new String(bytes)) || !StrUtil.isJson(new String(bytes))) {
            showLoading();
            if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
                mLoadingTV.setText("加载失败");
            else mLoadingTV.setText("还没有登录，请登录后查看");
            mLoadingLV.setVisibility(View.GONE);
            mLoadingTV.setVisibility(View.VISIBLE);
        } else {
            JSONObject resultJO = new JSONObject(new String(bytes));
            // Without a non-null root the method ends here: no product request is sent and the
            // view keeps its current state.
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONObject rootJO = resultJO.getJSONObject("root");
                Buyer buyer = new Gson().fromJson(rootJO.toString(), Buyer.class);
                // The fresh record replaces the shared Buyer so that the collected product IDs
                // read in getFavoritesProduct reflect the server's current list.
                Buyer.setBuyer(buyer);
                getFavoritesProduct();
            }
        }
    }

    /**
     * 获取收藏的产品详情
     */
    private void getFavoritesProduct() {
        if (!mRequesting) {
            mRequesting = true;
            // Same login guard as getFavorites, because this method is also reached straight from
            // the scroll listener.
            if (Buyer.getInstance() == null || Buyer.getInstance().getBuyID() == null) {
                mRequesting = false;
                notLogin();
                return;
            }
            String collProductIDs = Buyer.getInstance().getCollProductIDs();
            // With no collected IDs nothing is requested and the empty notice is shown.
            if (collProductIDs != null) {
                // The query carries the comma-joined product IDs, the current page, the page size
                // of 20 and the app language; the reply arrives as MESSAGE_FAVORITES_PRODUCT.
                String getShopProductFromIds = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryProductsByProdIDs(collProductIDs, currentPage, pageSize, Zenmetro.SYSTEM_CURRENT_LANGUAGE));
                try {
                    Zenmetro.mZenmetroRequestUtil.getRequest(getShopProductFromIds, mHandler, MESSAGE_FAVORITES_PRODUCT);
                } catch (IOException e) {
                    mRequesting = false;
                    // A send failure shows the same failure or log-in text as a bad reply.
                    notLogin();
                }
            } else {
                mRequesting = false;
                favoritesNull();
            }
        }
    }

    /**
     * 处理收藏的产品详情
     */
    private void doFavoritesProduct(byte[] bytes) throws JSONException, ParseException {
        // Released before parsing, so a parse exception caught in handleMessage still leaves later
        // requests possible.
        mRequesting = false;
        if (StrUtil.isByteNull(bytes) || StrUtil.isNull(new String(bytes)) || !StrUtil.isJson(new String(bytes))) {
            notLogin();
        } else {
            hideLoading();
            JSONObject resultJO = new JSONObject(new String(bytes));
            // Page 0 starts a new list; later pages append to the existing one, which is why a
            // reload must reset currentPage first.
            if (currentPage == 0)
                productInfos = new ArrayList<>();
            if (resultJO.has("totalCount") && !resultJO.isNull("totalCount")) {
                totalCount = resultJO.getInt("totalCount");
                pageCount = Math.ceil(totalCount / pageSize);
            }
            if (resultJO.has("root") && !resultJO.isNull("root")) {
                JSONArray rootJA = resultJO.getJSONArray("root");
                for (int i = 0; i < rootJA.length(); i++) {
                    JSONObject rootJO = rootJA.getJSONObject(i);
                    // Gson fills the plain fields; the nested productInfoExtends array is parsed
                    // separately below and set on the object.
                    ProductInfo productInfo = new Gson().fromJson(rootJO.toString(), ProductInfo.class);
                    if (rootJO.has("productInfoExtends") && !rootJO.isNull("productInfoExtends")) {
                        List<ProductInfoExtends> pess = new ArrayList<>();
                        JSONArray pesJA = rootJO.getJSONArray("productInfoExtends");
                        for (int j = 0; j < pesJA.length(); j++) {
                            JSONObject pesJO = pesJA.getJSONObject(j);
                            ProductInfoExtends pes = new Gson().fromJson(pesJO.toString(), ProductInfoExtends.class);
                            pess.add(pes);
                        }
                        productInfo.setProductInfoExtends(pess);
                    }
                    productInfos.add(productInfo);
                }

            }
            // The full list, not just the new page, is handed over and the whole adapter is
            // refreshed.
            mProductAdapter.setProductInfos(productInfos);
            mProductAdapter.notifyDataSetChanged();

            // An empty result leaves edit mode, shows the empty-favorites notice and makes both
            // tabs of the parent FavoritesFragment clickable again.
            if (productInfos == null || productInfos.size() < 1) {
                doEdit(false);
                favoritesNull();
                FavoritesFragment.mTopShopRL.setClickable(true);
                FavoritesFragment.mTopProductRL.setClickable(true);
            }
        }
    }

    /**
     * Entering edit mode with nothing listed only re-enables the parent's tabs; otherwise the edit
     * bar and the adapter's edit flag both follow isEdit.
     */
    public void doEdit(boolean isEdit) {
        if (isEdit && (productInfos == null || productInfos.size() < 1)) {
            FavoritesFragment.mTopProductRL.setClickable(true);
            FavoritesFragment.mTopShopRL.setClickable(true);
        } else {
            if (isEdit)
                showEditLayout();
            else
                hideEditLayout();
            mProductAdapter.setIsEdit(isEdit);
            mProductAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps the parent's More button for its OK button and shows the bottom edit bar with the
     * add-to-cart and delete buttons.
     */
    private void showEditLayout() {
        FavoritesFragment.mTopMoreBtn.setVisibility(View.GONE);
        FavoritesFragment.mTopOkBtn.setVisibility(View.VISIBLE);

        mFavoriteEditLL.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams mFavoriteEditDeleteBtnLP = (LinearLayout.LayoutParams) mDeleteBtn.getLayoutParams();
        // LayoutParams margins are in pixels, so this gap is 20 px whatever the screen density.
        mFavoriteEditDeleteBtnLP.leftMargin = 20;
        mDeleteBtn.setLayoutParams(mFavoriteEditDeleteBtnLP);
        // The delete click listener is attached only here, so the delete button responds only
        // after edit mode has been entered once.
        mDeleteBtn.setOnClickListener(this);
    }

    /**
     * Reverses showEditLayout on the parent's buttons and hides the edit bar; the adapter's edit
     * flag is set separately in doEdit.
     */
    public void hideEditLayout() {
        FavoritesFragment.mTopOkBtn.setVisibility(View.GONE);
        FavoritesFragment.mTopMoreBtn.setVisibility(View.VISIBLE);

        mFavoriteEditLL.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorites_product_edit_delete_btn:
                doDelete();
        }
    }


    /**
     * 选中的删除
     */
    private void doDelete() {
        // IDs the adapter reports as ticked; with none ticked, or nothing loaded, no list change
        // and no request happens.
        List<Integer> ids = mProductAdapter.getIds();
        if (ids == null || ids.size() < 1) {
            //do nothing.
        } else {
            if (productInfos == null || productInfos.size() < 1) {
                //do nothing.
            } else {
                for (int i = 0; i < ids.size(); i++) {
                    if (productInfos != null && productInfos.size() > 0) {
                        for (int j = 0; j < productInfos.size(); j++) {
                            // Matches by product ID, comparing the ticked Integer's int value
                            // against getProductID.
                            if (productInfos.get(j).getProductID() == ids.get(i).intValue()) {
                                productInfos.remove(j);
                            }
                        }
                    }
                }
                // The adapter shows this same list, so it is told of the removals at once.
                mProductAdapter.notifyDataSetChanged();
                // The buyer's product IDs without the ticked ones, also those on pages not loaded
                // yet, joined by commas, for example "12,15,30". An empty string is sent when every
                // item was removed.
                StringBuilder sb = new StringBuilder();
                // Each collected ID string is parsed and kept only if it was not ticked; with
                // collected "12,15,30" and 15 ticked the loop builds "12,30".
                for (String id : Buyer.getInstance().getCollProductIDs().split(",")) {
                    if (!ids.contains(Integer.valueOf(id))) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(id);
                    }
                }
                //update favorites
                String getUpdateFavorites = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getUpdateFavorites(Buyer.getInstance().getCollShopIDs(), sb.toString(), Buyer.getInstance().getBuyID()));
                try {
                    Zenmetro.mZenmetroRequestUtil.getRequest(getUpdateFavorites, mHandler, MESSAGE_UPDATE_FAVORITES);
                } catch (IOException e) {
                    // On a send failure only the stack trace is printed; the items already removed
                    // stay off the screen.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Created without an explicit Looper, so messages are handled on the looper of the thread that
     * constructs the fragment; each case expects msg.obj to hold the raw reply bytes.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Reached 2000 ms after sendFavoritesRequest.
                case MESSAGE_FAVORITES_GET_BUYER:
                    getFavorites();
                    break;
                case MESSAGE_FAVORITES_BUYER:
                    try {
                        doFavorites((byte[]) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_FAVORITES_PRODUCT:
                    try {
                        doFavoritesProduct((byte[]) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                // After a delete the reply body is not read: paging restarts at 0 and the whole
                // chain reruns from the buyer lookup, so the refetched buyer carries the new ID
                // list.
                case MESSAGE_UPDATE_FAVORITES:
                    currentPage = 0;
                    getFavorites();
                    break;
                default:
                    break;
            }
            // Every message code is reported as handled.
            return true;
        }
    });

    /**
     * Shows the loading layer with only the spinner, hiding both the status text and the
     * empty-favorites notice.
     */
    private void showLoading() {
        mLoadingLV.setVisibility(View.VISIBLE);
        mLoadingTV.setVisibility(View.GONE);
        mLoadingRL.setVisibility(View.VISIBLE);
        mFavoritesNullTV.setVisibility(View.GONE);
    }

    private void hideLoading() {
        mLoadingLV.setVisibility(View.GONE);
        mLoadingTV.setVisibility(View.GONE);
        mLoadingRL.setVisibility(View.GONE);
        mFavoritesNullTV.setVisibility(View.GONE);
    }

    /**
     * Each view is changed only when needed; the text is set only when the text view was hidden,
     * and it reads as the failure text when a buyer ID exists or as the log-in prompt otherwise.
     */
    private void notLogin() {
        if (mLoadingRL.getVisibility() != View.VISIBLE) mLoadingRL.setVisibility(View.VISIBLE);
        if (mLoadingLV.getVisibility() != View.GONE) mLoadingLV.setVisibility(View.GONE);
        if (mLoadingTV.getVisibility() != View.VISIBLE) {
            if (Buyer.getInstance() != null && Buyer.getInstance().getBuyID() != null)
                mLoadingTV.setText("加载失败");
            else mLoadingTV.setText("还没有登录，请登录后查看");
            mLoadingTV.setVisibility(View.VISIBLE);
        }
        if (mFavoritesNullTV.getVisibility() != View.GONE)
            mFavoritesNullTV.setVisibility(View.GONE);
    }

    /**
     * Reuses the loading layer to show only the empty-favorites notice, with the spinner and
     * status text hidden.
     */
    private void favoritesNull() {
        if (mLoadingRL.getVisibility() != View.VISIBLE) mLoadingRL.setVisibility(View.VISIBLE);
        if (mLoadingLV.getVisibility() != View.GONE) mLoadingLV.setVisibility(View.GONE);
        if (mLoadingTV.getVisibility() != View.GONE) mLoadingTV.setVisibility(View.GONE);
        if (mFavoritesNullTV.getVisibility() != View.VISIBLE)
            mFavoritesNullTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding is handled: the loading layer and empty notice are cleared, and showing the
        // fragment again does not restore them or reload.
        if (hidden) {
            hideLoading();
        }
    }
}
