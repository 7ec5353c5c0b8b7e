/*
 * Moves a ViewPager forward one page every intervalTime seconds and wraps back to the first page,
 * rescheduling a delayed Handler message after each move. The first start launches a one-time
 * thread that waits out any drag and then posts the first message. Later starts only post a
 * message if none is pending, and stop clears isStart and the queue. While a touch is down, a tick
 * skips the move but still reschedules. Detaching from the window drops the pending message.
 */
package com.zenmetro.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * @dec 自动轮播viewpager
 */

public class AutoCarouselViewPager implements View.OnTouchListener {
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private int mCount;
	private int intervalTime;

	private int currentItemPosition;
	private boolean isDragging = false;
	private final int MESSAGE_WHAT = 0;

	public AutoCarouselViewPager(ViewPager viewPager, int intervalTime) {
		this.intervalTime = intervalTime;

		mViewPager = viewPager;
		mViewPager.setOnTouchListener(this);
		// 界面销毁、ViewPager离开窗口时停止轮播，重新回到窗口时继续
		mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (isStart && isRun) {
					start();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mHandler.removeMessages(MESSAGE_WHAT);
			}
		});
		mAdapter = mViewPager.getAdapter();
		// The page count is read only once here, so the adapter must be set before construction,
		// and later size changes are not seen.
		mCount = mAdapter.getCount();
	}

	public AutoCarouselViewPager(ViewPager viewPager) {// 默认轮播时间为3秒
		this(viewPager, 3);
	}


	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			updateViewPager();
			return true;
		}
	});

	private void updateViewPager() {
		if (isStart) {
			if (!isDragging) {
				currentItemPosition = mViewPager.getCurrentItem() + 1;

				// Wraps past the last page: with 4 pages, current item 3 gives 4, which is reset
				// to 0.
				if (currentItemPosition >= mCount) {
					currentItemPosition = 0;
				}
				mViewPager.setCurrentItem(currentItemPosition, true);
			}
			mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, intervalTime * 1000);
		}
	}

	private boolean isStart = false;

	public void start() {
		isStart = true;
		if (!isRun) {
			mThread.start();
		} else if (!mHandler.hasMessages(MESSAGE_WHAT)) {
			mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, intervalTime * 1000);
		}
	}

	public void stop() {
		isStart = false;
		mHandler.removeMessages(MESSAGE_WHAT);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDragging = true;
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			break;
		}
		// Returning false leaves the touch to the ViewPager, so manual swiping still works.
		return false;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	Thread mThread = new Thread() {
		@Override
		public void run() {
			isRun = true;
			while (isDragging) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, intervalTime * 1000);

		}
	};

	private boolean isRun = false;

}
