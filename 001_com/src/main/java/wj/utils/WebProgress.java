/*
 * Draws a flat progress bar across its width and hides itself once progress reaches 100.
 */
package wj.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条, 由ProgressWebView设置进度, 到100时隐藏
 */
public class WebProgress extends View {
    private final Paint paint = new Paint();
    private int progress;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x3F, 0x9F, 0xFF));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setWebProgress(int newProgress) {
        // Clamped to 0–100: 120 is kept as 100 and hides the bar, and -5 becomes 0.
        progress = Math.max(0, Math.min(100, newProgress));
        setVisibility(progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill width is proportional to progress. At 40 on a 500 px wide view, the bar spans
        // 200 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
