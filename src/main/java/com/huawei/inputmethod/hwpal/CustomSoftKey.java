/*
 * Draws a key whose label shows two language abbreviations side by side, separated by a slash. The
 * side matching the active input language is drawn in the highlight colour and size; in
 * handwriting mode the first label gets them. Both draw methods read the label texts and current
 * language from the InputModeSwitcher given to setInputModeSwitcher, so that setter must run
 * before either draw, and they read the toggle language from Settings. Sizes and pixel offsets
 * come from Environment. ifUseChinese decides whether extra size and offset adjustments apply,
 * based on the first label's first character.
 */
package com.huawei.inputmethod.hwpal;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 *class: CustomSoftKey
 *description: implementation of not editable softkey which is user defined to mark the status of current softkeyboard
 */
public class CustomSoftKey extends SoftKey {
    /**
     * Identifier set at construction and carried over by the copy constructor; the drawing code
     * never reads it.
     */
    protected String mCustomId;
    /**
     * Source of the label texts and active language; must be set before drawing, and the copy
     * constructor does not carry it over.
     */
    protected InputModeSwitcher mInputModeSwitcher;
    
    /**
     * Environment captured at construction; used for the offsets, the size additions and the
     * Chinese language list.
     */
    private Environment mEnvironment;
    
    /**
     * Divisor applied to the full font height to place the baseline: a 30 px text height puts the
     * baseline 20 px below the top of the centred text box.
     */
    private static final float FMI_RATIO = 1.5F;
    /**
     * constructs softkey object
     * @param customid
     */
    public CustomSoftKey(String customid) {
        mCustomId = customid;
        mEnvironment = Environment.getInstance();
    }

    /**
     * Copies the base key and the id only, so setInputModeSwitcher has to be called again on the
     * copy before it is drawn.
     */
    public CustomSoftKey(CustomSoftKey softKey) {
        super(softKey);
        mCustomId = softKey.mCustomId;
        mEnvironment = Environment.getInstance();
    }
    
    /**
     * 
     * @return MCustomId
     */
   public String getMCustomId() {
        return mCustomId;
    }
    /**
     * set mCustomId
     * @param customId
     */
    public void setMCustomId(String customId) {
        mCustomId = customId;
    }
    /**
     * set inpusModeSwitcher object
     * @param inputModeSwitcher
     */
    public void setInputModeSwitcher(InputModeSwitcher inputModeSwitcher) {
        mInputModeSwitcher = inputModeSwitcher;
    }
    
