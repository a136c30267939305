/*
 * Turns digit key events into multi-tap text. Each real digit press shows one candidate character
 * as composing text on the InputConnection and queues a confirmation 1000 ms later on a Handler. A
 * repeat of the same digit while that message is pending removes it and moves to the next
 * candidate, wrapping around. A different digit or a non-digit key first commits the pending
 * character. Candidate lists come from the key mapper, which the constructor sets to
 * EnglishKeyMapper.
 */
package com.huawei.inputmethod.hwpal.multitap;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.huawei.inputmethod.hwpal.InputModeSwitcher;

/**
 * Translate multitap key event into logical char.
 */
public class MultitapProcessor {
    
    /**
     * Key mapper interface
     */
    public interface MultitapKeyMapper {
        /**
         * Get candidates belonging to a key
         * @param key key value
         * @param uppercase uppercased or not
         * @return array of candidates
         */
        public String[] generateKeyCandidates(int key, boolean uppercase);
    };
    
    /**
     * A queued message with this id is how the class tells that a character is still open for
     * further taps.
     */
    private static final int MSG_CONFIRM_CAND = 0;
    /**
     * Milliseconds, as sendMessageDelayed expects.
     */
    private static final int DELAY = 1000;
    
    private InputConnection mInputConnection;
    /**
     * Candidates for mLastKey, indexed by mCandIndex.
     */
    private String[] mCandidates;
    private int mCandIndex = 0;
    /**
     * Character code of the last digit pressed, '0' to '9', or 0 before any press.
     */
    private int mLastKey = 0;
    private InputModeSwitcher mIMSwitcher;
    private MultitapKeyMapper mKeyMapper;
    
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates this
     * object, so the confirmation runs on that thread.
     */
    private Handler mMultitapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONFIRM_CAND:
                    confirmCandidate();
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * Constructor
     * @param imswitcher pointer to InputModeSwitcher
     */
    public MultitapProcessor(InputModeSwitcher imswitcher) {
        mIMSwitcher = imswitcher;
        mKeyMapper = new EnglishKeyMapper();
    }
    
    /**
     * Confirm current candidate.
     */
    private void confirmCandidate() {
        // Commits the composing text. mInputConnection is set because this runs only from
        // processKey or from a message that processKey queued.
        mInputConnection.finishComposingText();
    }
    
    /**
     * Process a multi-tap key event
     * @param ic InputConnection to compose text on
     * @param event Key event
     * @param capitalMode capital mode
     * @param realAction real action or dry run
     * @return has this keyEvent been consumed
     */
    public boolean processKey(InputConnection ic, KeyEvent event, boolean capitalMode
            , boolean realAction) {
        // Any digit key counts as consumed, including a dry run that changes nothing.
        boolean consumed = true;
        if (ic == null || event == null) {
            return false;
        }
        
        // Keeping the newest connection means a delayed confirmation commits on the connection
        // that received the text.
        if (mInputConnection != ic) {
            mInputConnection = ic;
        }
        
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_0
                && keyCode <= KeyEvent.KEYCODE_9) {
            // The key codes for 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 is 7, and
            // adding 0x30 gives the character '7'.
            int key = keyCode - KeyEvent.KEYCODE_0 + 0x30;
            
            if (realAction) {
                if (key == mLastKey
                        && mMultitapHandler.hasMessages(MSG_CONFIRM_CAND)) {
                    mMultitapHandler.removeMessages(MSG_CONFIRM_CAND);
                    // For '2' with a, b, c, 2, the fourth quick tap shows index 3, which is '2',
                    // and a fifth tap wraps to index 0, which is 'a'.
                    mCandIndex = (mCandIndex + 1) % mCandidates.length;
                } else {
                    // A new key commits the character still pending from the previous key before
                    // its own candidates replace it.
                    if (mMultitapHandler.hasMessages(MSG_CONFIRM_CAND)) {
                        mMultitapHandler.removeMessages(MSG_CONFIRM_CAND);
                        confirmCandidate();
                    }
                    boolean uppercase = capitalMode;
                    // Lower-case mode in the switcher overrides capitalMode.
                    if (mIMSwitcher.isLowerCase()) {
                        uppercase = false;
                    }
                    mCandidates = mKeyMapper.generateKeyCandidates(key, uppercase);
                    mCandIndex = 0;
                    mLastKey = key;
                    
                }
                
                if (mCandidates != null) {
                    // The new composing text replaces the character shown by the previous tap, and
                    // the value 1 puts the cursor after it.
                    mInputConnection.setComposingText(mCandidates[mCandIndex], 1);
                }
                
                // Each tap restarts the full delay, so the character is committed only after 1000
                // ms without another tap.
                mMultitapHandler.sendMessageDelayed(
                        mMultitapHandler.obtainMessage(MSG_CONFIRM_CAND)
                        , DELAY);
            }
        } else {
            // Non-digit keys are passed on to the caller, but on a real action any pending
            // character is committed before the caller handles the key.
            consumed = false;
            if (mMultitapHandler.hasMessages(MSG_CONFIRM_CAND)) {
                if (realAction) {
                    mMultitapHandler.removeMessages(MSG_CONFIRM_CAND);
                    confirmCandidate();
                }
            }
        }
        
        return consumed;
    }
}
