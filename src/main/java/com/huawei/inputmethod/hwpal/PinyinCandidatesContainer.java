/*
 * Holds a ViewFlipper of PinyinCandidateView children, hands each the same decoding info, listener
 * and keyboard, and routes touches to them. onMeasure sets its size from the width and height
 * fractions that updateSoftKeyboard reads from the keyboard's left keys; those fractions stay zero
 * until that runs for the nine-key layout. On release, a fast vertical fling turns the page. Any
 * other event is shifted into flipper coordinates and handed to the visible child. A page turn
 * prepares the new page on the hidden child first, then animates to it.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import java.util.List;

public class PinyinCandidatesContainer extends CandidatesContainer {

	/**
	 * The threshold is in pixels per second, because velocity is computed over 1000 ms below.
	 */
	private static final int THRESHOLD_VELOCITY = 500;
	private VelocityTracker mVelocityTracker;
	private InputModeSwitcher mInputModeSwitcher;

	static final String TAG = "PinyinCandidatesContainer";
	
	/**
	 * Width is a fraction of the screen width and height a fraction of the keyboard height; both
	 * are zero until updateSoftKeyboard sets them.
	 */
	private float mWidthF;
	private float mHeightF;
	
	public void setInputModeSwitcher(InputModeSwitcher ims) {
		mInputModeSwitcher = ims;
	}
	public PinyinCandidatesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	@Override
	public void initialize(CandidateViewListener cvListener,
			BalloonHint balloonHint,
			GestureDetector gestureDetector) {
		mCvListener = cvListener;
		mFlipper = (ViewFlipper) findViewById(R.id.pinyin_flipper);

		mFlipper.setMeasureAllChildren(true);
		mFlipper.setBackgroundDrawable(null);
		invalidate();
		requestLayout();
		// Every flipper child must be a PinyinCandidateView, and each gets this container as its
		// arrow updater.
		for (int i = 0; i < mFlipper.getChildCount(); i++) {
			PinyinCandidateView cv = (PinyinCandidateView) mFlipper
					.getChildAt(i);
			cv.initialize(this, balloonHint, gestureDetector, mCvListener);
		}
	}

	@Override
	public void showCandidates(PinyinIME.DecodingInfo decInfo, boolean enableActiveHighlight) {
		if (null != decInfo) {
			mDecInfo = decInfo;
			// A new list always starts at page 0 with no active candidate.
			mCurrentPage = 0;
			for (int i = 0; i < mFlipper.getChildCount(); i++) {
				PinyinCandidateView cv = (PinyinCandidateView) mFlipper
						.getChildAt(i);
				cv.setDecodingInfo(mDecInfo);
			}
			stopAnimation();
			PinyinCandidateView cv = (PinyinCandidateView) mFlipper
					.getCurrentView();
			cv.showPage(mCurrentPage,
					-1,
					enableActiveHighlight);
			updateArrowStatus();
			invalidate();
		}
	}

	@Override
	public void showCandidates(PinyinIME.DecodingInfo decInfo, int page, int activeno) {
		if (null != decInfo) {
			mDecInfo = decInfo;
			// This variant restores a given page and active item, with highlighting always on.
			mCurrentPage = page;
			for (int i = 0; i < mFlipper.getChildCount(); i++) {
				CandidateView cv = (CandidateView) mFlipper.getChildAt(i);
				cv.setDecodingInfo(mDecInfo);
			}
			stopAnimation();
			PinyinCandidateView cv = (PinyinCandidateView)mFlipper.getCurrentView();
			cv.showPage(mCurrentPage, activeno, true);
			updateArrowStatus();
			invalidate();
		}
	}

	@Override
	public void updateArrowStatus() {
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size is a fraction of the screen width and keyboard height, set in updateSoftKeyboard.
		Environment env = Environment.getInstance();
		// Example: a width fraction of 0.2 on a 1080-pixel screen gives 216 pixels, and both sizes
		// are passed as EXACTLY.
		int measuredWidth = (int)(env.getScreenWidth() * mWidthF);
		int measuredHeight = (int)(env.getSkbHeight(0) * mHeightF);
		super.onMeasureEx(
				View.MeasureSpec.makeMeasureSpec(measuredWidth,
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(measuredHeight,
						View.MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are refused while the view is hidden or a flip animation runs.
		if (!isShown() || null == mFlipper || mFlipper.isFlipping())
			return false;

		if (null == mVelocityTracker)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		VelocityTracker velocityTracker = mVelocityTracker;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			dismissPopup();
			// A vertical fling turns the page.
			if (velocityY > THRESHOLD_VELOCITY) {
				pageBackward(false, true);
				return true;
			} else if (velocityY < -THRESHOLD_VELOCITY) {
				pageForward(false, true);
				return true;
			}
			break;
		}
		// Subtracting the flipper's offset gives the child x coordinates in its own space.
		event.offsetLocation(-xOffsetForFlipper, 0);
		PinyinCandidateView cv = (PinyinCandidateView) mFlipper.getCurrentView();
		cv.onTouchEventReal(event);
		return true;
	}
	/**
	 * 更新软件盘
	 * @param softKeyboard
	 */
	public void updateSoftKeyboard(SoftKeyboard softKeyboard) {
		// mInputModeSwitcher must be set before this call, and only the nine-key pinyin layout
		// updates the fractions and the children.
		if(mInputModeSwitcher.getSkbLayout() == R.xml.skb_9key_py){
			List<SoftKey> sks = softKeyboard.getLeftKeys();
			//1.取第一个软件盘，然后给 mWidthF mHeightF赋值
			if(sks != null && sks.size() >0){
				SoftKey sk = sks.get(0);
				// Width is the first left key's span. Height is the bottom edge of the fourth left
				// key, so the list needs at least four keys.
				mWidthF = sk.mRightF - sk.mLeftF;
				mHeightF = sks.get(3).mBottomF;
			}
			
			// Children receive the keyboard even when its left-key list is empty.
			for (int i = 0; i < mFlipper.getChildCount(); i++) {
				PinyinCandidateView cv = (PinyinCandidateView)mFlipper.getChildAt(i);
				cv.setSoftKeyboard(softKeyboard);
			}
		}
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		stopAnimation();
	}

	@Override
	public boolean pageBackward(boolean animLeftRight,
			boolean enableActiveHighlight) {
		boolean turned = false;
		// Going back needs a current page above 0 and within the known page starts.
		if (mDecInfo != null && !mFlipper.isFlipping() && mCurrentPage != 0
				&& mCurrentPage < mDecInfo.mPageStart.size()) {
			int child = mFlipper.getDisplayedChild();
			// With two children, (child + 1) % 2 picks the hidden one: 0 gives 1 and 1 gives 0.
			child = (child + 1) % 2;
			CandidateView cvNext = (CandidateView) mFlipper.getChildAt(child);
			// The page counter changes before showPage so that the hidden child renders the new
			// page.
			mCurrentPage--;
			cvNext.showPage(mCurrentPage,
					-1,
					enableActiveHighlight);
			loadAnimation(animLeftRight, false);
			startAnimation();
			updateArrowStatus();
			turned = true;
		}
		return turned;
	}
	@Override
	public boolean pageForward(boolean animLeftRight,
			boolean enableActiveHighlight) {
		boolean next = false;
		
		// Moves forward only when the decoding info can prepare the next page.
		if (mDecInfo != null && !mFlipper.isFlipping() &&
				mDecInfo.preparePage(mCurrentPage + 1)) {
			//动画的过程中,不能修改子View
			int child = mFlipper.getDisplayedChild();
			child = (child + 1) % 2;
			CandidateView cvNext = (CandidateView) mFlipper.getChildAt(child);
			mCurrentPage++;
			cvNext.showPage(mCurrentPage,
					-1,
					enableActiveHighlight);
			loadAnimation(animLeftRight, true);
			//开始动画
			startAnimation();
			updateArrowStatus();
			next = true;
		}
		
		
		return next;
	}
	
	
}
