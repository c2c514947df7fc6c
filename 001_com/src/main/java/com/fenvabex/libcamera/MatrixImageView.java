/*
 * Shows a drawable that the user can drag, pinch-scale and twist-rotate by touch, keeping every
 * transform in a Matrix that is applied to the image. On the first measure pass with a nonzero
 * drawable size the image is centred once. After that, onTouchEvent runs a small state machine of
 * none, drag and zoom. Each gesture first copies currentMatrix into savedMatrix, and every move
 * rebuilds currentMatrix from that snapshot plus the offset, scale or angle measured since the
 * gesture began, so changes do not pile up per event.
 */
package com.fenvabex.libcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MatrixImageView extends ImageView {
    private float startX, startY;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private boolean firstMeasure = true;
    private int currentMode = MODE_NONE;
    /**
     * currentMatrix is the live transform pushed to the view after each touch event; savedMatrix
     * is its snapshot taken when the current gesture or finger change began.
     */
    private Matrix currentMatrix;
    private Matrix savedMatrix;
    private float oldDistance, saveRotate;
    private PointF midPoint;
    /**
     * Set once the centring translation has been applied, so later measure passes do not add it
     * again.
     */
    private boolean isInitiTranslated = false;

    public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMatrix();
    }

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initMatrix() {
        // ImageView only honours setImageMatrix with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        currentMatrix = new Matrix();
        savedMatrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 0x0 size means no drawable is available yet, so centring waits for a later measure
        // pass.
        if (getDrawableSize().x == 0 && getDrawableSize().y == 0) {
            return;
        }

        if (isInitiTranslated) {
            return;
        }
        isInitiTranslated = true;

        // Centres the drawable at its intrinsic size: for a 1080x1920 view and a 200x100 drawable
        // this translates by (440, 910).
        currentMatrix.postTranslate(
                (getMeasuredWidth() - getDrawableSize().x) / 2f,
                (getMeasuredHeight() - getDrawableSize().y) / 2f);
        setImageMatrix(currentMatrix);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 第一个手指按下
            case MotionEvent.ACTION_DOWN:
                currentMode = MODE_DRAG;
                startX = event.getX();
                startY = event.getY();
                savedMatrix.set(currentMatrix);
                break;
            //后续有手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = calDistance(event);
                // Zoom starts only when the first two pointers are more than 10 px apart;
                // otherwise the mode and snapshot stay as they were.
                if (oldDistance > 10f) {
                    currentMode = MODE_ZOOM;
                    midPoint = calMidPoint(event);
                    savedMatrix.set(currentMatrix);
                    saveRotate = calRotation(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentMode == MODE_DRAG) {
                    // Restarts from the snapshot so the offset is measured from the down point
                    // instead of being added onto the previous move.
                    currentMatrix.set(savedMatrix);
                    float offsetX = event.getX() - startX;
                    float offsetY = event.getY() - startY;
                    // 平移图片
                    currentMatrix.postTranslate(offsetX, offsetY);
                } else if (currentMode == MODE_ZOOM && event.getPointerCount() == 2) {
                    float newDistance = calDistance(event);
                    float newRotate = calRotation(event);
                    currentMatrix.set(savedMatrix);
                    if (newDistance > 10f) {
                        // With oldDistance 100 and newDistance 150 the image is scaled by 1.5
                        // about the midpoint captured when the second finger went down.
                        float scale = (newDistance / oldDistance);
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);// 縮放
                    }

                    // Angle changes of 5 degrees or less are not applied; a change from 0 to 30
                    // degrees rotates by 30 degrees about the view centre, not about the finger
                    // midpoint.
                    if (Math.abs(newRotate - saveRotate) > 5f) {
                        currentMatrix.postRotate((newRotate - saveRotate), getMeasuredWidth() / 2f,
                                getMeasuredHeight() / 2f);
                    }
                }
                break;
            //有手指离开屏幕，剩余一个手指继续拖动
            case MotionEvent.ACTION_POINTER_UP:
                // When finger 0 or 1 lifts, the other one becomes the new drag anchor and the
                // current matrix the new snapshot, so the drag goes on without a jump; if a higher
                // index lifts, the old start point is kept.
                if (event.getActionIndex() == 0) {
                    startX = event.getX(1);
                    startY = event.getY(1);
                } else if (event.getActionIndex() == 1) {
                    startX = event.getX(0);
                    startY = event.getY(0);
                }
                savedMatrix.set(currentMatrix);
                currentMode = MODE_DRAG;
                break;
            // 手指离开屏幕
            case MotionEvent.ACTION_UP:
                currentMode = MODE_NONE;
                // performClick runs on every final finger release, including after a drag or
                // pinch.
                performClick();
                break;
        }
        // The matrix is applied after every event, and returning true keeps the rest of the
        // gesture coming to this view.
        setImageMatrix(currentMatrix);
        return true;
    }

    /**
     * Returns (0, 0) when there is no drawable, because the exception from calling into a null
     * drawable is caught.
     */
    private Point getDrawableSize() {
        int width = 0, height = 0;
        //获取到ImageView控件中设置的图片
        try {
            Drawable drawable = getDrawable();
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        } catch (Exception e) {
        }
        return new Point(width, height);
    }

    // 计算两点之间的距离
    private float calDistance(MotionEvent event) {
        // Only pointers 0 and 1 are used; the callers reach it only with at least two pointers
        // down.
        float offsetX = event.getX(0) - event.getX(1);
        float offsetY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    // 计算两点之间的中点
    private PointF calMidPoint(MotionEvent event) {
        float x0 = event.getX(0) + event.getX(1);
        float y0 = event.getY(0) + event.getY(1);
        return new PointF(x0 / 2, y0 / 2);
    }

    // 获取旋转角度
    private float calRotation(MotionEvent event) {
        double dX = (event.getX(0) - event.getX(1));
        double dY = (event.getY(0) - event.getY(1));
        // atan2 gives the direction of the line from pointer 1 to pointer 0, between -180 and 180
        // degrees.
        return (float) Math.toDegrees(Math.atan2(dY, dX));// 弧度制转为角度制
    }

}
