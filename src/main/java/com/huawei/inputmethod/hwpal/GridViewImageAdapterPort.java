/*
 * Backs the portrait thumbnail grid where the user picks a keyboard layout. It draws one
 * ImageButton per entry of whichever array matches the current language and the handwriting and
 * pinyin checks in Settings. getCount, getView and the click listener repeat the same branch
 * order, so an entry added to one array needs matching changes in the other two places. Clicking a
 * button maps its position tag to a keyboard mode and language passed to PinyinIME.showThumbnail,
 * and getCurrentInputMode decides which position gets the checked background.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

public class GridViewImageAdapterPort extends BaseAdapter {
    private Context mContext;
    /**
     * This is left null by the one-argument constructor, but getCount, getView and the click
     * listener all call it, so only the two-argument constructor yields a usable adapter.
     */
    private PinyinIME mService;

    // Chinese
    private Integer[] mImageIds_zh = {
            R.drawable.qwerty_zh, R.drawable.nine_zh,
            R.drawable.hw_full, R.drawable.hw_half
    };

    /**
     * Chosen when pinyin is checked and handwriting is not; both checked or neither checked
     * selects mImageIds_zh with all four entries.
     */
    private Integer[] mImageIds_zh_no_hw = {
            R.drawable.qwerty_zh, R.drawable.nine_zh
    };

    /**
     * Chosen when handwriting is checked and pinyin is not, so position 0 here is full handwriting
     * rather than qwerty.
     */
    private Integer[] mImageIds_zh_no_py = {
            R.drawable.hw_full, R.drawable.hw_half
    };

    // English
    private Integer[] mImageIds_en = {
            R.drawable.qwerty_en, R.drawable.nine_en
    };

    public GridViewImageAdapterPort(Context c) {
        mContext = c;
    }    
    
    public GridViewImageAdapterPort(Context c,PinyinIME service) {
        mContext = c;
        mService = service;
    }

    @Override
    public int getCount() {
        // For example, a Chinese session with neither box checked falls through to the last branch
        // and reports 4; English always reports 2.
        if (mService.isChinese()) {
            if (Settings.isCheckedHw() && !Settings.isCheckedPy()) {
                return mImageIds_zh_no_py.length;
            } else if (!Settings.isCheckedHw() && Settings.isCheckedPy()) {
                return mImageIds_zh_no_hw.length;
            } else {
                return mImageIds_zh.length;
            }
        } else {
                return mImageIds_en.length;
        }
    }

    @Override
    public Object getItem(int position) {
        // The position serves as both item and id because the adapter holds no per-cell data
        // objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageButton imageButton;
        // Only a newly created button gets a listener; a reused one keeps its own, which still
        // works because it reads the tag and the current Settings when clicked.
        if (convertView == null) {
            imageButton = new ImageButton(mContext);
            imageButton
                    .setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            // The click listener is set only on a new button; it reads the tag, which is set below
            // for the position shown, as are the background and the image.
            imageButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {                 
                
                    // Left at -1 when the tag has no case in the chosen branch, and then passed on
                    // unchanged.
                    int keyboardmode = -1;
                    int languageMode = -1;

                    if(mService.isChinese()){                       
                        if(Settings.isCheckedHw() && !Settings.isCheckedPy()){
                            // The tag is the Integer stored by setTag below; every bind sets it
                            // before the button is returned, so the cast always sees a value.
                            switch ((Integer)v.getTag()) {       
                                case 0: // handwriting, full
                                    keyboardmode = 131073;
                                    languageMode = InputModeSwitcher.LANG_HANDWRITING;
                                    break;
                                case 1: // handwriting, half
                                    keyboardmode = 131074;
                                    languageMode = InputModeSwitcher.LANG_HANDWRITING;       
                                    break;             
                                default :
                                    break;
                            }
                        } else if(!Settings.isCheckedHw() && Settings.isCheckedPy()){  
                            // Pinyin alone: positions follow mImageIds_zh_no_hw, with qwerty first
                            // and nine keys second.
                            switch ((Integer)v.getTag()) {
                                case 0: // Chinese qwerty
                                    keyboardmode = 65537;        
                                    languageMode = InputModeSwitcher.LANG_PINYIN;         
                                    break;
                                case 1: // Chinese nine keys
                                    keyboardmode = 65538;
                                    languageMode = InputModeSwitcher.LANG_PINYIN;
                                    break;
                                default :
                                    break;
                            }
                        } else { 
                            // Positions 0 to 3 follow mImageIds_zh, so a tap on the fourth
                            // thumbnail (tag 3) reaches half handwriting.
                            switch ((Integer)v.getTag()) {
                                case 0: // Chinese qwerty
                                    keyboardmode = 65537;        
                                    languageMode = InputModeSwitcher.LANG_PINYIN;      
                                    break;
                                case 1: // Chinese nine keys
                                    keyboardmode = 65538;
                                    languageMode = InputModeSwitcher.LANG_PINYIN;                                        
                                    break;
                                case 2: // handwriting, full
                                    keyboardmode = 131073;
                                    languageMode = InputModeSwitcher.LANG_HANDWRITING;      
                                    break;
                                case 3: // handwriting, half
                                    keyboardmode = 131074;
                                    languageMode = InputModeSwitcher.LANG_HANDWRITING;      
                                    break;             
                                default :
                                    break;
                            }    
                        }                        
                    } 
                    else{                       
                        // English positions follow mImageIds_en, with qwerty at 0 and nine keys at
                        // 1.
                        switch ((Integer)v.getTag()) {
                            case 0: // English qwerty
                                keyboardmode = 196609; 
                                languageMode = InputModeSwitcher.LANG_ENGLISH;       
                                break;
                            case 1: // English nine keys
                                keyboardmode = 196610;
                                languageMode = InputModeSwitcher.LANG_ENGLISH;       
                                break;       
                            default :
                                break;
                        }
                    }
                    
                    mService.showThumbnail(keyboardmode, languageMode);        
                    
                }
            });
                        
        } else {
            imageButton = (ImageButton) convertView;
        }

        // Refreshed on every bind so that a recycled button reports the position it now displays,
        // not the one it was created for.
        imageButton.setTag(position);
        // getCurrentInputMode is recomputed for each cell; if no position equals its result, no
        // thumbnail gets the checked background.
        if (position == getCurrentInputMode()) {
            imageButton.setBackgroundResource(R.drawable.checked_line);
        } else {
            imageButton.setBackgroundResource(R.drawable.thumbnail_gridview_normal_bg);
        }

        // The branch mirrors getCount, so position stays inside the array chosen here.
        if (mService.isChinese()) {
            if (Settings.isCheckedHw() && !Settings.isCheckedPy()) {
                imageButton.setImageResource(mImageIds_zh_no_py[position]);
            } else if (!Settings.isCheckedHw() && Settings.isCheckedPy()) {
                imageButton.setImageResource(mImageIds_zh_no_hw[position]);
            } else {
                imageButton.setImageResource(mImageIds_zh[position]);
            }
        } else {
            imageButton.setImageResource(mImageIds_en[position]);
        }

        return imageButton;
    }

    // position of the thumbnail matching the current input mode
    private int getCurrentInputMode() {
        int inputMode = 0;
        // Any language other than pinyin, English or handwriting keeps the default 0.
        int currentInputLanguage = mService.getInputModeSwitcher().getInputLang();
        if (currentInputLanguage == InputModeSwitcher.LANG_PINYIN
                || currentInputLanguage == InputModeSwitcher.LANG_ENGLISH) {
            // In the pinyin lists and the English list, qwerty sits at 0 and nine keys at 1, which
            // these two values follow.
            if(Settings.is9Key(currentInputLanguage)){
			inputMode = 1;
            }
            else{
		inputMode = 0;
            }
         } else if (currentInputLanguage == InputModeSwitcher.LANG_HANDWRITING) {
            // Handwriting comes after the qwerty and nine-key entries unless the list is the
            // handwriting one (handwriting checked, pinyin not), hence 2 and 3 instead of 0 and 1.
            // getCvsStyle true selects the full thumbnail and false the half one.
            if (Settings.isCheckedPy() || !Settings.isCheckedHw()) {
                if (Settings.getCvsStyle()) {
                    inputMode = 2;
                } else {
                    // For example, handwriting with both boxes checked and getCvsStyle false gives
                    // 3, the hw_half entry of mImageIds_zh.
                    inputMode = 3;
                }
            } else {
                if (Settings.getCvsStyle()) {
                    inputMode = 0;
                } else {
                    inputMode = 1;
                }
            }
         }
         return inputMode;
    }
}
