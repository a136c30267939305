package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A CheckedSizeView is a view that draws a pen stroke sample of one of the five pen widths and
 * either a checkmark or nothing, depending on the checked state (the row of HwPenWidthSetting).
 */
public class CheckedSizeView extends View implements Checkable
{
	// The stroke widths of the five pen width indexes, in dp.
	private static final int[] WIDTHS =
	{ 2, 4, 6, 9, 12 };

	// The constant to indicate the checked state.
	private static final int[] CHECKED_STATE_SET =
	{ android.R.attr.state_checked };

	// The drawable that displays the check mark.
	private Drawable mCheckMarkDrawable;

	// The paint of the stroke sample.
	private Paint mPaint;

	// The checked state of the view.
	private boolean mChecked;

	public CheckedSizeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedColorView);
		mCheckMarkDrawable = a.getDrawable(R.styleable.CheckedColorView_checkMark);
		setChecked(a.getBoolean(R.styleable.CheckedColorView_checked, false));
		a.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.BLACK);
	}

	/**
	 * Sets the width of the stroke sample.
	 * 
	 * @param index
	 *            The index of the pen width, 0 to 4.
	 */
	public void setWidth(int index)
	{
		mPaint.setStrokeWidth(WIDTHS[index] * getResources().getDisplayMetrics().density);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int markWidth = 0;
		if (mCheckMarkDrawable != null)
		{
			markWidth = mCheckMarkDrawable.getIntrinsicWidth();
			int markHeight = mCheckMarkDrawable.getIntrinsicHeight();
			int top = (getHeight() - markHeight) / 2;
			mCheckMarkDrawable.setState(mChecked ? CHECKED_STATE_SET : EMPTY_STATE_SET);
			mCheckMarkDrawable.setBounds(getWidth() - markWidth - 20, top, getWidth() - 20, top + markHeight);
			mCheckMarkDrawable.draw(canvas);
		}
		float y = getHeight() / 2f;
		canvas.drawLine(24, y, getWidth() - markWidth - 60, y, mPaint);
	}

	@Override
	public void toggle()
	{
		setChecked(!mChecked);
	}

	@Override
	public boolean isChecked()
	{
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		mChecked = checked;
		invalidate();
	}
}
