package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

class CandidateViewWrapper {

    /**
     * Listener interface for candidate select operation.
     */
    public interface OnCandidateSelectListener {

        /**
         * Method that will be called when an candidate has been selected.
         */
        public void onCandidateSelect(String result);
    }

    private Context mContext;

    private View mCandidatesView;

    private VerticalCandidateView mVerticalView;

    private View mHorizontalView;

    private ArrayAdapter<String> mCandidatesAdapter;

    private boolean mIsVertical;

    public CandidateViewWrapper(Context context, Drawable background) {
        mContext = context;
        mVerticalView = new VerticalCandidateView(context);
        // The vertical view shows this adapter, so onCandidateChanged updates what it displays.
        mCandidatesAdapter = new ArrayAdapter<String>(context,
                R.layout.vertical_candidate_container);
        if (mVerticalView != null && mCandidatesAdapter != null) {
            mVerticalView.setAdapter(mCandidatesAdapter);
            mVerticalView.setBackgroundDrawable(background);
        }
    }

    /**
     * set whether need vertical view and get view
     * 
     * @param isVertical whether need vertical view
     * @return candidates view
     */
    public View obtainCandidateView(boolean isVertical) {
        mIsVertical = isVertical;
        // The flag stored here decides whether the other methods act on the vertical view.
        mCandidatesView = (isVertical ? mVerticalView : mHorizontalView);
        return mCandidatesView;
    }

    /**
     * Set the listener of candidate select event.
     * 
     * @param l the OnCandidateSelectListener
     */
    public void setOnCandidateSelectListener(OnCandidateSelectListener l) {
        if (mVerticalView != null) {
            mVerticalView.setOnCandidateSelectListener(l);
        }
    }

    /**
     * callback when candidate data change
     * 
     * @param candidate candidate data
     */
    public void onCandidateChanged(List<String> candidate) {
        if (mCandidatesAdapter != null) {
            // Clearing first means old candidates never remain. A null list leaves the adapter
            // empty.
            mCandidatesAdapter.clear();
            if (candidate != null) {
                for (String cand : candidate) {
                    mCandidatesAdapter.add(cand);
                }
            }
            // Selection moves only when the last obtainCandidateView call chose the vertical view.
            if (mIsVertical && (mCandidatesView instanceof VerticalCandidateView)) {
                // move the selection back to the first candidate
                int selpos = mVerticalView.getSelectedItemPosition();
                // With no selection, one up-key press and release is sent instead of the loop.
                if (selpos == -1) {
                    // Each step is a down event followed by an up event, so the view sees a
                    // complete key press.
                    KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_UP);
                    mVerticalView.dispatchKeyEvent(keyEventDown);
                    KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_DPAD_UP);
                    mVerticalView.dispatchKeyEvent(keyEventUp);
                }
                // Sends one up-key press per row above the top, so a selection at 3 sends three
                // press-and-release pairs to reach 0. A selection of -1 skips this loop.
                while (selpos > 0) {
                    KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_UP);
                    mVerticalView.dispatchKeyEvent(keyEventDown);
                    KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
                    mVerticalView.dispatchKeyEvent(keyEventUp);
                    selpos--;
                }

            }
        }
    }

    /**
     * return active candidates position
     * 
     * @return candidates position
     */
    public int getActiveCandidatePos() {
        if (mIsVertical && (mCandidatesView instanceof VerticalCandidateView)) {
            return mVerticalView.getActiveCandidatePos();
        }
        // Returns 0 whenever the vertical view is not the one in use.
        return 0;
    }

    /**
     * show next page
     * 
     * @param hasPageUp page direction passed to the vertical view
     */
    public void showNextPage(boolean hasPageUp) {
        if (mIsVertical && (mCandidatesView instanceof VerticalCandidateView)) {
            mVerticalView.showNextPage(hasPageUp);
        }
    }
}
