/*
 * Shows a product's details: its HTML description as text, followed by the images listed under
 * photo key "3", stacked in the content layout. The product and photo map come from the
 * constructor or, after a rebuild, from the arguments, and they are read once when the view is
 * built.
 */
package com.zenmetro.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.entity.home.ProductInfo;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情
 */
@SuppressLint("ValidFragment")
public class ProductDetailsFragment extends Fragment
{
    private View view;
    private LinearLayout mContentViewLL;
    private Context context;
    private ProductInfo mPro;
    /**
     * Photo file names grouped by string key; only the list under "3" is displayed.
     */
    private Map<String, ArrayList<String>> photos;

    /**
     * The context and data are held from construction, and the data is kept in the arguments too,
     * so a fragment the system rebuilds with the no-argument constructor reads it back there.
     */
    public ProductDetailsFragment(Context context, ProductInfo productInfo, HashMap<String, ArrayList<String>> photos)
    {
        this.context = context;
        this.mPro = productInfo;
        this.photos = photos;
        Bundle args = new Bundle();
        args.putSerializable("ProductInfo", productInfo);
        args.putSerializable("Photos", photos);
        setArguments(args);
    }

    public ProductDetailsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null context marks an instance rebuilt through the no-argument constructor, so the
        // fields are restored from the arguments saved by the other constructor.
        if (context == null)
        {
            context = getActivity();
            mPro = (ProductInfo) getArguments().getSerializable("ProductInfo");
            photos = (Map<String, ArrayList<String>>) getArguments().getSerializable("Photos");
        }
        view = inflater.inflate(R.layout.fragment_product_details, container, false);

        if (mPro != null)
        {
            mContentViewLL = (LinearLayout) view.findViewById(R.id.home_product_details_content_ll);

            TextView textView = new TextView(context);

            StringBuilder htmlStr = new StringBuilder();
            // Only the first extends entry's description is shown, so the product must carry at
            // least one entry. A null or empty description leaves the text view blank, but it is
            // still added.
            String productDesc = mPro.getProductInfoExtends().get(0).getProductDesc();
            if (productDesc != null && !"".equals(productDesc))
            {
                htmlStr.append(productDesc);
            }

            textView.setText(Html.fromHtml(htmlStr.toString()));

            mContentViewLL.addView(textView);

            if (photos != null && photos.containsKey("3"))
            {
                ArrayList<String> photoNames = photos.get("3");

                if (photoNames != null && photoNames.size() > 0)
                {
                    for (String photoName : photoNames)
                    {
                        String imgUrl;
                        // With no brand ID the URL uses the shop and product IDs; otherwise it
                        // uses the brand and brand product IDs.
                        if (StrUtil.isNull(mPro.getBmID()))
                            imgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getProductImgRes(mPro.getShopID(), mPro.getProductID(), photoName));
                        else
                            imgUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getBrandShopProductImgRes(mPro.getBmID(), mPro.getBrandProdID(), photoName));

                        ImageView photo = new ImageView(context);
                        // Each image wraps its content and is stretched to the view's bounds.
                        // Glide loads it in the background and fills the view when ready, and the
                        // images are appended in list order.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        photo.setLayoutParams(lp);
                        photo.setScaleType(ImageView.ScaleType.FIT_XY);

                        Glide.with(context).load(imgUrl).into(photo);

                        mContentViewLL.addView(photo);
                    }
                }
            }
        }

        return view;
    }
}
