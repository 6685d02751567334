/*
 * Draws a ProgressBar as a ring: a thin full circle for the unreached track, an arc from twelve
 * o'clock for the reached part, and optionally the percentage, with a label under it, in the
 * middle. The constructor fills defaults, overrides them from XML attributes, then derives
 * maxStrokeWidth from the final stroke heights. onMeasure forces a square and recomputes radius
 * and progressRect from the space granted, and drawProgress lays out the ring inside the padding
 * from those. One shared Paint is reconfigured for every element on every draw.
 */
package com.sm.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.sm.app.R;

public class BGAProgressBar extends ProgressBar {
    private int textColor;
    private int textSize;
    private int labelColor;
    private int labelTextSize;
    ///上方文字与下方进度的间距
    private int textMargin;
    private int reachedColor;
    private int reachedHeight;
    private int unReachedColor;
    private int unReachedHeight;
    private int radius;
    /** The radius from the defaults or the layout; onMeasure fits radius to the space from it. */
    private int configuredRadius;
    //是两头否圆角
    private boolean capRounded;
    private boolean hiddenText;
    private String progressText;
    ///文本
    private String labelText;
    private int textWidth;
    private int textHeight;
    private Paint paint;
    private Rect textBounds = new Rect();
    private RectF progressRect;
    private int maxStrokeWidth;

    public BGAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initDefaults must come first: it creates paint, which applyAttribute touches for rounded
        // caps, and its values are the fallbacks passed to each TypedArray getter.
        initDefaults(context);
        readAttributes(context, attrs);
        // Computed after the attributes so custom stroke heights count; the thicker stroke sets
        // the inset used in onMeasure and drawProgress.
        maxStrokeWidth = Math.max(reachedHeight, unReachedHeight);
        configuredRadius = radius;
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    /**
     * 初始化默认参数
     */
    private void initDefaults(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        textColor = Color.parseColor("#70A800");
        textSize = spToPx(context, 12F);
        labelColor = Color.parseColor("#DDDDDD");
        labelTextSize = spToPx(context, 8F);
        textMargin = dipToPx(context, 4F);
        reachedColor = Color.parseColor("#70A800");
        reachedHeight = dipToPx(context, 2F);
        unReachedColor = Color.parseColor("#CCCCCC");
        unReachedHeight = dipToPx(context, 1F);
        capRounded = false;
        hiddenText = false;
        radius = dipToPx(context, 16F);
    }

