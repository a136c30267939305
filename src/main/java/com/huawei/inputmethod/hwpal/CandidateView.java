package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

/**
 * Draws one page of candidates from the decoding info in a row, separated by vertical lines. The
 * page ends are computed here and appended to the decoding info; a tap reports the absolute index
 * of the candidate to the listener. Subclasses lay the page out in other shapes.
 */
public class CandidateView extends View {
	static final String TAG = "CandidateView";

	/** Share of the view's height taken by the line of candidate text. */
	private static final float TEXT_HEIGHT_RATIO = 0.75f;

	protected PinyinIME.DecodingInfo mDecInfo;

	/** The page shown, and the last page laid out (-1: none since the info or size changed). */
	protected int mPageNo;
	protected int mPageNoCalculated = -1;

	/** Position of the highlighted candidate within the page, -1 for none. */
	protected int mActiveCandInPage;
	protected boolean mEnableActiveHighlight = true;
	protected boolean mShowFootnote = false;

	/** Set when a page is shown; the draw that follows updates the container's arrows. */
	protected boolean mUpdateArrowStatusWhenDraw = false;

	/** The cell of each candidate of the page, from the last draw. */
	protected Vector<RectF> mCandRects = new Vector<RectF>();
	protected RectF mActiveCellRect = new RectF();
	protected Drawable mActiveCellDrawable;
	protected Drawable mSeparatorDrawable;

	/** Space on each side of a candidate; the extra part spreads a full page over the width. */
	protected float mCandidateMargin;
	protected float mCandidateMarginExtra;

	protected int mContentWidth;
	protected int mContentHeight;

	protected Paint mCandidatesPaint;
	protected Paint mFootnotePaint;
	protected Paint.FontMetricsInt mFmiCandidates;
	protected Paint.FontMetricsInt mFmiFootnote;

	protected int mImeCandidateTextSize;
	protected int mRecommendedCandidateTextSize;
	protected int mCandidateTextSize;
	protected float mSuspensionPointsWidth;

	private int mCandidateColor;
	private int mActiveCandidateColor;

	protected ArrowUpdater mArrowUpdater;
	protected BalloonHint mBalloonHint;
	protected GestureDetector mGestureDetector;
	protected CandidateViewListener mCvListener;
	protected int mBalloonColor;
	protected int[] mHintPositionToInputView = new int[2];

	protected PressTimer mTimer = new PressTimer();

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources r = context.getResources();
		mActiveCellDrawable = r.getDrawable(R.drawable.candidate_hl_bg);
		mSeparatorDrawable = r.getDrawable(R.drawable.candidates_vertical_line);
		mCandidateMargin = r.getDimension(R.dimen.candidate_margin_left_right);

		mCandidateColor = r.getColor(R.color.candidate_color);
		mActiveCandidateColor = r.getColor(R.color.active_candidate_color);
		mBalloonColor = r.getColor(R.color.balloon_color);

		mCandidatesPaint = new Paint();
		mCandidatesPaint.setAntiAlias(true);
		mCandidatesPaint.setColor(mCandidateColor);
		mFmiCandidates = mCandidatesPaint.getFontMetricsInt();

