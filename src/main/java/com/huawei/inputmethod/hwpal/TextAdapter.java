/*
 * Grid adapter over one of two string-resource lists, fixed at construction: 17 smiley entries or
 * 24 symbol entries. In symbol mode each cell shows the string on the bg_popup background. In
 * smiley mode the cell shows no text, and the background is the drawable at the same position in
 * DEFAULT_SMILEY_RES_IDS.
 */
package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TextAdapter extends BaseAdapter {

    private Context mContext = null;
    private boolean mSmileyMode = false;

    public TextAdapter(Context c,boolean smileyMode) {
        mContext = c;
        mSmileyMode = smileyMode;
    }

    public int getCount() {
        return getCorrectIds().length;
    }

    /**
     * Returns the position boxed as an Integer, not the text; getItemText supplies the text.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * pos must lie in 0 to getCount() - 1, otherwise the array lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getItemText(int pos) {
        return mContext.getResources().getString(getCorrectIds()[pos]);
    }
    
    /**
     * The argument is ignored; the list chosen at construction decides the result.
     */
    public String getPreferedItem(boolean smileyMode) {
        return mContext.getResources().getString(getCorrectIds()[0]);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        int txtId = getCorrectIds()[position];
        // Size and colour are set only on new views. Recycled views keep theirs; the background
        // and the text follow the position.
        if (convertView == null) {

            textView = new TextView(mContext);
            // The cell is a fixed 40 by 40 pixels.
            textView.setLayoutParams(new AbsListView.LayoutParams(40, 40));

            textView.setPadding(2, 2, 2, 2);
            textView.setGravity(Gravity.CENTER);

            textView.setTextColor(Color.BLACK);
            
        } else {
            textView = (TextView) convertView;
        }
        // mapIcon returns 0 for every id, so in symbol mode the background always falls back to
        // bg_popup.
        int iconId = mapIcon(txtId);
        if (mSmileyMode) {
            // Position n takes the nth drawable. Both smiley arrays hold 17 entries, so every
            // smiley position has an icon.
            iconId = mapSmileyIcon(position);
        }
        if (iconId == 0) {
            iconId = R.drawable.bg_popup;
        }
        textView.setBackgroundResource(iconId);
        if(!mSmileyMode)
        {
            textView.setTextSize(18);
            textView.setText(txtId);
        }
        return textView;
    }

    /**
     * Kept in the same order as mSmileyIds, since the two are paired by index.
     */
    public final static int[] DEFAULT_SMILEY_RES_IDS = {
      R.drawable.emo_im_happy,R.drawable.emo_im_sad,R.drawable.emo_im_winking,R.drawable.emo_im_tongue_sticking_out,R.drawable.emo_im_surprised,
      R.drawable.emo_im_kissing,R.drawable.emo_im_yelling,R.drawable.emo_im_cool,R.drawable.emo_im_money_mouth,R.drawable.emo_im_foot_in_mouth,
      R.drawable.emo_im_embarrassed,R.drawable.emo_im_angel,R.drawable.emo_im_undecided,R.drawable.emo_im_crying,R.drawable.emo_im_lips_are_sealed,
      R.drawable.emo_im_laughing, R.drawable.emo_im_wtf
    };

     private Integer[] mSmileyIds = {
        R.string.smil01, R.string.smil02, R.string.smil03,R.string.smil04,R.string.smil05,
        R.string.smil06, R.string.smil07,R.string.smil08,R.string.smil09,R.string.smil10,
        R.string.smil11, R.string.smil12,R.string.smil13,R.string.smil14,R.string.smil15,
        R.string.smil16, R.string.smil17,
       };
     
     private Integer[] mSymbolIds = {
        R.string.sym01, R.string.sym02, R.string.sym03,R.string.sym04,R.string.sym05,
        R.string.sym06, R.string.sym07,R.string.sym08,R.string.sym09,R.string.sym10,
        R.string.sym11, R.string.sym12,R.string.sym13,R.string.sym14,R.string.sym15,
        R.string.sym16, R.string.sym17,R.string.sym18, R.string.sym19, R.string.sym20, 
        R.string.sym21, R.string.sym22, R.string.sym23, R.string.sym24
       };
     
    /**
     * Every size and lookup in this class goes through this choice.
     */
    Integer[] getCorrectIds()
    {
        return mSmileyMode ? mSmileyIds : mSymbolIds;
    }

	private int mapIcon(int txtResId) {
		switch (txtResId) {
		case R.string.smil01:
			return 0;

		default:
			return 0;
		}

	}
	
	/**
	 * posId must be below 17, the length of DEFAULT_SMILEY_RES_IDS.
	 */
	private int mapSmileyIcon(int posId)
	{
		return DEFAULT_SMILEY_RES_IDS[posId];
	}
}
