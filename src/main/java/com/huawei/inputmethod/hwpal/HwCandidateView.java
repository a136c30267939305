/*
 * Shows handwriting candidates as a vertical list, one per row, with the row height taken from the
 * environment's vertical font height. onMeasure refreshes that height and, when the size changes,
 * onSizeChanged picks candidate and footnote text sizes that fit a row. calculatePage splits the
 * candidate list into pages by how many rows fit the view height. It records each page's start
 * index and running character count in the decoding info. onDraw draws the current page and fills
 * mCandRects, which touch handling maps back to candidates. mPageNoCalculated marks the last page
 * laid out, and drawing and touch handling depend on it.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class HwCandidateView extends CandidateView {
	/**
	 * It is static, so every instance shares the last value read from Environment.
	 */
	private static float mFontHeight; /* Font height for vertical-typeset */
	static final String TAG = "HwCandidateView";

	public HwCandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources r = context.getResources();
		Environment env = Environment.getInstance();

		mActiveCellDrawable = r.getDrawable(R.drawable.candidate_hl_bg2);
		mSeparatorDrawable = r.getDrawable(R.drawable.candidates_horizontal_line);
		mCandidateMargin = r.getDimension(R.dimen.candidate_margin_top_down);

		// This replaces the dimension read just above, so the resource value is not used.
		mCandidateMargin = 3; /* force it to be 3 */
		mFontHeight = env.getHwVertFontHeight();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int oldWidth = getMeasuredWidth();
		int oldHeight = getMeasuredHeight();

		Environment env = Environment.getInstance();
		mFontHeight = env.getHwVertFontHeight();

		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), getDefaultSize(
				getSuggestedMinimumHeight(), heightMeasureSpec));

		// onSizeChanged runs only when the measured width or height actually differs from before.
		if (oldWidth != getMeasuredWidth()
				|| oldHeight != getMeasuredHeight()) {
			onSizeChanged();
		}
	}

	public void initialize(ArrowUpdater arrowUpdater,
			BalloonHint balloonHint, GestureDetector gestureDetector,
			CandidateViewListener cvListener) {
		super.initialize(arrowUpdater, balloonHint, gestureDetector, cvListener);
		
		/* Drop the default background */
		setBackgroundDrawable(null);
	}

	protected void onSizeChanged() {
		mContentWidth = (getMeasuredWidth() - mPaddingLeft - mPaddingRight);
		// In onSizeChanged the content height is one row's font height, not the view height.
		// calculatePage later resets it from the view.
		mContentHeight = (int) mFontHeight;

		int textSize = 1;
		int tmpPageNo = -1;

		/* Calculate the font metric of menu item for Vertical-typeset */
		mCandidatesPaint.setTextSize(textSize);
		mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
		// Grows the size from 1 until the font's top-to-bottom span reaches the row height. If the
		// span is 1.2 times the size and the row is 24, the loop stops at size 20.
		while ((mFmiCandidates.bottom - mFmiCandidates.top) < (mContentHeight)) {
			textSize++;

			mCandidatesPaint.setTextSize(textSize);
			mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
		}

		mImeCandidateTextSize = textSize;
		// Integer arithmetic, so a size of 20 gives 15.
		mRecommendedCandidateTextSize = textSize * 3 / 4;

		if (null == mDecInfo) {
			mCandidateTextSize = mImeCandidateTextSize;
			mCandidatesPaint.setTextSize(mCandidateTextSize);
			mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
			mSuspensionPointsWidth = mCandidatesPaint.measureText("...");
		} else {
			// The computed page number is restored at the end, whatever setDecodingInfo leaves in
			// it.
			tmpPageNo = mPageNoCalculated;
			setDecodingInfo(mDecInfo);
		}

		textSize = 1;
		mFootnotePaint.setTextSize(textSize);
		mFmiFootnote = mFootnotePaint.getFontMetricsInt();
		while ((mFmiFootnote.bottom - mFmiFootnote.top) < (mContentHeight / 2)) {
			textSize++;
			mFootnotePaint.setTextSize(textSize);
			mFmiFootnote = mFootnotePaint.getFontMetricsInt();
		}
		// The loop exits at the first size whose span reaches half the row, so one step back gives
		// the largest size still under it. If size 1 already reaches it, the result is 0.
		textSize--;
		mFootnotePaint.setTextSize(textSize);
		mFmiFootnote = mFootnotePaint.getFontMetricsInt();

		if (0 <= tmpPageNo)
			mPageNoCalculated = tmpPageNo;
	}

	protected boolean calculatePage(int pageNo) {
		if (pageNo == mPageNoCalculated)
			return true;
		mContentWidth = (getMeasuredWidth() - mPaddingLeft - mPaddingRight);
		// From here the content height is the full view height minus padding.
		mContentHeight = (int) ((getMeasuredHeight() - mPaddingTop - mPaddingBottom) * 1.0f);

		if ((mContentWidth <= 0) || (mContentHeight <= 0))
			return false;

		int candSize = mDecInfo.mCandidatesList.size();

		int fromPage;
		boolean onlyExtraMargin = false;
		// If mPageStart already holds the end of pageNo, the page is only re-measured and nothing
		// is appended. For example, with size 3 and pageNo 1, fromPage is 1 and nothing is added.
		// With pageNo 3, pages 2 and 3 are computed and appended.
		fromPage = mDecInfo.mPageStart.size() - 1;
		if (mDecInfo.mPageStart.size() > pageNo + 1) {
			onlyExtraMargin = true;
			fromPage = pageNo;
		}

		for (int p = fromPage; p <= pageNo; p++) {
			int pStart = mDecInfo.mPageStart.elementAt(p);
			int pSize = 0;
			int charNum = 0;
			// Row height is the font height plus the margin above and below, so a 24 font with
			// margin 3 gives 30.
			float itemHeight = (int) mFontHeight
					+ (mCandidateMargin * 2);
			float yPos = 0;
			
			while ((yPos < mContentHeight)
					&& (pStart + pSize < candSize)) {
				int itemPos = pStart + pSize;
				String itemStr = mDecInfo.mCandidatesList
						.elementAt(itemPos);
				// A row is taken only if it ends strictly inside the content. With 30-pixel rows
				// and a height of 100, three rows fit (90) and a fourth would reach 120.
				if (yPos + itemHeight < mContentHeight) {
					yPos += itemHeight;
					pSize++;
					charNum += itemStr.length();
					continue;
				} else if (0 == pSize) {
					// Always allow to put one candidate per page
					yPos += itemHeight;
					pSize++;
					charNum += itemStr.length();
				}
				break;
			}

			if (!onlyExtraMargin) {
				// Appends the next page's start and the character count through this page, so
				// mCnToPage[p] counts the characters before page p.
				mDecInfo.mPageStart.add(pStart + pSize);
				mDecInfo.mCnToPage.add(mDecInfo.mCnToPage
						.elementAt(p) + charNum);
			}
		}

		mPageNoCalculated = pageNo;
		return true;
	}

	protected void onDraw(Canvas canvas) {
		super.onDrawEx(canvas);

		if ((null != mDecInfo) && !mDecInfo.isCandidatesListEmpty()) {
			calculatePage(mPageNo);
			// Reading element mPageNo + 1 relies on calculatePage having appended the end of this
			// page.
			int pStart = mDecInfo.mPageStart.elementAt(mPageNo);
			int pSize = mDecInfo.mPageStart.elementAt(mPageNo + 1)
					- pStart;
			float xPos;
			float yPos;
			float candMargin = mCandidateMargin + mCandidateMarginExtra;
			if (mActiveCandInPage > (pSize - 1))
				mActiveCandInPage = (pSize - 1);

			mCandRects.removeAllElements();
			xPos = mPaddingLeft;
			float candidateHeight = mFmiCandidates.bottom - mFmiCandidates.top;
			float itemTotalHeight = candidateHeight + candMargin * 2;
			// The first baseline is half the vertical slack in the row, minus the font top
			// (negative, so the ascent is added), minus top padding, plus the separator height.
			yPos = (int) (itemTotalHeight - (mFmiCandidates.bottom - mFmiCandidates.top)) / 2;
		    yPos -= mFmiCandidates.top + mPaddingTop;
		    yPos += mSeparatorDrawable.getIntrinsicHeight();
		    
			/* Offset of the first baseline, subtracted from the cell bounds */
			int delta = (int)yPos;
			for (int i = 0; i < pSize; i++) {
				float footnoteSize = 0;
				String footnote = null;
				if (mShowFootnote) {
					footnote = Integer.toString(i + 1);
					footnoteSize = mFootnotePaint.measureText(footnote);
					assert (footnoteSize < candMargin);
				}

				String cand = mDecInfo.mCandidatesList.elementAt(pStart + i);
				float itemTotalWidth = getMeasuredWidth();
				float candidateWidth = mCandidatesPaint.measureText(cand);
				// Left padding is subtracted twice, so centring treats both sides as having the
				// left padding.
				float availWidth = itemTotalWidth - mPaddingLeft * 2;
				float centerOffset = 0;
				if (candidateWidth < availWidth) {
					centerOffset = (availWidth - candidateWidth) / 2;
				}

				if ((mActiveCandInPage == i) && mEnableActiveHighlight) {
					/* Shrink the highlight by one pixel at top and bottom. */
					mActiveCellRect.set(xPos, yPos + 1 - delta, itemTotalWidth, yPos
							+ itemTotalHeight - (delta + 1));
					mActiveCellDrawable.setBounds((int) mActiveCellRect.left,
							(int) mActiveCellRect.top,
							(int) mActiveCellRect.right,
							(int) mActiveCellRect.bottom);
					mActiveCellDrawable.draw(canvas);
				}
				// mCandRects was emptied above, so it grows one RectF per row and element i
				// matches row i.
				if (mCandRects.size() < pSize) {
					mCandRects.add(new RectF());
				}
				mCandRects.elementAt(i).set(xPos, yPos - delta, itemTotalWidth, yPos
                        + itemTotalHeight - delta);

				if (mShowFootnote) {
					canvas.drawText(footnote, xPos + (candMargin - footnoteSize) / 2, yPos,
							mFootnotePaint);
				}
				canvas.drawText(cand, xPos + centerOffset, yPos, mCandidatesPaint);
				// for the clarity of divider
				yPos = (int) (yPos + itemTotalHeight);
				yPos = (int) (yPos + drawHorizontalSeparator(canvas,yPos - delta));
			}

			if ((null != mArrowUpdater) && mUpdateArrowStatusWhenDraw) {
				mArrowUpdater.updateArrowStatus();
				// The flag is cleared, so the arrows update once per request, not on every draw.
				mUpdateArrowStatusWhenDraw = false;
			}
		}
	}
	
	/**
	 * Returns the separator's height so the caller can move the next baseline below it.
	 */
	private float drawHorizontalSeparator(Canvas canvas, float yPos) {
		mSeparatorDrawable
				.setBounds(mPaddingLeft, (int) yPos, mPaddingLeft
						+ getMeasuredWidth(), (int) yPos
						+ mSeparatorDrawable.getIntrinsicHeight());
		mSeparatorDrawable.draw(canvas);
		return mSeparatorDrawable.getIntrinsicHeight();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public boolean onTouchEventReal(MotionEvent event) {
		int x, y;
		int itemInPage;

		// Touches are consumed but ignored until the current page has been laid out.
		if ((null == mDecInfo)
				|| (!mDecInfo.pageReady(mPageNo))
				|| (mPageNoCalculated != mPageNo))
			return true;

		x = (int) event.getX();
		y = (int) event.getY();

		// A recognised gesture cancels any pending timer and dismisses the balloon with no delay.
		if (mGestureDetector.onTouchEvent(event)) {
			mTimer.removeTimer();
			mBalloonHint.delayedDismiss(0);
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			itemInPage = mapToItemInPage(x, y);
			if (itemInPage >= 0)
				mTimer.startTimer(0, mPageNo, itemInPage);
			break;

		case MotionEvent.ACTION_MOVE:
			itemInPage = mapToItemInPage(x, y);
			// While moving, the timer restarts only when the finger reaches a different row or
			// page.
			if ((itemInPage >= 0)
					&& (itemInPage != mTimer.getActiveCandOfPageToShow() || mPageNo != mTimer
							.getPageToShow())) {
				mTimer.startTimer(0, mPageNo, itemInPage);
			}
			break;

		case MotionEvent.ACTION_UP:
			Log.i(TAG,"got ACTION_UP");
			itemInPage = mapToItemInPage(x, y);
			if (itemInPage >= 0) {
				invalidate();
				// The page start plus the row gives the candidate's index in the full list.
				mCvListener.onClickChoice(mDecInfo.mPageStart
						.elementAt(mPageNo)
						+ itemInPage);
			}
			// Runs on every release, even outside a row, with a delay argument of 100 instead of
			// the 0 used for gestures.
			mBalloonHint.delayedDismiss(100);
			break;

		default:
			break;
		}
		return true;
	}
}