		mFootnotePaint = new Paint();
		mFootnotePaint.setAntiAlias(true);
		mFootnotePaint.setColor(r.getColor(R.color.footnote_color));
		mFmiFootnote = mFootnotePaint.getFontMetricsInt();
	}

	public void initialize(ArrowUpdater arrowUpdater,
			BalloonHint balloonHint, GestureDetector gestureDetector,
			CandidateViewListener cvListener) {
		mArrowUpdater = arrowUpdater;
		mBalloonHint = balloonHint;
		mGestureDetector = gestureDetector;
		mCvListener = cvListener;
	}

	public void setDecodingInfo(PinyinIME.DecodingInfo decInfo) {
		if (null == decInfo)
			return;
		mDecInfo = decInfo;
		mPageNoCalculated = -1;

		mCandidateTextSize = mImeCandidateTextSize;
		mCandidatesPaint.setTextSize(mCandidateTextSize);
		mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
		mSuspensionPointsWidth = mCandidatesPaint.measureText("...");
	}

	/**
	 * Shows page pageNo with candidate activeCandInPage of it highlighted (when enabled). The page
	 * is laid out now if the view already has a size, else at the next draw.
	 */
	public void showPage(int pageNo, int activeCandInPage,
			boolean enableActiveHighlight) {
		if (null == mDecInfo)
			return;
		mPageNo = pageNo;
		mActiveCandInPage = activeCandInPage;
		mEnableActiveHighlight = enableActiveHighlight;
		calculatePage(mPageNo);
		mUpdateArrowStatusWhenDraw = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int oldWidth = getMeasuredWidth();
		int oldHeight = getMeasuredHeight();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec));
		if (oldWidth != getMeasuredWidth() || oldHeight != getMeasuredHeight()) {
			onSizeChanged();
		}
	}

	/**
	 * Fits the text sizes to the new height: the candidate line takes TEXT_HEIGHT_RATIO of it and
	 * a footnote half of the candidate line.
	 */
	protected void onSizeChanged() {
		mContentWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
		mContentHeight = getMeasuredHeight() - mPaddingTop - mPaddingBottom;

		int textSize = 1;
		mCandidatesPaint.setTextSize(textSize);
		mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
		while (mFmiCandidates.bottom - mFmiCandidates.top < mContentHeight
				* TEXT_HEIGHT_RATIO) {
			textSize++;
			mCandidatesPaint.setTextSize(textSize);
			mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
		}
		mImeCandidateTextSize = textSize;

		mFootnotePaint.setTextSize(Math.max(1, textSize / 2));
		mFmiFootnote = mFootnotePaint.getFontMetricsInt();

		if (null == mDecInfo) {
			mCandidateTextSize = mImeCandidateTextSize;
			mCandidatesPaint.setTextSize(mCandidateTextSize);
			mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
			mSuspensionPointsWidth = mCandidatesPaint.measureText("...");
		} else {
			setDecodingInfo(mDecInfo);
		}
	}

	/** Width of a candidate's cell: the text, a margin on each side and the separator after it. */
	private float getItemWidth(String cand) {
		return mCandidatesPaint.measureText(cand) + mCandidateMargin * 2
				+ mSeparatorDrawable.getIntrinsicWidth();
	}

	/**
	 * Lays out the pages up to pageNo. Pages not known yet are filled from the left with as many
	 * candidates as fit the width (at least one) and their ends appended to mPageStart and
	 * mCnToPage. The free room of a page cut by the width is spread over its margins. Returns false
	 * while the view has no size.
	 */
	protected boolean calculatePage(int pageNo) {
		if (pageNo == mPageNoCalculated)
			return true;
		mContentWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
		mContentHeight = getMeasuredHeight() - mPaddingTop - mPaddingBottom;
		if (mContentWidth <= 0 || mContentHeight <= 0)
			return false;

		int candSize = mDecInfo.mCandidatesList.size();
		boolean onlyExtraMargin = false;
		int fromPage = mDecInfo.mPageStart.size() - 1;
		if (mDecInfo.mPageStart.size() > pageNo + 1) {
			onlyExtraMargin = true;
			fromPage = pageNo;
		}

		for (int p = fromPage; p <= pageNo; p++) {
			int pStart = mDecInfo.mPageStart.elementAt(p);
			// A page already known keeps its end.
			int pEnd = onlyExtraMargin ? mDecInfo.mPageStart.elementAt(p + 1)
					: candSize;
			int pSize = 0;
			int charNum = 0;
			float xPos = 0;
			while (pStart + pSize < pEnd) {
				String itemStr = mDecInfo.mCandidatesList.elementAt(pStart + pSize);
				float itemWidth = getItemWidth(itemStr);
				if (!onlyExtraMargin && pSize > 0
						&& xPos + itemWidth > mContentWidth)
					break;
				xPos += itemWidth;
				pSize++;
				charNum += itemStr.length();
			}

			if (!onlyExtraMargin) {
				mDecInfo.mPageStart.add(pStart + pSize);
				mDecInfo.mCnToPage.add(mDecInfo.mCnToPage.elementAt(p) + charNum);
			}

			if (p == pageNo) {
				mCandidateMarginExtra = 0;
				if (pSize > 0 && pStart + pSize < candSize && xPos < mContentWidth) {
					mCandidateMarginExtra = (mContentWidth - xPos) / (pSize * 2);
				}
			}
		}

		mPageNoCalculated = pageNo;
		return true;
	}

	/** The part of drawing common to every candidate view: what View itself draws. */
	protected void onDrawEx(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		onDrawEx(canvas);
		if (null == mDecInfo || mDecInfo.isCandidatesListEmpty()
				|| !calculatePage(mPageNo))
			return;

		int pStart = mDecInfo.mPageStart.elementAt(mPageNo);
		int pSize = mDecInfo.mPageStart.elementAt(mPageNo + 1) - pStart;
		if (mActiveCandInPage > pSize - 1)
			mActiveCandInPage = pSize - 1;

		mCandRects.removeAllElements();
		float candMargin = mCandidateMargin + mCandidateMarginExtra;
		int separatorWidth = mSeparatorDrawable.getIntrinsicWidth();
		int top = mPaddingTop;
		int bottom = getMeasuredHeight() - mPaddingBottom;
		// Baseline of the text centred vertically.
		float yPos = (top + bottom - (mFmiCandidates.bottom - mFmiCandidates.top)) / 2
				- mFmiCandidates.top;
		float xPos = mPaddingLeft;
		for (int i = 0; i < pSize; i++) {
			String cand = mDecInfo.mCandidatesList.elementAt(pStart + i);
			float candWidth = mCandidatesPaint.measureText(cand);
			// A single candidate wider than the view is cut and ends with "...".
			float maxWidth = mContentWidth - candMargin * 2 - separatorWidth;
			if (candWidth > maxWidth) {
				int len = cand.length();
				while (len > 1 && mCandidatesPaint.measureText(cand, 0, len)
						+ mSuspensionPointsWidth > maxWidth) {
					len--;
				}
				cand = cand.substring(0, len) + "...";
				candWidth = mCandidatesPaint.measureText(cand);
			}
			float itemWidth = candWidth + candMargin * 2;

			RectF cell = new RectF(xPos, top, xPos + itemWidth, bottom);
			mCandRects.add(cell);
			if (mActiveCandInPage == i && mEnableActiveHighlight) {
				mActiveCellRect.set(cell);
				mActiveCellDrawable.setBounds((int) cell.left, (int) cell.top,
						(int) cell.right, (int) cell.bottom);
				mActiveCellDrawable.draw(canvas);
				mCandidatesPaint.setColor(mActiveCandidateColor);
			} else {
				mCandidatesPaint.setColor(mCandidateColor);
			}

			if (mShowFootnote) {
				String footnote = Integer.toString(i + 1);
				canvas.drawText(footnote, xPos
						+ (candMargin - mFootnotePaint.measureText(footnote)) / 2,
						yPos, mFootnotePaint);
			}
			canvas.drawText(cand, xPos + candMargin, yPos, mCandidatesPaint);
			xPos += itemWidth;

			if (i < pSize - 1) {
				mSeparatorDrawable.setBounds((int) xPos, top, (int) xPos
						+ separatorWidth, bottom);
				mSeparatorDrawable.draw(canvas);
			}
			xPos += separatorWidth;
		}

		if (null != mArrowUpdater && mUpdateArrowStatusWhenDraw) {
			mArrowUpdater.updateArrowStatus();
			mUpdateArrowStatusWhenDraw = false;
		}
	}

	/**
	 * Position within the page of the candidate whose cell (from the last draw) holds the point,
	 * or -1.
	 */
	protected int mapToItemInPage(int x, int y) {
		if (null == mDecInfo || !mDecInfo.pageReady(mPageNo)
				|| mPageNoCalculated != mPageNo)
			return -1;
		int pageSize = mDecInfo.mPageStart.elementAt(mPageNo + 1)
				- mDecInfo.mPageStart.elementAt(mPageNo);
		for (int i = 0; i < mCandRects.size() && i < pageSize; i++) {
			RectF r = mCandRects.elementAt(i);
			if (r.left <= x && r.right > x && r.top <= y && r.bottom > y)
				return i;
		}
		return -1;
	}

	/**
	 * Shows the candidate at candPos of the page in the balloon, centred over its cell and just
	 * above it, at a location relative to the container of the flipper holding this view.
	 */
	protected void showBalloon(int candPos, boolean delayedShow) {
		if (null == mBalloonHint || candPos < 0 || candPos >= mCandRects.size())
			return;
		mBalloonHint.removeTimer();
		RectF r = mCandRects.elementAt(candPos);
		Environment env = Environment.getInstance();
		int cellWidth = (int) (r.right - r.left);
		int cellHeight = (int) (r.bottom - r.top);
		mBalloonHint.setBalloonConfig(mDecInfo.mCandidatesList.elementAt(
				mDecInfo.mPageStart.elementAt(mPageNo) + candPos),
				mCandidateTextSize, true, mBalloonColor,
				cellWidth + env.getKeyBalloonWidthPlus(),
				cellHeight + env.getKeyBalloonHeightPlus());

		int xOffset = getLeft();
		if (getParent() instanceof View)
			xOffset += ((View) getParent()).getLeft();
		mHintPositionToInputView[0] = xOffset + (int) r.left
				- (mBalloonHint.getWidth() - cellWidth) / 2;
		mHintPositionToInputView[1] = (int) r.top - mBalloonHint.getHeight();

		if (!mBalloonHint.isShowing()) {
			mBalloonHint.delayedShow(0, mHintPositionToInputView);
		} else {
			mBalloonHint.delayedUpdate(0, mHintPositionToInputView,
					mBalloonHint.getWidth(), mBalloonHint.getHeight());
		}
	}

	/**
	 * Left to the container: the candidate views take no touch themselves, so the container gets
	 * the whole gesture and hands it on through onTouchEventReal.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * A touch handed on by the container, in this view's coordinates. A press shows the balloon
	 * of the candidate under the finger; a release on a candidate chooses it.
	 */
	public boolean onTouchEventReal(MotionEvent event) {
		if (null == mDecInfo || !mDecInfo.pageReady(mPageNo)
				|| mPageNoCalculated != mPageNo)
			return true;

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (null != mGestureDetector && mGestureDetector.onTouchEvent(event)) {
			mTimer.removeTimer();
			if (null != mBalloonHint)
				mBalloonHint.delayedDismiss(0);
			return true;
		}

		int itemInPage;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			itemInPage = mapToItemInPage(x, y);
			if (itemInPage >= 0)
				mTimer.startTimer(0, mPageNo, itemInPage);
			break;

		case MotionEvent.ACTION_MOVE:
			itemInPage = mapToItemInPage(x, y);
			if (itemInPage >= 0
					&& (itemInPage != mTimer.getActiveCandOfPageToShow() || mPageNo != mTimer
							.getPageToShow())) {
				mTimer.startTimer(0, mPageNo, itemInPage);
			}
			break;

		case MotionEvent.ACTION_UP:
			mTimer.removeTimer();
			itemInPage = mapToItemInPage(x, y);
			if (itemInPage >= 0) {
				mActiveCandInPage = itemInPage;
				invalidate();
				mCvListener.onClickChoice(mDecInfo.mPageStart.elementAt(mPageNo)
						+ itemInPage);
			}
			if (null != mBalloonHint)
				mBalloonHint.delayedDismiss(100);
			break;

		case MotionEvent.ACTION_CANCEL:
			mTimer.removeTimer();
			if (null != mBalloonHint)
				mBalloonHint.delayedDismiss(0);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Press timer: when it fires, the pressed candidate is highlighted and shown in the balloon,
	 * if its page is still the one shown.
	 */
	class PressTimer extends Handler implements Runnable {
		private boolean mTimerPending = false;
		private int mPageNoToShow;
		private int mActiveCandOfPageToShow;

		public void startTimer(long afterMillis, int pageNo, int activeInPage) {
			removeTimer();
			postDelayed(this, afterMillis);
			mTimerPending = true;
			mPageNoToShow = pageNo;
			mActiveCandOfPageToShow = activeInPage;
		}

		public int getPageToShow() {
			return mPageNoToShow;
		}

		public int getActiveCandOfPageToShow() {
			return mActiveCandOfPageToShow;
		}

		public boolean removeTimer() {
			if (mTimerPending) {
				mTimerPending = false;
				removeCallbacks(this);
				return true;
			}
			return false;
		}

		public void run() {
			mTimerPending = false;
			if (mPageNoToShow == mPageNo && mActiveCandOfPageToShow >= 0) {
				mActiveCandInPage = mActiveCandOfPageToShow;
				mEnableActiveHighlight = true;
				showBalloon(mActiveCandOfPageToShow, true);
				invalidate();
			}
		}
	}
}
