/*
 * Chooses between a three-page guide and a timed splash using the "isFirst" flag in
 * SharedPreferences, then writes false so later launches get the splash. On the guide path, page
 * callbacks show the enter button only on the last page and hide it while dragging; the button
 * opens MainActivity. On the splash path a single image is shown and a three-second countdown
 * keeps the pager disabled before opening MainActivity itself. Back stops the countdown and
 * finishes instead of using the base double-press exit; a destroyed splash stops it too.
 */
package com.zenmetro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.adapter.GuideAdapter;
import com.zenmetro.utils.CountDownTimerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：应用程序引导页面
 * 仅当第一次打开程序才显示引导页，之后打开程序都会启动欢迎页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @Bind(R.id.guide_content_vp)
    ViewPager mGuideVP;
    @Bind(R.id.guide_into_btn)
    Button mIntoBtn;

    private int[] imgIds = null;
    private List<ImageView> imageViews;
    private GuideAdapter mGuideAdapter;

    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Last selected page, kept so the idle callback can tell whether the user stopped on the final
     * page.
     */
    private int mPosition;
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        sp = this.getSharedPreferences("isFirst", MODE_PRIVATE);
        isFirst = sp.getBoolean("isFirst", true);
        if (isFirst) {
            imgIds = new int[]{R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three};
        } else {
            imgIds = new int[]{R.mipmap.guide_one};
            // mCountDownTimerUtil is a field initialiser, so it already exists here even though it
            // is declared further down.
            mCountDownTimerUtil.start();
        }
        imageViews = new ArrayList<>();
        for (int i = 0; i < imgIds.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imgIds[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        mGuideAdapter = new GuideAdapter(this);
        mGuideAdapter.setImageViews(imageViews);
        mGuideVP.setAdapter(mGuideAdapter);
        // A single splash image has no pages to turn, so the listener is only added for the
        // three-page guide.
        if (imgIds.length > 1) {
            mGuideVP.addOnPageChangeListener(this);
        }
        //将此处储存为false，之后进入就不再显示引导图片
        edit = sp.edit();
        edit.putBoolean("isFirst", false);
        edit.commit();
        // clear() only affects this editor's pending edits; commit has already written false and
        // nothing commits again.
        edit.clear();
    }

    @OnClick(R.id.guide_into_btn)
    public void doInto(View v) {
        switch (v.getId()) {
            case R.id.guide_into_btn:
                nextAction();
                break;
            default:
                break;
        }
    }

    private void nextAction() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        if ((imgIds.length - 1) == position) {
            mIntoBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // The button hides while a drag is under way and comes back once the pager settles on
            // the last page, e.g. index 2 of three.
            case ViewPager.SCROLL_STATE_IDLE:
                if (mPosition == (imgIds.length - 1)) {
                    mIntoBtn.setVisibility(View.VISIBLE);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                mIntoBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs for 3000 ms with 1000 ms ticks; each tick disables the pager, and onFinish re-enables
     * it before moving on to MainActivity.
     */
    CountDownTimerUtil mCountDownTimerUtil = new CountDownTimerUtil(3 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGuideVP.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mGuideVP.setEnabled(true);
            nextAction();
        }
    };

    @Override
    public void onBackPressed() {
        mCountDownTimerUtil.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCountDownTimerUtil.cancel();
    }
}