    /**
     * 从布局文件中读取属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BGAProgressBar);
        // Only attributes actually set in the layout are visited, so unset ones keep their
        // defaults; the TypedArray is recycled afterwards and must not be used again.
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            applyAttribute(ta.getIndex(i), ta);
        }
        ta.recycle();
    }


    /**
     * 应用属性
     */
    protected void applyAttribute(int attr, TypedArray ta) {
        // Protected so a subclass can handle further attributes; dimensions go through
        // getDimensionPixelOffset, which truncates to whole pixels.
        if (attr == R.styleable.BGAProgressBar_bga_pb_textColor) {
            textColor = ta.getColor(attr, textColor);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_textSize) {
            textSize = ta.getDimensionPixelOffset(attr, textSize);
        } else if (attr == R.styleable.BGAProgressBar_bga_label_textColor) {
            labelColor = ta.getColor(attr, labelColor);
        } else if (attr == R.styleable.BGAProgressBar_bga_label_textSize) {
            labelTextSize = ta.getDimensionPixelOffset(attr, labelTextSize);
        } else if (attr == R.styleable.BGAProgressBar_bga_label_text) {
            labelText = ta.getString(attr);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_textMargin) {
            textMargin = ta.getDimensionPixelOffset(attr, textMargin);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_reachedColor) {
            reachedColor = ta.getColor(attr, reachedColor);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_reachedHeight) {
            reachedHeight = ta.getDimensionPixelOffset(attr, reachedHeight);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_unReachedColor) {
            unReachedColor = ta.getColor(attr, unReachedColor);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_unReachedHeight) {
            unReachedHeight = ta.getDimensionPixelOffset(attr, unReachedHeight);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_isCapRounded) {
            capRounded = ta.getBoolean(attr, capRounded);
            // The round cap is only ever set, never cleared, and it applies to every stroke drawn
            // with paint, track and arc alike.
            if (capRounded) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_isHiddenText) {
            hiddenText = ta.getBoolean(attr, hiddenText);
        } else if (attr == R.styleable.BGAProgressBar_bga_pb_radius) {
            // This radius only feeds the desired size in onMeasure, which then fits radius to the
            // measured square.
            radius = ta.getDimensionPixelOffset(attr, radius);
        }

    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired side is ring diameter plus the thickest stroke plus horizontal padding; e.g. at
        // density 2 with defaults and no padding, 32 * 2 + 4 = 68 px, used for both width and
        // height.
        int desired = configuredRadius * 2 + maxStrokeWidth + getPaddingLeft() + getPaddingRight();
        int w = resolveSize(desired, widthMeasureSpec);
        int h = resolveSize(desired, heightMeasureSpec);
        // Both sides take the smaller value; e.g. w 200 and h 100 give a 100 px square and radius
        // (100 - 0 - 0 - 4) / 2 = 48.
        int min = Math.min(w, h);
        radius = (min - getPaddingLeft() - getPaddingRight() - maxStrokeWidth) / 2;
        if (progressRect == null) {
            progressRect = new RectF();
        }
        // Bounds the same circle that drawCircle centres at (radius, radius) after the translate,
        // so the arc lies exactly on the track.
        progressRect.set(0, 0, radius * 2, radius * 2);
        setMeasuredDimension(min, min);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawProgress(canvas);
    }

    /**
     * 绘制进度条及文字
     */
    private void drawProgress(Canvas canvas) {
        canvas.save();
        // Shifting by half the thickest stroke keeps the outer half of each stroke inside the
        // view; all later coordinates are relative to this corner.
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
        /**绘制未到达进度*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unReachedColor);
        paint.setStrokeWidth(unReachedHeight);
        canvas.drawCircle(radius, radius, radius, paint);
        /**绘制进度*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(reachedColor);
        paint.setStrokeWidth(reachedHeight);
        // Float math keeps small ratios from truncating to 0; e.g. progress 25 of 100 gives 90
        // degrees, drawn clockwise from -90 (the top) to the right-hand side.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(progressRect, -90, sweepAngle, false, paint);
        if (!hiddenText) {
            // Recomputed every frame, which also restores textSize after the label branch switched
            // the paint to labelTextSize on the previous draw.
            updateProgressText();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            if (labelText == null) {
                // With no label the baseline sits half the text height below centre, so the
                // percentage appears roughly centred.
                canvas.drawText(progressText, radius, radius + textHeight / 2, paint);
            } else {
                // With a label, the percentage's baseline is the centre and the label's is 1.3
                // text heights lower; e.g. radius 48 and textHeight 20 put them at 48 and 74.
                canvas.drawText(progressText, radius, radius, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(labelColor);
                paint.setTextSize(labelTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labelText, radius, (float) (radius + textHeight * 1.3), paint);
            }
        }
        canvas.restore();
    }

    /**
     * 更新进度文字
     */
    private void updateProgressText() {
        // The cast truncates, e.g. progress 2 of 3 gives 66.66 and shows "66%"; the measured
        // bounds then supply textHeight for vertical placement.
        progressText = String.format("%d", (int) (getProgress() * 1.0f / getMax() * 100)) + "%";
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    public static int dipToPx(Context context, float dp) {
        // Scales by display density and truncates, e.g. 2 dp at density 2.75 is 5.5 and becomes 5
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        // Same as dipToPx, but the sp unit is also scaled by the user's font-size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

}
