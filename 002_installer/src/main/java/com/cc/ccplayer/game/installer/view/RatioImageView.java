/*
 * Image view that can keep a fixed width-to-height ratio, read from layout attributes or passed in
 * code. When measuring, if one side has an exact size, the other side is forced to the matching
 * exact size before the normal ImageView measuring runs.
 */
package com.cc.ccplayer.game.installer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cc.ccplayer.game.installer.R;

public class RatioImageView extends ImageView
{
	/**
	 * Both parts default to -1, and the ratio is applied only when both are positive.
	 */
	protected int ratioX = -1;
	protected int ratioY = -1;
	
	public RatioImageView(Context context)
	{
		super(context);
	}
	
	public RatioImageView(Context context, int ratioX, int ratioY)
	{
		super(context);
		this.ratioX = ratioX;
		this.ratioY = ratioY;
	}

	public RatioImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		this.ratioX = a.getInt(R.styleable.RatioImageView_RatioImageView_X, -1);
		this.ratioY = a.getInt(R.styleable.RatioImageView_RatioImageView_Y, -1);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if(this.ratioY > 0 && this.ratioX > 0)
		{
			if (widthMode == MeasureSpec.EXACTLY) 
			{
				// Width is checked first. For example, width 300 with ratio 4:3 gives height 300 *
				// 3 / 4 = 225, and integer division drops any fraction.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize * ratioY / ratioX, MeasureSpec.EXACTLY);
			} 
			else if (heightMode == MeasureSpec.EXACTLY) 
			{
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize * ratioX / ratioY, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
