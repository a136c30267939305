package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class Environment {
    /**
     * The bytes are decoded with the platform default charset, so the resulting text depends on
     * that charset. The other two constants below are built the same way.
     */
    public static final String CHAR_COMMA_CN = new String(new byte[] {
        (byte) 0xFFFFFFEF, (byte) 0xFFFFBFBC, (byte) 0xFFFFFF8C
    });
    public static final String CHAR_PERIOD_CN = new String(new byte[] {
        (byte) 0xFFFFFFE3, (byte) 0xFFFFBF80, (byte) 0xFFFFFF82
    });
    public static final String CHAR_INTERROGATION_CN = new String(new byte[] {
        (byte) 0xFFFFFFEF, (byte) 0xFFFFBFBC, (byte) 0xFFFFFF9F
    });

    /**
     * This scale is shared by five-row normal keys and the index 4 balloon.
     */
    private static final float TEXT_SIZE_SCALE = 0.74f;

    /** Ratio of the candidate font height to the key height */
    private static final float HW_CANDI_FONT_HEIGHT_RATIO = 0.812f;
    private static final float HW_CANDI_FONT_WIDTH_HEIGHT_RATIO = 0.85f;

    private static Environment mInstance;

    private int mScreenWidth;
    private int mScreenHeight;
    /** Height of the keyboard */
    private int[] mKeyboardHeights = new int[4];
    private int[] mCandidateHeights = new int[4];
    private int mKeyboardHeightLand;
    private int mCandidateHeightLand;
    private int mNormalKeyTextSize;
    private int mSmallNormalKeyTextSize;
    private int mFunctionKeyTextSize;
    private int mWebsymKeyTextSize;
    private int mSymbolKeyTextSize;
    private int mNormalBalloonTextSize;
    private int mFunctionBalloonTextSize;
    private int mWebsymBalloonTextSize;
    private int mSymbolBalloonTextSize;
    private int mKeyBalloonHeightPlus;
    private int mKeyBalloonWidthPlus;
    private float mKeyLabelAdjustSize;
    private float mKeyLettersLabelAdjust;
    private float mKeyCornerAdjustSize;
    private float mNormalSwitchKeyHlTextSize;
    private float mNormalSwitchKeyTextSize;
    private float mHwSwitchKeyHlTextSize;
    private float mHwSwitchKeyTextSize;
    private int mDpi;
    private float mGridViewFontSize;
    private boolean mConfigPopup;
    private int mDoubleRowKeyTextSize;
    private int mDoubleRowKeyTextSmallSize;
    private int mDoubleRowKeyTextSmallSizeLand;
    private int mDoubleRowKeyDownTextSize;
    private int mDoubleRowKeyDownTextSmallSize;
    private int mSlideDistanceValve;
    private int mKeyNumberSize;
    private int mKeySympolSize;
    private int mUpkeyFluctuatey;
    private int mDownkeyFluctuatey;
    private int mCnkey9PeriodFluctuate_x;

    private int mGridViewRcolWidth;
    private int mGridviewThumbnailBaseLineSize;

    private Configuration mConfig = new Configuration();
    private boolean isInited = false;

    private Display mDisp;

    private int mHorizontalScreenDownAdjustSize;
    /**
     * Since this is constant true, needDebug always returns true.
     */
    public static final boolean DEBUG = true;

    private int mCustomSoftKeyAdjustSizeEn;
    private int mCustomSoftKeyAdjustSize;
    private int mCustomSoftKeyAdjustSizeLang2;

    /** Heading data Chinese language identification */
    public List<String> mChineseLangList = new ArrayList<String>();

    private int mRowNum;

    private int mDoubleRowTextSizeFor9key;
    private int mDoubleRowDownTextSizeFor9key;
    private int mDoubleRowTextColorFor9key;
    private int mDoubleRowDownTextColorFor9key;

    private int mDoubleRowDownLabelAdjustFor9keySmall;
    private int mDoubleRowDownNumberAdjustFor9keySmall;
    private int mDoubleRowDownLabelAdjustFor9keyNormal;
    private int mDoubleRowDownNumberAdjustFor9keyNormal;
    private int mGridViewLayoutWidth;

    private int mCustomSwitchSoftKeyAdjustAdd;

    private Environment() {

    }

    /**
     * The instance is created on first call and shared afterwards. The check and the creation are
     * not locked.
     */
    public static Environment getInstance() {
        if (null == mInstance) {
            mInstance = new Environment();
        }

        return mInstance;
    }

    /**
     * This replaces only the width. mScreenHeight and mGridViewLayoutWidth are not recomputed, and
     * the next orientation change overwrites the value.
     */
    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    /**
     * Called during system configuration transformation (onConfigurationChanged (Configuration newConfig))
     * Update environment status if necessary.
     *
     * @param newConfig new config
     * @param context Application context
     */
    public void onConfigurationChanged(Configuration newConfig, Context context) {
        // This block runs only when the orientation differs from the one last stored. On the first
        // call mConfig still holds Configuration defaults, with an undefined orientation, so any
        // real orientation triggers it. A change that keeps the orientation leaves screen size,
        // density and every dimension below as they were.
        if (mConfig.orientation != newConfig.orientation) {
            // The size of the screen may change through rotation
            // screen
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mDisp = wm.getDefaultDisplay();
            mScreenWidth = mDisp.getWidth();
            mScreenHeight = mDisp.getHeight();

            // DPI
            DisplayMetrics dm = new DisplayMetrics();
            mDisp.getMetrics(dm);
            mDpi = dm.densityDpi;

            // Everything in this block is read once, from the resources of the first orientation
            // seen, and kept across later rotations. mChineseLangList is filled only here, so it
            // holds exactly five entries and never gains duplicates.
            if (!isInited) {
                // Resource values that only need to be loaded once
                Resources res = context.getResources();
                mKeyboardHeights[0] = (int) res
                        .getDimension(R.dimen.keyboard_height_portrait_1);
                mKeyboardHeights[1] = (int) res
                        .getDimension(R.dimen.keyboard_height_portrait_2);
                mKeyboardHeights[2] = (int) res
                        .getDimension(R.dimen.keyboard_height_portrait_3);
                mKeyboardHeights[3] = (int) res
                        .getDimension(R.dimen.keyboard_height_portrait_4);

                mKeyboardHeightLand = (int) res
                        .getDimension(R.dimen.keyboard_height_landscape);

                mCandidateHeights[0] = (int) res
                        .getDimension(R.dimen.candidate_height_portrait_1);
                mCandidateHeights[1] = (int) res
                        .getDimension(R.dimen.candidate_height_portrait_2);
                mCandidateHeights[2] = (int) res
                        .getDimension(R.dimen.candidate_height_portrait_3);
                mCandidateHeights[3] = (int) res
                        .getDimension(R.dimen.candidate_height_portrait_4);
                //Chinese language
                mChineseLangList.add(res.getString(R.string.abbreviate_english));
                mChineseLangList.add(res.getString(R.string.abbreviate_cangjie));
                mChineseLangList.add(res.getString(R.string.abbreviate_zhuyin));
                mChineseLangList.add(res.getString(R.string.abbreviate_handwriting));
                mChineseLangList.add(res.getString(R.string.abbreviate_pinyin));

                mCandidateHeightLand = (int) res
                        .getDimension(R.dimen.candidate_height_landscape);

                mNormalKeyTextSize = (int) res
                        .getDimension(R.dimen.normal_key_text_size);
                mSmallNormalKeyTextSize = res
                        .getDimensionPixelOffset(R.dimen.small_normal_key_text_size);
                mFunctionKeyTextSize = (int) res
                        .getDimension(R.dimen.function_key_text_size);
                mWebsymKeyTextSize = (int) res
                        .getDimension(R.dimen.websym_key_text_size);
                mNormalBalloonTextSize = (int) res
                        .getDimension(R.dimen.normal_balloon_text_size);
                mFunctionBalloonTextSize = (int) res
                        .getDimension(R.dimen.function_balloon_text_size);
                mWebsymBalloonTextSize = (int) res
                        .getDimension(R.dimen.websym_balloon_text_size);

                mSymbolKeyTextSize = (int) res
                        .getDimension(R.dimen.symbol_key_text_size);
                mSymbolBalloonTextSize = (int) res
                        .getDimension(R.dimen.symbol_balloon_text_size);

                mKeyBalloonWidthPlus = (int) res.getDimension(R.dimen.key_balloon_width_plus);
                mKeyBalloonHeightPlus = (int) res.getDimension(R.dimen.key_balloon_height_plus);

                mKeyLettersLabelAdjust = res.getDimension(R.dimen.key_letters_label_adjust);
                mKeyCornerAdjustSize = res.getDimension(R.dimen.key_corner_adjust_size);

                mGridViewFontSize = res.getDimension(R.dimen.grid_view_font_size);
                mGridViewRcolWidth = (int) res.getDimension(R.dimen.grid_view_rcol_width);
                // The flag is set before the rest of the block runs. If a later read throws, the
                // block is not retried, and the fields after this line keep 0.
                isInited = true;

                mNormalSwitchKeyHlTextSize = res
                        .getDimension(R.dimen.switch_key_normal_text_size_hl);
                mNormalSwitchKeyTextSize = res
                        .getDimension(R.dimen.switch_key_normal_text_size);
                mHwSwitchKeyHlTextSize = res
                        .getDimension(R.dimen.switch_key_hw_text_size_hl);
                mHwSwitchKeyTextSize = res.getDimension(R.dimen.switch_key_hw_text_size);

                mDoubleRowKeyTextSize = (int) res
                        .getDimension(R.dimen.double_row_key_text_size);
                mDoubleRowKeyTextSmallSize = (int) res
                        .getDimension(R.dimen.double_row_key_text_small_size);
                mDoubleRowKeyTextSmallSizeLand = (int) res
                        .getDimension(R.dimen.double_row_key_text_small_size_land);
                mDoubleRowKeyDownTextSize = (int) res
                        .getDimension(R.dimen.double_row_key_down_text_size);
                mDoubleRowKeyDownTextSmallSize = (int) res
                        .getDimension(R.dimen.double_row_key_down_text_small_size);
                mSlideDistanceValve = (int) res
                        .getDimension(R.dimen.slide_distance_valve);

                mConfigPopup = res.getBoolean(R.bool.config_popup);

                mKeyNumberSize = (int) res
                        .getDimension(R.dimen.key_number_size);
                mKeySympolSize = (int) res
                        .getDimension(R.dimen.key_sympol_size);
                mUpkeyFluctuatey = (int) res
                        .getDimension(R.dimen.double_row_key_text_fluctuate_y);
                mDownkeyFluctuatey = (int) res
                        .getDimension(R.dimen.double_row_down_key_text_fluctuate_y);
                mCnkey9PeriodFluctuate_x = (int) res
                        .getDimension(R.dimen.cn_9key_period_fluctuate_x);
                mGridviewThumbnailBaseLineSize = (int) res
                        .getDimension(R.dimen.gridview_thumbnail_base_line);
                mHorizontalScreenDownAdjustSize = (int) res
                        .getDimension(R.dimen.cust_key_horizontal_screen_down_adjust_size);
                mDoubleRowTextSizeFor9key = (int) res
                        .getDimension(R.dimen.dowble_row_key_text_size_for_9key_shuzi);
                mDoubleRowDownTextSizeFor9key = (int) res
                        .getDimension(R.dimen.dowble_row_key_text_size_for_9key_zimu);
                mDoubleRowTextColorFor9key = res.getColor(R.color.qhd_9_shuzi_color);
                mDoubleRowDownTextColorFor9key = res.getColor(R.color.qhd_9_zimu_color);
                mDoubleRowDownLabelAdjustFor9keySmall = (int) res
                        .getDimension(R.dimen.double_row_label_adjust_for9key_small);
                mDoubleRowDownNumberAdjustFor9keySmall = (int) res
                        .getDimension(R.dimen.double_row_number_adjust_for9key_small);
                mDoubleRowDownLabelAdjustFor9keyNormal = (int) res
                        .getDimension(R.dimen.double_row_label_adjust_for9key_normal);
                mDoubleRowDownNumberAdjustFor9keyNormal = (int) res
                        .getDimension(R.dimen.double_row_number_adjust_for9key_normal);
            }

            // Unlike the block above, these are reread on every orientation change.
            // mUpkeyFluctuatey is loaded in both places, and this later read overwrites the
            // one-time value.
            Resources res = context.getResources();
            mCustomSoftKeyAdjustSize = (int) res
                    .getDimension(R.dimen.custom_switch_soft_key_adjust_han);
            mCustomSoftKeyAdjustSizeEn = (int) res
                    .getDimension(R.dimen.custom_switch_soft_key_adjust_en);
            mCustomSoftKeyAdjustSizeLang2 = (int) res
                    .getDimension(R.dimen.custom_switch_soft_key_adjust_lang2);
            mCustomSwitchSoftKeyAdjustAdd = (int) res
                    .getDimension(R.dimen.custom_switch_soft_key_adjust_add);
            mUpkeyFluctuatey = (int) res
                    .getDimension(R.dimen.double_row_key_text_fluctuate_y);
            mKeyLabelAdjustSize = res.getDimension(R.dimen.key_label_adjust_size);

            // This uses the width from this call and the column width from the one-time block. For
            // example, a width of 480 and a column of 60 give 420.
            mGridViewLayoutWidth = mScreenWidth - mGridViewRcolWidth;
        }
        // This must stay after the orientation comparison above. Storing newConfig first would
        // make that test always false, so screen size and dimensions would never refresh.
        // getSkbHeight, getKeyYMarginFactor and hasHardKeyboard read mConfig, so they see the new
        // state only from here on.
        mConfig.updateFrom(newConfig);
    }

    public Configuration getConfiguration() {
        return mConfig;
    }

    public Display getDisplay() {
        return mDisp;
    }

    /**
     * Downward adjustment of custom keys in landscape mode
     *
     * @return int
     */
    public int getHorizontalScreenDownAdjustSize() {
        return mHorizontalScreenDownAdjustSize;
    }

    /**
     * Get the phone model
     *
     */
    public String getProductModel() {
        // This returns an empty string when the property is unset.
        return SystemProperties.get("ro.product.model", "");
    }

    /**
     * Width of the screen
     *
     * @return int
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * Height of the screen
     *
     * @return int
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * Get the height of the candidate window
     *
     * @return int
     */
    public int getHeightForCandidates() {
        int height;
        // Portrait is decided here by screen dimensions, not mConfig. A square screen, or 0 x 0
        // before the first update, takes the landscape branch.
        if (mScreenHeight > mScreenWidth) {
            int k = Settings.getKHeight();
            // The level is 1-based, so k = 1 reads mCandidateHeights[0]. Zero, negative values and
            // values above 5 fall back to the third entry.
            if (k <= 5 && k > 0) {
                height = mCandidateHeights[k - 1];
            } else {
                height = mCandidateHeights[2];
            }
        } else {
            height = mCandidateHeightLand;
        }

        return height;
    }

    /**
     * Get the height of the candidate window
     *
     * @return int
     */
    public int getHwHeightForCandidates() {
        return getHeightForCandidates();
    }

    /**
     * Whether the horizontal screen
     *
     * @return boolean
     */
    public boolean isHorizontalScreen() {
        // A square screen counts as not horizontal here.
        return mScreenHeight < mScreenWidth;
    }

    /**
     * Get the adjustable quantity label
     *
     * @return float
     */
    public float getLabelAdjust() {
        return mKeyLabelAdjustSize;
    }

    /**
     * Value key letters label points adjusted to adapt to different plate type
     *
     * @return float
     */
    public float getLettersLabelAdjust() {
        return mKeyLettersLabelAdjust;
    }

    /**
     * Whether the screen density is 240 dpi
     *
     * @return boolean
     */
    public boolean isHdpi() {
        return  mDpi == DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Whether the screen density is 160 dpi
     *
     * @return boolean
     */
    public boolean isMdpi() {
        return  mDpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    /**
     * Whether the screen density is 120 dpi
     *
     * @return boolean
     */
    public boolean isLdpi() {
        return  mDpi == DisplayMetrics.DENSITY_LOW;
    }

    /**
     * Adjustable value corner symbol key
     *
     * @return float
     */
    public float getCornerTextAdjust() {
        return mKeyCornerAdjustSize;
    }

    /**
     * Get the top padding of the canvas
     *
     * @return int
     */
    public int getCvsTopPadding() {
        return 4;
    }

    /**
     * Get the bottom margin canvas height
     *
     * @return
     */
    public int getCvsBottomPadding() {
        // This goes by screen dimensions, so a square screen gets the landscape value 0.
        return mScreenHeight > mScreenWidth ? 2 : 0;
    }

    /**
     * Get the right margin canvas width
     *
     * @return
     */
    public int getCvsRightPadding() {
        return mScreenHeight > mScreenWidth ? 2 : 0;
    }

    /**
     * Get the top offset value height of canvas corresponding window
     *
     * @return int
     */
    public int getCvsWinTopOffset() {
        // Portrait gets 3 and landscape or square gets 4.
        return mScreenHeight > mScreenWidth ? 3 : 4;
    }

    /**
     * Get the height offset value of canvas corresponding window
     *
     * @return int
     */
    public int getCvsWinHeightOffset() {
        return 4;
    }

    /**
     * The maximum calculation bars show Chinese character width
     *
     * @return maximum width of a single character
     */
    public int getHwVertCddWidth() {
        // Width is font height * 0.85, truncated. For example, 121.8 gives 103.
        return (int) (getHwVertFontHeight() * HW_CANDI_FONT_WIDTH_HEIGHT_RATIO);
    }

    public float getHwVertFontHeight() {
        // Font height is key height * 0.812. For example, a key height of 150 gives 121.8.
        return getKeyHeight() * HW_CANDI_FONT_HEIGHT_RATIO;
    }

    public float getKeyXMarginFactor() {
        return 1.0f;
    }

    public float getKeyYMarginFactor() {
        // Portrait and undefined both give 1.0.
        return Configuration.ORIENTATION_LANDSCAPE == mConfig.orientation ? 0.7f : 1.0f;
    }
    /**
     * Get the grid view font size
     *
     * @return float
     */
    public float getGridViewFontSize() {
        return mGridViewFontSize;
    }

    /**
     * Gets the height grid view
     *
     * @return int
     */
    public int getGridViewKeyHeight() {
        // For example, a key height of 150 plus a candidate height of 80 / 4 gives 170.
        return getKeyHeight() + (getHeightForCandidates() / 4);
    }

    /**
     * Gets the width for a single grid grid view
     *
     * @return int
     */
    public int getGridViewLayoutWidth() {
        return mGridViewLayoutWidth;
    }

    /**
     * Gets the width of the grid view fixed sets
     *
     * @return int
     */
    public int getGridViewRcolWidth() {
        return mGridViewRcolWidth;
    }

    /**
     * According to the current level on the soft keyboard portrait mode
     * Return key height
     * @return int
     */
    public int getKeyHeight() {
        // This is one of four rows. For example, a 600 px keyboard gives 150.
        return getSkbHeight(0) / 4;
    }

    /**
     * Soft keyboard key switch size of the font height
     *
     * @return float
     */
    public float getHighlightSwitchkeyTextSize(){
        return mNormalSwitchKeyHlTextSize;
    }

    /**
     * Soft keyboard key switch size of the font height
     *
     * @return float
     */
    public float getSwitchkeyTextSize(){
        return mNormalSwitchKeyTextSize;
    }

    /**
     * Hardware keyboard switch key to select the font height
     *
     * @return
     */
    public float getHighlightSwitchkeyTextSizeOfHw() {
        return mHwSwitchKeyHlTextSize;
    }

    /**
     * Hardware keyboard switch key font height
     *
     * @return float
     */
    public float getSwitchkeyTextSizeOfHw(){
        return mHwSwitchKeyTextSize;
    }

    /**
     * Balloon width compared with key gain
     *
     * @return
     */
    public int getKeyBalloonWidthPlus() {
        return mKeyBalloonWidthPlus;
    }

    /**
     * Balloon height gain compared with key
     *
     * @return
     */
    public int getKeyBalloonHeightPlus() {
        return mKeyBalloonHeightPlus;
    }

    /**
     * Whether popup Balloon
     *
     * @return
     */
    public boolean getConfigPopup() {
        return mConfigPopup;
    }

    /**
     * Double key character fluctuation adjusted locator
     *
     * @return
     */
    public int getUpkeyFluctuatey() {
        return mUpkeyFluctuatey;
    }

    /**
     * Double key character fluctuation adjusted locator
     *
     * @return
     */
    public int getDownkeyFluctuatey() {
        return mDownkeyFluctuatey;
    }

    /**
     * 9 key Chinese point transformation to horizontal adjustment
     * @return
     */
    public int getCnkey9PeriodFluctuate_x() {
        return mCnkey9PeriodFluctuate_x;
    }

    /**
     * According to the current level on the soft keyboard portrait mode
     * Return the keyboard height
     */
    public int getSkbHeight(int keyboardResId) {
        // Only R.xml.skb_hw_full gets a quarter of the height; any other id, including the 0 that
        // getKeyHeight passes, gets the full height. Portrait uses the
        // 1-based level, so level 2 reads mKeyboardHeights[1]. Any other orientation, including
        // undefined, uses the landscape height. For example, 800 * 0.25 = 200.
        float coef = keyboardResId == R.xml.skb_hw_full ?
                0.25f : 1.0f;

        return Configuration.ORIENTATION_PORTRAIT == mConfig.orientation ?
                (int) (mKeyboardHeights[Settings.getKHeight() - 1] * coef)
                : (int) (mKeyboardHeightLand * coef);
    }

    /**
     * The keyboard height of a preset portrait mode
     * @return
     */
    public int getSkbDefaultHeight(int keyboardResId) {
        // This matches getSkbHeight, but portrait always uses the second level whatever the user
        // setting.
        float coef = keyboardResId == R.xml.skb_hw_full ?
                0.25f : 1.0f;

        return Configuration.ORIENTATION_PORTRAIT == mConfig.orientation ?
                (int) (mKeyboardHeights[1] * coef)
                : (int) (mKeyboardHeightLand * coef);
    }

    public int getHwSkbWidth() {
        // Multiplying before dividing keeps integer precision. For example, 480 * 3 / 13 = 110.
        return getScreenWidth() * 3 / 13;
    }

    public int getHwCanvasHeight() {
        // When getCvsStyle is true the canvas covers the whole screen. Otherwise it takes the
        // keyboard height and the screen width minus the getHwSkbWidth strip.
        return Settings.getCvsStyle() ?
              getScreenHeight() : getSkbHeight(0);
    }

    public int getHwCanvasWidth() {
        return Settings.getCvsStyle() ?
                getScreenWidth() : getScreenWidth() - getHwSkbWidth();
    }

    /**
     * Set the dynamic segment number
     */
    public void setRowNum(int n) {
        mRowNum = n;
    }

    /**
     * Get the first double key character size
     *
     * @return int
     */
    public int getDoubleRowKeyTextSize() {
        // Landscape always uses the small landscape size. Portrait needs level 2 or higher for the
        // full size.
        return isHorizontalScreen() ? mDoubleRowKeyTextSmallSizeLand :
            (Settings.getKHeight() >= 2 ? mDoubleRowKeyTextSize : mDoubleRowKeyTextSmallSize);
    }

    /**
     * Get two-line key downward character size
     *
     * @return
     */
    public int getDoubleRowKeyDownTextSize() {
        // Landscape always uses the small size. Portrait needs level 3 or higher, a stricter
        // threshold than getDoubleRowKeyTextSize.
        return isHorizontalScreen() ? mDoubleRowKeyDownTextSmallSize :
            (Settings.getKHeight() >= 3 ? mDoubleRowKeyDownTextSize : mDoubleRowKeyDownTextSmallSize);
    }

    /**
     * The slide distance threshold
     *
     * @return int
     */
    public int getSlideDistanceValve() {
        return mSlideDistanceValve;
    }

    /**
     * Key text size according to the key type
     *
     * @param keyTypeIndex Key type index
     * @return The text size
     */
    public int getKeyTextSize(int keyTypeIndex) {
        int kh = Settings.getKHeight();
        if (keyTypeIndex == 0) {
            // For index 0, a five-row layout, as set through setRowNum, scales the normal size by
            // 0.74 before the level is considered. For example, 40 gives 29. Otherwise level 1 or
            // lower uses the small size.
            return mRowNum == 5 ? (int) (mNormalKeyTextSize * TEXT_SIZE_SCALE) :
                    (kh < 2 ? mSmallNormalKeyTextSize : mNormalKeyTextSize);
        }
        else if (24 == keyTypeIndex) {
            return mKeyNumberSize;
        }
        else if (25 == keyTypeIndex) {
            return mKeySympolSize;
        }
        else if (11 == keyTypeIndex) {
            return mWebsymKeyTextSize;
        }
        else if (10 == keyTypeIndex) {
            return mSymbolKeyTextSize;
        }
        else if (17 == keyTypeIndex) {
            // Index 17 takes the normal size with no row or level adjustment.
            return mNormalKeyTextSize;
        }
        else {
            // Every index not listed above falls back to the function key size.
            return mFunctionKeyTextSize;
        }
    }

    /**
     * Balloon text size according to the key type
     *
     * @param keyTypeIndex
     * @return
     */
    public int getBalloonTextSize(int keyTypeIndex) {
        if (keyTypeIndex == 0)
            return mNormalBalloonTextSize;
        else if (11 == keyTypeIndex)
            return mWebsymBalloonTextSize;
        else if (10 == keyTypeIndex)
            return mSymbolBalloonTextSize;
        else if (4 == keyTypeIndex)
            return (int) (mFunctionKeyTextSize * TEXT_SIZE_SCALE);
        else
            return mFunctionBalloonTextSize;
    }

    /**
     * Whether hardware keyboard
     *
     * @return boolean
     */
    public boolean hasHardKeyboard() {
        // This reads the stored mConfig. Before the first update, keyboard and hardKeyboardHidden
        // hold their undefined defaults, which this test counts as a keyboard present.
        return mConfig.keyboard != Configuration.KEYBOARD_NOKEYS &&
                mConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * Gets the 9 key double line key symbol font size
     *
     * @return int
     */
    public int getDoubleRowKeyTextSizeFor9key() {
        return mDoubleRowTextSizeFor9key;
    }

    /**
     * Get 9 key double line key character font size
     *
     * @return int
     */
    public int getDoubleRowKeyDownTextSizeFor9key() {
        return mDoubleRowDownTextSizeFor9key;
    }

    /**
     * Get the color of the font 9 key symbols
     *
     * @return int
     */
    public int getDoubleRowKeyTextColorFor9key() {
        return mDoubleRowTextColorFor9key;
    }

    /**
     * Get the font color 9 key character
     * @return
     */
    public int getDoubleRowKeyDownTextColorFor9key() {
        return mDoubleRowDownTextColorFor9key;
    }

    /**
     * The difference between the 9 key text
     *
     * @return
     */
    public int getDoubleRowKeyAdjustDownLabel() {
        // Level 2 or higher selects the normal adjustment. Lower levels, including 0, use the
        // small one.
        return Settings.getKHeight() >= 2 ? mDoubleRowDownLabelAdjustFor9keyNormal :
            mDoubleRowDownLabelAdjustFor9keySmall;
    }

    /**
     * Key heights 9 text difference different
     * @return
     */
    public int getDoubleRowKeyAdjustUpNumber() {
        // The threshold is the same as in getDoubleRowKeyAdjustDownLabel: level 2 or higher uses
        // the normal value.
        return Settings.getKHeight() >= 2 ? mDoubleRowDownNumberAdjustFor9keyNormal :
            mDoubleRowDownNumberAdjustFor9keySmall;
    }

    /**
     * Whether open debugging
     *
     * @return boolean
     */
    public boolean needDebug() {
        return DEBUG;
    }

    /**
     * Whether the tablet
     *
     * @return boolean
     */
    public boolean isTablet() {
        // Every model counts as a tablet except the two listed. An empty model string, returned
        // when the property is unset, also counts as a tablet.
        boolean isTablet = true;
        String model = getProductModel();
        if ("m660".equalsIgnoreCase(model)) {
            isTablet = false;
        } else if ("u8350".equalsIgnoreCase(model)) {
            isTablet = false;
        }

        return isTablet;
    }

    /**
     * Get the height of the gridview in skb, candidate line's offset
     * @return The offset
     */
    public int getGridviewThumbnailBaseLineSize() {
        return mGridviewThumbnailBaseLineSize;
    }

    /**
     * Get the adjustable value of switch key
     * @return
     */
    public int getCustomSoftKeyAdjustSize() {
        return mCustomSoftKeyAdjustSize;
    }

    public int getCustomSoftKeyAdjustSizeLang2() {
        return mCustomSoftKeyAdjustSizeLang2;
    }

    public int getCustomSwitchSoftKeyAdjustAddSize() {
        return mCustomSwitchSoftKeyAdjustAdd;
    }

    public int getCustomSoftKeyAdjustSizeEn() {
        return mCustomSoftKeyAdjustSizeEn;
    }
}
