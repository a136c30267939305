package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks one touch pointer on the soft keyboard: the key under it, whether that key is drawn
 * pressed, its long-press timer and its balloon hint. Trackers live in a static list where the
 * index equals the pointer id.
 */
public class PointerTracker {

    /** Long press timer for long pressing the key associated. */
    private LongPressTimer mLongPressTimer;

    /** Balloon popup. shows the alternative symbol as user long press the key.*/
    private BalloonHint mBalloonPopup;

    /** The {@link SoftKey} attached to the pointer of this tracker.  */
    public SoftKey mSoftKey;

    /** X-coordinate (in skb panel) of latest {@link MotionEvent#ACTION_MOVE}. */
    int mXLast;

    /** Y-coordinate (in skb panel) of latest {@link MotionEvent#ACTION_MOVE}. */
    int mYLast;

    /** The {@link SoftKeyboardView} the pointer attached belongs to. */
    SoftKeyboardView mView;

    /**
     * Compared with mYLast when a phantom up is handled. A downward travel greater than the
     * environment's slide distance sends the key with the slide flag instead of a plain press.
     */
    int mStartPointerY;

    /**
     * LongPressTimer.run() acts only while this is true. Once it is false, nothing reposts the
     * timer, so repeating stops.
     */
    volatile boolean mWaitForTouchUp = false;

    private boolean mKeyPressed = false;

    /** The offset between the origin points of {@link PointerTracker#mBalloonPopup} and {@link PointerTracker#skbContainer}. */
    private int[] mHintLocationToSkbContainer = new int[2];

    /** The tracker (pointer) Id. See {@link MotionEvent#getPointerId(int)} of the pointer this Tracker attached to. */
    public final int mPointerId;

    /** A queue records the order of key pressing. Once a key release, it will release all the keys pressing before it.
     * The queue is null if the IME doesn't support multi-touch. */
    private static PointerTrackerQueue sPointerTrackerQueue;

    /**
     * Set true after a phantom up, a long-press send or a forced reset, so that later events of
     * this press are treated as discarded.
     */
    boolean mDiscardEvent;

    /** The container of {@link SoftKeyboard}. Only be used to transfer {@link KeyCode.Key} response to {@link SkbContainer.Listener}. */
    private static SkbContainer skbContainer;

    /**
     * Pointer id List.
     */
    private static final List<PointerTracker> sTrackers = new ArrayList<PointerTracker>();

    /**
     * 气泡字符显示配置信息
     */
    private static boolean mConfigPopup = Environment.getInstance().getConfigPopup();

    /**
     * 应用程序的环境
     */
    private static Environment env;

    /**
     * 应用程序的Context
     */
    private static Context mContext;

    /**
     * 软键盘按键的宽度
     */
    private static int sKeyWidth;

    /**
     * 软键盘按键的高度
     */
    private static int sKeyHeight;

    /**
     * Constructor.
     * @param id the pointer Id of this tracker. This Id will be the index in {@link PointerTracker#sTrackers}.
     */
    public PointerTracker(int id) {
        // Initialize the field of instance.
        mPointerId = id;
        // Uses the static context and container, so init() must run before the first tracker is
        // created. Trackers made earlier keep whatever those fields held at that time.
        mBalloonPopup = new BalloonHint(mContext, skbContainer, View.MeasureSpec.AT_MOST);
        mLongPressTimer = new LongPressTimer();
    }

    /**
     * Retrieve an existing tracker corresponding to pointer id or create a new instance of class
     * if it is not existed. its instance is obtained and the reuslt is returned.
     *
     * @param id The pointerId of the motion
     * @return Result of pointer trackerr
     */
    public static PointerTracker getPointerTracker(int id) {
        // Trackers are created in id order, so the list index always equals the pointer id. For
        // example, with one tracker and id 3, trackers 1, 2 and 3 are added. A negative id adds
        // nothing and get() throws.
        final List<PointerTracker> trackers = PointerTracker.sTrackers;

        // Create pointer trackers until we can get 'id+1' trackers.
        for (int i = trackers.size(); i <= id; i++) {
            final PointerTracker tracker = new PointerTracker(i);
            trackers.add(tracker);
        }

        return trackers.get(id);
    }

