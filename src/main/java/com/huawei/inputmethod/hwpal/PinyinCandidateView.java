/*
 * Shows one page of decoding candidates on the left-column keys of a soft keyboard, one candidate
 * per key, and maps touches on those keys back to candidates. onMeasure triggers onSizeChanged,
 * which picks a text size from the first left key. calculatePage extends the page-start list in
 * the shared decoding info, so onDraw, mapToItemInPage and onTouchEventReal can read the current
 * page's range. setSoftKeyboard has to be called before a non-empty list is drawn or a balloon is
 * shown, because onDraw and showBalloon use the keyboard without a null check.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

public class PinyinCandidateView extends CandidateView {

	/**
	 * Reference text used to find the largest text size that fits a key.
	 */
	private static final String MAX_WIDTH_STRING = "Zhuang";
	static final String TAG = "PinyinCandidateView";
	protected Drawable mCellDrawable;
	private SoftKeyboard mSoftKeyboard;

	public void setSoftKeyboard(SoftKeyboard skb) {
		mSoftKeyboard = skb;
	}

	public PinyinCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the inherited candidate margin with 3 for this view.
		mCandidateMargin = 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The old size is captured first so that onSizeChanged runs only when the measured width
		// or height really changes.
		int oldWidth = getMeasuredWidth();
		int oldHeight = getMeasuredHeight();
		super.setMeasuredDimension(getDefaultSize(
				getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(),
						heightMeasureSpec));
		if (oldWidth != getMeasuredWidth()
				|| oldHeight != getMeasuredHeight()) {
			onSizeChanged();
		}
	}

	@Override
	public void initialize(ArrowUpdater arrowUpdater,
			BalloonHint balloonHint,
			GestureDetector gestureDetector,
			CandidateViewListener cvListener) {
		super.initialize(arrowUpdater, balloonHint, gestureDetector, cvListener);
	}

	@Override
	protected void onSizeChanged() {
		Environment env = Environment.getInstance();
		mContentWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
		// The key height is taken from the first left key when the keyboard has one, otherwise
		// from the environment default.
		if(mSoftKeyboard != null){
			List<SoftKey> sks = mSoftKeyboard.getLeftKeys();
			if(sks != null && sks.size() > 0){
				SoftKey sk = sks.get(0);
				mContentHeight = sk.mBottom - sk.mTop;
			}else{
				mContentHeight = env.getKeyHeight();
			}
		}else{
			mContentHeight = env.getKeyHeight();
		}
		// Grow the text size until the reference text no longer fits the key.
		int textSize = 1;
		mCandidatesPaint.setTextSize(textSize);
		mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
		float width = 0;
		width = mCandidatesPaint
				.measureText(MAX_WIDTH_STRING);
		// The size is tested after each increment, so the loop ends on the first size that does
		// not fit, and the size before it is kept; it stays at 1 if even size 1 fails. The width
		// test keeps 10 pixels of slack.
		while (width <= mContentWidth - 10
				&& mFmiCandidates.bottom - mFmiCandidates.top < mContentHeight) {
			textSize++;
			mCandidatesPaint.setTextSize(textSize);
			width = mCandidatesPaint
					.measureText(MAX_WIDTH_STRING);
			mFmiCandidates = mCandidatesPaint
					.getFontMetricsInt();
		}
		// Example: if size 24 is the first whose reference width exceeds the content width minus
		// 10, the loop stops at 24 and 23 is kept.
		if (textSize > 1) {
			textSize--;
		}
		mImeCandidateTextSize = textSize;
		// The recommended size is three quarters of the fitted size in integer math, so 23 gives
		// 17.
		mRecommendedCandidateTextSize = textSize * 3 / 4;
		if (mDecInfo == null) {
			mCandidateTextSize = mImeCandidateTextSize;
			mCandidatesPaint.setTextSize(mCandidateTextSize);
			width = mCandidatesPaint
					.measureText(MAX_WIDTH_STRING);
			mFmiCandidates = mCandidatesPaint
					.getFontMetricsInt();
			mSuspensionPointsWidth = mCandidatesPaint
					.measureText("...");
		} else {
			setDecodingInfo(mDecInfo);
		}
		// A resize clears any highlighted candidate.
		mActiveCandInPage = -1;
	}

	@Override
	protected boolean calculatePage(int pageNo) {
		// Pages are cached by number, so asking again for the last calculated page does no work.
		if (pageNo == mPageNoCalculated) {
			return true;
		}
		mContentWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
		// Unlike onSizeChanged, the height here is the full measured height minus padding.
		mContentHeight = (int) ((getMeasuredHeight() - mPaddingTop - mPaddingBottom) * 1f);
		// A view that has not been laid out reports failure and leaves the page list unchanged.
		if (mContentWidth <= 0 || mContentHeight <= 0)
			return false;
		int candSize = mDecInfo.mCandidatesList.size();
		boolean extraMarginOnly = false;
		// When the end of pageNo is already known, only that page is walked and nothing is
		// appended. Otherwise the walk starts at the last known page start and appends one start
		// and one character total per page up to pageNo.
		int fromPage = mDecInfo.mPageStart.size() - 1;
		if (mDecInfo.mPageStart.size() > pageNo + 1) {
			fromPage = pageNo;
			extraMarginOnly = true;
		}
		// One candidate per left key of the keyboard.
		int leftKeyCount = 5;
		if(mSoftKeyboard != null){
			List<SoftKey> list = mSoftKeyboard.getLeftKeys();
			if(list != null){
				leftKeyCount = list.size();
			}
		}
		for (int p = fromPage; p <= pageNo; p++) {
			int pStart = mDecInfo.mPageStart.get(p);
			int pSize = 0;
			int charNum = 0;
			// Example: with 12 candidates, 5 left keys and page starts [0], asking for page 2
			// appends 5, 10 and 12, giving pages of 5, 5 and 2 candidates.
			while (pStart + pSize < candSize
					&& pSize < leftKeyCount) {
				int itemPos = pSize + pStart;
				String itemStr = mDecInfo.mCandidatesList.get(itemPos);
				pSize++;
				charNum += itemStr.length();
			}
			if (!extraMarginOnly) {
				mDecInfo.mPageStart.add(pStart + pSize);
				// Entry p+1 is entry p plus the characters on page p, so the totals accumulate
				// across pages.
				mDecInfo.mCnToPage.add(mDecInfo.mCnToPage.get(p)
						+ charNum);
			}
		}
		mPageNoCalculated = pageNo;
		return true;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDrawEx(canvas);
		if (null == mDecInfo || mDecInfo.isCandidatesListEmpty()) {
			return;
		}

		// Calculate here if no calculation is done so far.
		calculatePage(mPageNo);
		int pStart = mDecInfo.mPageStart.get(mPageNo);
		int pSize = mDecInfo.mPageStart.get(mPageNo + 1) - pStart;

		// The clamp keeps the highlight on the last candidate when the page is shorter than the
		// old index.
		if (mActiveCandInPage > pSize - 1) {
			mActiveCandInPage = pSize - 1;
		}

		mCandRects.removeAllElements();
		List<SoftKey> keys = mSoftKeyboard.getLeftKeys();
		if(keys == null){
			return;
		}
		Drawable bg;
		int textColor;
		// Every left key gets its background drawn and a hit rectangle, including keys past the
		// end of a short page, which stay without text.
		for (int i = 0; i < keys.size(); i++) {
			SoftKey key = keys.get(i);
			// The rectangles were cleared above: one is added for each key.
			if (mCandRects.size() <= i) {
				mCandRects.add(new RectF());
			}
			mCandRects.elementAt(i).set(key.mLeft,key.mTop,key.mRight,key.mBottom);
			if (mActiveCandInPage == i
					&& mEnableActiveHighlight){
				bg = key.getKeyHlBg();
				textColor = key.getColorHl();
			}
			else{
				bg = key.getKeyBg();
				textColor = key.getColor();
			}
			bg.setBounds(key.mLeft, key.mTop, key.mRight,key.mBottom);
			bg.draw(canvas);
			mCandidatesPaint.setColor(textColor);
			if (i < pSize) {
				String cand = mDecInfo.mCandidatesList.get(pStart + i);
				// Centres the text horizontally: a key from 0 to 100 with text 40 wide starts the
				// text at 30.
				float x = mCandRects.elementAt(i).left
						+ (mCandRects.elementAt(i).right -
								mCandRects.elementAt(i).left - mCandidatesPaint
								.measureText(cand)) / 2;
				int fontHeight = mFmiCandidates.bottom
						- mFmiCandidates.top;
				float marginY = (mCandRects.elementAt(i).bottom -
						mCandRects.elementAt(i).top - fontHeight) / 2;
				// The baseline centres the font box in the key, then moves down by two thirds of
				// the font's bottom metric.
				canvas.drawText(cand, x, key.mTop + marginY - mFmiCandidates.top + mFmiCandidates.bottom/1.5f,
						mCandidatesPaint);
			}
		}
		// The arrow status is refreshed only on the first draw after the flag is set, and then the
		// flag is cleared.
		if (mArrowUpdater != null && mUpdateArrowStatusWhenDraw) {
			mArrowUpdater.updateArrowStatus();
			mUpdateArrowStatusWhenDraw = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void showBalloon(int candPos, boolean delayedShow) {
		mBalloonHint.removeTimer();
		List<SoftKey> sks = mSoftKeyboard.getLeftKeys();
		Environment env = Environment.getInstance();
		long delay = 0;
		// candPos indexes both the left key and the offset from the page start, so it must lie
		// within the current page.
		SoftKey sk = sks.get(candPos);
		int desired_width = sk.width() + env.getKeyBalloonWidthPlus();

		int desired_height = sk.height() + env.getKeyBalloonHeightPlus();
		int balloonTextSize = env.getBalloonTextSize(
				sk.mKeyType.mKeyTypeId);
		mBalloonHint.setBalloonConfig(mDecInfo.mCandidatesList.get(
				mDecInfo.mPageStart.get(mPageNo)
				+ candPos), balloonTextSize, true,
				mBalloonColor,
				desired_width, desired_height);
		// The balloon is centred over the key with its bottom on the key's top. For example, key
		// left 100, key width 80 and balloon width 120 give a left of 80.
		mHintPositionToInputView[0] = sk.mLeft
				- (mBalloonHint.getWidth() - sk.width()) / 2;
		mHintPositionToInputView[1] = sk.mTop - mBalloonHint.getHeight();

		if (!delayedShow) {
			delay = 0;
		}
		mBalloonHint.dismiss();
		// The balloon is shown when it is not on screen, otherwise it is moved to the new
		// position.
		if (!mBalloonHint.isShowing()) {
			mBalloonHint.delayedShow(delay, mHintPositionToInputView);
		} else {
			mBalloonHint.delayedUpdate(0, mHintPositionToInputView,
					-1, -1);
		}
	}

	@Override
	public boolean onTouchEventReal(MotionEvent event) {
		// Touches that arrive before the current page is calculated are consumed without effect.
		if (null == mDecInfo || !mDecInfo.pageReady(mPageNo)
				|| mPageNoCalculated != mPageNo) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		int clickedItemInPage;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickedItemInPage = mapToItemInPage(x, y);
			if (clickedItemInPage >= 0) {
				// A press only starts the timer for the touched item, and the choice is made on
				// release.
				mTimer.startTimer(0, mPageNo, clickedItemInPage);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			clickedItemInPage = mapToItemInPage(x, y);
			if (clickedItemInPage >= 0) {
				invalidate();
				// On release the item becomes active, and its absolute index in the candidate list
				// (page start plus offset) is reported.
				mActiveCandInPage = clickedItemInPage;
				mCvListener.onClickChoice(
						mDecInfo.mPageStart.get(mPageNo).intValue()
						+ clickedItemInPage);
			}
			// Balloon dismissal is scheduled 100 ms later on every release, whether or not an item
			// was hit.
			mBalloonHint.delayedDismiss(100);
			break;

		}
		return true;
	}

	@Override
	protected int mapToItemInPage(int x, int y) {
		int result = -1;
		if (!mDecInfo.pageReady(mPageNo) || mPageNoCalculated != mPageNo
				|| mCandRects.size() == 0) {
			return result;
		}
		int pageStart = mDecInfo.mPageStart.get(mPageNo);
		int pageSize = mDecInfo.mPageStart.get(mPageNo + 1)
				- pageStart;
		// A page with more candidates than key rectangles yields no item.
		if (mCandRects.size() < pageSize) {
			return result;
		}
		// Take the rectangle containing the point, otherwise the one whose center is nearest.
		float nearestDis = Float.MAX_VALUE;
		for (int i = 0; i < mCandRects.size(); i++) {
			RectF r = mCandRects.elementAt(i);
			// Containment uses strict inequalities, so a point on an edge falls through to the
			// nearest-centre test.
			if (r.left < x && r.right > x && r.top < y && r.bottom > y) {
				result = i;
				break;
			} else {
				float disx = (r.left + r.right) / 2 - x;
				float disy = (r.top + r.bottom) / 2 - y;
				// Squared distances are compared, which keeps the same order as real distances
				// without a square root.
				float dis = disx * disx + disy * disy;
				if (dis < nearestDis) {
					nearestDis = dis;
					result = i;
				}
			}
		}
		// The nearest key may lie past the page's last candidate, and such a hit maps to no item.
		if (result >= pageSize) {
			result = -1;
		}
		return result;
	}

}
