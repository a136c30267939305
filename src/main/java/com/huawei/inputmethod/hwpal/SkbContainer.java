/*
 * Hosts the soft keyboard inside a two-child ViewFlipper, builds each keyboard from the layout
 * that InputModeSwitcher reports, and animates a swipe between layouts by loading the hidden child
 * and flipping to it. It also shows a popup mini keyboard of a key's popup characters and turns
 * raw touches into key presses through PointerTracker. A touch enters onTouchEvent, inKeyboardView
 * picks the popup or the main view, the key is pressed with sound and vibration, and on release
 * PinyinIME receives the key. Popup touches arrive through onTouch, which shifts them into
 * container coordinates and feeds them back into onTouchEvent. setService, setInputModeSwitcher
 * and setGestureDetector must be called before touches, measuring or mode updates, because those
 * fields are used without null checks.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

public class SkbContainer
  extends RelativeLayout
  implements View.OnTouchListener, Animation.AnimationListener, SeekbarPref.SkbHeightUpdate
{
  static final String TAG = "SkbContainer";
  /**
   * Duration in milliseconds shared by all four swipe animations.
   */
  static int ANIMATION_TIME = 300;
  /**
   * Added to every touch y, except on the emulator, where the correction is 0.
   */
  private static final int Y_BIAS_CORRECTION = -10;
  /**
   * The popup is 0.1 of the container width per popup character: a container width of 1080 with 4
   * characters gives 432 px.
   */
  private static final float MINI_KEYBOARD_WIDTH_PARAM = 0.1F;
  /**
   * The popup is a quarter of the default keyboard height: with a height of 800 it is 200 px.
   */
  private static final float MINI_KEYBOARD_HEIGHT_PARAM = 0.25F;
  /**
   * Distance in pixels on each axis below which a move event is ignored.
   */
  private static final int MOVE_TOLERANCE = 6;
  /**
   * Compared with the key code after letter mapping; 223 lies outside 97–122, so it is never
   * remapped.
   */
  private final int CODE_FOR_DE_MORE_LATTER_S = 223;
  private Environment mEnvironment;
  private PinyinCandidatesContainer mPinyinContainer;
  /**
   * True from the start of a swipe in flingForward until onAnimationEnd; while set, onTouchEvent
   * ignores touches.
   */
  public boolean mSliding;
  protected Animation mInAnimPushLeft;
  protected Animation mOutAnimPushLeft;
  protected Animation mInAnimPushRight;
  protected Animation mOutAnimPushRight;
  /**
   * The pair that loadAnimation last assigned to the flipper.
   */
  protected Animation mInAnimInUse;
  protected Animation mOutAnimInUse;
  private InputModeSwitcher mInputModeSwitcher;
  private boolean mLastCandidatesShowing;
  /**
   * The view hit by the latest down event. It is one field for all pointers, so the most recent
   * down decides which view later up events use.
   */
  private SoftKeyboardView mSkv;
  /**
   * The flipper child currently treated as the active keyboard; only a non-animated
   * updateSkbLayout replaces it.
   */
  private SoftKeyboardView mMajorView;
  private SoftKeyboardView mPopupSkbView;
  private PopupWindow mPopupSkb;
  private View mMiniKeyboardContainer;
  /**
   * Popup containers cached per key, kept apart by case because the labels differ, and cleared
   * when the keyboard height changes.
   */
  private final Map<SoftKey, View> mMiniKeyboardCacheForUppercase;
  private final Map<SoftKey, View> mMiniKeyboardCacheForLowercase;
  /**
   * Popup position relative to this container, used for hit-testing in inKeyboardView and for
   * shifting popup touches in onTouch.
   */
  private int mPopupX;
  private int mPopupY;
  private Vibrator mVibrator;
  private SoundManager mSoundManager;
  protected long[] mVibratePattern = { 1L, 20L };
  protected long mVibrateDuration = 40L;
  /**
   * Resource id of the layout last applied; it starts at 0, so the first updateInputMode with a
   * real layout id rebuilds.
   */
  private int mSkbLayout = 0;
  private ViewFlipper mSkbFlipper;
  private boolean mPopupSkbShow = false;
  private GestureDetector mGestureDetector;
  private int mYBiasCorrection = 0;
  /**
   * Offset of mSkv inside this container, filled in by inKeyboardView and subtracted from touch
   * coordinates.
   */
  private int[] mSkvPosInContainer = new int[2];
  /**
   * Scratch buffer for this view's location in its window.
   */
  private int[] mXyPosTmp = new int[2];
  private InputMethodService mService;

  public SkbContainer(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    this.mEnvironment = Environment.getInstance();

    // The emulator sets ro.kernel.qemu to "1", and there no y correction is applied.
    if ("1".equals(SystemProperties.get("ro.kernel.qemu")))
      this.mYBiasCorrection = 0;
    else {
      this.mYBiasCorrection = Y_BIAS_CORRECTION;
    }

    // With clipping disabled, the popup window may extend past the screen edges.
    this.mPopupSkb = new PopupWindow(this.mContext);
    this.mPopupSkb.setBackgroundDrawable(null);
    this.mPopupSkb.setClippingEnabled(false);

    this.mMiniKeyboardCacheForUppercase = new HashMap();
    this.mMiniKeyboardCacheForLowercase = new HashMap();

    // If the flipper is not found here, updateSkbLayout looks it up again before using it.
    if (this.mSkbFlipper == null) {
      this.mSkbFlipper = ((ViewFlipper)findViewById(R.id.alpha_floatable));
    }

    this.mSoundManager = SoundManager.getInstance(this.mContext);
  }

  public void setService(InputMethodService service)
  {
    this.mService = service;
  }

  public void setPinyinContainer(PinyinCandidatesContainer container)
  {
    this.mPinyinContainer = container;
  }

  public void setInputModeSwitcher(InputModeSwitcher inputModeSwitcher) {
    this.mInputModeSwitcher = inputModeSwitcher;
  }

  public void setGestureDetector(GestureDetector gestureDetector) {
    this.mGestureDetector = gestureDetector;
  }

  /**
   * Reports true when there is no main view or keyboard.
   */
  public boolean isCurrentSkbSticky()
  {
    boolean result = true;
    if (this.mMajorView != null)
    {
      SoftKeyboard skb = this.mMajorView.getSoftKeyboard();
      if (skb != null) {
        result = skb.getStickyFlag();
      }
    }
    return result;
  }

  /**
   * Returns true only if a keyboard existed and had its flag set.
   */
  public boolean setSkbSticky(boolean sticky)
  {
    boolean result = false;
    if (this.mMajorView != null)
    {
      SoftKeyboard skb = this.mMajorView.getSoftKeyboard();
      if (skb != null) {
        skb.setStickyFlag(sticky);
        result = true;
      }
    }
    return result;
  }

  /**
   * Acts only in Chinese text mode and only when the candidate visibility has changed. Hiding
   * candidates disables the switcher's candidate toggle state and reapplies its current toggle
   * states; showing them enables that state. The keyboard is then marked changed and redrawn.
   */
  public void toggleCandidateMode(boolean candidatesShowing)
  {
    if ((this.mMajorView != null) && (this.mInputModeSwitcher.isChineseText()) && (this.mLastCandidatesShowing != candidatesShowing))
    {
      this.mLastCandidatesShowing = candidatesShowing;
      SoftKeyboard skb = this.mMajorView.getSoftKeyboard();
      if (skb != null) {
        int state = this.mInputModeSwitcher.getTooggleStateForCnCand();
        if (!candidatesShowing) {
          skb.disableToggleState(state, false);
          skb.enableToggleStates(this.mInputModeSwitcher.getToggleStates());
        }
        else {
          skb.enableToggleState(state, false);
        }
        this.mMajorView.setKeyboardChanged(true);
        this.mMajorView.invalidate();
      }
    }
  }

  public boolean flingForward(boolean slidetoleft)
  {
    boolean result = false;
    // A swipe is refused while one is running, while the flipper is flipping, or in landscape.
    if ((!this.mSliding) && 
      ((this.mSkbFlipper == null) || (!this.mSkbFlipper.isFlipping())) && (!this.mEnvironment.isHorizontalScreen()))
    {
      // The mode returned here is discarded; canSwipe decides whether a swipe is possible.
      this.mInputModeSwitcher.getSkbMode(slidetoleft);
      if (this.mInputModeSwitcher.canSwipe())
      {
        if (this.mSkbFlipper != null) {
          int child = this.mSkbFlipper.getDisplayedChild();
          // The flipper alternates between its two children: 0 becomes 1 and 1 becomes 0. The next
          // layout goes into the hidden child with animate=true, so mMajorView stays unchanged
          // until onAnimationEnd.
          int childNext = (child + 1) % 2;
          int skb = getNextSkbXml(slidetoleft);
          updateSkbLayout(childNext, skb, true, slidetoleft);
        }

        loadAnimation(slidetoleft);
        startAnimation();
        this.mSliding = true;
        result = true;
      }
    }

    return result;
  }

  private int getNextSkbXml(boolean next) {
    int mode = this.mInputModeSwitcher.getSkbMode(next);
    return this.mInputModeSwitcher.mapModeToLayout(mode);
  }

  /**
   * startFlipping starts the flipper's automatic cycling and showNext plays the in and out
   * animations right away; stopAnimation later halts the cycling.
   */
  private void startAnimation() {
    if (this.mSkbFlipper != null) {
      this.mSkbFlipper.startFlipping();
      this.mSkbFlipper.showNext();
    }
  }

  /**
   * Stops automatic flipping so the flipper does not advance again after one swipe.
   */
  protected void stopAnimation() {
    if (this.mSkbFlipper != null) {
      this.mSkbFlipper.stopFlipping();
    }
    Log.i(TAG, "currmode2 0x" + Integer.toHexString(this.mInputModeSwitcher.getInputMode()));
  }

  /**
   * Every caller passes alpha 1 to 1, so only the translation is visible.
   */
  private Animation createAnimation(float xFrom, float xTo, float yFrom, float yTo, float alphaFrom, float alphaTo, long duration)
  {
    AnimationSet animSet = new AnimationSet(getContext(), null);
    // RELATIVE_TO_SELF: the offsets are fractions of the view's own size.
    // From 1.0 to 0 slides in from the right.
    Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xFrom, Animation.RELATIVE_TO_SELF, xTo, Animation.RELATIVE_TO_SELF, yFrom, Animation.RELATIVE_TO_SELF, yTo);
    Animation alpha = new AlphaAnimation(alphaFrom, alphaTo);
    animSet.addAnimation(trans);
    animSet.addAnimation(alpha);
    animSet.setDuration(duration);
    return animSet;
  }

  /**
   * Forward: the new keyboard enters from the right (1 to 0) and the old one leaves to the left (0
   * to -1); backward mirrors this. Each pair is built once and reused. Only the in-animation gets
   * the listener, so the start and end callbacks fire once per swipe.
   */
  public void loadAnimation(boolean forward) {
    if (forward) {
      if (this.mInAnimPushLeft == null) {
        this.mInAnimPushLeft = createAnimation(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, ANIMATION_TIME);

        this.mOutAnimPushLeft = createAnimation(0.0F, -1.0F, 0.0F, 0.0F, 1.0F, 1.0F, ANIMATION_TIME);
      }

      this.mInAnimInUse = this.mInAnimPushLeft;
      this.mOutAnimInUse = this.mOutAnimPushLeft;
    } else {
      if (this.mInAnimPushRight == null) {
        this.mInAnimPushRight = createAnimation(-1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, ANIMATION_TIME);

        this.mOutAnimPushRight = createAnimation(0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, ANIMATION_TIME);
      }

      this.mInAnimInUse = this.mInAnimPushRight;
      this.mOutAnimInUse = this.mOutAnimPushRight;
    }

    this.mInAnimInUse.setAnimationListener(this);
    if (this.mSkbFlipper != null) {
      this.mSkbFlipper.setInAnimation(this.mInAnimInUse);
      this.mSkbFlipper.setOutAnimation(this.mOutAnimInUse);
    }
  }

  /**
   * The displayed child is now the new keyboard, so updateInputMode makes it mMajorView before
   * mSliding is cleared.
   */
  public void onAnimationEnd(Animation animation) {
    updateInputMode();
    this.mSliding = false;
    stopAnimation();
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  /**
   * Inverts the stored 9-key setting for the current input language at the start of each swipe.
   */
  public void onAnimationStart(Animation animation) {
    int inputLang = this.mInputModeSwitcher.getInputLang();
    Settings.set9Key(inputLang, !Settings.is9Key(inputLang));
  }

  public void updateInputMode()
  {
    // -1 means use the layout reported by the input mode switcher.
    updateInputMode(-1, false);
  }

  public void updateInputMode(boolean force)
  {
    updateInputMode(-1, force);
  }

  public void updateInputMode(int layout, boolean force) {
    int id = 0;
    if (this.mSkbFlipper != null) {
      // Uses the child the flipper now shows, or 0 without a flipper.
      id = this.mSkbFlipper.getDisplayedChild();
    }
    updateInputMode(id, layout, force);
  }

  /**
   * A layout other than -1 overrides the switcher's layout. The keyboard is rebuilt only when
   * forced or when the layout differs from mSkbLayout.
   */
  void updateInputMode(int vid, int layout, boolean force) {
    int skbLayout = this.mInputModeSwitcher.getSkbLayout();
    if (-1 != layout) {
      skbLayout = layout;
    }

    if ((force) || (this.mSkbLayout != skbLayout)) {
      this.mSkbLayout = skbLayout;
      // Passes the raw layout; when it is -1, updateSkbLayout falls back to the mSkbLayout just
      // assigned, so both cases load the same layout.
      updateSkbLayout(vid, layout, false, false);
      if (this.mInputModeSwitcher.isHandWriting())
        ((PinyinIME)this.mService).showCanvasWindow();
      else {
        ((PinyinIME)this.mService).hideCanvasWindow();
      }

      if (getParent() != null) {
        getParent().requestLayout();
      }
      requestLayout();
    }
    else if (this.mInputModeSwitcher.isHandWriting()) {
      ((PinyinIME)this.mService).showCanvasWindow();
    }

    // Cleared so that the next toggleCandidateMode(true) counts as a change and takes effect.
    this.mLastCandidatesShowing = false;
    if (this.mMajorView != null) {
      SoftKeyboard skb = this.mMajorView.getSoftKeyboard();
      if (skb == null) {
        Log.i(TAG, "skb null");
      } else {
        // In these layouts the key at row 3, column 5 shows a lock or unlock icon according to the
        // switcher's lock state.
        if ((this.mSkbLayout == R.xml.skb_net) || (this.mSkbLayout == R.xml.skb_mail) || (this.mSkbLayout == R.xml.skb_num))
        {
          if (this.mInputModeSwitcher.mLockState) {
            if (this.mSkbLayout == R.xml.skb_net) {
              skb.getKey(3, 5).setKeyIcon(getResources().getDrawable(R.drawable.lock));
              skb.getKey(3, 5).setKeyIconPopup(getResources().getDrawable(R.drawable.lock_popup_icon));
            }
            else
            {
              skb.getKey(3, 5).setKeyIcon(getResources().getDrawable(R.drawable.lock));
              skb.getKey(3, 5).setKeyIconPopup(getResources().getDrawable(R.drawable.lock_popup_icon));
            }
          }
          else
          {
            if (this.mSkbLayout == R.xml.skb_net) {
              skb.getKey(3, 5).setKeyIcon(getResources().getDrawable(R.drawable.unlock));
              skb.getKey(3, 5).setKeyIconPopup(getResources().getDrawable(R.drawable.unlock_popup_icon));
            }
            else {
              skb.getKey(3, 5).setKeyIcon(getResources().getDrawable(R.drawable.unlock));
              skb.getKey(3, 5).setKeyIconPopup(getResources().getDrawable(R.drawable.unlock_popup_icon));
            }
          }

        }
        else if ((this.mSkbLayout == R.xml.skb_sym4) || (this.mSkbLayout == R.xml.skb_smiley_symbols) || (this.mSkbLayout == R.xml.skb_web_symbols) || (this.mSkbLayout == R.xml.skb_zh_symbols) || (this.mSkbLayout == R.xml.skb_en_symbols))
        {
          if (this.mInputModeSwitcher.mLockState) {
            skb.getKey(4, 2).setKeyIcon(getResources().getDrawable(R.drawable.lock));
            skb.getKey(4, 2).setKeyIconPopup(getResources().getDrawable(R.drawable.lock_popup_icon));
          }
          else
          {
            skb.getKey(4, 2).setKeyIcon(getResources().getDrawable(R.drawable.unlock));
            skb.getKey(4, 2).setKeyIconPopup(getResources().getDrawable(R.drawable.unlock_popup_icon));
          }
        }

        // Reapplies the switcher's toggle states to the keyboard and flags it for redraw.
        skb.enableToggleStates(this.mInputModeSwitcher.getToggleStates());
        this.mMajorView.setKeyboardChanged(true);
      }
    }
  }

  /**
   * A layout of 0 or less, including -1, falls back to mSkbLayout. Without animation, the target
   * child also becomes mMajorView. In an animated swipe the child is the hidden one, so the main
   * view is left alone.
   */
  void updateSkbLayout(int id, int layout, boolean animate, boolean slidetoleft)
  {
    int skblayout;
    if (layout > 0) {
      skblayout = layout;
    } else {
      skblayout = this.mSkbLayout;
    }
    int screenWidth = this.mEnvironment.getScreenWidth();
    int skbHeight = this.mEnvironment.getSkbHeight(skblayout);
    if (this.mSkbFlipper == null) {
      this.mSkbFlipper = ((ViewFlipper)findViewById(R.id.alpha_floatable));
    }

    SoftKeyboardView tView = null;
    if (this.mSkbFlipper != null) {
      tView = (SoftKeyboardView)this.mSkbFlipper.getChildAt(id);
    }
    if (!animate) {
      this.mMajorView = tView;
    }
    SkbPool skbPool = SkbPool.getInstance();
    SoftKeyboard majorSkb = null;
    // The 9-key pinyin layout is swapped for the one map9key returns.
    if (R.xml.skb_9key_py == skblayout) {
      skblayout = this.mInputModeSwitcher.map9key();
    }

    switch (skblayout)
    {
    // The half-screen handwriting keyboard uses the handwriting width; every other layout uses the
    // screen width.
    case R.xml.skb_hw_half:
      majorSkb = skbPool.getSoftKeyboard(R.xml.skb_hw_half, R.xml.skb_hw_half, this.mEnvironment.getHwSkbWidth(), skbHeight, this.mContext);
      if (getParent() != null) {
        getParent().requestLayout();
      }
      requestLayout();
      break;
    default:
      majorSkb = skbPool.getSoftKeyboard(skblayout, skblayout, screenWidth, skbHeight, this.mContext);
      if (getParent() != null) {
        getParent().requestLayout();
      }
      requestLayout();
    }

    // Follow-up work runs only if the view accepts the keyboard. For a swipe, the switcher records
    // the swipe mode change and its toggle states are applied to the new keyboard.
    if ((tView != null) && (majorSkb != null) && (tView.setSoftKeyboard(majorSkb, this.mInputModeSwitcher))) {
      if (animate)
      {
        this.mInputModeSwitcher.switchModeForUserKey(InputModeSwitcher.USERKEY_SWIPE, slidetoleft);
        majorSkb.enableToggleStates(this.mInputModeSwitcher.getToggleStates());
      }

      if (this.mPinyinContainer != null) {
        this.mPinyinContainer.updateSoftKeyboard(majorSkb);
      }
      tView.setKeyboardChanged(true);
      tView.invalidate();
    }
  }

  protected void responseKeyEvent(SoftKey sKey)
  {
    // A null key is ignored.
    if (sKey != null)
      ((PinyinIME)this.mService).responseSoftKeyEvent(sKey);
  }

  /**
   * While the popup is showing, only points in the half-open box [mPopupX, mPopupX+width) by
   * [mPopupY, mPopupY+height) hit it. With mPopupX 100 and width 200, x from 100 to 299 hits.
   * Points outside return null, so the touch is not used. Without a popup the main view is
   * returned at offset 0,0.
   */
  private SoftKeyboardView inKeyboardView(int x, int y, int[] positionInParent)
  {
    SoftKeyboardView skbv = null;
    if (this.mPopupSkbShow) {
      if ((this.mPopupX <= x) && (this.mPopupX + this.mPopupSkb.getWidth() > x) && (this.mPopupY <= y) && (this.mPopupY + this.mPopupSkb.getHeight() > y))
      {
        skbv = this.mPopupSkbView;
        positionInParent[0] = this.mPopupX;
        positionInParent[1] = this.mPopupY;
        this.mPopupSkbView.setOffsetToSkbContainer(positionInParent);
      }
    } else {
      skbv = this.mMajorView;
      positionInParent[0] = 0;
      positionInParent[1] = 0;
    }
    return skbv;
  }

  public SoftKeyboard getSoftKeyboard()
  {
    return this.mMajorView == null ? null : this.mMajorView.getSoftKeyboard();
  }

  /**
   * Clears both caches so popups are rebuilt at the new keyboard size.
   */
  public void onSkbHeightUpdate()
  {
    this.mMiniKeyboardCacheForUppercase.clear();
    this.mMiniKeyboardCacheForLowercase.clear();
  }

  /**
   * Runs only for a key with a popup resource and popup characters.
   */
  protected void popupSymbols(PointerTracker tracker)
  {
    SoftKey key = tracker.mSoftKey;
    int popupResId = key.getPopupResId();
    if ((popupResId > 0) && (key.hasPopupChars())) {
      int size = key.getPopupChars().size();
      int skbContainerWidth = getWidth();
      int skbContainerHeight = this.mEnvironment.getSkbDefaultHeight(0);
      int miniSkbWidth = (int)(skbContainerWidth * MINI_KEYBOARD_WIDTH_PARAM * size);
      int miniSkbHeight = (int)(skbContainerHeight * MINI_KEYBOARD_HEIGHT_PARAM);

      boolean isUppercase = this.mInputModeSwitcher.getToggleStates().mQwertyUpperCase;
      if (isUppercase) {
        this.mMiniKeyboardContainer = this.mMiniKeyboardCacheForUppercase.get(key);
      } else {
        this.mMiniKeyboardContainer = this.mMiniKeyboardCacheForLowercase.get(key);
      }

      // On a cache miss the popup is built: inflate the container, wire the close button, then
      // fill a one-row keyboard with one key per popup character.
      if (this.mMiniKeyboardContainer == null) {
        this.mMiniKeyboardContainer = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_popup, null);

        this.mPopupSkbView = ((SoftKeyboardView)this.mMiniKeyboardContainer.findViewById(R.id.softkeyboardview));

        View closeButton = this.mMiniKeyboardContainer.findViewById(R.id.closeButton);
        if (closeButton != null) {
          closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              SkbContainer.this.dismissPopupSkb();
            }
          });
        }
        SkbPool skbPool = SkbPool.getInstance();
        SoftKeyboard skb = skbPool.getSoftKeyboard(popupResId, popupResId, miniSkbWidth, miniSkbHeight, this.mContext);
        // Without a keyboard, nothing is shown or cached.
        if (skb == null) {
          return;
        }

        float keyXPos = 0.0F;
        float keyYPos = 0.0F;
        skb.reset();
        skb.beginNewRow(0, 0.0F);
        for (Integer popupChar : key.getPopupChars()) { int code = popupChar.intValue();
          // The label keeps the original character; only the key code is remapped. For example 'c'
          // (99) becomes 99 - 97 + KEYCODE_A (29) = 31, which is KEYCODE_C.
          int label = code;
          // Map lowercase letters to their key codes
          if ((code >= 97) && (code <= 122)) {
            code = code - 97 + KeyEvent.KEYCODE_A;
          }
          SoftKey sk = new SoftKey();
          // In upper-case mode every popup character but code 223 (CODE_FOR_DE_MORE_LATTER_S, whose
          // upper case is two letters) gets an upper-cased label.
          if ((isUppercase) && (code != CODE_FOR_DE_MORE_LATTER_S)) {
            String label_uppercase = String.valueOf((char)label).toUpperCase();
            sk.setKeyAttribute(code, label_uppercase, false, false);
          } else {
            sk.setKeyAttribute(code, String.valueOf((char)label), false, false);
          }
          sk.setKeyType(skb.getTemplateKeyType(0), null, null);
          // Java evaluates arguments left to right, so the left edge is the old keyXPos and the
          // right edge the incremented one. Each key takes 1/size of the row: with size 4 the keys
          // span 0–0.25, 0.25–0.5, and so on.
          sk.setKeyDimensions(keyXPos, keyYPos, keyXPos += 1.0F / size, keyYPos + 1.0F);
          skb.addSoftKey(sk);
        }

        // Touches on the popup go to onTouch, which shifts them into container coordinates.
        this.mPopupSkbView.setOnTouchListener(this);
        this.mPopupSkbView.setSoftKeyboard(skb, this.mInputModeSwitcher);

        if (isUppercase) {
          this.mMiniKeyboardCacheForUppercase.put(key, this.mMiniKeyboardContainer);
        } else
          this.mMiniKeyboardCacheForLowercase.put(key, this.mMiniKeyboardContainer);
      }
      else {
        this.mPopupSkbView = ((SoftKeyboardView)this.mMiniKeyboardContainer.findViewById(R.id.softkeyboardview));

        // A cached container is reused, and only its view lookup and background are refreshed.
        this.mPopupSkbView.setBackgroundResource(R.drawable.skb_bg2);
      }

      // Starts at the key's top-left corner, shifted by this container's padding.
      this.mPopupX = (key.mLeft + getPaddingLeft());
      this.mPopupY = (key.mTop + getPaddingTop());

      // The popup may be at most the screen width wide and
      // three quarters of the screen height tall.
      this.mMiniKeyboardContainer.measure(View.MeasureSpec.makeMeasureSpec(Environment.getInstance().getScreenWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(Environment.getInstance().getScreenHeight() * 3 / 4, View.MeasureSpec.AT_MOST));

      PopupWindow popSkb = this.mPopupSkb;
      popSkb.setContentView(this.mMiniKeyboardContainer);
      popSkb.setWidth(this.mMiniKeyboardContainer.getMeasuredWidth());
      popSkb.setHeight(this.mMiniKeyboardContainer.getMeasuredHeight());

      getLocationInWindow(this.mXyPosTmp);
      // Aligns the popup's right edge with the key's right edge and its bottom with the key's top.
      // A key at left 500 and width 100 with a 300-wide popup gives x 300; a key top of 200 with a
      // 150-tall popup gives y 50.
      this.mPopupX += key.width() - this.mMiniKeyboardContainer.getMeasuredWidth();
      this.mPopupY -= this.mMiniKeyboardContainer.getMeasuredHeight();

      // Converts to window coordinates by adding this view's window location and the popup's own
      // padding.
      int x = this.mPopupX + this.mMiniKeyboardContainer.getPaddingRight() + this.mXyPosTmp[0];
      int y = this.mPopupY + this.mMiniKeyboardContainer.getPaddingBottom() + this.mXyPosTmp[1];

      // Only the on-screen x is clamped to 0; mPopupX keeps its value for hit-testing.
      if (x < 0) {
        x = 0;
      }

      // NO_GRAVITY makes x and y absolute.
      popSkb.showAtLocation(this, Gravity.NO_GRAVITY, x, y);

      this.mPopupSkbShow = true;
      // Releases any pressed keys and dims the main keyboard while the popup is up.
      resetAllKeyPress(0L);

      dimSoftKeyboard(true);
    }
  }

  private void dimSoftKeyboard(boolean dimSkb)
  {
    if (this.mMajorView != null)
      this.mMajorView.dimSoftKeyboard(dimSkb);
  }

  /**
   * Reverses popupSymbols: hides the window, clears the flag, releases pressed keys and undims the
   * main keyboard.
   */
  private void dismissPopupSkb()
  {
    this.mPopupSkb.dismiss();
    this.mPopupSkbShow = false;
    resetAllKeyPress(0L);
    dimSoftKeyboard(false);
  }

  private void resetAllKeyPress(long delay) {
    PointerTracker.resetAllPressedKey(delay);
  }

  /**
   * Returns true whenever the popup is showing, so the back key is consumed. With realAction false
   * it only reports and leaves the popup open.
   */
  public boolean handleBack(boolean realAction) {
    boolean result = true;
    if (this.mPopupSkbShow) {
      if (realAction) {
        dismissPopupSkb();
        PointerTracker.discardAllPressedKey();
      }
    } else {
      result = false;
    }
    return result;
  }

  public void dismissPopups() {
    resetAllKeyPress(0L);
    handleBack(true);
  }

  /**
   * PointerTracker state follows the attach lifecycle: it is set up on attach and cleared on
   * detach.
   */
  protected void onDetachedFromWindow() {
    Log.i(TAG, "SkbContainer detached from window.");
    super.onDetachedFromWindow();
    PointerTracker.clear();
  }

  protected void onAttachedToWindow() {
    Log.i(TAG, "SkbContainer attached to window.");
    super.onAttachedToWindow();
    // Tells PointerTracker whether the touchscreen reports distinct multitouch points.
    boolean hasDistinctMultitouch = this.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);

    PointerTracker.init(hasDistinctMultitouch, this.mContext, this);
  }

  /**
   * Ignores the parent's specs and forces an exact size.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Environment env = Environment.getInstance();
    int measuredWidth = env.getScreenWidth();
    int measuredHeight = getPaddingTop();
    if ((!Settings.getCvsStyle()) && (this.mInputModeSwitcher.isHandWriting()))
      measuredWidth = this.mEnvironment.getHwSkbWidth();
    measuredHeight += env.getSkbHeight(this.mSkbLayout);

    // Width is the screen width, or the handwriting keyboard
    // width when handwriting outside Cvs style. Height is top padding plus the layout's keyboard
    // height.
    super.onMeasure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
  }

  /**
   * Reads the default display's current width in pixels.
   */
  public int getNewSreenWidth()
  {
    Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    return metrics.widthPixels;
  }

  int getDisplayedChild() {
    return this.mSkbFlipper != null ? this.mSkbFlipper.getDisplayedChild() : 0;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    int action = event.getActionMasked();
    int pointerIdx = event.getActionIndex();
    int pointerId = event.getPointerId(pointerIdx);
    PointerTracker tracker = PointerTracker.getPointerTracker(pointerId);
    boolean result;
    // During a swipe, the pointer's press is reset and the event is consumed.
    if ((this.mSliding) || ((this.mSkbFlipper != null) && (this.mSkbFlipper.isFlipping()))) {
      tracker.resetKeyPress(0L);
      result = true;
    } else {
      int x = (int)event.getX(pointerIdx);
      int y = (int)event.getY(pointerIdx);

      y += this.mYBiasCorrection;

      // A move within MOVE_TOLERANCE (6 px) of the last recorded point on
      // both axes is swallowed without updating mXLast/mYLast. Slow drift therefore adds up until
      // it passes 6 px, e.g. 3 + 3 + 2 = 8 px triggers on the third event.
      if ((action == MotionEvent.ACTION_MOVE) && (Math.abs(x - tracker.mXLast) <= MOVE_TOLERANCE) && (Math.abs(y - tracker.mYLast) <= MOVE_TOLERANCE))
      {
        result = true;
      }
      else
      {
        tracker.mXLast = x;
        tracker.mYLast = y;

        // Gestures are checked only without a popup. A recognized gesture marks the pointer to
        // discard its release, so no key is sent.
        if ((!this.mPopupSkbShow) && (this.mGestureDetector.onTouchEvent(event)))
        {
          tracker.resetKeyPress(pointerId);
          tracker.mDiscardEvent = true;
          result = true;
        } else {
          switch (action) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_POINTER_DOWN:
            // A fresh down resets the tracker and records the start y for slide detection on
            // release.
            tracker.resetKeyPress(pointerId);
            tracker.mStartPointerY = y;
            tracker.mWaitForTouchUp = true;
            tracker.mDiscardEvent = false;

            tracker.mSoftKey = null;

            this.mSkv = inKeyboardView(x, y, this.mSkvPosInContainer);
            if (this.mSkv != null) {
              tracker.mView = this.mSkv;
              // The key is looked up with coordinates relative to the hit view.
              SoftKey newKey = this.mSkv.getSoftKeyboard().mapToKey(x - this.mSkvPosInContainer[0], y - this.mSkvPosInContainer[1]);

              onDownKeyInternal(tracker, newKey, false);
            }
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            // Read before onKeyRelease, so the key pressed at down time is the one reported.
            SoftKey softKey = tracker.mSoftKey;

            if (!tracker.mDiscardEvent) {
              tracker.mWaitForTouchUp = false;

              if (this.mSkv != null) {
                tracker.onKeyRelease(x - this.mSkvPosInContainer[0], y - this.mSkvPosInContainer[1], this.mSkv.mDimSkb, true);
              }

              // A popup key, or a release no more than the slide threshold below the press, is
              // sent normally. A release further down on a key with a cid is sent with
              // FLAG_SLIDE_DOWN, which is cleared afterwards. With a threshold of 40, a press at y
              // 100 and release at 150 (50 > 40) counts as a slide.
              if ((this.mSkv == this.mPopupSkbView) || (y - tracker.mStartPointerY <= this.mEnvironment.getSlideDistanceValve()))
              {
                responseKeyEvent(softKey);
              } else if ((softKey != null) && (softKey.mKeyCid != null))
              {
                softKey.mFlags = PinyinIME.FLAG_SLIDE_DOWN;

                tracker.resetKeyPress(0L);

                responseKeyEvent(softKey);
                softKey.mFlags = 0;
              }
              else
              {
                responseKeyEvent(softKey);
              }

              // Choosing a popup key closes the popup.
              if (this.mSkv == this.mPopupSkbView)
                dismissPopupSkb();
            }
            break;
          case MotionEvent.ACTION_MOVE:
            softKey = tracker.mSoftKey;

            // Moves are forwarded only after the pointer has slid past the threshold below its
            // start on a key with a cid.
            if ((!tracker.mDiscardEvent) && (softKey != null) && (softKey.getKeyCid() != null) && (y - tracker.mStartPointerY > this.mEnvironment.getSlideDistanceValve()))
            {
              tracker.onKeyMove(x, y);
            }
            break;
          }
          // The event counts as handled only if a keyboard view was hit at the last down.
          result = this.mSkv != null;
        }
      }
    }return result;
  }

  /**
   * A custom key gets the switcher before it is pressed. Sound and vibration happen only for a
   * fresh press, not a move press.
   */
  private void onDownKeyInternal(PointerTracker tracker, SoftKey newKey, boolean movePress)
  {
    if ((newKey instanceof CustomSoftKey)) {
      ((CustomSoftKey)newKey).setInputModeSwitcher(this.mInputModeSwitcher);
    }

    tracker.onKeyPress(newKey, movePress);

    if (!movePress) {
      tryPlayKeyDown();

      tryVibrate();
    }
  }

  /**
   * Popup coordinates are shifted by mPopupX and mPopupY into container coordinates, so
   * inKeyboardView's hit test matches the popup. The rebuilt event carries only the acting
   * pointer, and it is recycled after dispatch.
   */
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getActionMasked();
    int index = event.getActionIndex();

    MotionEvent newEv = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action, event.getX(index) + this.mPopupX, event.getY(index) + this.mPopupY, event.getPressure(), event.getSize(index), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());

    boolean ret = onTouchEvent(newEv);

    newEv.recycle();

    return ret;
  }

  private void tryVibrate() {
    if (Settings.getVibrate()) {
      // The vibrator service is fetched from the service once, then reused; each key press
      // vibrates for mVibrateDuration milliseconds.
      if (this.mVibrator == null) {
        this.mVibrator = ((Vibrator)this.mService.getSystemService(Context.VIBRATOR_SERVICE));
      }
      this.mVibrator.vibrate(this.mVibrateDuration);
    }
  }

  private void tryPlayKeyDown() {
    if (Settings.getKeySound())
      this.mSoundManager.playKeyDown();
  }
}