    /**
     * Associate the singleton objects to {@link PointerTracker}.
     * This method is used when initialization of {@link SkbContainer} or IME's settings be changed.
     * @param ifSupportMultitouch Do the device equipped with a multi-touch screen?
     * @param context The {@link Context} of current IME.
     * @param container The {@link SkbContainer} holding the Skb.
     */
    public static void init(boolean ifSupportMultitouch, Context context, SkbContainer container) {
        // Trackers created after this call take the new context and container. Existing ones keep
        // the balloon they were built with.
        mContext = context;

        skbContainer = container;

        /**获取应用程序的环境对象，供其他地方引用*/
        env = Environment.getInstance();

        // Without multi-touch the queue is null, and every use of it below is guarded.
        if (ifSupportMultitouch) {
            // Create a queue that records the order of key press.
            sPointerTrackerQueue = new PointerTrackerQueue();
        } else {
            sPointerTrackerQueue = null;
        }
    }

    /**
     * Clear the internal status of the class, e.g. {@link PointerTracker#sTrackers} and {@link PointerTracker#sPointerTrackerQueue}...
     */
    public static void clear() {
        // Balloons are dismissed before the list is emptied, so none stays on screen without an
        // owner. Afterwards the context and container are null until init() runs again.
        for (PointerTracker pt : sTrackers) {
            if (null != pt.mBalloonPopup) {
                pt.mBalloonPopup.delayedDismiss(0);
            }
        }
        sTrackers.clear();

        if (sPointerTrackerQueue != null) {
            sPointerTrackerQueue.removeAll();
        }
        skbContainer = null;
        mContext = null;
    }

    /**
     * Find all pressed keys. This method is used for refreshing pressed state of keys
     * when entering or leaving Sip mode. 正常状态下，同一时间只有一个键的状态是释放否则就算连击状态
     *
     * @return the {@link SoftKey} with pressed state.
     */
    public static List<SoftKey> findAllPressdKey() {
        // Returns an empty list when no tracker is pressed.
        final List<SoftKey> keys = new ArrayList<SoftKey>();
        final List<PointerTracker> trackers = sTrackers;
        for (PointerTracker t : trackers) {
            if (t.mKeyPressed) {
                keys.add(t.mSoftKey);
            }
        }
        return keys;
    }

    /**
     * 在Ui上解除所有的按键按下的状态，并丢弃这些按键之后的事件。
     * 具体做法为遍历所有的Tracker，通过Tracker来回应SoftKeyboardView的来消息。
     */
    public static void resetAllPressedKey(long delay) {
        // resetKeyPress() does nothing while the tracker has no view, but the events are still
        // marked as discarded.
        for (PointerTracker t : sTrackers) {
            if (t.mKeyPressed) {
                /**Tracker 来回应SoftKeyboardView的来消息，其中在Ui上解除按键按下的状态*/
                t.resetKeyPress(delay);
                t.mDiscardEvent = true;
            }
        }
    }

    /**
     * Mark the events of all pressed keys as discarded.
     */
    public static void discardAllPressedKey() {
        for (PointerTracker t : sTrackers) {
            if (t.mKeyPressed) {
                t.mDiscardEvent = true;
            }
        }
    }

    /**
     * 启动长按键定时器
     * @param deliveringMovePress If true, the current {@link PointerTracker} instance is associated with delivering "move press" event.
     * @see PointerTracker#onKeyPress(SoftKey, boolean)
     * @see PointerTracker#onKeyRelease(int, int, boolean, boolean)
     * @see PointerTracker#onKeyMove(int, int)
     */
    public void startLongTimer(boolean deliveringMovePress) {
        // Only keys with a popup resource, or repeatable keys, get a timer. During a move press
        // any pending timer is cancelled instead. mSoftKey must not be null here.
        if (!deliveringMovePress) {
            if (mSoftKey.getPopupResId() > 0 || mSoftKey.repeatable()) {
                mLongPressTimer.startTimer();
            }
        } else {
            mLongPressTimer.removeTimer();
        }
    }

