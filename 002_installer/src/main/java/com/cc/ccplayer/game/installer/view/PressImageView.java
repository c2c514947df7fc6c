/*
 * Image view with ratio sizing that darkens its drawable while pressed and restores it on release.
 * Each drawable-state refresh checks the press state, and setShowPressed can switch the effect
 * off.
 */
package com.cc.ccplayer.game.installer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class PressImageView extends RatioImageView
{
	protected boolean showPressed = true;
	
	public PressImageView(Context context)
	{
		super(context);
	}
	
	public PressImageView(Context context, int ratioX, int ratioY)
	{
		super(context);
		this.ratioX = ratioX;
		this.ratioY = ratioY;
	}
	
	public PressImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void refreshDrawableState() 
	{
		super.refreshDrawableState();
		if(getDrawable() == null)
		{
			return;
		}
		if(!showPressed)
		{
			return;
		}
		if (isPressed()) 
		{
			// 0x80000000 is black at half alpha, and SRC_ATOP tints only the drawable's
			// non-transparent pixels.
			getDrawable().setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
		} 
		else 
		{
			getDrawable().clearColorFilter();
		}
	}
	
	public void setShowPressed(boolean showed)
	{
		this.showPressed = showed;
	}
}