    @Override  
    public void drawSoftKey(Canvas canvas, Paint paint) {
        float x;
        float y;

        Environment env = Environment.getInstance();
        // Both labels start from the abbreviated language texts. With a toggle language of 0, only
        // the English label is drawn.
        String displayText1 = mInputModeSwitcher.getAbbreviateLanguageText(Settings.getToggleLang());
        String displayText2 = mInputModeSwitcher.getAbbreviateLanguageText(InputModeSwitcher.LANG_ENGLISH);
        if (Settings.getToggleLang() != 0) {
            float textSize1;
            float textSize2;
            int color1;
            int color2;
            
            // In handwriting mode the toggle label is highlighted using the handwriting sizes, and
            // the slash is put in front of the plain English label.
            if (InputModeSwitcher.LANG_HANDWRITING == mInputModeSwitcher.getInputLang()) {
                textSize1 = env.getHighlightSwitchkeyTextSizeOfHw();
                textSize2 = env.getSwitchkeyTextSizeOfHw();
                color1 = getColorHl();
                color2 = getColor();
                displayText2 = "/" + displayText2;
            } else if (InputModeSwitcher.LANG_ENGLISH == mInputModeSwitcher.getInputLang()) {
                textSize1 = env.getSwitchkeyTextSize();
                textSize2 = env.getHighlightSwitchkeyTextSize();
                color1 = getColor();
                color2 = getColorHl();
                displayText1 = displayText1+"/";
            } else {
                textSize1 = env.getHighlightSwitchkeyTextSize();
                textSize2 = env.getSwitchkeyTextSize();
                color1 = getColorHl();
                color2 = getColor();
                displayText2 = "/" + displayText2;
            }
            
            paint.setColor(color1);
            // Only the first character of the first label decides the Chinese adjustment; an empty
            // label text makes charAt(0) throw.
            String char1 = ""+displayText1.charAt(0);
            if (ifUseChinese(char1) && InputModeSwitcher.LANG_ENGLISH != mInputModeSwitcher.getInputLang()) {
                paint.setTextSize(textSize1+mEnvironment.getCustomSwitchSoftKeyAdjustAddSize());
            } else {
                paint.setTextSize(textSize1);
            }
            // Metrics and width1 are taken at the first label's final size, and the resulting
            // textHeight positions both labels vertically.
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            float width1 = paint.measureText(displayText1);
            int textHeight = fmi.bottom-fmi.top;

            // The second label is enlarged only when English is active and the first label starts
            // with a listed Chinese character, the same condition used when drawing it below.
            if (InputModeSwitcher.LANG_ENGLISH == mInputModeSwitcher.getInputLang() && ifUseChinese(char1)) {
                paint.setTextSize(textSize2+mEnvironment.getCustomSwitchSoftKeyAdjustAddSize());
            } else {
                paint.setTextSize(textSize2);
            }                  

            float width2 = paint.measureText(displayText2);

            // Resets the plain first size; the Chinese non-English branch below adds the
            // adjustment again before drawing, the others draw at this size.
            paint.setTextSize(textSize1);
            
            // Centres the combined width: a 120 px key with widths 40 and 30 gives x = mLeft + 25.
            x = mLeft + (width() - (width1 + width2)) / 2;
            // Baseline: half the leftover height, integer-divided, plus textHeight / 1.5 plus the
            // label adjust. For height 90 and textHeight 30: bottom 60, lowerHalf 30, y = mTop +
            // 50 + adjust.
            int bottom = height() - textHeight;
            
            int lowerHalf = bottom / 2;

            y = mTop + lowerHalf + textHeight / FMI_RATIO + mEnvironment.getLabelAdjust();
            
            // Three placements of the first label: Chinese with a non-English language raises it
            // by the custom adjust at the enlarged size. Chinese with English active raises it by
            // the English adjust. Otherwise it shifts left by the second-language adjust and down
            // in landscape.
            if (ifUseChinese(""+displayText1.charAt(0)) && InputModeSwitcher.LANG_ENGLISH != mInputModeSwitcher.getInputLang()) {
                paint.setTextSize(textSize1+mEnvironment.getCustomSwitchSoftKeyAdjustAddSize());
                canvas.drawText(displayText1, x, y - mEnvironment.getCustomSoftKeyAdjustSize(), paint);
            } else if (ifUseChinese(""+displayText1.charAt(0)) && InputModeSwitcher.LANG_ENGLISH == mInputModeSwitcher.getInputLang()) {
                canvas.drawText(displayText1, x, y-mEnvironment.getCustomSoftKeyAdjustSizeEn(), paint);
            } else {
                if(mEnvironment.isHorizontalScreen())
                    canvas.drawText(displayText1, x - mEnvironment.getCustomSoftKeyAdjustSizeLang2(), y + mEnvironment.getHorizontalScreenDownAdjustSize(), paint);
                else
                    canvas.drawText(displayText1, x - mEnvironment.getCustomSoftKeyAdjustSizeLang2(), y, paint);
            }

            paint.setColor(color2);
            // Starts the second label where the first ends: (width() + width1 - width2) / 2 equals
            // the first x plus width1, so with the numbers above it is mLeft + 65.
            x = mLeft + (width() + width1 - width2) / 2;
            if (InputModeSwitcher.LANG_ENGLISH == mInputModeSwitcher.getInputLang()
                    && ifUseChinese(""+displayText1.charAt(0))) {
                paint.setTextSize(textSize2+mEnvironment.getCustomSwitchSoftKeyAdjustAddSize());
            } else {
                paint.setTextSize(textSize2);
            }
            // The second label receives only the landscape shift, none of the Chinese or left
            // offsets given to the first.
            if(mEnvironment.isHorizontalScreen())
                canvas.drawText(displayText2, x, y + mEnvironment.getHorizontalScreenDownAdjustSize(), paint);
            else
                canvas.drawText(displayText2, x, y, paint);
        } else {

            // Single-label case: the English text alone, centred, in the highlight colour and
            // size.
            float textSize = env.getHighlightSwitchkeyTextSize();
            int color = getColorHl();
            paint.setColor(color);
            paint.setTextSize(textSize);
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            float swidth = paint.measureText(displayText2);
            int textHeight = fmi.bottom-fmi.top;
            x = mLeft + (width() - swidth) / 2;
            int bottom = height() - textHeight;
            int lowerHalf = bottom / 2;
            y = mTop + lowerHalf + textHeight / FMI_RATIO + mEnvironment.getLabelAdjust();
            canvas.drawText(displayText2, x, y, paint);
        }
    }
    