    /**
     * 解除该SoftKey的按下状态 并且主动提交invalidate消息 最终调用onDraw
     */
    public void resetKeyPress(long delay) {
        // Without a view nothing happens, and a pending timer is not cancelled either. If no key
        // is known, the whole view is redrawn.
        if (mView != null) {
            mLongPressTimer.removeTimer();
            if (mKeyPressed) {
                mKeyPressed = false;
                if (mSoftKey != null) {
                    mView.invalidateKey(mSoftKey);
                } else {
                    mView.invalidate();
                }
                mBalloonPopup.delayedDismiss(delay);
            }
        }
    }

    /**
     * 处理按键抬起信息 清按键按下背景、消除长按键定时。 向container发出按键信息
     */
    public void onPhantomUpEvent() {
        // Ends the press without a real touch up. mView, mSoftKey, env and the container must all
        // be set.
        mWaitForTouchUp = false;
        mKeyPressed = false;
        mDiscardEvent = true;
        mLongPressTimer.removeTimer();

        mView.invalidateKey(mSoftKey);

        if (mSoftKey.needBalloon() == true) {
            mBalloonPopup.delayedDismiss(100);
        }
        // View Y grows downward. For example, start 100, last 180 and threshold 50 give 80 > 50,
        // so this is a slide. A slide on a key without a Cid sends nothing.
        if (mYLast - mStartPointerY > env.getSlideDistanceValve()) {
            // 滑动超过阈值时，以滑动标志发送按键的Cid
            if (null != mSoftKey.mKeyCid) {
                // The flag is set only around the response and then reset to 0, so the shared key
                // object does not keep it.
                mSoftKey.mFlags = PinyinIME.FLAG_SLIDE_DOWN;
                resetKeyPress(0);
                skbContainer.responseKeyEvent(mSoftKey);
                mSoftKey.mFlags = 0;
            }
        } else {
            skbContainer.responseKeyEvent(mSoftKey);
        }
    }

    /**
     * 处理坐标改变的按键信息。 在找到之前按键的情况下，将之前按键的按下状态变回弹起，并且启动长按键定时 否则 处理按下的信息。 若之前按键存在 则处理之前按键的弹起信息。
     * @param newKey 坐标移动后的键值
     * @param deliveringMovePress 是否是连击中动作。true：是；false：非连击中动作。    
     */
    public SoftKey onKeyPress(SoftKey newKey, boolean deliveringMovePress) {
        // The pressed state is cleared first and is set again only when a key is pressed below.
        mKeyPressed = false;
        boolean isMoveToNewKey = false;

        // 设置DOWN事件的Key
        if (deliveringMovePress) {
            // During a move, this is true when the pointer is still on the same key. In that case
            // nothing is redrawn, queued or restarted.
            isMoveToNewKey = (newKey == mSoftKey);
            mSoftKey = newKey;
        } else {
            isMoveToNewKey = false;
            mSoftKey = newKey;
        }

        if ((!isMoveToNewKey) && (mSoftKey != null)) {
            // 更新最后的DOWN事件和LONG_PRESS_TIMEOUT状态
            mKeyPressed = true;
            if (sPointerTrackerQueue != null) {
                // Records press order so that onKeyRelease() can release older pointers.
                sPointerTrackerQueue.add(this);
            }

            startLongTimer(deliveringMovePress);
            mView.invalidateKey(mSoftKey);

            // Requires mView to be set.
            showBalloon(mView.getSoftKeyboard().getBalloonBackground(), false, deliveringMovePress);

            return mSoftKey;
        }
        
        // 返回当前坐标的Key
        return mSoftKey;
    }

