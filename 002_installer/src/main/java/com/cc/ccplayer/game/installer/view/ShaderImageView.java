/*
 * Draws an image through a BitmapShader whose shape a subclass supplies in initShape, with border
 * and background paints kept for subclasses. The image is rendered into a bitmap sized to the
 * view, less padding and the border and background widths. That bitmap becomes the shader on a
 * ShapeDrawable. The shader is built when an image is set, or after layout through ensureShader.
 * Setters that change a size or tile mode drop the shader so it is built again.
 */
package com.cc.ccplayer.game.installer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import com.cc.ccplayer.game.installer.R;

public abstract class ShaderImageView extends PressImageView
{
	/**
	 * Null means the shader must be built. ensureShader builds it only while it is null.
	 */
	private BitmapShader shader;
	private Drawable image;
	private int borderColor = 0xFF000000;// black
	protected int borderWidth = 2;
	private int bgColor = 0xFF000000;// black
	protected int bgWidth = 2;
	private Shader.TileMode tileModeX;
	private Shader.TileMode tileModeY;
	protected Shape shape;
	protected ShapeDrawable shapeDrawable;
	protected Paint borderPaint;
	protected Paint bgPaint;
	
	private int imageResource;
	
	public ShaderImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Missing attributes give black colors and zero widths, which replace the field defaults
		// of 2.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView);
		this.borderColor = a.getColor(R.styleable.ShaderImageView_ShaderImageView_BorderColor, 0xFF000000);
		this.borderWidth = a.getDimensionPixelSize(R.styleable.ShaderImageView_ShaderImageView_BorderWidth, 0);
		this.bgColor = a.getColor(R.styleable.ShaderImageView_ShaderImageView_BgColor, 0xFF000000);
		this.bgWidth = a.getDimensionPixelSize(R.styleable.ShaderImageView_ShaderImageView_BgWidth, 0);
		a.recycle();
		
		// Runs after the attributes are read, so the paints take the styled colors.
		this.initPaints();
	}
	
	private void initPaints()
	{
		this.tileModeX = Shader.TileMode.MIRROR;
		this.tileModeY = Shader.TileMode.MIRROR;
		
		this.borderPaint = new Paint();
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setColor(this.borderColor);
		
		this.bgPaint = new Paint();
		this.bgPaint.setAntiAlias(true);
		this.bgPaint.setColor(this.bgColor);
	}

	/**
	 * 确保Shader被加载
	 */
	private void ensureShader()
	{
		if (this.shader != null)
		{
			return;
		}

		// Skipped in the layout editor, where no bitmap is built.
		if (isInEditMode())
		{
			return;
		}

		if (this.image == null)
		{
			return;
		}
		
		this.buildShader();
	}
	
	/**
	 * 创建Shader
	 */
	private void buildShader()
	{
		// Example: a view 100 wide with borderWidth 2, bgWidth 3 and padding 5 on each side gives
		// 100 - 2 - 6 - 10 = 82.
		int width = getWidth() - this.borderWidth - this.bgWidth * 2 - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - this.borderWidth - this.bgWidth * 2 - getPaddingTop() - getPaddingBottom();
		if(width <= 0 || height <= 0) // not laid out, or no room left for the image
		{
			return;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, getBitmapConfig(this.image));
		Canvas canvas = new Canvas(bitmap);
		this.image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.image.draw(canvas);

		this.shader = new BitmapShader(bitmap, tileModeX, tileModeY);
		
		// The subclass must set shape here, because the ShapeDrawable below is created from it.
		this.initShape();
		this.shapeDrawable = new ShapeDrawable(this.shape);
		this.shapeDrawable.getPaint().setShader(this.shader);
	}
	
	protected abstract void initShape();

	public static Bitmap.Config getBitmapConfig(Drawable d)
	{
		// Opaque drawables need no alpha channel, so they use the 2-byte RGB_565 format. All
		// others keep ARGB_8888.
		return d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
	}
	
	@Override
	public Drawable getDrawable()
	{
		// Returns the shaped drawable, not the raw image. It stays null until a shader has been
		// built.
		return this.shapeDrawable;
	}

	public int getImageResource()
	{
		return this.imageResource;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only the background is drawn here, stretched to the full view. ImageView's own drawing
		// is not called.
		if(this.getBackground() != null)
		{
			this.getBackground().setBounds(0, 0, getWidth(), getHeight());
			this.getBackground().draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The size is known only after layout, so a shader that could not be built earlier is
		// built here.
		this.ensureShader();
	}

	@Override
	public void refreshDrawableState()
	{
		super.refreshDrawableState();
		// Redraws on every drawable state change, such as a press.
		invalidate();
	}

	public void setBgColor(int color)
	{
		if (this.bgColor == color)
		{
			return;
		}
		
		this.bgColor = color;
		// The alpha is forced to full, so a color passed with zero alpha still draws opaque.
		this.bgColor |= 0xFF000000;
		this.bgPaint.setColor(this.bgColor);
		
		this.invalidate();
	}
	
	public void setBgWidth(int width)
	{
		this.bgWidth = width;
		this.shader = null; // built again with it
		// Before layout this builds nothing; onLayout builds the shader later.
		this.ensureShader();
		this.invalidate();
	}

	public void setBorderColor(int color)
	{
		if (color == this.borderColor)
		{
			return;
		}

		this.borderColor = color;
		this.borderColor |= 0xFF000000;

		this.borderPaint.setColor(this.borderColor);
		
		this.invalidate();
	}

	public void setBorderWidth(int width)
	{
		this.borderWidth = width;
		this.shader = null; // built again with it
		this.ensureShader();
		this.invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// Clears the stored id, so a later setImageResource with the previous id is not skipped.
		this.imageResource = 0;
		this.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		if(drawable == null)
		{
			// A null drawable is ignored and the current image stays.
			return;
		}
		this.image = drawable;
		// Calls buildShader directly, so the new image replaces any existing shader without
		// waiting for a null check.
		this.buildShader();
		this.invalidate();
	}

	@Override
	public void setImageResource(int resId)
	{
		// Repeating the current id does nothing, so the drawable is not loaded again.
		if (this.imageResource != resId)
		{
			this.imageResource = resId;
			this.setImageDrawable(getResources().getDrawable(resId));
		}
	}
	
	public void setTileMode_X(Shader.TileMode mode)
	{
		this.tileModeX = mode;
		this.shader = null; // built again with it
		this.ensureShader();
		this.invalidate();
	}

	public void setTileMode_Y(Shader.TileMode mode)
	{
		this.tileModeY = mode;
		this.shader = null; // built again with it
		this.ensureShader();
		this.invalidate();
	}
}
