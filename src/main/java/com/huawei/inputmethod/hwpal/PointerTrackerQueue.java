package com.huawei.inputmethod.hwpal;

import java.util.ArrayList;
import java.util.List;

/**
 * The pointers holding keys, in the order their keys were pressed. Releasing one key releases
 * others through {@link PointerTracker#onPhantomUpEvent()}; pointers whose press already ended or
 * was discarded are only dropped.
 */
public class PointerTrackerQueue {
    private List<PointerTracker> mQueue = new ArrayList<PointerTracker>();

    /** Puts the tracker last (a tracker is held once). */
    public void add(PointerTracker tracker) {
        mQueue.remove(tracker);
        mQueue.add(tracker);
    }

    public void remove(PointerTracker tracker) {
        mQueue.remove(tracker);
    }

    public void removeAll() {
        mQueue.clear();
    }

    /** Releases the pointers pressed before tracker. */
    public void releaseAllPointersOlderThan(PointerTracker tracker) {
        int index = mQueue.indexOf(tracker);
        if (index < 0) {
            return;
        }
        List<PointerTracker> older = new ArrayList<PointerTracker>(mQueue.subList(0, index));
        mQueue.removeAll(older);
        release(older);
    }

    /** Releases every pointer but tracker. */
    public void releaseAllPointersExcept(PointerTracker tracker) {
        List<PointerTracker> others = new ArrayList<PointerTracker>(mQueue);
        others.remove(tracker);
        mQueue.removeAll(others);
        release(others);
    }

    private void release(List<PointerTracker> trackers) {
        for (PointerTracker t : trackers) {
            if (t.mWaitForTouchUp && !t.mDiscardEvent && t.mSoftKey != null && t.mView != null) {
                t.onPhantomUpEvent();
            }
        }
    }
}
