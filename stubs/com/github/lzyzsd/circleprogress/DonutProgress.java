/*
 * Stand-in for the circleprogress library's DonutProgress: the library is served only at a
 * version that lacks setText(String) and setProgress(float). A small working view with just the
 * calls this app makes: a ring that fills with progress / max around a line of text.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private int mMax = 100;
    private String mText = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        mRingPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mRingPaint.setColor(Color.GRAY);
        canvas.drawArc(mBounds, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(0x4D, 0xB6, 0xAC));
        float share = mMax > 0 ? Math.min(1f, mProgress / mMax) : 0f;
        canvas.drawArc(mBounds, -90, 360 * share, false, mRingPaint);

        mTextPaint.setTextSize(getHeight() / 7f);
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}
