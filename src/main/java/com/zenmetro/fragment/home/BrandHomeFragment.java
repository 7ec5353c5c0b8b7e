/*
 * Shows a brand's home page: an image carousel, a four-column grid of links and an HTML
 * description. onViewCreated wires the adapters and requests the brand index by the brand's
 * domain. The reply comes back through mHandler, and doBrandHomeData replaces mBrand with the
 * parsed bmIndex object and attaches its carousels and links. The carousel is refreshed after each
 * reply that passes the JSON check, and it auto-scrolls only when it holds more than one item.
 */
package com.zenmetro.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmetro.R;
import com.zenmetro.adapter.home.BrandHomeCarouselAdapter;
import com.zenmetro.adapter.home.BrandHomeLinkAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.entity.home.BrandCarousel;
import com.zenmetro.entity.home.BrandLink;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.AutoCarouselViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Brand constructor is kept alongside the no-argument one. The arguments Bundle it fills is
 * how the brand survives recreation by the framework.
 */
@SuppressLint("ValidFragment")
public class BrandHomeFragment extends Fragment {

    private View view;
    private Context context;
    /**
     * Starts as the constructor's brand and is replaced in doBrandHomeData by the brand parsed
     * from the reply, whose carousels and introduction drive the view.
     */
    private Brand mBrand;

    private final int MESSAGE_BRAND_HOME = 0;

    private ViewPager carouselVP;

    private TextView descTV;

    private RecyclerView linkRV;

    private BrandHomeCarouselAdapter mBHCAdapter;
    private BrandHomeLinkAdapter mBHLAdapter;

    public BrandHomeFragment(Context context, Brand brand) {
        super();
        this.context = context;
        this.mBrand = brand;
        Bundle args = new Bundle();
        args.putSerializable("Brand", brand);
        setArguments(args);
    }

    public BrandHomeFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mBrand is null only after no-argument construction, so the brand comes back from the
        // arguments and the context from the host activity.
        if (mBrand == null) {
            context = getActivity();
            mBrand = (Brand) getArguments().getSerializable("Brand");
        }
        view = inflater.inflate(R.layout.fragment_home_brand_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        carouselVP = (ViewPager) view.findViewById(R.id.brand_home_carousel_vp);
        // The carousel adapter receives the brand ID at creation. Its items are set later from the
        // reply.
        mBHCAdapter = new BrandHomeCarouselAdapter(context, mBrand.getBmID());
        carouselVP.setAdapter(mBHCAdapter);

        descTV = (TextView) view.findViewById(R.id.brand_home_desc_tv);

        linkRV = (RecyclerView) view.findViewById(R.id.brand_home_link_rv);
        // Links are laid out four per row.
        linkRV.setLayoutManager(new GridLayoutManager(context, 4));
        linkRV.setHasFixedSize(true);
        mBHLAdapter = new BrandHomeLinkAdapter(context);
        linkRV.setAdapter(mBHLAdapter);

        getBrandHomeData();
    }

    /**
     * 获取品牌首页数据
     */
    private void getBrandHomeData() {
        // The brand is looked up by domain rather than by ID, in the current system language.
        String getBrandIndexInfo = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getBrandIndexInfo(mBrand.getDomain(), Zenmetro.SYSTEM_CURRENT_LANGUAGE));
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getBrandIndexInfo, mHandler, MESSAGE_BRAND_HOME);
            // Logs the request URL at error level under the tag MainActivity.
            Log.e("MainActivity", getBrandIndexInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取品牌首页数据返回结果
     */
    private void doBrandHomeData(byte[] b) {
        try {
            // Null, empty or non-JSON replies are skipped entirely, leaving the views as
            // onViewCreated set them up.
            if (!StrUtil.isByteNull(b) && !StrUtil.isNull(new String(b)) && StrUtil.isJson(new String(b))) {
                JSONObject resultJO = new JSONObject(new String(b));
                if (resultJO != null) {
                    if (resultJO.has("bmIndex") && !resultJO.isNull("bmIndex")) {
                        JSONObject bmIndexJO = resultJO.getJSONObject("bmIndex");
                        // The parsed object replaces the constructor's brand, so later reads of
                        // mBrand see the server's values.
                        mBrand = new Gson().fromJson(bmIndexJO.toString(), Brand.class);
                        // Carousels and links are nested arrays parsed item by item and attached
                        // to the new brand. When an array is absent or null, no list is set here.
                        if (bmIndexJO.has("indexCarousels") && !bmIndexJO.isNull("indexCarousels")) {
                            List<BrandCarousel> brandCarousels = new ArrayList<>();
                            JSONArray indexCarouselsJA = bmIndexJO.getJSONArray("indexCarousels");
                            for (int i = 0; i < indexCarouselsJA.length(); i++) {
                                JSONObject indexCarouselsJO = indexCarouselsJA.getJSONObject(i);
                                BrandCarousel brandCarousel = new Gson().fromJson(indexCarouselsJO.toString(), BrandCarousel.class);
                                brandCarousels.add(brandCarousel);
                            }
                            mBrand.setBrandCarousels(brandCarousels);
                        }
                        if (bmIndexJO.has("links") && !bmIndexJO.isNull("links")) {
                            List<BrandLink> brandLinks = new ArrayList<>();
                            JSONArray linksJA = bmIndexJO.getJSONArray("links");
                            for (int i = 0; i < linksJA.length(); i++) {
                                JSONObject linksJO = linksJA.getJSONObject(i);
                                BrandLink brandLink = new Gson().fromJson(linksJO.toString(), BrandLink.class);
                                brandLinks.add(brandLink);
                            }
                            mBrand.setBrandLinks(brandLinks);
                            // The link grid is refreshed only when the reply has a links array.
                            // Otherwise it keeps its earlier contents.
                            mBHLAdapter.setBrandLinks(brandLinks);
                            mBHLAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // When the reply has no bmIndex, this reads the carousels of the constructor's
                // brand instead.
                List<BrandCarousel> brandCarousels = mBrand.getBrandCarousels();
                if (brandCarousels != null && brandCarousels.size() > 0) {
                    mBHCAdapter.setBrandCarousels(brandCarousels);
                } else {
                    // A null or empty list becomes a new empty list, so the adapter is never
                    // handed null.
                    mBHCAdapter.setBrandCarousels(new ArrayList<BrandCarousel>());
                }
                mBHCAdapter.notifyDataSetChanged();
                // Auto-scrolling starts only for two or more carousel items, so a single image
                // stays still.
                if (mBHCAdapter.getBrandCarousels().size() > 1) {
                    new AutoCarouselViewPager(carouselVP).start();
                }
                String introduce = mBrand.getIntroduce();
                // The introduction is rendered as HTML. When StrUtil.isNull reports it missing,
                // the text is cleared.
                descTV.setText(StrUtil.isNull(introduce) ? "" : Html.fromHtml(introduce));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the Looper of the constructing thread. Replies carry the response bytes in obj, and
     * every message is reported as handled.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BRAND_HOME:
                    doBrandHomeData((byte[]) msg.obj);
                    break;
            }
            return true;
        }
    });

}
