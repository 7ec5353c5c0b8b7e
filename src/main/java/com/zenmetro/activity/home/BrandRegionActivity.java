/*
 * Lets the user pick a region from a three-level tree of country, province and city built from the
 * shared Zenmetro.REGIONS list, and returns the pick to the caller. Each node's label is the
 * region text looked up in Zenmetro.I18N_PARAMETER_JSON. The returned "Region" extra instead joins
 * the raw texts with "/". Country and province adapters get an item-click handler that collapses
 * the node's siblings and expands it, switching its icon. Every node also has a TreeNode click
 * listener that sets RESULT_OK with its path and finishes. If REGIONS is null or empty, no tree is
 * added to the layout.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.home.RegionTreeNodeAdapter;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Region;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

import org.json.JSONException;

/**
 * Desc:    品牌地区
 */
public class BrandRegionActivity extends BaseActivity{
    /**
     * Assigned only after the whole tree is built; the item-click handlers read it at click time,
     * when it is already set.
     */
    private AndroidTreeView treeView;
    private LinearLayout mContentLL;
    /**
     * Holds the same list object as Zenmetro.REGIONS, not a copy made here.
     */
    private List<Region> mRegions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_brand_region);
        initView();
    }

    private void initView() {
        mRegions = Zenmetro.REGIONS;
        mContentLL = (LinearLayout) findViewById(R.id.brand_region_main_ll);
        doRegion();
    }

    private void doRegion(){
        try {
            // Loaded once and shared by every country and province handler.
            final Drawable expandDrawable = ContextCompat.getDrawable(this, R.mipmap.region_expand);
            final Drawable collapseDrawable = ContextCompat.getDrawable(this, R.mipmap.region_collapse);
            if(mRegions != null && mRegions.size() > 0){
                TreeNode root = TreeNode.root();
                for (final Region countryRegion : mRegions) {
                    // getString throws JSONException for a missing key. The catch is outside all
                    // loops, so one missing translation stops the build and no tree view is added.
                    final TreeNode country = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(countryRegion.getText()));
                    // The country, province and city adapters differ only in their constructor
                    // arguments: (0, 10, false), (15, 8, false) and (70, 6, true).
                    final RegionTreeNodeAdapter countryRTNAdapter = new RegionTreeNodeAdapter(this, 0, 10, false);
                    countryRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            // The country's parent is the root, so this loop resets every country,
                            // including this one, to the expand icon and collapses it before this
                            // one is opened.
                            for (TreeNode treeNode : country.getParent().getChildren()) {
                                ((RegionTreeNodeAdapter)treeNode.getViewHolder()).selectIV.setImageDrawable(expandDrawable);
                                treeView.collapseNode(treeNode);
                            }
                            treeView.expandNode(country);
                            countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            // The icon follows the node's state after expandNode: the collapse
                            // icon when it is open, the expand icon otherwise.
                            if(country.isExpanded()){
                                countryRTNAdapter.selectIV.setImageDrawable(collapseDrawable);
                            }else{
                                countryRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                            }
                        }

                        @Override
                        public void onItemLongClick() {
                        }
                    });
                    country.setViewHolder(countryRTNAdapter);
                    country.setClickListener(new TreeNode.TreeNodeClickListener() {
                        @Override
                        public void onClick(TreeNode node, Object value) {
                            Intent data = new Intent();
                            // A country pick returns its raw text only; for texts "A", "B" and "C"
                            // the three levels return "A", "A/B" and "A/B/C".
                            data.putExtra("Region",countryRegion.getText());
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                    // A country without children stays a leaf and can still be picked.
                    if(countryRegion.getChildren() != null && countryRegion.getChildren().size() > 0){
                        for (final Region provinceRegion : countryRegion.getChildren()) {
                            final TreeNode province = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(provinceRegion.getText()));
                            final RegionTreeNodeAdapter provinceRTNAdapter = new RegionTreeNodeAdapter(this, 15, 8, false);
                            provinceRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick() {
                                    // getParent() is read at click time, after this province has
                                    // been added to its country below, so the loop covers all
                                    // provinces of the same country.
                                    for (TreeNode treeNode : province.getParent().getChildren()) {
                                        ((RegionTreeNodeAdapter)treeNode.getViewHolder()).selectIV.setImageDrawable(expandDrawable);
                                        treeView.collapseNode(treeNode);
                                    }
                                    treeView.expandNode(province);
                                    if(province.isExpanded()){
                                        provinceRTNAdapter.selectIV.setImageDrawable(collapseDrawable);
                                    }else{
                                        provinceRTNAdapter.selectIV.setImageDrawable(expandDrawable);
                                    }
                                }

                                @Override
                                public void onItemLongClick() {
                                }
                            });
                            province.setViewHolder(provinceRTNAdapter);
                            province.setClickListener(new TreeNode.TreeNodeClickListener() {
                                @Override
                                public void onClick(TreeNode node, Object value) {
                                    Intent data = new Intent();
                                    data.putExtra("Region",countryRegion.getText() + "/" + provinceRegion.getText());
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            });
                            if(provinceRegion.getChildren() != null && provinceRegion.getChildren().size() > 0){
                                for (final Region cityRegion : provinceRegion.getChildren()) {
                                    TreeNode city = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(cityRegion.getText()));
                                    // City adapters get no item-click handler; a city only returns
                                    // its full path through the TreeNode listener.
                                    RegionTreeNodeAdapter cityRTNAdapter = new RegionTreeNodeAdapter(this, 70, 6, true);
                                    city.setViewHolder(cityRTNAdapter);
                                    city.setClickListener(new TreeNode.TreeNodeClickListener() {
                                        @Override
                                        public void onClick(TreeNode node, Object value) {
                                            Intent data = new Intent();
                                            data.putExtra("Region",countryRegion.getText() + "/" + provinceRegion.getText() + "/" + cityRegion.getText());
                                            setResult(RESULT_OK, data);
                                            finish();
                                        }
                                    });
                                    // Children are attached bottom-up: cities to their province,
                                    // then the province to its country, then the country to the
                                    // root.
                                    province.addChildren(city);
                                }
                            }
                            country.addChildren(province);
                        }
                    }
                    root.addChildren(country);
                }
                // The tree view is created only once the whole node tree is finished, and is then
                // put into the layout.
                treeView = new AndroidTreeView(this, root);
                treeView.setDefaultAnimation(true);
                mContentLL.addView(treeView.getView());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no
        // "Region" extra.
        finish();
    }
}