    /**
     * 接收按键弹起事件 去掉按键按下的背景，取消长按键定时，关闭气泡字符。
     * @param x X坐标
     * @param y Y坐标
     * @param deliveringSoftKeyboardPress 为true时不刷新按键显示。
     * @param bChange 为true时刷新按键显示。
     */  
	public void onKeyRelease(int x, int y,
			boolean deliveringSoftKeyboardPress, boolean bChange) {
		// The pressed state is cleared even when the early return below is taken.
		mKeyPressed = false;
		if (mSoftKey == null || mView == null) {
			// 如果State或View不存在，则不再更新。
			return;
		}

		if (sPointerTrackerQueue != null) {
			// 按键释放的处理
			if (mSoftKey.isKeyCodeKey()) {
				// For keys that don't generate consecutive repeating codes,
				// need to remove all older pressed keys from the queue.
				sPointerTrackerQueue.releaseAllPointersOlderThan(this);
			} else {
				// Any other key releases every other pointer, whether older or newer.
				sPointerTrackerQueue.releaseAllPointersExcept(this);
			}
			// Removed last, after the releases above, which are relative to this tracker's place
			// in the queue.
			sPointerTrackerQueue.remove(this);
		}

		mLongPressTimer.removeTimer();

		// The key is redrawn only when both flags allow it.
		if (!deliveringSoftKeyboardPress && bChange == true) {
			mView.invalidateKey(mSoftKey);
		}

		// mConfigPopup is read once when the class loads, so a later change to the setting is not
		// seen here.
		if (mConfigPopup == true) {
			if (mSoftKey.needBalloon() == true) {
				mBalloonPopup.delayedDismiss(100);
			}
		}
	}

    /**
     * 手指移动的过程中  不必刷新ui  直接进行长按键的处理以及popwindow的
     * 显示新按键的处理。
     * @param x X Coordinate.
     * @param y Y Coordinate.
     */
    public SoftKey onKeyMove(int x, int y) {
        // A move shows the long-press balloon at once and then cancels the pending timer, so run()
        // does not fire for this press.
        onKeyLongPress();
        if (mLongPressTimer != null) {
            mLongPressTimer.removeTimer();
        }
        return mSoftKey;
    }

    /**
     * 显示长按键形式。
     */
    public void onKeyLongPress() {
        if (mSoftKey != null && mView != null) {
            showBalloon(mView.getSoftKeyboard().getBalloonBackground(), true, false);
        }
    }

    /**
     * 关闭气泡字符显示
     */
    public void dismissBalloon() {
        if (null == mBalloonPopup) {
            return;
        }
        if (mBalloonPopup.isShowing()) {
            mBalloonPopup.delayedDismiss(0);
        }
    }

    /**
     * 显示气泡字符
     * @param balloonBg the {@link Drawable} of balloon's background.
     * @param showCid 是否显示Cid
     * @param deliveringMovePress 是否是MOVE后的操作。
     */
    public void showBalloon(Drawable balloonBg, boolean showCid, boolean deliveringMovePress) {
        // mSoftKey must not be null. When no balloon is wanted, any visible balloon is dismissed
        // at once.
        if (mConfigPopup && mSoftKey.needBalloon()) {
            // 显示气泡提示字符
            mBalloonPopup.setBalloonBackground(balloonBg);

            // 配置显示气泡字符的属性
            final int desired_width = mSoftKey.width() + env.getKeyBalloonWidthPlus();
            // The balloon is the key size plus the configured extras. For example, a 60 px wide
            // key with 20 extra gives 80.
            final int desired_height = mSoftKey.height() + env.getKeyBalloonHeightPlus();

            /**考虑不同键类型的气泡字符大小*/
            final int textSize = env.getBalloonTextSize(mSoftKey.mKeyType.mKeyTypeId);
            final Drawable iconPopup = mSoftKey.getKeyIconPopup();
            final String cid = mSoftKey.getKeyCid();
            // Precedence: custom key, then Cid (only when showCid is true), then popup icon, then
            // label.
            if (mSoftKey instanceof CustomSoftKey) {
                CustomSoftKey softkey = (CustomSoftKey) mSoftKey;
                mBalloonPopup.setBalloonConfig(softkey, desired_width, desired_height);
            } else if (cid != null && showCid) {
                mBalloonPopup.setBalloonConfig(cid, textSize, mSoftKey.needBalloon(), mSoftKey.getColorBalloon(),
                        desired_width, desired_height);
            } else if (iconPopup != null) {
                mBalloonPopup.setBalloonConfig(iconPopup, desired_width, desired_height);
            } else {
                mBalloonPopup.setBalloonConfig(mSoftKey.getKeyLabel(), textSize, mSoftKey.needBalloon(),
                        mSoftKey.getColorBalloon(), desired_width, desired_height);
            }

            // 计算出按键的提示字的Balloon显示坐标
            mHintLocationToSkbContainer[0] = mView.getPaddingLeft() + mSoftKey.mLeft
                    + (-(mBalloonPopup.getWidth() - mSoftKey.width()) / 2);
            // Centres the balloon over the key, then shifts it into container coordinates. For
            // example, with padding 0, key left 100, key width 60 and balloon width 80: 100 - 10 =
            // 90, so the balloon spans 90 to 170 over the key's 100 to 160.
            mHintLocationToSkbContainer[0] += mView.mOffsetToSkbContainer[0];

            // Places the balloon above the key, overlapping it by one eighth of the balloon
            // height. For example, with key top 200 and height 80: 200 - 80 + 10 = 130, so the
            // bottom sits at 210.
            mHintLocationToSkbContainer[1] = mView.getPaddingTop() + mSoftKey.mTop - mBalloonPopup.getHeight()
                    + mBalloonPopup.getHeight() / 8;
            mHintLocationToSkbContainer[1] += mView.mOffsetToSkbContainer[1];

            // 显示提示字的Balloon
            showBalloon(mBalloonPopup, mHintLocationToSkbContainer, deliveringMovePress);

        } else {
            mBalloonPopup.delayedDismiss(0);
        }
    }