    /**
     * Compares inputChar by string equality with each entry of the environment's Chinese language
     * list; returns false for an empty list or no match.
     */
    public boolean ifUseChinese(String inputChar) {
        boolean result = false;
        for (int i = 0; i < mEnvironment.mChineseLangList.size(); i++) {
            if (mEnvironment.mChineseLangList.get(i).equals(inputChar)) {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * The popup variant draws relative to the popup origin, so it does not add mLeft or mTop. It
     * has no handwriting branch and no Chinese or landscape offsets. Its textHeight is always measured
     * at the plain switch key size.
     */
    public void drawSoftKeyForPopup(Canvas canvas, Paint paint,
            int adjustedKeyWidth, int adjustedKeyHeight) {
        float x;
        float y;

        Environment env = Environment.getInstance();
        String displayText1 = mInputModeSwitcher.getAbbreviateLanguageText(Settings.getToggleLang());
        String displayText2 = mInputModeSwitcher.getAbbreviateLanguageText(InputModeSwitcher.LANG_ENGLISH);
        if (Settings.getToggleLang() != 0) {
            float textSize1;
            float textSize2;
            int color1;
            int color2;
            Paint.FontMetricsInt fmi;
            float width1;
            float width2;
            if (InputModeSwitcher.LANG_ENGLISH == mInputModeSwitcher.getInputLang()) {
                textSize1 = env.getSwitchkeyTextSize();
                textSize2 = env.getHighlightSwitchkeyTextSize();
                color1 = getColor();
                color2 = getColorHl();
                displayText1 = displayText1+"/";
            } else {
                textSize1 = env.getHighlightSwitchkeyTextSize();
                textSize2 = env.getSwitchkeyTextSize();
                color1 = getColorHl();
                color2 = getColor();
                displayText2 = "/" + displayText2;
            }
            paint.setTextSize(env.getSwitchkeyTextSize());
            fmi = paint.getFontMetricsInt();
            int textHeight = fmi.bottom-fmi.top;

            paint.setColor(color1);
            paint.setTextSize(textSize1);
            width1 = paint.measureText(displayText1);
            paint.setTextSize(textSize2);                  
            width2 = paint.measureText(displayText2);
            paint.setTextSize(textSize1);   
            // Coordinates here start at the popup origin, so the same 120 px width with widths 40
            // and 30 gives x = 25.
            x = (adjustedKeyWidth - (width1 + width2)) / 2;
            int bottom = adjustedKeyHeight - textHeight;

            int lowerHalf = bottom / 2;

            // Uses the letters label adjust, not the label adjust used by drawSoftKey.
            y = lowerHalf + textHeight / FMI_RATIO + mEnvironment.getLettersLabelAdjust();
            canvas.drawText(displayText1, x, y, paint);
            paint.setColor(color2);
            x = (adjustedKeyWidth + width1 - width2) / 2;
            paint.setTextSize(textSize2);
            canvas.drawText(displayText2, x, y, paint);
        } else {

            float textSize = env.getHighlightSwitchkeyTextSize();
            int color = getColorHl();
            paint.setColor(color);
            paint.setTextSize(textSize);
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            float swidth = paint.measureText(displayText2);
            int textHeight = fmi.bottom-fmi.top;
            x = (adjustedKeyWidth - swidth) / 2;
            int bottom = adjustedKeyHeight - textHeight;
            int lowerHalf = bottom / 2;
            y = lowerHalf + textHeight / FMI_RATIO + mEnvironment.getLettersLabelAdjust();
            canvas.drawText(displayText2, x, y, paint);
        }
   }
}
