/*
 * A top bar whose left, middle and right regions come from factory methods that subclasses
 * override. The base versions return null, so that region is left out. loadView, or one of the
 * loadXxxView methods, asks the factory, removes that view from the bar and adds it back with a
 * placement rule: left edge, center or right edge. The left and right regions forward clicks to
 * the listener from setOnTopBarClickListener, which must be set before the first click.
 */
package com.zenmetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * @desc 通用的Bar（作为顶部栏）
 */

public class BaseBar extends RelativeLayout {

	private topBarClickListener mListener;

	private LinearLayout mLeftLinearLayout;// 左侧布局
	private LinearLayout mMidLinearLayout;// 中间布局
	private LinearLayout mRightLinearLayout;// 右侧布局

	private LayoutParams params;

	public BaseBar(Context context) {
		this(context, null);
	}

	public BaseBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @dec 加载各个区域的布局（先移除后添加）
	 */
	public void loadView() {
		loadLeftView();
		loadMidView();
		loadRightView();
	}

	/**
	 * @dec 加载左侧布局，同时设置触发事件的点击监听
	 */
	public void loadLeftView() {
		mLeftLinearLayout = leftLinearLayout();
		// Removing first lets a factory that returns the same instance be loaded again, since
		// addView rejects a child that already has a parent.
		removeView(mLeftLinearLayout);
		if (mLeftLinearLayout != null) {
			mLeftLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.leftClick();
				}
			});
			// A new params object is made each time because the added view keeps a reference to
			// it; the shared field only holds the latest one.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// Margins are in pixels, not dp.
			params.leftMargin = 20;
			addView(mLeftLinearLayout, params);
		}
	}
	
	public void loadMidView(){
		mMidLinearLayout = midLinearLayout();
		removeView(mMidLinearLayout);
		if(mMidLinearLayout != null){
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			addView(mMidLinearLayout, params);
		}
	}

	public void loadRightView() {
		mRightLinearLayout = rightLinearLayout();
		removeView(mRightLinearLayout);
		if (mRightLinearLayout != null) {
			mRightLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.rightClick();
				}
			});
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.rightMargin = 20;
			addView(mRightLinearLayout, params);
		}
	}

	/**
	 * @dec 子布局实现此方法，完成左侧布局的转换
	 * @return
	 */
	protected LinearLayout leftLinearLayout() {
		return null;
	}
	
	protected LinearLayout midLinearLayout(){
		return null;
	}

	/**
	 * @dec 子布局实现此方法，完成右侧布局的转换
	 * @return
	 */
	protected LinearLayout rightLinearLayout() {
		return null;
	}
	

	/**
	 * @dec 给当前View设置点击事件
	 * @param listener
	 */
	public void setOnTopBarClickListener(topBarClickListener listener) {
		this.mListener = listener;
	}

	public interface topBarClickListener {
		void leftClick();

		void rightClick();
	}

	public LinearLayout getmLeftLinearLayout() {
		return mLeftLinearLayout;
	}

	/**
	 * These setters only store the reference and add or remove nothing; the next load call
	 * replaces the field with the factory result.
	 */
	public void setmLeftLinearLayout(LinearLayout mLeftLinearLayout) {
		this.mLeftLinearLayout = mLeftLinearLayout;
	}

	public LinearLayout getmMidLinearLayout() {
		return mMidLinearLayout;
	}

	public void setmMidLinearLayout(LinearLayout mMidLinearLayout) {
		this.mMidLinearLayout = mMidLinearLayout;
	}

	public LinearLayout getmRightLinearLayout() {
		return mRightLinearLayout;
	}

	public void setmRightLinearLayout(LinearLayout mRightLinearLayout) {
		this.mRightLinearLayout = mRightLinearLayout;
	}
	
}
