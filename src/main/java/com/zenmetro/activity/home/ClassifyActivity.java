/*
 * Two-pane category browser: a RadioGroup of top-level categories from the shared
 * Zenmetro.classifies list, and a three-column grid of the chosen category's subcategories.
 * onCreate builds the top bar, then the views, listeners and adapter, and only then adds the
 * buttons, because checking the first button fires the change listener, which needs the adapter.
 * The listener matches the checked button's text against each category's translated description
 * and hands the match to the adapter. Entries whose description starts with "LV1" fill a whole row
 * and ignore clicks; other entries open SearchActivity with that Classify.
 */
package com.zenmetro.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.adapter.home.ClassifyCategoryAdapter;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.DividerItemDecoration;
import com.zenmetro.view.TopBar;

import java.util.List;

import org.json.JSONException;

/**
 * Desc:    分类
 */
public class ClassifyActivity extends BaseActivity {
    private RadioGroup mCRG;
    private LinearLayout mCSearchLL;
    private RecyclerView mSubCategoryRV;
    private ClassifyCategoryAdapter mCSCAdapter;
    /**
     * Holds the same list object as Zenmetro.classifies.
     */
    private List<Classify> classifies;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_classify);
        initTopBar();
        initView();
        doClassifyData();
    }

    private void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.view_topbar);
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this, R.mipmap.view_back));
        topBar.setMidTitle("分类");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this, R.mipmap.user_top_bar_message));
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                startActivity(new Intent(ClassifyActivity.this, MessageActivity.class));
            }
        });
    }

    private void initView() {
        classifies = Zenmetro.classifies;
        mCRG = (RadioGroup) findViewById(R.id.classify_category_rg);
        mCRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                // Every category is compared. If two share a translation, each is applied in turn
                // and the last one stays. A missing translation skips only that category, because
                // the try is inside the loop.
                for (int i=0;i<classifies.size();i++) {
                    try {
                        Classify classify = classifies.get(i);
                        String description = Zenmetro.I18N_PARAMETER_JSON.getString(classify.getDescription());
                        // Only the button text is trimmed; the translated description is compared
                        // as it is.
                        if (radioButton.getText().toString().trim().equals(description)) {
                            mCSCAdapter.setClassify(classify);
                            mCSCAdapter.notifyDataSetChanged();
                            // Returns the grid to the top so a newly chosen category starts at its
                            // first entry.
                            mSubCategoryRV.scrollToPosition(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mSubCategoryRV = (RecyclerView) findViewById(R.id.classify_sub_category_rv);
        gridLayoutManager = new GridLayoutManager(ClassifyActivity.this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // "LV1" entries take all three spans; the rest take one. Example: [LV1 header, a,
                // b, c, d] gives the rows header; a b c; d.
                Classify classify = mCSCAdapter.getClassifies().get(position);
                String description = classify.getDescription();
                return (classify != null && !StrUtil.isNull(description) && description.startsWith("LV1")) ? gridLayoutManager.getSpanCount():1;
            }
        });
        mSubCategoryRV.setLayoutManager(gridLayoutManager);
        mSubCategoryRV.setHasFixedSize(true);	//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        mSubCategoryRV.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        mCSCAdapter = new ClassifyCategoryAdapter(this);
        mCSCAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<Classify> classifies = mCSCAdapter.getClassifies();
                // Clicks on "LV1" entries are ignored; any other entry is passed to SearchActivity
                // as the "Classify" extra.
                if(mCSCAdapter.getClassifies() != null && classifies.size() > 0 && !classifies.get(position).getDescription().startsWith("LV1")){
                    Classify classify = classifies.get(position);
                    Intent intent = new Intent(ClassifyActivity.this, SearchActivity.class);
                    intent.putExtra("Classify", classify);
                    startActivity(intent);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {}
        });
        mSubCategoryRV.setAdapter(mCSCAdapter);
        mCSearchLL = (LinearLayout) findViewById(R.id.classify_search_ll);
        mCSearchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with no category and closes this screen, so back from search does
                // not return here.
                Intent intent = new Intent(ClassifyActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Builds one 50dp-high button per category (scaled by Zenmetro.density); a button whose
     * translation is missing is skipped. Checking child 0 selects the first category.
     */
    private void doClassifyData(){
        if (Zenmetro.classifies != null && Zenmetro.classifies.size() > 0) {
            for (int i = 0; i <Zenmetro.classifies.size(); i++) {
                try {
                    RadioButton rb=new RadioButton(this);
                    // For example, a density of 2.0 gives a height of 100 pixels.
                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (Zenmetro.density * 50));
                    rb.setLayoutParams(lp);
                    rb.setGravity(Gravity.CENTER);
                    // A transparent drawable replaces the radio circle, so only the text and the
                    // background drawable show.
                    rb.setButtonDrawable(ContextCompat.getDrawable(this,R.color.transparent));
                    rb.setChecked(false);
                    rb.setText(Zenmetro.I18N_PARAMETER_JSON.getString(Zenmetro.classifies.get(i).getDescription()));
                    // setTextSize takes sp by default; for example, a scaledDensity of 3.0 gives
                    // 15sp.
                    rb.setTextSize(Zenmetro.scaledDensity*5);
                    rb.setTextColor(ContextCompat.getColor(this,R.color.black));
                    rb.setBackgroundResource(R.drawable.classify_parameter_tag_bg);
                    mCRG.addView(rb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ((RadioButton)mCRG.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the top bar's left button.
        finish();
    }
}
