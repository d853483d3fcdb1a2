/*
 * Collects one finger's strokes into a single Path and redraws it on every handled touch event;
 * the path keeps growing across strokes until clear resets it together with the signed flag.
 */
package com.fentalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指在上面画线，isSign() 表示是否已经画过，clear() 清空重签。
 */
public class HandWriteView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;
    private boolean isSign = false;

    public HandWriteView(Context context) {
        this(context, null);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Six density-independent pixels converted to pixels, e.g. 18 px at density 3.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            // Each move draws to the midpoint between the previous and current points with the
            // previous point as control, e.g. last (10,10) and now (20,30) curve to (15,20).
            case MotionEvent.ACTION_MOVE:
                // 二次贝塞尔曲线让笔迹更平滑
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                isSign = true;
                break;
            // A tap with no movement still counts as signed because ACTION_UP sets the flag too,
            // while ACTION_DOWN alone does not.
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                isSign = true;
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        // Returning true for the handled actions, ACTION_DOWN included, keeps the rest of the
        // gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * 是否已签名
     */
    public boolean isSign() {
        return isSign;
    }

    /**
     * 清除签名
     */
    public void clear() {
        path.reset();
        isSign = false;
        invalidate();
    }
}
