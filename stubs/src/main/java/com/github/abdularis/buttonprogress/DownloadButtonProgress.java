/*
 * Keeps the state and progress the app sets and redraws on each change, with nothing animated and
 * every colour fixed in code, unlike the library, whose colours, icons and sizes can come from
 * layout attributes and whose indeterminate arc spins.
 */
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the DownloadButtonProgress library (com.github.abdularis.buttonprogress), of which
 * no version is served. It is a View holding one of four states, which getCurrState returns:
 * 1 idle, 2 indeterminate, 3 determinate, 4 finished. Each state is drawn plainly as a filled
 * circle of its own colour (idle grey, indeterminate orange with a fixed quarter arc, determinate
 * blue with an arc swept by the current progress, finished green), with the idle, cancel or finish
 * icon at the size set for it in the centre. Clicks go through View's own listeners.
 */
public class DownloadButtonProgress extends View {

    private static final int STATE_IDLE = 1;
    private static final int STATE_INDETERMINATE = 2;
    private static final int STATE_DETERMINATE = 3;
    private static final int STATE_FINISHED = 4;

    private int currState = STATE_IDLE;
    private int currentProgress;

    private Drawable idleIcon;
    private int idleIconWidth;
    private int idleIconHeight;
    private Drawable cancelIcon;
    private int cancelIconWidth;
    private int cancelIconHeight;
    private Drawable finishIcon;
    private int finishIconWidth;
    private int finishIconHeight;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public DownloadButtonProgress(Context context) {
        this(context, null);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs reach only View; none of the library's own layout attributes is read here.
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
    }

    public int getCurrState() {
        return currState;
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setIndeterminate() {
        setState(STATE_INDETERMINATE);
    }

    public void setDeterminate() {
        setState(STATE_DETERMINATE);
    }

    public void setFinish() {
        setState(STATE_FINISHED);
    }

    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setIdleIcon(Drawable icon) {
        idleIcon = icon;
        invalidate();
    }

    public void setIdleIconWidth(int width) {
        idleIconWidth = width;
        invalidate();
    }

    public void setIdleIconHeight(int height) {
        idleIconHeight = height;
        invalidate();
    }

    public void setCancelIcon(Drawable icon) {
        cancelIcon = icon;
        invalidate();
    }

    public void setCancelIconWidth(int width) {
        cancelIconWidth = width;
        invalidate();
    }

    public void setCancelIconHeight(int height) {
        cancelIconHeight = height;
        invalidate();
    }

    public void setFinishIcon(Drawable icon) {
        finishIcon = icon;
        invalidate();
    }

    public void setFinishIconWidth(int width) {
        finishIconWidth = width;
        invalidate();
    }

    public void setFinishIconHeight(int height) {
        finishIconHeight = height;
        invalidate();
    }

    private void setState(int state) {
        currState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius / 6f;
        arcPaint.setStrokeWidth(stroke);
        arcBounds.set(cx - radius + stroke, cy - radius + stroke,
                cx + radius - stroke, cy + radius - stroke);

        switch (currState) {
            case STATE_INDETERMINATE:
                fillPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
                canvas.drawCircle(cx, cy, radius, fillPaint);
                canvas.drawArc(arcBounds, -90, 90, false, arcPaint);
                drawIcon(canvas, cancelIcon, cancelIconWidth, cancelIconHeight);
                break;
            case STATE_DETERMINATE:
                fillPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
                canvas.drawCircle(cx, cy, radius, fillPaint);
                canvas.drawArc(arcBounds, -90, currentProgress * 360f / 100f, false, arcPaint);
                drawIcon(canvas, cancelIcon, cancelIconWidth, cancelIconHeight);
                break;
            case STATE_FINISHED:
                fillPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
                canvas.drawCircle(cx, cy, radius, fillPaint);
                drawIcon(canvas, finishIcon, finishIconWidth, finishIconHeight);
                break;
            default:
                fillPaint.setColor(Color.GRAY);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                drawIcon(canvas, idleIcon, idleIconWidth, idleIconHeight);
                break;
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, int width, int height) {
        if (icon == null) {
            return;
        }
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        icon.setBounds(left, top, left + width, top + height);
        icon.draw(canvas);
    }
}
