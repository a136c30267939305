package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

/**
 * Candidate bar: a ViewFlipper of two CandidateViews, with an arrow button on each side (both
 * optional) turning the pages. A new page is drawn into the hidden view, which is then flipped in.
 */
public class CandidatesContainer extends RelativeLayout implements
		Animation.AnimationListener, ArrowUpdater {
	static final String TAG = "CandidatesContainer";

	protected CandidateViewListener mCvListener;
	private ImageButton mLeftArrowBtn;
	private ImageButton mRightArrowBtn;
	protected ViewFlipper mFlipper;
	protected PinyinIME.DecodingInfo mDecInfo;
	protected int mCurrentPage = -1;

	/** Left edge of the flipper in this container; touches are moved by it into the views. */
	protected int xOffsetForFlipper;

	public CandidatesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(CandidateViewListener cvListener,
			BalloonHint balloonHint, GestureDetector gestureDetector) {
		mCvListener = cvListener;

		mLeftArrowBtn = (ImageButton) findViewById(R.id.arrow_left_btn);
		mRightArrowBtn = (ImageButton) findViewById(R.id.arrow_right_btn);
		if (null != mLeftArrowBtn) {
			mLeftArrowBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pageBackward(true, true);
				}
			});
		}
		if (null != mRightArrowBtn) {
			mRightArrowBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pageForward(true, true);
				}
			});
		}

		// The handwriting layout holds the same views under its own ids.
		mFlipper = (ViewFlipper) findViewById(R.id.candidate_flipper);
		if (null == mFlipper)
			mFlipper = (ViewFlipper) findViewById(R.id.hwcandidate_flipper);
		mFlipper.setMeasureAllChildren(true);
		for (int i = 0; i < mFlipper.getChildCount(); i++) {
			CandidateView cv = (CandidateView) mFlipper.getChildAt(i);
			cv.initialize(this, balloonHint, gestureDetector, mCvListener);
		}
		updateArrowStatus();
	}

	/** Shows the first page of decInfo, its first candidate highlighted if enabled. */
	public void showCandidates(PinyinIME.DecodingInfo decInfo,
			boolean enableActiveHighlight) {
		if (null == decInfo)
			return;
		mDecInfo = decInfo;
		mCurrentPage = 0;
		for (int i = 0; i < mFlipper.getChildCount(); i++) {
			CandidateView cv = (CandidateView) mFlipper.getChildAt(i);
			cv.setDecodingInfo(mDecInfo);
		}
		stopAnimation();
		CandidateView cv = (CandidateView) mFlipper.getCurrentView();
		cv.showPage(mCurrentPage, 0, enableActiveHighlight);
		updateArrowStatus();
		invalidate();
	}

	/** Shows the given page of decInfo with candidate activeNo of it highlighted. */
	public void showCandidates(PinyinIME.DecodingInfo decInfo, int page,
			int activeNo) {
		if (null == decInfo)
			return;
		mDecInfo = decInfo;
		mCurrentPage = page;
		for (int i = 0; i < mFlipper.getChildCount(); i++) {
			CandidateView cv = (CandidateView) mFlipper.getChildAt(i);
			cv.setDecodingInfo(mDecInfo);
		}
		stopAnimation();
		CandidateView cv = (CandidateView) mFlipper.getCurrentView();
		cv.showPage(mCurrentPage, activeNo, true);
		updateArrowStatus();
		invalidate();
	}

	/** A later page exists when the current page ends before the last of all choices. */
	private boolean canForward() {
		return null != mDecInfo && mCurrentPage >= 0
				&& mDecInfo.pageReady(mCurrentPage)
				&& mDecInfo.mPageStart.elementAt(mCurrentPage + 1) < mDecInfo.mTotalChoicesNum;
	}

	public void updateArrowStatus() {
		enableArrow(mLeftArrowBtn, mCurrentPage > 0, R.drawable.arrow_left,
				R.drawable.arrow_left_grey);
		enableArrow(mRightArrowBtn, canForward(), R.drawable.arrow_right,
				R.drawable.arrow_right_grey);
	}

	private void enableArrow(ImageButton arrowBtn, boolean enabled,
			int iconId, int greyIconId) {
		if (null == arrowBtn)
			return;
		arrowBtn.setEnabled(enabled);
		arrowBtn.setImageResource(enabled ? iconId : greyIconId);
	}

	public boolean pageBackward(boolean animLeftRight,
			boolean enableActiveHighlight) {
		if (null == mDecInfo || null == mFlipper || mFlipper.isFlipping()
				|| mCurrentPage <= 0)
			return false;
		int child = (mFlipper.getDisplayedChild() + 1) % 2;
		CandidateView cvNext = (CandidateView) mFlipper.getChildAt(child);
		mCurrentPage--;
		cvNext.showPage(mCurrentPage, 0, enableActiveHighlight);
		loadAnimation(animLeftRight, false);
		startAnimation();
		updateArrowStatus();
		return true;
	}

	public boolean pageForward(boolean animLeftRight,
			boolean enableActiveHighlight) {
		if (null == mDecInfo || null == mFlipper || mFlipper.isFlipping()
				|| !mDecInfo.preparePage(mCurrentPage + 1))
			return false;
		int child = (mFlipper.getDisplayedChild() + 1) % 2;
		CandidateView cvNext = (CandidateView) mFlipper.getChildAt(child);
		mCurrentPage++;
		cvNext.showPage(mCurrentPage, 0, enableActiveHighlight);
		loadAnimation(animLeftRight, true);
		startAnimation();
		updateArrowStatus();
		return true;
	}

	/**
	 * Sets the flipper's animations for the next flip: a later page comes in from the right
	 * (left-right) or from the bottom, an earlier one from the left or from the top.
	 */
	protected void loadAnimation(boolean animLeftRight, boolean forward) {
		int inId;
		int outId;
		if (animLeftRight) {
			inId = forward ? R.anim.push_left_in : R.anim.push_right_in;
			outId = forward ? R.anim.push_left_out : R.anim.push_right_out;
		} else {
			inId = forward ? R.anim.push_bottom_in : R.anim.push_top_in;
			outId = forward ? R.anim.push_bottom_out : R.anim.push_top_out;
		}
		Animation inAnim = AnimationUtils.loadAnimation(getContext(), inId);
		Animation outAnim = AnimationUtils.loadAnimation(getContext(), outId);
		inAnim.setAnimationListener(this);
		outAnim.setAnimationListener(this);
		mFlipper.setInAnimation(inAnim);
		mFlipper.setOutAnimation(outAnim);
	}

	/**
	 * Flips to the other view, with the animations loaded if any. The flip itself is immediate,
	 * so the next page turn need not wait for the animation to end.
	 */
	protected void startAnimation() {
		mFlipper.showNext();
	}

	protected void stopAnimation() {
		mFlipper.stopFlipping();
	}

	/** Ends the press balloon and timer of the view shown. */
	public void dismissPopup() {
		if (null == mFlipper)
			return;
		CandidateView cv = (CandidateView) mFlipper.getCurrentView();
		if (null == cv)
			return;
		cv.mTimer.removeTimer();
		if (null != cv.mBalloonHint)
			cv.mBalloonHint.delayedDismiss(0);
	}

	/** Unless the parent fixes the height, the bar takes the candidate height of the environment. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.EXACTLY != MeasureSpec.getMode(heightMeasureSpec)) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Environment
					.getInstance().getHeightForCandidates(), MeasureSpec.EXACTLY);
		}
		onMeasureEx(widthMeasureSpec, heightMeasureSpec);
	}

	/** RelativeLayout's own measure, for subclasses that size themselves. */
	protected void onMeasureEx(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (null != mFlipper)
			xOffsetForFlipper = mFlipper.getLeft();
	}

	/** The candidate views take no touch themselves; the shown one gets it here. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null == mFlipper)
			return super.onTouchEvent(event);
		event.offsetLocation(-xOffsetForFlipper, 0);
		CandidateView cv = (CandidateView) mFlipper.getCurrentView();
		cv.onTouchEventReal(event);
		return true;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}
}
