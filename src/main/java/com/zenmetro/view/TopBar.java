/*
 * A title bar with left, middle and right sections whose text, color, size, drawable and
 * visibility come from TopBar styleable attributes and can be changed later through setters. The
 * constructor reads the attributes into fields before calling the base class's loadView. Each
 * section method creates its horizontal, centered LinearLayout and child views on first use,
 * clears it and refills it from the current fields, returning null when that section is hidden.
 * Each setter stores one field and then calls the base class's load method for its own section.
 */
package com.zenmetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmetro.R;

public class TopBar extends BaseBar{
    /**
     * The constructor's context, used to create every child view and to read display metrics for
     * size conversion.
     */
    private Context context;

    // 左部View
    private int leftTitleColor;
    /**
     * Sizes are held in sp, the unit TextView.setTextSize(float) applies when the section is
     * built.
     */
    private float leftTitleSize;
    /**
     * Although read from the background attribute, this is set as the image of an ImageView with
     * CENTER scale, not as a view background.
     */
    private Drawable leftTitleBackground;
    private String leftTitle;
    /**
     * Defaults to true when the attribute is absent; false makes leftLinearLayout return null.
     */
    private boolean leftTitleVisible;

    // 中部View
    private String midTitle;
    private int midTitleColor;
    private float midTitleSize;
    private Drawable midTitleBackground;
    private boolean midTitleVisible;

    // 右部View
    private String rightTitle;
    private int rightTitleColor;
    private float rightTitleSize;
    private Drawable rightTitleBackground;
    private boolean rightTitleVisible;

    // 使用View
    private TextView mLeftTextView;
    private TextView mMidTextView;
    private TextView mRightTextView;
    private Button mRightButton;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    private LinearLayout mLeftLinearLayout;
    private LinearLayout mMidLinearLayout;
    private LinearLayout mRightLinearLayout;

    public TopBar(Context context) {
        // A null AttributeSet makes every attribute fall back to its default in initAttrs: no
        // titles, black text, 18 sp, visible.
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes are read before loadView so the section fields already hold the layout's
        // values when the base class loads.
        initAttrs(attrs);
        super.loadView();
    }

