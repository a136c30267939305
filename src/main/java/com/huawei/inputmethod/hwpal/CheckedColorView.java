package com.huawei.inputmethod.hwpal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;

import java.util.Locale;

/**
 * A CheckedColorView is a view that draws a color sample and
 * either a checkmark or nothing, depending on the checked state.
 * 
 */
public class CheckedColorView extends View implements Checkable
{
	// The colors for the skin color.
	private int[] mColors;

	// The expected width of the check mark.
	private int mCheckMarkWidth;

	// The drawable that displays the check mark.
	private Drawable mCheckMarkDrawable;

	// The right padding of the view.
	private int mBasePaddingRight;

	// The resource ID of the check mark drawable.
	private int mCheckMarkResource;

	// The paint of the skin color.
	private Paint mPaint;

	// The paint of the border color.
	private Paint mBorderPaint;

	// The drawing area of the skin color.
	private Rect mRect;

	// The drawing area of the border color.
	private RectF mOuterRect;

	// The checked state of the view.
	private boolean mChecked;

	// The constant to indicate the checked state.
	private static final int[] CHECKED_STATE_SET =
	{ android.R.attr.state_checked };

	/**
	 * Creates a new CheckedColorView with the specified context.
	 * 
	 * @param context
	 *            The context.
	 */
	public CheckedColorView(Context context)
	{
		this(context, null, 0);
	}

	/**
	 * Creates a new CheckedColorView with the specified attribute set.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes of the XML tag.
	 */
	public CheckedColorView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Creates a new CheckedColorView with the specified attribute set and the default style.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes of the XML tag.
	 * @param defStyle
	 *            The default style for the view.
	 */
	public CheckedColorView(Context context, AttributeSet attrs, int defStyle)
	{

		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedColorView, defStyle,
				0);
		// Index 1 holds the check mark drawable, index 0 the checked state.
		Drawable drawable = a.getDrawable(R.styleable.CheckedColorView_checkMark);
		if (drawable != null)
		{
			setCheckMarkDrawable(drawable);
		}

		setChecked(a.getBoolean(R.styleable.CheckedColorView_checked, false));

