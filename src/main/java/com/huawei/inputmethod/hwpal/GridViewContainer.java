/*
 * Shows the input method's candidates as a paged grid, with each page held as a
 * CandidatesViewForGrid child of a ViewFlipper and a right-hand column of delete, up, down and
 * back buttons. showCandidates resets all state and calls showNext. showNext moves mStartPos past
 * the current page, pushes the next page's size (4, 8, 12 or 16 cells, i.e. 1 to 4 columns of 4
 * rows) onto a size stack, and builds a grid view only when that page index has no child yet;
 * showPrev pops the stack and steps back. Swipes recognized by OnGestureListener page the grid,
 * and a tap on a cell reports the candidate's absolute index to the CandidateViewListener. Paging
 * and taps are refused while a flipper animation runs, and initialize must run before any paging
 * because it creates the size stack, finds the child views and reads the layout sizes.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Registered as listener of all eight flipper animations, so the two running flags follow
 * whichever transition the flipper is playing.
 */
public class GridViewContainer extends RelativeLayout implements
        Animation.AnimationListener {
    static final String TAG = "GridViewContainer";

    // constants for shrinking the candidate text to fit its cell
    private static final int TEXT_SIZE_ADJUST_MIN_DIFF = 15;
    /**
     * Each shrink step multiplies the font size by this factor, e.g. 40 px becomes 35.2 px.
     */
    private static final float TEXT_SIZE_ADJUST_PARAM = 0.88f;

    /**
     * While true, page changes and animation start and end are logged.
     */
    private boolean mDebug = true;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd for the flipper's current in
     * animation; mOutAnimationRunning does the same for the out animation, and together they gate
     * isSelectable.
     */
    protected boolean mInAnimationRunning = false;
    protected boolean mOutAnimationRunning = false;

    // color for drawing
    private int mTextColor;

    /**
     * Painted over a single cell by invalidateItemAtLocation while a finger is down on it.
     */
    private Drawable mPressedKeyBG;
    /**
     * Drawn behind every cell on a full redraw and used to restore a cell after release or cancel.
     */
    private Drawable mNormalKeyBG;

    static int ARROW_ALPHA_ENABLED = 255;
    static int ARROW_ALPHA_DISABLED = 64;

    static int ANIMATION_TIME = 200;

    /**
     * Receives taps and button actions; set through setViewListener, normally from
     * updateGridViewParam.
     */
    protected CandidateViewListener mCandidateViewListener;
    /**
     * Supplies the total candidate count and the candidate list used for paging.
     */
    protected PinyinIME.DecodingInfo mDecInfo;

    // off-screen buffer for drawing the candidates
    private Bitmap mBuffer;

    private static int PAGE_SIZE = 16;

    private int mCurrSize;
    // the current page
    protected int mCurrentPage = -1;
    // the starting position in the current page
    private int mStartPos;

    // Sizes for each page
    private Vector<Integer> mEveryPageSize;

    /**
     * The same list object as mDecInfo.mCandidatesList, so entries added to that list are seen
     * here; null after restore until setGridViewData gets a non-null argument.
     */
    private List<String> mGList;

    // buttons
    protected ImageButton mDelButton;
    /**
     * The up arrow's icon follows canBackward and the down arrow's follows canForward; see
     * updateArrowStatus.
     */
    protected ImageButton mUpArrowBtn;
    protected ImageButton mDownArrowBtn;
    protected ImageButton mBackArrowBtn;

    // animation for switching the candidate view in horizontal:
    protected Animation mAniLeftIn;
    protected Animation mAniLeftOut;
    protected Animation mAniRightIn;
    protected Animation mAniRightOut;

    // animation for switching the candidate view in vertical:
    protected Animation mAniTopIn;
    protected Animation mAniTopOut;
    protected Animation mAniBottomIn;
    protected Animation mAniBottomOut;

    /**
     * Input language code from InputModeSwitcher; decides mIsChineseText.
     */
    private int mInputLang;

    private int mTheme;

    /**
     * Holds one grid view per page reached so far, child i being page i; children are kept when
     * paging back, so moving forward again reuses them.
     */
    protected ViewFlipper mFlipper;

    /**
     * Right-hand button column, sized mGridViewRcolWidth wide.
     */
    protected LinearLayout mFunctionLinearLayout;

    /**
     * Provides the input language and the data preparation call; must be set before
     * updateGridViewParam runs.
     */
    private PinyinIME mService = null;

    /**
     * A single detector shared by every grid page through onModifiedTouchEvent.
     */
    private GestureDetector mGestureDetector = null;

    /**
     * Chooses the length thresholds in showNext: 5, 3, 2 when true, 8, 5, 3 otherwise.
     */
    private boolean mIsChineseText;

    /**
     * Cell width of the most recently sized page: flipper layout width divided by its column
     * count.
     */
    private float mKeyWidth;

    /**
     * Source of screen, keyboard and font sizes; null until initialize, so onMeasure and
     * updateLayout depend on initialize having run.
     */
    Environment mEnvironment;

    /**
     * Flipper width read once in initialize and used as the base for key widths; updateLayout
     * later sizes the flipper from the screen width instead.
     */
    private int mGridViewLayoutWidth;
    private int mGridViewRcolWidth;

    /**
     * Only reads the text colour; views, animations and the page size stack are set up later by
     * initialize.
     */
    public GridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = context.getResources().getColor(
                R.color.gridview_candidates_color);
    }

    public void setService(PinyinIME service) {
        mService = service;
    }

    /**
     * Returns to the state before any page: page -1, start 0, and a size stack holding a single 0,
     * so the next showNext keeps start at 0 and canForward reduces to total > 0. It also removes
     * every page view and animation and clears both animation flags, so a stale flag cannot block
     * later swipes.
     */
    public void restore() {
        mCurrentPage = -1;
        mStartPos = 0;
        mEveryPageSize.clear();
        setPageSize(0);
        mGList = null;
        mFlipper.removeAllViews();
        mFlipper.setInAnimation(null);
        mFlipper.setOutAnimation(null);
        mOutAnimationRunning = false;
        mInAnimationRunning = false;
    }

    /**
     * Order matters: the size stack must exist before setPageSize and restore, mService before
     * updateGridViewParam, the buttons before updateButtonBackground, and mEnvironment before the
     * flipper and column are sized.
     */
    public void initialize(CandidateViewListener cvListener,
            PinyinIME service, GestureDetector gestureDetectorCandidates) {
        // Each animation reports to this container so onAnimationStart and onAnimationEnd can
        // track flipper transitions.
        mAniLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        mAniLeftIn.setAnimationListener(this);
        mAniLeftOut = AnimationUtils.loadAnimation(mContext,
                R.anim.push_left_out);
        mAniLeftOut.setAnimationListener(this);
        mAniRightIn = AnimationUtils
                .loadAnimation(mContext, R.anim.push_right_in);
        mAniRightIn.setAnimationListener(this);
        mAniRightOut = AnimationUtils.loadAnimation(this.mContext,
                R.anim.push_right_out);
        mAniRightOut.setAnimationListener(this);

        mAniTopIn = AnimationUtils.loadAnimation(mContext, R.anim.push_top_in);
        mAniTopIn.setAnimationListener(this);
        mAniTopOut = AnimationUtils.loadAnimation(mContext, R.anim.push_top_out);
        mAniTopOut.setAnimationListener(this);
        mAniBottomIn = AnimationUtils.loadAnimation(mContext,
                R.anim.push_bottom_in);
        mAniBottomIn.setAnimationListener(this);
        mAniBottomOut = AnimationUtils.loadAnimation(mContext,
                R.anim.push_bottom_out);
        mAniBottomOut.setAnimationListener(this);

        // Created here and not in the constructor, so setPageSize, getPageSize and restore throw
        // before initialize.
        mEveryPageSize = new Vector<Integer>();
        setPageSize(0);
        // updateGridViewParam below reads mService's input mode switcher.
        setService(service);
        mNormalKeyBG = getResources().getDrawable(R.drawable.normal_key_bg);
        mPressedKeyBG = getResources().getDrawable(R.drawable.normal_key_hl_bg);

        mDelButton = (ImageButton) findViewById(R.id.del_btn);
        mUpArrowBtn = (ImageButton) findViewById(R.id.arrow_up_btn);
        mDownArrowBtn = (ImageButton) findViewById(R.id.arrow_down_btn);
        mBackArrowBtn = (ImageButton) findViewById(R.id.arrow_back_btn);

        // Each button only forwards to mCandidateViewListener, which must be set before the first
        // click.
        mDelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mCandidateViewListener.onDelGesture();
            }
        });

        // The up arrow forwards onToBottomGesture and the down arrow onToTopGesture; neither pages
        // the grid directly.
        mUpArrowBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mCandidateViewListener.onToBottomGesture();
            }
        });

        mDownArrowBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mCandidateViewListener.onToTopGesture();
            }
        });

        // Back notifies the listener first, then drops every page and the candidate list.
        mBackArrowBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mCandidateViewListener.onBackGesture();
                restore();
            }
        });

        updateButtonBackground();
        // Sizes are read once here; updateLayout later rereads the screen width but keeps this
        // right column width.
        mEnvironment = Environment.getInstance();
        mGridViewLayoutWidth = mEnvironment.getGridViewLayoutWidth();
        mGridViewRcolWidth = mEnvironment.getGridViewRcolWidth();

        mFlipper = (ViewFlipper) findViewById(R.id.gridview_candidate_flipper);
        // Both the flipper and the function column are as tall as the keyboard plus the candidate
        // bar.
        mFlipper.setLayoutParams(new LinearLayout.LayoutParams(
                mGridViewLayoutWidth, mEnvironment.getSkbHeight(0)
                        + mEnvironment.getHeightForCandidates()));
        // Makes the flipper measure its hidden pages as well as the visible one.
        mFlipper.setMeasureAllChildren(true);

        updateGridViewParam(cvListener);

        mFunctionLinearLayout = (LinearLayout) findViewById(R.id.function_container);
        mFunctionLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                mGridViewRcolWidth, mEnvironment.getSkbHeight(0)
                        + mEnvironment.getHeightForCandidates()));

        initGestureDetector();
        invalidate();
        requestLayout();
        // Runs last because it needs mFlipper and the size stack, both set above.
        restore();
    }

    /**
     * Sets the back icon and a shared function background on all four buttons; the buttons must
     * already be found.
     */
    public void updateButtonBackground() {
        final int id = R.drawable.gridview_func_bg;
        mBackArrowBtn.setImageResource(R.drawable.back);
        mDelButton.setBackgroundResource(id);
        mBackArrowBtn.setBackgroundResource(id);
        mUpArrowBtn.setBackgroundResource(id);
        mDownArrowBtn.setBackgroundResource(id);
    }

    /**
     * With a null listener nothing changes: listener, language and mIsChineseText keep their
     * previous values.
     */
    public void updateGridViewParam(CandidateViewListener cvListener) {
        if (cvListener != null) {
            setViewListener(cvListener);
            setInputLang(mService.getInputModeSwitcher().getInputLang());
            mIsChineseText = isChineseText();
        }
    }

    /**
     * Sizes the flipper to the screen width minus the right column, e.g. 1080 and 120 give 960 px,
     * and keeps the column at its own width; before initialize the views are null and nothing
     * happens.
     */
    void updateLayout()
    {
        if (mFlipper != null && mFunctionLinearLayout != null
                && mEnvironment != null) {

            mFlipper.setLayoutParams(new LinearLayout.LayoutParams(
                    mEnvironment.getScreenWidth() - mGridViewRcolWidth,
                    mEnvironment.getSkbHeight(0)
                            + mEnvironment.getHeightForCandidates()));

            mFunctionLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    mGridViewRcolWidth, mEnvironment.getSkbHeight(0)
                            + mEnvironment.getHeightForCandidates()));
        }
    }

    /**
     * Pinyin, handwriting, Zhuyin and Cangjie count as Chinese here and get the smaller thresholds
     * in showNext.
     */
    private boolean isChineseText() {
        return (mInputLang == InputModeSwitcher.LANG_PINYIN)
                || (mInputLang == InputModeSwitcher.LANG_HANDWRITING)
                || (mInputLang == InputModeSwitcher.LANG_ZHUYIN)
                || (mInputLang == InputModeSwitcher.LANG_CANGJIE);
    }

    /**
     * Pushes onto the size stack rather than replacing; showPrev pops it again. restore pushes 0
     * and each showNext pushes one size through computePageSize.
     */
    public void setPageSize(int pageSize) {
        mEveryPageSize.add(pageSize);
    }

    /**
     * Returns the top of the stack, the size of the page now shown (0 before the first page).
     * Vector.lastElement throws on an empty stack; restore's 0 entry and showPrev's canBackward
     * check keep it non-empty.
     */
    public int getPageSize() {
        return mEveryPageSize.lastElement().intValue();
    }

    public void setKeyWidth(float keyWidth) {
        mKeyWidth = keyWidth;
    }

    public float getKeyWidth() {
        return mKeyWidth;
    }

    public void setViewListener(CandidateViewListener cvListener) {
        mCandidateViewListener = cvListener;
    }

    public void setInputLang(int inputLang) {
        mInputLang = inputLang;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    /**
     * A null argument keeps the previous data, so after restore mGList stays null and showFromPos
     * shows nothing.
     */
    public void setGridViewData(PinyinIME.DecodingInfo decInfo) {
        if (decInfo != null) {
            mDecInfo = decInfo;
            mGList = mDecInfo.mCandidatesList;
        }
    }

    /**
     * canForward tests against this count, while showFromPos and computePageSize read
     * mGList.size().
     */
    int getTotalChoicesNum() {
        if (mDecInfo == null) {
            return 0;
        } else {
            Log.i(TAG, "getTotalChoicesNum mTotalChoicesNum:" + mDecInfo.mTotalChoicesNum);
            return mDecInfo.mTotalChoicesNum;
        }
    }

    /**
     * True from the second page on; page 0 and the reset value -1 give false.
     */
    boolean canBackward() {
        return (mCurrentPage > 0);
    }

    /**
     * E.g. with 20 candidates, start 0 and size 16, 16 < 20 gives true; on the next page, start 16
     * plus any size of at least 4 gives false.
     */
    boolean canForward() {
        return (mStartPos + getPageSize() < getTotalChoicesNum());
    }

    /**
     * Backward just shows the flipper's previous child; forward builds a grid of the words from
     * mStartPos (callers pass newpos equal to mStartPos) only when page mCurrentPage has no child
     * yet, then shows the next child. An out-of-range newpos or a null mGList changes nothing on
     * screen.
     */
    private void showFromPos(int newpos, boolean bForward) {
        if (mGList != null) {
            if (newpos >= 0 && newpos < mGList.size()) {
                // E.g. 20 candidates, newpos 16, size 16: 32 is not below 20, so mCurrSize becomes
                // 4.
                if (newpos + getPageSize() < mGList
                        .size()) {
                    mCurrSize = getPageSize();
                } else {
                    mCurrSize = mGList.size() - newpos;
                }

                if (mDebug) {
                    Log.d(TAG, "showFromPos--->candidates list size:"
                            + String.valueOf(mGList.size()));
                    Log.d(TAG, "showFromPos--->mStartPos:" + String.valueOf(newpos)
                            + " mCurrSize:" + String.valueOf(mCurrSize)
                            + " Columns:" + String.valueOf(getPageSize() / 4));
                    Log.d(TAG, "showFromPos--->mCurrentPage+1:"
                            + String.valueOf(mCurrentPage + 1) + " mFlipper.getChildCount():"
                            + String.valueOf(mFlipper.getChildCount()));
                }

                if (!bForward) {
                    mFlipper.showPrevious();
                } else {
                    // mCurrentPage was already incremented, so page n needs n+1 children; when the
                    // child exists it is shown as built earlier, not rebuilt from the current
                    // list.
                    if ((mCurrentPage + 1) > mFlipper.getChildCount()) {
                        CandidatesViewForGrid grid = new CandidatesViewForGrid(
                                mService);

                        // One paint serves every cell of the page; centre alignment makes the x
                        // given to drawText the cell's middle.
                        Paint paint = new Paint();
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setColor(mTextColor);
                        paint.setAntiAlias(true);

                        List<String> words = new ArrayList<String>();

                        // End index is clipped to the list: start 16, size 16 and 20 words copy
                        // words 16 to 19.
                        int size = mStartPos + getPageSize() <= mGList.size() ?
                                mStartPos + getPageSize() : mGList.size();
                        for (int i = mStartPos; i < size; i++) {
                            words.add(mGList.get(i));
                        }

                        // Columns are size / 4 with 4 rows, so a page of 8 gives 2 columns by 4
                        // rows, filled row by row.
                        grid.makeCandicatesViewReady(getPageSize() / 4, 4, paint,
                                words);

                        mFlipper.addView(grid);
                    }

                    // The flipper wraps its index, so on the first page, with a single child,
                    // showNext stays on that child.
                    mFlipper.showNext();
                }
            } else {
                Log.i(TAG, "the value of newpos is fault!");
                return;
            }
        }
    }

    /**
     * make the GridViewContainer show
     *
     * @param decInfo container of candidates and relative data
     */
    public void showCandidates(PinyinIME.DecodingInfo decInfo) {
        // Always starts on the first page: old pages go before the new data is set, and page 0
        // appears without animation because restore cleared the flipper's animations.
        restore();
        updateLayout();
        setGridViewData(decInfo);
        showNext();
    }

    /**
     * get the position of the current data crowd
     *
     * @return return the current page
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and forces exactly screen width by keyboard plus candidate
        // bar height.
        int width = mEnvironment.getScreenWidth();
        int height = mEnvironment.getSkbHeight(0)
                + mEnvironment.getHeightForCandidates();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void dismissPopup() {

    }

    /**
     * Only the icons change; the click listeners stay attached, so a greyed button still responds.
     */
    public void updateArrowStatus() {
        setArrowIcon(mUpArrowBtn, getArrowIcon(true, canBackward()));

        setArrowIcon(mDownArrowBtn, getArrowIcon(false, canForward()));
    }

    // up is true for the up arrow, false for the down arrow
    private Drawable getArrowIcon(boolean up, boolean enable) {
        // Loads a new drawable on each call: the normal icon when enabled, the grey one otherwise.
        Drawable dr;
        if (up) {
            if (enable) {
                dr = mContext.getResources().getDrawable(R.drawable.up);
            } else {
                dr = mContext.getResources().getDrawable(R.drawable.up_grey);
            }
        } else if (enable) {
                dr = mContext.getResources().getDrawable(R.drawable.down);
            } else {
                dr = mContext.getResources().getDrawable(R.drawable.down_grey);
            }
        return dr;
    }

    private void setArrowIcon(ImageButton arrowBtn, Drawable dr) {
        arrowBtn.setImageDrawable(dr);
        arrowBtn.invalidate();
    }

    /**
     * INVISIBLE rather than GONE, so the hidden arrow keeps its space in the column.
     */
    private void showArrow(ImageButton arrowBtn, boolean show) {
        if (show) {
            arrowBtn.setVisibility(VISIBLE);
        } else {
            arrowBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reports BACK as handled and every other key as unhandled; it changes no state itself.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Uses default handling; gestures reach the detector only through the grid pages' touch
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return super.onTouchEvent(me);
    }

    /**
     * True means the detector consumed the event, which for a move happens once onScroll has
     * recognized a swipe; possiblePoly is not read.
     */
    private boolean onModifiedTouchEvent(MotionEvent me, boolean possiblePoly) {
        return mGestureDetector.onTouchEvent(me);
    }

    /**
     * Next page by a leftward swipe uses the left animations; with no children, as right after
     * restore, the animations stay unset.
     */
    public void setAniForHorNext() {
        if(mFlipper != null && mFlipper.getChildCount() > 0) {
            mFlipper.setInAnimation(mAniLeftIn);
            mFlipper.setOutAnimation(mAniLeftOut);
        }
    }

    /**
     * Previous page by a rightward swipe uses the right animations, under the same no-children
     * rule.
     */
    public void setAniForHorPrev() {
        if(mFlipper != null && mFlipper.getChildCount() > 0) {
            mFlipper.setInAnimation(mAniRightIn);
            mFlipper.setOutAnimation(mAniRightOut);
        }
    }

    /**
     * Next page by an upward swipe uses the bottom animations.
     */
    public void setAniForVerNext() {
        if(mFlipper != null && mFlipper.getChildCount() > 0) {
            mFlipper.setInAnimation(mAniBottomIn);
            mFlipper.setOutAnimation(mAniBottomOut);
        }
    }

    /**
     * Previous page by a downward swipe uses the top animations.
     */
    public void setAniForVerPrev() {
        if(mFlipper != null && mFlipper.getChildCount() > 0) {
            mFlipper.setInAnimation(mAniTopIn);
            mFlipper.setOutAnimation(mAniTopOut);
        }
    }

    /**
     * Compares with the animations currently set on the flipper, so an animation no longer set
     * there leaves both flags unchanged.
     */
    public void onAnimationEnd(Animation animation) {
        if (mDebug) {
            Log.i(TAG, "onAnimationEnd");
        }

        if (animation.equals(mFlipper.getInAnimation())) {
            mInAnimationRunning = false;
        } else if (animation.equals(mFlipper.getOutAnimation())) {
            mOutAnimationRunning = false;
        }
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        if (mDebug) {
            Log.i(TAG, "onAnimationStart");
        }

        if (animation.equals(mFlipper.getInAnimation())) {
            mInAnimationRunning = true;
        } else if (animation.equals(mFlipper.getOutAnimation())) {
            mOutAnimationRunning = true;
        }
    }

    /**
     * Swipes and taps are accepted only when neither flag is set, so no page change or selection
     * starts during a transition.
     */
    public boolean isSelectable() {
        return !mInAnimationRunning && !mOutAnimationRunning;
    }

    /**
     * Called by showNext after computePageSize, so page sizing reads mGList as it stood before
     * this call.
     */
    void prepareData() {
        mService.prepareGridViewDataFormService();
    }

    /**
     * Pops the current page's size so the top becomes the previous page's size, then subtracts it:
     * stack [0, 16, 8] with start 16 becomes [0, 16] with start 0. mStartPos thus stays the sum of
     * all stack entries but the top.
     */
    void showPrev() {
        if (canBackward()) {
            mCurrentPage--;
            if (mCurrentPage < 0) {
                mCurrentPage = 0;
            }
            if (!mEveryPageSize.isEmpty())
                mEveryPageSize.remove(mEveryPageSize.size() - 1);
            mStartPos -= getPageSize();
            showFromPos(mStartPos, false);
            showArrow(mUpArrowBtn, true);
            showArrow(mBackArrowBtn, true);
            showArrow(mDownArrowBtn, true);
            updateArrowStatus();
        }
    }

    /**
     * Advances start by the top size, then pushes the new page's size; right after restore, start
     * stays 0 + 0 = 0 and the page goes from -1 to 0.
     */
    void showNext() {
        if (canForward()) {
            mStartPos += getPageSize();
            // The thresholds are candidate lengths in characters for the 1-, 2- and 3-column
            // limits.
            if (mIsChineseText)
                computePageSize(5, 3, 2);
            else
                computePageSize(8, 5, 3);
            prepareData();
            mCurrentPage++;
            if (mCurrentPage < 0) {
                mCurrentPage = 0;
            }
            showFromPos(mStartPos, true);
            // All three arrows are made visible on each page change; only their icons show which
            // way is possible.
            showArrow(mUpArrowBtn, true);
            showArrow(mBackArrowBtn, true);
            showArrow(mDownArrowBtn, true);
            updateArrowStatus();
        }
    }

    // Picks 1 to 4 columns for the next page from the longest candidate
    // in each group of four.
    protected void computePageSize(int firstThreshold, int secondThreshold,
            int thirdThreshold) {
        // Widens the tested range one group of four at a time, stopping as soon as a threshold is
        // exceeded. With Chinese thresholds 5, 3, 2 and group maxima 2, 2 and 3: the first two
        // groups pass 5 and 3, and the third raises max to 3, which is above 2, giving 12 cells, 3
        // columns.
        int startPos = mStartPos;
        int max = getMaxSize(startPos);
        // One word longer than the first threshold in the first four forces a single column of
        // four cells.
        if (max > firstThreshold) {
            setPageSize(4);
            setKeyWidth((float) (mGridViewLayoutWidth / 1.0));
            return;
        }

        // A group past the end of the list yields 0, which never raises max.
        int nextMax = getMaxSize(startPos + 4);

        if (nextMax > max) max = nextMax;

        if (max > firstThreshold) {
            setPageSize(4);
            setKeyWidth((float) (mGridViewLayoutWidth / 1.0));
            return;
        }

        // The second threshold is tested only after both first groups stayed within the first
        // threshold.
        if (max > secondThreshold) {
            setPageSize(8);
            setKeyWidth((float) (mGridViewLayoutWidth / 2.0));
            return;
        }

        nextMax = getMaxSize(startPos + 8);

        if (nextMax > max) max = nextMax;

        if (max > secondThreshold) {
            setPageSize(8);
            setKeyWidth((float) (mGridViewLayoutWidth / 2.0));
            return;
        }

        if (max > thirdThreshold) {
            setPageSize(12);
            setKeyWidth((float) (mGridViewLayoutWidth / 3.0));
            return;
        }

        nextMax = getMaxSize(startPos + 12);

        if (nextMax > max) max = nextMax;

        // Reaching 16 cells needs all sixteen words within the third threshold, e.g. at most 2
        // characters for Chinese input.
        if (max > thirdThreshold) {
            setPageSize(12);
            setKeyWidth((float) (mGridViewLayoutWidth / 3.0));
        } else {
            setPageSize(16);
            setKeyWidth((float) (mGridViewLayoutWidth / 4.0));
        }
    }

    /**
     * Longest length among the four entries from startPos; entries past the end or null count as
     * 0, so an empty range gives 0. mGList must not be null.
     */
    protected int getMaxSize(int startPos) {
        int maxSize = 0;
        String currStr;

        for (int i = 0; i < 4; i++) {
            if (startPos + i < mGList.size())
                currStr = mGList.get(startPos + i);
            else
                currStr = null;

            if (currStr != null && maxSize <= currStr.length())
                maxSize = currStr.length();
        }

        return maxSize;
    }

    /**
     * A rightward swipe goes to the previous page.
     */
    protected void swipeRight() {
        if (isSelectable()) {
            setAniForHorPrev();
            showPrev();
        }
    }

    /**
     * A leftward swipe goes to the next page.
     */
    protected void swipeLeft() {
        if (isSelectable()) {
            setAniForHorNext();
            showNext();
        }
    }

    /**
     * An upward swipe goes to the next page.
     */
    public void swipeUp() {
        if (isSelectable()) {
            setAniForVerNext();
            showNext();
        }
    }

    /**
     * A downward swipe goes to the previous page.
     */
    public void swipeDown() {
        if (isSelectable()) {
            setAniForVerPrev();
            showPrev();
        }
    }

    /**
     * Built with reponseGestures true, so recognized swipes page the grid.
     */
    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(getContext(),
                new OnGestureListener(true));
    }

    /**
     * One page of cells. mBuffer belongs to the enclosing container, so every page paints the same
     * bitmap on a full redraw; taps highlight a cell and report its candidate.
     */
    class CandidatesViewForGrid extends View {
        /**
         * Always 4 here; columns are 1 to 4.
         */
        private int mRowNum;

        private int mColumnNum;

        private int mWidth;

        private int mHeight;

        /**
         * Set after a single-cell update so the next onDraw only copies the buffer instead of
         * repainting every cell.
         */
        private boolean mIsPressed;
        /**
         * The page's own list, filled by makeCandicatesViewReady.
         */
        private List<String> mCandidatesWordList = new ArrayList<String>();

        private Paint mPaintForDrawText;
        /**
         * Canvas over mBuffer, pointed at the current buffer again on each full redraw.
         */
        private Canvas mCanvas;
        /**
         * Baseline offset from a cell's top edge, shared by all cells.
         */
        private float mAdjustToAlignVerticalCenter;
        /**
         * Cell index of the last ACTION_DOWN, counted row by row from 0.
         */
        private int mLocation;

        public CandidatesViewForGrid(Context context) {
            super(context);
        }

        /**
         * Must run before the first draw, because onBufferDraw divides by both counts and reads
         * the first word.
         */
        public void makeCandicatesViewReady(int columns, int rows, Paint paint, List<String> words) {
            mColumnNum = columns;
            mRowNum = rows;
            mPaintForDrawText = paint;
            mCandidatesWordList.addAll(words);
        }

        /**
         * A pending single-cell update skips the full repaint; the flag is cleared afterwards so
         * the next ordinary draw repaints everything.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (!mIsPressed) {
                onBufferDraw();
            }
            if (mBuffer != null) {
                canvas.drawBitmap(mBuffer, 0, 0, null);
            }
            mIsPressed = false;
        }

        /**
         * Creates or resizes the shared buffer to this view's size, clears it and paints all
         * cells.
         */
        private void onBufferDraw() {
            mWidth = getWidth();
            mHeight = getHeight();
            if (mWidth > 0 && mHeight > 0) {
                if (mBuffer == null) {
                    mBuffer = Bitmap.createBitmap(mWidth, mHeight,
                            Bitmap.Config.ARGB_8888);
                }
                // E.g. a 1080 by 400 buffer with a 960 by 400 view is recycled and replaced.
                if (mBuffer.getWidth() != mWidth
                        || mBuffer.getHeight() != mHeight) {
                    mBuffer.recycle();
                    mBuffer = Bitmap.createBitmap(mWidth, mHeight,
                            Bitmap.Config.ARGB_8888);
                }
                // An existing canvas is pointed at the current buffer, which may have been
                // replaced above or by another page.
                if (mCanvas != null) {
                    mCanvas.clipRect(0, 0, mWidth, mHeight);
                    mCanvas.setBitmap(mBuffer);
                } else {
                    mCanvas = new Canvas(mBuffer);
                }
                // Clears to transparent so no earlier page's pixels remain.
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // transparent

                // Integer division: 962 px over 4 columns gives 240 px cells, leaving 2 px unused
                // at the right.
                int itemWidth = mWidth / mColumnNum;
                int itemHeight = mHeight / mRowNum;
                // The font size is fitted to the page's first word and used for every cell.
                mPaintForDrawText.setTextSize(adjustFontSize(
                        mCandidatesWordList.get(0),
                        itemWidth,
                        mEnvironment.getGridViewFontSize()));

                float adjust = mContext.getResources().getDimension(
                        R.dimen.pix_adjust_align_verticalcenter);

                // E.g. cell height 60, text size 24 and an adjustment of 2 put the baseline 30 +
                // 12 - 2 = 40 px below the cell top.
                mAdjustToAlignVerticalCenter =
                        (float) (itemHeight / 2.0 + mPaintForDrawText
                                .getTextSize() / 2.0 - adjust);

                int startX = 0;
                int startY = 0;
                int size = mCandidatesWordList.size();
                for (int i = 0; i < mRowNum; i++) {
                    startY = i * itemHeight;
                    for (int j = 0; j < mColumnNum; j++) {
                        startX = j * itemWidth;
                        Drawable keyBackground = mNormalKeyBG;
                        keyBackground.setBounds(startX, startY, startX
                                + itemWidth, startY + itemHeight);
                        keyBackground.draw(mCanvas);

                        // Cells are numbered row by row: row 1, column 2 of a 3-column page is 5.
                        int location = i * mColumnNum + j;
                        // A short last page gets backgrounds in every cell but text only for its
                        // words, e.g. 7 words on 12 cells leave 7 to 11 blank.
                        if (location < size) {
                            String s = mCandidatesWordList.get(location);
                            mCanvas.drawText(s, startX + itemWidth / 2,
                                    startY + mAdjustToAlignVerticalCenter,
                                    mPaintForDrawText);
                        }

                    }
                }
            } else {
                // Not laid out yet; nothing is painted, and onDraw copies any existing buffer.
                requestLayout();
            }
        }

        /**
         * Returns false and does nothing while an animation runs or the view is not shown.
         */
        @Override
        public boolean onTouchEvent(MotionEvent me) {
            if (isSelectable() && isShown()) {
                // A recognized swipe clears the highlight and the event is not treated as a tap.
                if (onModifiedTouchEvent(me, false)) {
                    invalidateItemAtLocation(mLocation, false);
                    mIsPressed = false;

                    return false;
                }
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float x = me.getX();
                        float y = me.getY();
                        // Maps the touch to 1-based column and row, clamped at the far edge: width
                        // 400, 4 columns, x 250 gives column 3; height 200, 4 rows, y 120 gives
                        // row 3, so mLocation = 3 + 2 * 4 - 1 = 10.
                        int hLocation = (int) (x / mWidth * mColumnNum + 1) > mColumnNum ?
                                mColumnNum : (int) (x / mWidth * mColumnNum + 1);
                        int vLocation = (int) (y / mHeight * mRowNum + 1) > mRowNum ?
                                mRowNum : (int) (y / mHeight * mRowNum + 1);
                        mLocation = (hLocation + (vLocation - 1) * mColumnNum) - 1;
                        invalidateItemAtLocation(mLocation, true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // After 20 ms the highlight is cleared and, for a cell holding a word, the
                        // absolute index mLocation + mStartPos is reported, e.g. cell 2 on a page
                        // starting at 16 gives 18.
                        postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            invalidateItemAtLocation(mLocation,
                                                    false);
                                            if (mLocation < mCandidatesWordList
                                                    .size()) {
                                                mCandidateViewListener
                                                        .onSelectGesture(mLocation +
                                                                mStartPos);
                                            }
                                        }
                                    },
                                20);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled touch only clears the highlight: nothing was tapped.
                        invalidateItemAtLocation(mLocation, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
            return false;
        }

        /**
         * The bounds test reads mLocation, not location; every caller passes mLocation. The cell
         * is found from the index: location 10 with 4 columns of 100 by 50 px is column 2, row 2,
         * bounds 200, 100 to 300, 150.
         */
        private void invalidateItemAtLocation(int location, boolean pressed) {
            if (mCanvas == null || mBuffer == null ||
                    mLocation >= mCandidatesWordList.size()) {
                return;
            }
            Drawable keyBackground;
            if (pressed) {
                keyBackground = mPressedKeyBG;
            } else {
                keyBackground = mNormalKeyBG;
            }
            mIsPressed = true;
            int itemWidth = mWidth / mColumnNum;
            int itemHeight = mHeight / mRowNum;
            keyBackground.setBounds(location % mColumnNum * itemWidth,
                    location / mColumnNum * itemHeight, location % mColumnNum
                            * itemWidth + itemWidth, location / mColumnNum
                            * itemHeight + itemHeight);
            // clear background first, or ghosts would be left
            mCanvas.save(); // clear the bitmap area
            // Clears only that cell through the clip before redrawing, so the previous background
            // does not show through.
            mCanvas.clipRect(keyBackground.getBounds());
            mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mCanvas.restore();

            keyBackground.draw(mCanvas);
            mCanvas.drawText(mCandidatesWordList
                            .get(mLocation), location % mColumnNum * itemWidth
                                    + itemWidth / 2, location
                                            / mColumnNum * itemHeight + mAdjustToAlignVerticalCenter,
                    mPaintForDrawText);
            // With mIsPressed set, the coming onDraw only copies the updated buffer.
            invalidate();
        }

        /**
         * Recycles the shared buffer; the next full redraw of any page creates a new one.
         */
        @Override
        protected void onDetachedFromWindow() {
            if (mBuffer != null) {
                mBuffer.recycle();
                mBuffer = null;
            }
            mCanvas = null;
            super.onDetachedFromWindow();
        }

        /**
         * Returns the base size when the cell width is 0.5 px or less. E.g. a word measuring 120
         * px at 40 px in a 100 px cell gives a difference of -20; if width scales with size, three
         * steps give about 27.3 px and a difference of about 18, which ends the loop.
         */
        private float adjustFontSize(String candidateName, float viewWidthPx,
                float fontSizePx) {
            float textWidth;
            float curFontSizePx = fontSizePx;
            if (viewWidthPx <= 0.5) {
                // invisible state, no need the calculate
                return fontSizePx;
            }
            mPaintForDrawText.setTextSize(fontSizePx);
            textWidth = viewWidthPx;
            float fDiffTextWidth = textWidth
                    - mPaintForDrawText.measureText(candidateName);
            // Shrink the font size by a ratio until the text is at least
            // TEXT_SIZE_ADJUST_MIN_DIFF pixels narrower than the cell.
            while (true) {
                if (!(fDiffTextWidth < TEXT_SIZE_ADJUST_MIN_DIFF)) {
                    break;
                }

                curFontSizePx = curFontSizePx * TEXT_SIZE_ADJUST_PARAM;

                mPaintForDrawText.setTextSize(curFontSizePx);
                fDiffTextWidth = textWidth
                        - mPaintForDrawText.measureText(candidateName);
            }
            return curFontSizePx;
        }
    }

    /**
     * Detects swipe gestures on the candidate grid.
     */
    public class OnGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        // threshold for direction judgment
        private static final int MIN_X_FOR_DRAG = 30;
        /**
         * Moves under 30 px horizontally and under 20 px vertically are not judged.
         */
        private static final int MIN_Y_FOR_DRAG = 20;

        // velocity threshold for scrolling or dragging
        private static final float VELOCITY_THRESHOLD_X1 = 0.8f;
        /**
         * Speeds are average px per ms since the down event: X2 is the least horizontal speed for
         * a horizontal swipe and Y2 the most vertical speed it allows; Y1 and X1 play the same
         * roles for vertical swipes.
         */
        private static final float VELOCITY_THRESHOLD_X2 = 0.5f;
        private static final float VELOCITY_THRESHOLD_Y1 = 0.2f;
        private static final float VELOCITY_THRESHOLD_Y2 = 0.45f;
        /**
         * Lowest average speeds seen since the last down; onDown resets them and onScroll lowers
         * them.
         */
        private float mMinVelocityX = Float.MAX_VALUE;
        private float mMinVelocityY = Float.MAX_VALUE;

        /**
         * When false, swipes are still recognized and consumed but no page changes.
         */
        private boolean mReponseGestures;

        /**
         * Time base for the average speeds, set on each down.
         */
        private long mTimeDown;
        private long mTimeLastOnScroll;

        /**
         * Reset in onDown; while true, onScroll declines every event.
         */
        private boolean mNotGesture;
        /**
         * Once a direction fires, further onScroll calls in the same touch return true without
         * paging again.
         */
        private boolean mGestureRecognized;

        public OnGestureListener(boolean reponseGestures) {
            mReponseGestures = reponseGestures;
        }

        /**
         * Resets all per-touch state; returning false lets the grid still treat the down as a
         * press.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mMinVelocityX = Integer.MAX_VALUE;
            mMinVelocityY = Integer.MAX_VALUE;
            mTimeDown = e.getEventTime();
            mTimeLastOnScroll = mTimeDown;
            mNotGesture = false;
            mGestureRecognized = false;

            return false;
        }

        /**
         * Here we can detect the gesture roughly based on the average speed
         * since the down event.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (mNotGesture) {
                return false;
            }

            if (mGestureRecognized) {
                return true;
            }

            // A missing event is consumed without recognizing any direction.
            if (e1 == null || e2 == null) {
                Log.i(TAG, "onScroll e1 or e2 null");
                return true;
            }

            // Kill near-still events of which the onScroll is not triggered
            // because of large hysteresis
            final float vXRaw = (e1.getX() - e2.getX());
            final float vYRaw = (e1.getY() - e2.getY());
            // Returns before updating mTimeLastOnScroll, so near-still moves leave the timing
            // untouched.
            if (Math.abs(vXRaw) < MIN_X_FOR_DRAG
                    && Math.abs(vYRaw) < MIN_Y_FOR_DRAG) {
                return false;
            }

            final long timeNow = e2.getEventTime();
            long timeCurTotal = timeNow - mTimeDown;
            final long timeCurThis = timeNow - mTimeLastOnScroll;
            // Avoids division by zero when both events share a time.
            if (0 == timeCurTotal) {
                timeCurTotal = 1;
            }

            // E.g. from (100, 100) at 0 ms to (160, 110) at 100 ms gives 0.6 and 0.1 px per ms.
            final float vXTotal = (e2.getX() - e1.getX()) / timeCurTotal;
            final float vYTotal = (e2.getY() - e1.getY()) / timeCurTotal;

            final float absVXTotal = Math.abs(vXTotal);
            final float absVYTotal = Math.abs(vYTotal);

            if (absVXTotal < mMinVelocityX)
                mMinVelocityX = absVXTotal;
            if (absVYTotal < mMinVelocityY)
                mMinVelocityY = absVYTotal;

            // Horizontal checks come first, so a move meeting both tests counts as horizontal; 0.6
            // above 0.5 with 0.1 below 0.45 gives RIGHT and thus the previous page.
            if (vXTotal > VELOCITY_THRESHOLD_X2
                    && absVYTotal < VELOCITY_THRESHOLD_Y2) {
                if (mReponseGestures) {
                    onDirectionGesture(Gravity.RIGHT);
                }
                mGestureRecognized = true;
            } else if (vXTotal < -VELOCITY_THRESHOLD_X2
                    && absVYTotal < VELOCITY_THRESHOLD_Y2) {
                if (mReponseGestures) {
                    onDirectionGesture(Gravity.LEFT);
                }
                mGestureRecognized = true;
            } else if (vYTotal > VELOCITY_THRESHOLD_Y1
                    && absVXTotal < VELOCITY_THRESHOLD_X1) {
                if (mReponseGestures) {
                    onDirectionGesture(Gravity.BOTTOM);
                }
                mGestureRecognized = true;
            } else if (vYTotal < -VELOCITY_THRESHOLD_Y1
                    && absVXTotal < VELOCITY_THRESHOLD_X1) {
                if (mReponseGestures) {
                    onDirectionGesture(Gravity.TOP);
                }
                mGestureRecognized = true;
            }
            mTimeLastOnScroll = timeNow;

            return mGestureRecognized;
        }

        /**
         * A fling after a recognized swipe is consumed, so its release is not treated as a tap.
         */
        @Override
        public boolean onFling(MotionEvent me1, MotionEvent me2,
                float velocityX, float velocityY) {
            if (me1 == null || me2 == null) {
                Log.i(TAG, "onFling e1 or e2 is null");
                return true;
            }
            return mGestureRecognized;
        }

        /**
         * BOTTOM and RIGHT page back, TOP and LEFT page forward; any other value is ignored.
         */
        public void onDirectionGesture(int gravity) {
            switch (gravity) {
                case Gravity.BOTTOM:
                    swipeDown();
                    break;
                case Gravity.RIGHT:
                    swipeRight();
                    break;
                case Gravity.TOP:
                    swipeUp();
                    break;
                case Gravity.LEFT:
                    swipeLeft();
                    break;
                default:
                    break;
            }
        }
    }
}
