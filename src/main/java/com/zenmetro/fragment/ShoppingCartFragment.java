/*
 * Shopping cart tab: the title bar and an empty-cart notice (there is no cart service yet).
 */
package com.zenmetro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmetro.R;
import com.zenmetro.view.TopBar;

/**
 * Lint's check for fragments with non-default constructors is suppressed; when the framework
 * recreates this fragment it uses the no-argument constructor, so context stays null then.
 */
@SuppressLint("ValidFragment")
public class ShoppingCartFragment extends Fragment {

    private View view;
    private Context context;

    public ShoppingCartFragment(Context context) {
        this.context = context;
    }

    public ShoppingCartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        TopBar topBar = (TopBar) view.findViewById(R.id.view_topbar);
        topBar.setMidTitle("购物车");
        return view;
    }
}
