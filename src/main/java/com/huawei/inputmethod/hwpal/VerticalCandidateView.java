/*
 * Shows candidate strings as a vertical ListView that sizes itself to fit at most mMaxItemShowed
 * rows. A tapped row's string goes to the OnCandidateSelectListener, and a highlight drawable is
 * painted behind the selected row, or behind the first child when nothing is selected. A touch
 * release, and a message posted 100 ms after a fling starts, both run roundChild, which snaps a
 * whole row to the top and makes sure some row is selected. showNextPage moves up or down by the
 * number of rows now visible. The highlight is switched off from touch-down to touch-up, so it is
 * not drawn while the list is dragged.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

class VerticalCandidateView extends ListView implements AdapterView.OnItemClickListener {
    /**
     * Default cap on how many rows count toward the measured height.
     */
    private final static int MAXIMAL_ITEM_SHOWED = 3;

    private CandidateViewWrapper.OnCandidateSelectListener mOnCSListener;
    /**
     * Only the first mMaxItemShowed rows add to the height measured when height is UNSPECIFIED,
     * while every row counts toward the width.
     */
    private int mMaxItemShowed = MAXIMAL_ITEM_SHOWED;
    private int mActiveCandidatePos = 0;
    private Drawable mActiveDrawable;
    /**
     * Cleared on ACTION_DOWN and set again on ACTION_UP, so onDraw skips the highlight during a
     * drag.
     */
    private boolean mHighlightActiveCandidate = true;

    /**
     * The only message mHandler handles; it makes the handler run roundChild.
     */
    private static final int MSG_END_FLING = 0;

    /**
     * The view is its own item-click listener and installs mOnScrollListener. The highlight
     * drawable is loaded once here and reused on every draw.
     */
    public VerticalCandidateView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setItemsCanFocus(true);
        setBackgroundColor(0xf0ffffff);
        setOnItemClickListener(this);
        setOnScrollListener(mOnScrollListener);
        mActiveDrawable = context.getResources().getDrawable(R.drawable.candidate_hl_bg);
    }

    public void setOnCandidateSelectListener(CandidateViewWrapper.OnCandidateSelectListener onCSListener) {
        mOnCSListener = onCSListener;
    }

    /**
     * Children are drawn after onDraw returns, so the highlight painted here sits behind the row
     * views, not over them.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHighlightActiveCandidate) {
            View selected = getSelectedView();
            if (selected == null) {
                selected = getChildAt(0);
            }
            if (selected != null) {
                // Child left/top/right/bottom are in this list's coordinates, so the drawable
                // covers exactly the row's rectangle.
                mActiveDrawable.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected
                        .getBottom());
                mActiveDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event){
        // The list handles the event first (scrolling, clicks), and its result is returned
        // unchanged; the flag changes only affect drawing.
        boolean res = super.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_DOWN){
              mHighlightActiveCandidate = false;
        } else if(event.getAction() == MotionEvent.ACTION_UP){
              // The list is snapped and a row selected before the highlight is re-enabled, so the
              // next draw marks the row that ended up on top.
              roundChild();
              mHighlightActiveCandidate = true;
        }
        return res;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items must be Strings for this cast; the listener is optional and the click is
        // dropped when none is set.
        String cand = (String) getAdapter().getItem(position);
        if (mOnCSListener != null)
            mOnCSListener.onCandidateSelect(cand);
    }

    /**
     * Keeps super's size unless there are candidates and a dimension is UNSPECIFIED; only that
     * dimension is replaced. Example: five rows each 40 px high, mMaxItemShowed 3, zero padding
     * gives height 40+40+40 = 120, and width is the widest of all five rows plus padding plus the
     * scrollbar width.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        ListAdapter adapter = getAdapter();

        int candidateCount;
        if (adapter == null) {
            candidateCount = 0;
        } else {
            candidateCount = adapter.getCount();
        }
        if (candidateCount > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {
            int childMaxWidth = 0;
            int childHeight = 0;
            for (int i = 0; i < candidateCount; ++i) {
                // Each row view is built fresh, with no convertView, and is only measured here,
                // never attached to the list.
                View child = adapter.getView(i, null, this);
                measureSeparateChild(child, i, widthMeasureSpec);
                if (childMaxWidth < child.getMeasuredWidth())
                    childMaxWidth = child.getMeasuredWidth();
                if (i < mMaxItemShowed) {
                    childHeight += child.getMeasuredHeight();
                }
            }

            // The scrollbar width is reserved so the widest row is not covered by the scrollbar.
            if (widthMode == MeasureSpec.UNSPECIFIED)
                widthSize = getListPaddingLeft() + childMaxWidth + getListPaddingRight() + getVerticalScrollbarWidth();
            if (heightMode == MeasureSpec.UNSPECIFIED)
                heightSize = getListPaddingTop() + childHeight + getListPaddingBottom();
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    // this is a separation of the ListView.measureScrapChild without record
    // layout params
    protected void measureSeparateChild(View child, int position, int widthMeasureSpec) {
        // The lines below measure a row the way the list would, without keeping its layout params.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) child.getLayoutParams();
        if (lp == null) {
            // A row without params gets WRAP_CONTENT in both directions, and these params are
            // stored on the child.
            lp = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(lp);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getListPaddingLeft()
                + getListPaddingRight(), lp.width);
        // A positive lp.height is used EXACTLY; WRAP_CONTENT or MATCH_PARENT (both negative)
        // measure UNSPECIFIED, so the row takes its natural height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height > 0 ? lp.height : 0,
                lp.height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Takes effect at the next measure pass; this setter does not request a layout.
     */
    public void setMaxItemShowed(int itemShowed) {
        mMaxItemShowed = itemShowed;
    }

    /**
     * Returns the selected position, or the first visible position when nothing is selected (-1).
     */
    public int getActiveCandidatePos() {
        int pos = getSelectedItemPosition();
        if (pos < 0) {
            pos = getFirstVisiblePosition();
        }
        return pos;
    }

    /**
     * Example: rows 10..13 visible, so 4 per page. Forward moves to row 13 when the last row is
     * mostly cut off, otherwise to 14. Backward moves to 10-4 = 6 or 10+1-4 = 7 by the same test
     * on the first row.
     */
    public void showNextPage(boolean forward) {
        int firstPos = getFirstVisiblePosition();
        int lastPos = getLastVisiblePosition();
        int itemsShowed = lastPos - firstPos + 1;

        int newFirstPos;
        if (forward) {
            int bottom = getBottom();
            View last = getChildAt(lastPos - firstPos);
            // If more of the last row lies below the bottom edge than above it, that row starts
            // the next page. Otherwise the page starts just after it (a list without rows has
            // none).
            if (last != null && last.getBottom() - bottom > bottom - last.getTop()) {
                newFirstPos = lastPos;
            } else {
                newFirstPos = lastPos + 1;
            }
        } else {
            int top = getTop();
            View first = getChildAt(0);
            if (first != null && first.getBottom() - top > top - first.getTop()) {
                newFirstPos = firstPos - itemsShowed;
            } else {
                newFirstPos = firstPos + 1 - itemsShowed;
            }
        }

        // Clamps the new first row so a full page fits. With 16 items and a target of 14, 14+4 >
        // 16 gives 12; a negative target becomes 0.
        int count = getCount();
        if (newFirstPos < 0) {
            newFirstPos = 0;
        } else if (newFirstPos + itemsShowed > count) {
            newFirstPos = count - itemsShowed;
        }

        // The target row goes to the top and is selected: its row is not laid out yet, so no
        // rectangle of it can be scrolled to.
        setSelection(newFirstPos);

        // Runs after setSelection, because only a selection still missing at this point needs the
        // key events below.
        setFirstVisibleItemSelectedInternally();
    }

    // Snaps the list to the nearest whole item and selects it.
    private void roundChild() {
        View first = getChildAt(0);
        int top = getTop();
        int off = 0;
        // Moves on one row when more of the first row lies above the top edge than below it; a
        // list without rows has none.
        if (first != null && first.getBottom() - top < top - first.getTop())
            off = 1;
        // Example: first visible 10 with its top mostly scrolled away gives off = 1, so row 11 is
        // moved to the top and selected.
        int pos = getFirstVisiblePosition();
        setSelection(pos + off);

        View selected = getSelectedView();
        if (selected == null) {
            // Without a selected view, the child at index off is the row just moved to the top.
            selected = getChildAt(off);
        }
        if (selected != null) {
            // The rectangle is the row's own bounds in its own coordinates, from 0 to its height.
            // Passing immediate = true scrolls at once so the whole row is on screen.
            Rect r = new Rect(selected.getLeft(), 0, selected.getRight(), selected.getBottom()
                    - selected.getTop());
            requestChildRectangleOnScreen(selected, r, true);
        }
        // No selection yet: a simulated DPAD down makes the list select an item.
        if(getSelectedItemPosition() == -1){
            // A full down/up pair is sent so the list sees a complete key press.
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        }
    }

    /**
     * Sends a DPAD_DOWN press only while nothing is selected, so an existing selection is never
     * moved a row further.
     */
    private void setFirstVisibleItemSelectedInternally() {
        if(getSelectedItemPosition() == -1){
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        }
    }

    /**
     * Entering SCROLL_STATE_FLING posts MSG_END_FLING 100 ms later, so each fling start queues one
     * snap. onScroll does nothing.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                Message msg = mHandler.obtainMessage(MSG_END_FLING);
                mHandler.sendMessageDelayed(msg, 100);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * roundChild runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_END_FLING:
                    roundChild();
                    break;
            }
        }
    };

}