    /**
     * 显示气泡字符
     * @param balloon 气泡字符
     * @param balloonLocationToSkbContainer 气泡字符位置
     * @param deliveringMovePress 是否是MOVE后的操作
     */
    private void showBalloon(BalloonHint balloon, int[] balloonLocationToSkbContainer, boolean deliveringMovePress) {
        // Show the balloon hint.
        long delayInterval = 0;
        if (deliveringMovePress) {
            // 如果操作是MOVE事件，不延迟显示
            delayInterval = 0;
        }

        balloon.delayedDismiss(0);

        // A balloon already showing is moved and resized in place with its current size.
        if (!balloon.isShowing()) {
            balloon.delayedShow(delayInterval, balloonLocationToSkbContainer);
        } else {
            balloon.delayedUpdate(delayInterval, balloonLocationToSkbContainer, balloon.getWidth(), balloon.getHeight());
        }
    }

    /**
     * A Timer for long pressing the key. The callback of the Timer is defined in run() method.
     */
    class LongPressTimer extends Handler implements Runnable {
        /**
         * 长按超时显示PopupWindow
         */
        static public final int LONG_PRESS_TIMEOUT1 = 500;

        /**
         * 长按超时后再次发出按键消息
         */
        private static final int LONG_PRESS_TIMEOUT2 = 100;

        /**
         * 必须至少持续重复多少次才能发出快速重复模式
         */
        static public final int LONG_PRESS_KEYNUM1 = 1;

        /**
         * 长按超时后再次发出按键消息
         */
        static private final int LONG_PRESS_TIMEOUT3 = 100;

        /**
         * 再次发出按键消息
         */
        static public final int LONG_PRESS_KEYNUM2 = 3;

        /**
         * 长按空格时发出的替代按键
         */
        private SoftKey mKeyTmp;

        /**
         * Counts firings since startTimer(). It is 1 during the first run().
         */
        private int mResponseTimes = 0;

        /**
         * 启动长按定时器
         */
        public void startTimer() {
            // Schedule timer.
            postAtTime(this, SystemClock.uptimeMillis() + LONG_PRESS_TIMEOUT1);
            mResponseTimes = 0;// 长按时间的响应次数
        }

        /**
         * 停止长按定时器
         */
        public boolean removeTimer() {
            // Stop timer.
            removeCallbacks(this);
            // Always returns true.
            return true;
        }

