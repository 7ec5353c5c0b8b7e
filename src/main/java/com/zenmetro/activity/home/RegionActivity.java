/*
 * Builds a collapsible three-level tree of regions and places it inside a layout container.
 * onCreate inflates the layout, initView picks up the region list and the container, and doRegion
 * turns each region and its children into tree nodes. Each node gets its own row adapter and
 * listeners before the root is wrapped in a tree view. Row labels are translated through the
 * shared i18n JSON.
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
 * Shows the region list as a three-level tree (country, province, city) built from Zenmetro.REGIONS.
 * Picking any node opens SearchActivity with that region's text key and closes this screen.
 */
public class RegionActivity extends BaseActivity {

    /**
     * Receives the tree's view once doRegion has built every node.
     */
    private LinearLayout mContentLL;

    /**
     * Assigned only at the end of doRegion. The row click handlers read it, which works because
     * rows can only be tapped after this view is shown.
     */
    private AndroidTreeView treeView;

    /**
     * Taken from the shared region list. When it is null or empty, doRegion adds no tree.
     */
    private List<Region> mRegions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_region);

        initView();
    }

    /**
     * Must run after setContentView, since it looks up the container that doRegion fills.
     */
    private void initView() {
        mRegions = Zenmetro.REGIONS;

        mContentLL = (LinearLayout) findViewById(R.id.region_main_ll);

        doRegion();
    }

    /**
     * Walks countries, then their provinces, then their cities, creating a node and an adapter for
     * each and linking children before the parent is attached above. Any label key missing from
     * the i18n JSON throws JSONException. Because the tree view is created and added only after
     * every loop, such a failure leaves no tree on screen at all.
     */
    private void doRegion() {
        try {
            // Both icons are loaded once and shared by every row: the expand icon marks a closed
            // row and the collapse icon an open one.
            final Drawable expandDrawable = ContextCompat.getDrawable(this, R.mipmap.region_expand);
            final Drawable collapseDrawable = ContextCompat.getDrawable(this, R.mipmap.region_collapse);
            if (mRegions != null && mRegions.size() > 0) {
                final TreeNode root = TreeNode.root();
                for(final Region regionC : mRegions){
                    // The visible label is the translated string looked up by the region's text
                    // key, not the key itself.
                    final TreeNode country = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(regionC.getText()));
                    final RegionTreeNodeAdapter countryRTNAdapter = new RegionTreeNodeAdapter(this, 0, 5, false);
                    countryRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            // Collapses every child of the parent, this country included, and
                            // resets their icons, so at most one country is open at a time. Since
                            // this node is also collapsed first, a tap leaves it expanded rather
                            // than toggling it shut.
                            for(TreeNode node : country.getParent().getChildren()){
                                // The cast holds because every node at every level is given a
                                // RegionTreeNodeAdapter before it is attached.
                                RegionTreeNodeAdapter regionTreeNodeAdapter = (RegionTreeNodeAdapter) node.getViewHolder();
                                regionTreeNodeAdapter.selectIV.setImageDrawable(expandDrawable);
                                treeView.collapseNode(node);
                            }
                            treeView.expandNode(country);
                            // The icon follows the node's actual state after the expand call
                            // rather than assuming it opened.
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
                            // Sends the untranslated text key, then finishes so this screen is
                            // removed from the back stack.
                            Intent intent = new Intent(RegionActivity.this, SearchActivity.class);
                            intent.putExtra("Region", regionC.getText());
                            startActivity(intent);
                            finish();
                        }
                    });
                    // A country with a null or empty child list becomes a row with no provinces
                    // that still navigates when clicked.
                    if(regionC.getChildren() != null && regionC.getChildren().size() > 0){
                        for(final Region regionP : regionC.getChildren()){
                            final TreeNode province = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(regionP.getText()));
                            // Province rows use different adapter arguments from country rows but
                            // the same one-open-sibling-at-a-time handler.
                            final RegionTreeNodeAdapter provinceRTNAdapter = new RegionTreeNodeAdapter(this, 15, 4, false);
                            provinceRTNAdapter.setOnItemClickListener(new RegionTreeNodeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick() {
                                    for(TreeNode node : province.getParent().getChildren()){
                                        RegionTreeNodeAdapter regionTreeNodeAdapter = (RegionTreeNodeAdapter) node.getViewHolder();
                                        regionTreeNodeAdapter.selectIV.setImageDrawable(expandDrawable);
                                        treeView.collapseNode(node);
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
                                    Intent intent = new Intent(RegionActivity.this, SearchActivity.class);
                                    intent.putExtra("Region", regionP.getText());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            if(regionP.getChildren() != null && regionP.getChildren().size() > 0){
                                for(final Region regionCi : regionP.getChildren()){
                                    final TreeNode city = new TreeNode(Zenmetro.I18N_PARAMETER_JSON.getString(regionCi.getText()));
                                    // City rows get no item click listener, so they have no expand
                                    // or collapse behavior; only the node click listener below
                                    // acts on them.
                                    final RegionTreeNodeAdapter cityRTNAdapter = new RegionTreeNodeAdapter(this, 70, 3, true);
                                    city.setViewHolder(cityRTNAdapter);

                                    city.setClickListener(new TreeNode.TreeNodeClickListener() {
                                        @Override
                                        public void onClick(TreeNode node, Object value) {
                                            Intent intent = new Intent(RegionActivity.this, SearchActivity.class);
                                            intent.putExtra("Region", regionCi.getText());
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                    // Cities are attached to the province before the province is
                                    // attached to its country, so each branch is complete when the
                                    // root receives it.
                                    province.addChildren(city);
                                }
                            }

                            country.addChildren(province);
                        }
                    }
                    root.addChildren(country);
                }
                // Created only after the full node hierarchy exists, so it renders every level
                // from the start.
                treeView = new AndroidTreeView(RegionActivity.this, root);
                treeView.setDefaultAnimation(true);
                mContentLL.addView(treeView.getView());
            }
        } catch (JSONException e) {
            // Building stops here, and the stack trace is the only trace of a missing translation
            // key.
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen without opening the search screen, so no Region extra is sent.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
