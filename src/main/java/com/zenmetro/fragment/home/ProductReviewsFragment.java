/*
 * Reviews tab of a product; there are no reviews to load, so it shows an empty notice.
 */
package com.zenmetro.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmetro.R;
import com.zenmetro.entity.home.ProductInfo;

/**
 * Lint's check for non-default fragment constructors is suppressed; a fragment restored by the
 * framework comes from the no-argument constructor, with context and mPro left null.
 */
@SuppressLint("ValidFragment")
public class ProductReviewsFragment extends Fragment {

    private Context context;
    private ProductInfo mPro;

    public ProductReviewsFragment(Context context, ProductInfo productInfo) {
        this.context = context;
        this.mPro = productInfo;
    }

    public ProductReviewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the reviews layout without attaching it; the fragment manager places the view
        // in the container.
        return inflater.inflate(R.layout.fragment_product_reviews, container, false);
    }
}