        /**
         *发出长按键消息到container
         */
        public void run() {
            // Reads the tracker's current key at firing time, not the key that started the timer.
            final SoftKey keyMapTemp = mSoftKey;

            if (mWaitForTouchUp) {// 按键仍未抬起时处理长按
                mResponseTimes++;
                // Repeatable keys are handled here. Keys that are only popup keys open the symbol
                // popup on the first firing and are never reposted.
                if (keyMapTemp.repeatable()) {// 支持连续击的按键。
                    // 支持连续的按键信息传送到container 通常是空格 BACK等
                    if (keyMapTemp.mKeyCode == KeyEvent.KEYCODE_SPACE) {
                        // 长按空格：以重复标志发出按键码7
                        mKeyTmp = new SoftKey();
                        // A separate key object is sent, so the space key itself is left
                        // unchanged.
                        mKeyTmp.setKeyAttribute(KeyEvent.KEYCODE_0, "0", false, false);
                        mKeyTmp.mFlags = PinyinIME.FLAG_LONG_PRESS;
                        // Clears the pressed state and cancels the timer. Because nothing is
                        // reposted, this branch sends once per press. The same holds for the
                        // branches below that call resetKeyPress().
                        resetKeyPress(0);
                        skbContainer.responseKeyEvent(mKeyTmp);
                        mKeyTmp.mFlags = 0;
                        mDiscardEvent = true;
                    } else if (keyMapTemp.mKeyCode >= KeyEvent.KEYCODE_0 && keyMapTemp.mKeyCode <= KeyEvent.KEYCODE_9) {
                        // 数字键
                        keyMapTemp.mFlags = PinyinIME.FLAG_LONG_PRESS;
                        resetKeyPress(0);
                        skbContainer.responseKeyEvent(keyMapTemp);
                        keyMapTemp.mFlags = 0;
                        mDiscardEvent = true;
                    }
                    else if (keyMapTemp.mKeyCode >= KeyEvent.KEYCODE_A && keyMapTemp.mKeyCode <= KeyEvent.KEYCODE_Z
                            || Environment.CHAR_COMMA_CN.equals(keyMapTemp.mKeyLabel)
                            || ".".equals(keyMapTemp.mKeyLabel)
                            || Environment.CHAR_PERIOD_CN.equals(keyMapTemp.mKeyLabel)
                            || ",".equals(keyMapTemp.mKeyLabel)) {// 字母键及逗号、句号
                        // 首次长按弹出气泡字符，之后以重复标志发出按键
                        if (mResponseTimes <= LONG_PRESS_KEYNUM1) {
                            onKeyLongPress();
                            postAtTime(this, SystemClock.uptimeMillis() + LONG_PRESS_TIMEOUT2);
                        } else {
                            keyMapTemp.mFlags = PinyinIME.FLAG_LONG_PRESS;
                            resetKeyPress(0);
                            skbContainer.responseKeyEvent(keyMapTemp);
                            keyMapTemp.mFlags = 0;
                            mDiscardEvent = true;
                        }
                    } else {
                        // Other repeatable keys are sent on every firing. With the current
                        // constants, the first send comes 500 ms after the press and then one
                        // follows every 100 ms while the key is held.
                        if (1 == mResponseTimes) {
                            dismissBalloon();
                        }
                        skbContainer.responseKeyEvent(keyMapTemp);
                        long intervalTime;

                        if (mResponseTimes < LONG_PRESS_KEYNUM1) {
                            intervalTime = LONG_PRESS_TIMEOUT1;
                        } else if (mResponseTimes < LONG_PRESS_KEYNUM2) {
                            intervalTime = LONG_PRESS_TIMEOUT3;
                        } else {
                            intervalTime = LONG_PRESS_TIMEOUT2;
                        }
                        postAtTime(this, SystemClock.uptimeMillis() + intervalTime);
                    }
                } else {
                    // Opens the symbol popup only on the first firing, with no repost.
                    if (1 == mResponseTimes) {
                        skbContainer.popupSymbols(PointerTracker.this);
                    }
                }
            }
        }
    }

    /**
     * Record 此次的按键宽度，按键高度。若有一项改变返回true否则false。
     * @return 按键的大小是否改变
     */
    public synchronized static boolean isKeySizeChange(int keyWidth, int keyHeight) {
        // Always stores the new size, even when unchanged. For example, (60, 80) followed by (60,
        // 80) returns false the second time. The stored size starts at 0 by 0.
        boolean bChange = true;

        if (keyWidth == sKeyWidth && keyHeight == sKeyHeight) {
            bChange = false;
        }
        sKeyWidth = keyWidth; // Record 此次的按键宽度
        sKeyHeight = keyHeight; // 按键高度
        return bChange;
    }

}
