package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 滑动控件
 */
public class SeekbarPref extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    /**
     * 最小值
     */
    private static final int MINIMUM_VAL = 1;

    /**
     * 最大值
     */
    private static final int MAXIMUM_VAL = 4;

    /**
     * 滑动控件
     */
    private SeekBar mSeekBar;

    /**
     * text控件
     */
    private TextView mText;

    /**
     * 当前图标
     */
    private Drawable mMyIcon;

    /**
     * 第一次高度
     */
    private int mOldHeight;

    /**
     * SkbHeightUpdate
     */
    private static SkbHeightUpdate mSkbHeightUpdate = null;

    /**
     * Interface to be implemented by a class that wants to be notified whenever there is a change in
     * skb height.
     */
    public interface SkbHeightUpdate {

        /**
         * Event handler.
         */
        void onSkbHeightUpdate();
    }

    /**
     * Shows a seek bar for keyboard height, which ranges from 1 to 4.
     */
    public SeekbarPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.seek_pref);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        // The declared icon is saved before the dialog icon is replaced, so that
        // onBindDialogView() can still show it in the layout's own icon view.
        mMyIcon = getDialogIcon();
        setDialogIcon(R.drawable.app_icon);
    }

    /**
     * sets up the slider based on old keyboard height .
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
        if (mMyIcon != null) {
            iconView.setImageDrawable(mMyIcon);
        } else {
            iconView.setVisibility(View.GONE);
        }

        mSeekBar = getSeekBar(view);
        // The seek bar runs from 0 to 3 and maps to heights 1 to 4 by adding MINIMUM_VAL. For
        // example, progress 2 gives height 3.
        mSeekBar.setMax(MAXIMUM_VAL - MINIMUM_VAL);
        mOldHeight = Settings.getKHeight();
        // ProgressBar clamps the progress, so a stored height outside 1 to 4 shows as the nearest
        // end.
        mSeekBar.setProgress(mOldHeight - MINIMUM_VAL);

        mText = (TextView) view.findViewById(R.id.text);
        mText.setText(Integer.toString(mOldHeight));
        mText.setVisibility(View.VISIBLE);
        // The listener is attached last, so the initial setProgress() does not call setHeight().
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 进度改变
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every move applies the height at once and notifies the listener. Cancelling restores the
        // old value.
        setHeight(progress + MINIMUM_VAL);
    }

    /**
     * 开始滑动
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 停止滑动
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * after user chooses the height value
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Only a positive close writes the setting back.
            setHeight(mSeekBar.getProgress() + MINIMUM_VAL);
            Settings.writeBack();
        } else {
            // Restores the height read when the dialog opened.
            setHeight(mOldHeight);
        }
    }

    /**
     * sets the height value
     *
     * @param height value to be set
     */
    private void setHeight(int height) {
        // mText is set only in onBindDialogView(), so this must not run before the dialog is
        // bound.
        Settings.setKHeight(height);
        mText.setText(Integer.toString(height));
        if (mSkbHeightUpdate != null) {
            mSkbHeightUpdate.onSkbHeightUpdate();
        }
    }

    /**
     * gets a reference to Seek bar
     */
    protected static SeekBar getSeekBar(View dialogView) {
        return (SeekBar) dialogView.findViewById(R.id.seekbar);
    }

    /**
     * refers updates on keyboard height
     */
    public static void registerSkbHeightUpdate(SkbHeightUpdate skbHeightUpdate) {
        // Only one listener is kept. A new one replaces the old, and null is ignored, leaving the
        // previous listener in place.
        if (skbHeightUpdate != null) {
            mSkbHeightUpdate = null;
            mSkbHeightUpdate = skbHeightUpdate;
        }
    }

}