    /**
     * 初始化AttributeSet
     *
     * @param attrs AttributeSet
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);

        // leftTitleMargin is never read.
        leftTitle = a.getString(R.styleable.TopBar_leftTitle);
        leftTitleColor = a.getColor(R.styleable.TopBar_leftTitleColor,
                Color.BLACK);
        // When the size attribute is absent, 18 is used. The sizes are kept in sp, the unit
        // setTextSize takes, so a size given in the layout is turned back from pixels.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Example at scaledDensity 2.0: an absent attribute gives 18 × 2 = 36 px, divided back to
        // 18 sp; a layout value of 20sp comes back from getDimension as 40 px and is stored as 20.
        leftTitleSize = a.getDimension(R.styleable.TopBar_leftTitleSize,
                18 * scaledDensity) / scaledDensity;
        leftTitleBackground = a.getDrawable(R.styleable.TopBar_leftTitleBackground);
        leftTitleVisible = a.getBoolean(R.styleable.TopBar_leftTitleVisible, true);

        midTitle = a.getString(R.styleable.TopBar_midTitle);
        midTitleColor = a.getColor(R.styleable.TopBar_midTitleColor,
                Color.BLACK);
        midTitleSize = a.getDimension(R.styleable.TopBar_midTitleSize,
                18 * scaledDensity) / scaledDensity;
        midTitleBackground = a.getDrawable(R.styleable.TopBar_midTitleBackground);
        midTitleVisible = a.getBoolean(R.styleable.TopBar_midTitleVisible, true);

        rightTitle = a.getString(R.styleable.TopBar_rightTitle);
        rightTitleColor = a.getColor(R.styleable.TopBar_rightTitleColor,
                Color.BLACK);
        rightTitleSize = a.getDimension(R.styleable.TopBar_rightTitleSize,
                18 * scaledDensity) / scaledDensity;
        rightTitleBackground = a.getDrawable(R.styleable.TopBar_rightTitleBackground);
        rightTitleVisible = a.getBoolean(R.styleable.TopBar_rightTitleVisible, true);
    }

    @Override
    protected LinearLayout leftLinearLayout() {

        // This test passes for every leftTitle, null included, since a null fails the first check
        // but satisfies the second; only leftTitleVisible decides whether a layout is returned,
        // and with no text and no drawable it comes back empty.
        if (leftTitle != null || !"".equals(leftTitle)||!leftTitle.isEmpty()||leftTitleBackground!=null) {
            if (leftTitleVisible) {
                // 创建LeftLinearLayout
                if (mLeftLinearLayout == null) {
                    mLeftLinearLayout = new LinearLayout(context);
                    mLeftLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mLeftLinearLayout.setGravity(Gravity.CENTER);
                }
                // Clearing first lets the reused children be added again without being added
                // twice; each rebuild re-adds only what the current fields call for, image before
                // text on the left.
                mLeftLinearLayout.removeAllViews();
                if (leftTitleBackground != null) {
                    if (mLeftLinearLayout != null) {
                        if (mLeftImageView == null) {
                            mLeftImageView = new ImageView(context);
                            mLeftImageView.setScaleType(ScaleType.CENTER);
                        }
                        mLeftImageView.setImageDrawable(leftTitleBackground);
                        mLeftLinearLayout.addView(mLeftImageView);
                    }
                }
                // 添加Text到LeftLinearLayout
                if (leftTitle != null && !"".equals(leftTitle) && !leftTitle.isEmpty()) {
                    if (mLeftTextView == null) {
                        mLeftTextView = new TextView(context);
                    }
                    mLeftTextView.setText(leftTitle);
                    mLeftTextView.setTextColor(leftTitleColor);
                    mLeftTextView.setTextSize(leftTitleSize);
                    mLeftLinearLayout.addView(mLeftTextView);
                }
                return mLeftLinearLayout;
            }
        }
        return null;
    }

    @Override
    protected LinearLayout midLinearLayout() {
        // Unlike the side sections, the middle needs a non-empty midTitle; a null or empty one
        // makes this return null even when visible.
        if (midTitle != null && !"".equals(midTitle) && !midTitle.isEmpty()) {
            if (midTitleVisible) {
                // 创建MidLinearLayout
                if (mMidLinearLayout == null) {
                    mMidLinearLayout = new LinearLayout(context);
                    mMidLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mMidLinearLayout.setGravity(Gravity.CENTER);
                }
                mMidLinearLayout.removeAllViews();
                // This repeats the outer test, so mMidTextView is always created and filled before
                // the addView below.
                if (midTitle != null && !"".equals(midTitle) && !midTitle.isEmpty()) {
                    if (mMidTextView == null) {
                        mMidTextView = new TextView(context);
                    }
                    mMidTextView.setText(midTitle);
                    mMidTextView.setTextColor(midTitleColor);
                    mMidTextView.setTextSize(midTitleSize);
                }
                mMidLinearLayout.addView(mMidTextView);
                return mMidLinearLayout;
            }
        }
        return null;
    }

    @Override
    protected LinearLayout rightLinearLayout() {
        // As on the left, this test passes for any rightTitle, so rightTitleVisible alone decides
        // between the layout and null.
        if (rightTitle != null || !"".equals(rightTitle)||!rightTitle.isEmpty()||rightTitleBackground!=null) {
            if (rightTitleVisible) {
                if (mRightLinearLayout == null) {
                    mRightLinearLayout = new LinearLayout(context);
                    mRightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mRightLinearLayout.setGravity(Gravity.CENTER);
                }
                mRightLinearLayout.removeAllViews();
                // On the right the text goes in first and the image after it, the reverse of the
                // left order.
                if (rightTitle != null && !"".equals(rightTitle) && !rightTitle.isEmpty()) {
                    if (mRightTextView == null) {
                        mRightTextView = new TextView(context);
                    }
                    mRightTextView.setText(rightTitle);
                    mRightTextView.setTextColor(rightTitleColor);
                    mRightTextView.setTextSize(rightTitleSize);
                    mRightLinearLayout.addView(mRightTextView);
                }

                if (rightTitleBackground != null) {
                    if (rightTitleBackground != null) {
                        if (mRightImageView == null) {
                            mRightImageView = new ImageView(context);
                            mRightImageView.setScaleType(ScaleType.CENTER);
                        }
                        mRightImageView.setImageDrawable(rightTitleBackground);
                        mRightLinearLayout.addView(mRightImageView);
                    }
                }
                return mRightLinearLayout;
            }
        }
        return null;
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    /**
     * Each left setter stores its field and then calls loadLeftView on the base class; the setter
     * itself changes nothing on screen.
     */
    public void setLeftTitle(String leftTitle) {
        this.leftTitle = leftTitle;
        super.loadLeftView();
    }

