/*
 * Stand-in for the circleprogress library's ArcProgress: the library is served only at a version
 * whose views lack the calls this app makes. A small working view with just those calls: an open
 * arc that fills with progress / max, the progress and suffix in its middle and a caption below.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;
    private int mMax = 100;
    private String mSuffixText = "%";
    private String mBottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        mSuffixText = suffixText;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        mBottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        mArcPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 90 + (360 - ARC_ANGLE) / 2;
        mArcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mBounds, start, ARC_ANGLE, false, mArcPaint);
        float share = mMax > 0 ? Math.min(1f, (float) mProgress / mMax) : 0f;
        mArcPaint.setColor(Color.rgb(0x00, 0x89, 0x7B));
        canvas.drawArc(mBounds, start, ARC_ANGLE * share, false, mArcPaint);

        mTextPaint.setTextSize(getHeight() / 4f);
        canvas.drawText(mProgress + mSuffixText, getWidth() / 2f, getHeight() / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
        mTextPaint.setTextSize(getHeight() / 10f);
        canvas.drawText(mBottomText, getWidth() / 2f, getHeight() - stroke, mTextPaint);
    }
}