		a.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.MITER);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		mPaint.setStrokeWidth(4.0f);
		mPaint.setColor(Color.BLACK);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeJoin(Paint.Join.MITER);
		mBorderPaint.setStrokeCap(Paint.Cap.BUTT);
		mBorderPaint.setStrokeWidth(4.0f);
		mBorderPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The slot left for the sample is the measured width minus the check mark, its padding and
		// a fixed 124 px. Example: width 400, check mark 48, padding 0 gives w = 228; height 80
		// gives h = 54.
		int w = getMeasuredWidth() - mCheckMarkWidth - mBasePaddingRight - 116 - 8;
		int h = getMeasuredHeight() - 26;
		// For Arabic and Persian the sample is mirrored to the right edge, so the check mark drawn
		// in onDraw can sit on the left.
		if ("ar".equals(Locale.getDefault().getLanguage())
				|| "fa".equals(Locale.getDefault().getLanguage()))
		{
			mOuterRect = new RectF(getMeasuredWidth() - w - 2, 13, getMeasuredWidth() - 2,
					13 + h);
		}
		else
		{
			// Leaves 13 px above and below the border; with height 80 the border spans y 13 to 67.
			mOuterRect = new RectF(2, 13, w, 13 + h);
		}
		if ("ar".equals(Locale.getDefault().getLanguage())
				|| "fa".equals(Locale.getDefault().getLanguage()))
		{
			mRect = new Rect(getMeasuredWidth() - w - 2, 15, getMeasuredWidth() - 4, 15 + h - 4);
		}
		else
		{
			// The 4 px border stroke is centred on mOuterRect, so it reaches 2 px inward;
			// insetting the fill by 2 px makes it start at the inner edge of the border.
			mRect = new Rect(4, 15, w - 2, 15 + h - 4);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int y = mRect.bottom;
		int x = mRect.right;
		// LinearGradient needs at least two colors, so every entry in setColor has two or more. A
		// pair of equal colors gives a solid fill. MIRROR repeats the gradient if the rectangle
		// extends past x.
		Shader shader = new LinearGradient(4, y, x, y, mColors, null, Shader.TileMode.MIRROR);
		mPaint.setShader(shader);	

		canvas.drawRoundRect(mOuterRect, 4, 4, mBorderPaint);
		canvas.drawRect(mRect, mPaint);

		Drawable checkMarkDrawable = mCheckMarkDrawable;
		if (checkMarkDrawable != null)
		{
			// Gravity is fixed here, so only the CENTER_VERTICAL branch runs. Example: view height
			// 80 and drawable height 40 give y1 = 20.
			int verticalGravity = Gravity.CENTER_VERTICAL;
			int height = checkMarkDrawable.getIntrinsicHeight();

			int y1;
			switch (verticalGravity)
			{
				case Gravity.CENTER_VERTICAL:
					y1 = (getHeight() - height) / 2;
					break;

				case Gravity.BOTTOM:
					y1 = getHeight() - height;
					break;

				case Gravity.TOP:
				default:
					y1 = 0;
					break;
			}
			int right = getWidth();
			if ("ar".equals(Locale.getDefault().getLanguage())
					|| "fa".equals(Locale.getDefault().getLanguage()))
			{
				// In right-to-left locales the check mark sits 20 px plus the base padding from
				// the left edge, opposite the sample.
				checkMarkDrawable.setBounds(mBasePaddingRight + 20, y1,
						mBasePaddingRight + mCheckMarkWidth + 20, y1 + height);
			}
			else
			{
				checkMarkDrawable.setBounds(right - mCheckMarkWidth - mBasePaddingRight
						- 20, y1, right - mBasePaddingRight - 20, y1
						+ height);
			}
			checkMarkDrawable.draw(canvas);
		}
	}

	/**
	 * Sets the color of the view covered.
	 * 
	 * @param color
	 *            The index of the color of the view.
	 */
	public void setColor(int color)
	{
		switch (color)
		{
			case 0:
				mColors = new int[]
				{
						Color.BLUE, Color.BLUE
				};
				break;

			case 1:
				mColors = new int[]
				{
						Color.GREEN, Color.GREEN
				};
				break;

			case 2:
				mColors = new int[]
				{
						Color.CYAN, Color.CYAN
				};
				break;

			case 3:
				mColors = new int[]
				{
						Color.RED, Color.RED
				};
				break;

			case 4:
				mColors = new int[]
				{
						Color.MAGENTA, Color.MAGENTA
				};
				break;

			case 5:
				mColors = new int[]
				{
						Color.YELLOW, Color.YELLOW
				};
				break;

			case 6:
				mColors = new int[]
				{
						Color.BLACK, Color.BLACK
				};
				break;

			case 7:
				mColors = new int[]
				{
						0xFF000080, 0xFF000080
				};
				break;

			case 8:
				mColors = new int[]
				{
						0xFF008000, 0xFF008000
				};
				break;

			case 9:
				mColors = new int[]
				{
						0xFF008080, 0xFF008080
				};
				break;

			case 10:
				mColors = new int[]
				{
						0xFF800000, 0xFF800000
				};
				break;

			case 11:
				mColors = new int[]
				{
						0xFF800080, 0xFF800080
				};
				break;

			case 12:
				mColors = new int[]
				{
						0xFF808000, 0xFF808000
				};
				break;

			case 13:
				mColors = new int[]
				{
						0xFFC0C0C0, 0xFFC0C0C0
				};
				break;

			case 14:
				mColors = new int[]
				{
						0xFF808080, 0xFF808080
				};
				break;

			case 15:
				mColors = new int[]
				{
						Color.BLUE, Color.MAGENTA, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
						Color.BLUE, Color.MAGENTA, Color.RED
				};
				break;

			case 16:
				mColors = new int[]
				{
						0xFF0032FF, 0xFF00FFF6, 0xFF0032FF, 0xFF00FFF6
				};
				break;

			case 17:
				mColors = new int[]
				{
						0xFF0060FF, 0xFF00FCFF, 0xFF39B400, 0xFF00FAC9, 0xFF0060FF, 0xFF00FCFF,
						0xFF39B400
				};
				break;

			case 18:
				mColors = new int[]
				{
						0xFF00FFAE, 0xFFFBF902, 0xFFE46A7C, 0xFFF747E5, 0xFF00FFAE, 0xFFFBF902,
						0xFFE46A7C
				};
				break;

			case 19:
				mColors = new int[]
				{
						0xFF19C7F9, 0xFF0A7B5A, 0xFF590C64, 0xFF19C7F9, 0xFF0A7B5A
				};
				break;

			case 20:
				mColors = new int[]
				{
						0xFF7186DF, 0xFF71DEAF, 0xFFD071DF, 0xFF7186DF, 0xFF71DEAF
				};
				break;

			case 21:
				mColors = new int[]
				{
						0xFF496E4E, 0xFFCECE1B, 0xFF496E4E, 0xFFCECE1B
				};
				break;

			case 22:
				mColors = new int[]
				{
						0xFF8CF8F7, 0xFF8CF890, 0xFF8C9FF7, 0xFF8CF8F7, 0xFF8CF890
				};
				break;

			case 23:
				mColors = new int[]
				{
						0xFFF8E88C, 0xFFA2F88C, 0xFFE28BF8, 0xFFF8E88C, 0xFFA2F88C
				};
				break;

			case 24:
				mColors = new int[]
				{
						0xFFDF039F, 0xFFDE3704, 0xFF0470DE, 0xFFDF039F, 0xFFDE3704
				};
				break;

			case 25:
				mColors = new int[]
				{
						0xFFBDB7B8, 0xFFE9EA58, 0xFFC587F9, 0xFFBDB7B8, 0xFFE9EA58
				};
				break;

			case 26:
				mColors = new int[]
				{
						Color.BLACK, 0xFFF700F9, 0xFFFD8A00, Color.BLACK, 0xFFF700F9
				};
				break;

			case 27:
				mColors = new int[]
				{
						0xFF236A0C, 0xFF01F7F9, 0xFF019CFD, 0xFF236A0C, 0xFF01F7F9
				};
				break;

			default:
				mColors = new int[]
				{
						0xFF236A0C, 0xFF01F7F9, 0xFF019CFD
				};
				break;
		}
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
		// The drawable state is rebuilt only on a real change, which avoids redundant redraws.
		if (mChecked != checked)
		{
			mChecked = checked;
			refreshDrawableState();
		}
	}

	/**
	 * Sets the check mark's drawable to display.
	 * 
	 * @param resid
	 *            The resource identifier of the drawable to use as the check mark.
	 */
	public void setCheckMarkDrawable(int resid)
	{
		// Reloading is skipped only when the same nonzero resource is set again. Passing 0 always
		// clears through the null path below.
		if (resid != 0 && resid == mCheckMarkResource)
		{
			return;
		}

		mCheckMarkResource = resid;

		Drawable d = null;
		if (mCheckMarkResource != 0)
		{
			d = getResources().getDrawable(mCheckMarkResource);
		}
		setCheckMarkDrawable(d);
	}

	/**
	 * if a Drawable is specified to be used as a check mark, this method is used to specify the drawable to use.
	 * 
	 * @param d
	 *            The drawable to use.
	 */
	public void setCheckMarkDrawable(Drawable d)
	{
		if (d != null)
		{
			if (mCheckMarkDrawable != null)
			{
				mCheckMarkDrawable.setCallback(null);
				unscheduleDrawable(mCheckMarkDrawable);
			}
			d.setCallback(this);
			d.setVisible(getVisibility() == VISIBLE, false);
			// The drawable is put in the checked state before its width is read, so the reserved
			// width matches the checked appearance. It is then set back to the view's real state.
			d.setState(CHECKED_STATE_SET);
			mCheckMarkWidth = d.getIntrinsicWidth();
			// mPaddingRight is the View padding field; it reserves room on the right for the check
			// mark.
			mPaddingRight = mCheckMarkWidth + mBasePaddingRight;
			d.setState(getDrawableState());
			mCheckMarkDrawable = d;
		}
		else
		{
			// A null drawable removes the check mark and resets the padding.
			mCheckMarkDrawable = null;
			mCheckMarkWidth = 0;
			mPaddingRight = mBasePaddingRight;
		}
		requestLayout();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// One extra slot is reserved so state_checked can be merged into the array without
		// overflowing it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked())
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		if (mCheckMarkDrawable != null)
		{
			int[] myDrawableState = getDrawableState();
			// This keeps the check mark in step with toggle() and setChecked().
			mCheckMarkDrawable.setState(myDrawableState);
			invalidate();
		}
	}
}