    public int getLeftTitleColor() {
        return leftTitleColor;
    }

    public void setLeftTitleColor(int leftTitleColor) {
        this.leftTitleColor = leftTitleColor;
        super.loadLeftView();
    }

    public float getLeftTitleSize() {
        return leftTitleSize;
    }

    /**
     * Takes sp, the same unit initAttrs stores, because leftLinearLayout hands the value to
     * setTextSize(float).
     */
    public void setLeftTitleSize(float leftTitleSize) {
        this.leftTitleSize = leftTitleSize;
        super.loadLeftView();
    }

    public Drawable getLeftTitleBackground() {
        return leftTitleBackground;
    }

    public void setLeftTitleBackground(Drawable leftTitleBackground) {
        this.leftTitleBackground = leftTitleBackground;
        super.loadLeftView();
    }

    public boolean isLeftTitleVisible() {
        return leftTitleVisible;
    }

    public void setLeftTitleVisible(boolean leftTitleVisible) {
        this.leftTitleVisible = leftTitleVisible;
        super.loadLeftView();
    }

    public String getMidTitle() {
        return midTitle;
    }

    /**
     * A null or empty title makes midLinearLayout return null on the reload, hiding the middle
     * section.
     */
    public void setMidTitle(String midTitle) {
        this.midTitle = midTitle;
        super.loadMidView();
    }

    public int getMidTitleColor() {
        return midTitleColor;
    }

    public void setMidTitleColor(int midTitleColor) {
        this.midTitleColor = midTitleColor;
        super.loadMidView();
    }

    public float getMidTitleSize() {
        return midTitleSize;
    }

    public void setMidTitleSize(float midTitleSize) {
        this.midTitleSize = midTitleSize;
        super.loadMidView();
    }

    public Drawable getMidTitleBackground() {
        return midTitleBackground;
    }

    public void setMidTitleBackground(Drawable midTitleBackground) {
        this.midTitleBackground = midTitleBackground;
        super.loadMidView();
    }

    public boolean isMidTitleVisible() {
        return midTitleVisible;
    }

    public void setMidTitleVisible(boolean midTitleVisible) {
        this.midTitleVisible = midTitleVisible;
        super.loadMidView();
    }

    public int getRightTitleColor() {
        return rightTitleColor;
    }

    public void setRightTitleColor(int rightTitleColor) {
        this.rightTitleColor = rightTitleColor;
        super.loadRightView();
    }

    public float getRightTitleSize() {
        return rightTitleSize;
    }

    public void setRightTitleSize(float rightTitleSize) {
        this.rightTitleSize = rightTitleSize;
        super.loadRightView();
    }

    public Drawable getRightTitleBackground() {
        return rightTitleBackground;
    }

    public void setRightTitleBackground(Drawable rightTitleBackground) {
        this.rightTitleBackground = rightTitleBackground;
        super.loadRightView();
    }

    public boolean isRightTitleVisible() {
        return rightTitleVisible;
    }

    /**
     * False makes rightLinearLayout return null whatever the title or drawable.
     */
    public void setRightTitleVisible(boolean rightTitleVisible) {
        this.rightTitleVisible = rightTitleVisible;
        super.loadRightView();
    }

    public String getRightTitle() {
        return rightTitle;
    }

    /**
     * Right setters mirror the left ones, each calling loadRightView after storing its field.
     */
    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
        super.loadRightView();
    }
}
