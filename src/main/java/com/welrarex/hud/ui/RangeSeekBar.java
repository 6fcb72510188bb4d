/*
 * Draws a horizontal two-thumb range selector and reports the range on a 0 to 100 scale. onMeasure
 * turns the measured width into the line span and places the thumbs from the stored smallRange and
 * bigRange. onDraw paints the segments, thumb bitmaps and MIN/MAX labels from those positions.
 * Touches move a thumb's x coordinate, and updateRange then converts both positions back to values
 * and notifies the listener. Because the selection is stored as values rather than pixels, it
 * carries across a remeasure.
 */
package com.welrarex.hud.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrarex.hudphone.R;

public class RangeSeekBar extends View {

    /**
     * Stroke width in pixels for the line segments; textRight shifts each label right from its
     * thumb's left edge.
     */
    private float lineWidth = 20.0f;
    private float textSize = 15.0f;
    private int textRight = 18;
    /**
     * Colours are ARGB: inRangeColor fills the segment between the thumbs, outRangeColor the two
     * outer segments.
     */
    private int inRangeColor = 0xFFFF8A8A;
    private int outRangeColor = 0xFFFFE4E4;
    private int textColor = 0xFFFF8A8A;

    /**
     * Both thumbs are decoded from the same drawable, and upperBmp's size sets bmpWidth and
     * bmpHeight.
     */
    private Bitmap lowerBmp, upperBmp;

    private Paint inRangePaint;
    private Paint outRangePaint;
    private Paint bmpPaint;
    private Paint textPaint;

    /**
     * Set by a down on a thumb and cleared on up or cancel. Both can be set when the thumbs are
     * closer than one thumb width.
     */
    private boolean isLowerMoving = false;
    private boolean isUpperMoving = false;

    // 图片的宽和高
    private int bmpWidth, bmpHeight;
    // 内边距
    private int paddingLeft = 50, paddingRight = 50, paddingTop = 20, paddingBottom = 10;

    // 中心线的长度
    private int lineLength = 500;

    // 线的起始位置
    private int lineStart = 0;
    // 线的结束位置
    private int lineEnd = 0;
    private int lineHeight;
    private int textHeight;
    // 图片圆点的坐标
    private int lowerCenterX, upperCenterX;

    // 取值范围
    private int smallValue = 0;
    private int bigValue = 100;
    /**
     * Current selection on the smallValue to bigValue scale; starting at the full range puts the
     * thumbs at the two line ends on the first measure.
     */
    private int smallRange = smallValue;
    private int bigRange = bigValue;

    public void InitData(int min, int max) {
        // min and max are percentages of the line: with lineStart 50 and lineLength 500, min 20
        // gives x 150. A later onMeasure puts both thumbs back at the same values.
        lowerCenterX = lineStart + lineLength * min / 100;
        upperCenterX =  lineStart + lineLength * max / 100;
        // postInvalidate queues a redraw; updateRange then converts the new x positions back to
        // values and notifies the listener.
        postInvalidate();
        updateRange();
    }
    public RangeSeekBar(Context context) {
        super(context);
        init(null, context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.seekbarRange);
        // Defaults are pixel values.
        textSize = a.getDimension(R.styleable.seekbarRange_textsize, 20);
        paddingRight = (int) a.getDimension(R.styleable.seekbarRange_rightwidth, 50);
        paddingLeft = (int) a.getDimension(R.styleable.seekbarRange_leftwidth, 50);

        // The typed array is recycled only after every attribute has been read from it.
        a.recycle();

        // 加载bitmap
        lowerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_minmax_normal);
        upperBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_minmax_normal);
    }

    private void initPaint() {
        inRangePaint = new Paint();
        inRangePaint.setAntiAlias(true);
        inRangePaint.setStrokeWidth(lineWidth);
        inRangePaint.setColor(inRangeColor);

        outRangePaint = new Paint();
        outRangePaint.setAntiAlias(true);
        outRangePaint.setStrokeWidth(lineWidth);
        outRangePaint.setColor(outRangeColor);

        bmpPaint = new Paint();

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(lineWidth);
    }

    // 计算view的宽高
    private int measureWidth(int measureSpec) {
        // EXACTLY takes the parent's size. Otherwise the wanted width is both paddings plus two
        // thumb widths, for example 50 + 50 + 2 * 40 = 180, capped under AT_MOST.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = paddingLeft + paddingRight + bmpWidth * 2;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureHeight) {
        // Under EXACTLY the parent's size is used; otherwise the wanted height is one thumb height
        // plus paddingTop, capped under AT_MOST.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureHeight);
        int specSize = MeasureSpec.getSize(measureHeight);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = bmpHeight + paddingTop;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Thumb size is read first because both measure helpers depend on it.
        bmpWidth = upperBmp.getWidth();
        bmpHeight = upperBmp.getHeight();
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        Log.w("RangeSeekBar", "onMeasure width=" + measuredWidth + " height=" + measuredHeight);
        // The line spans the width between the paddings: width 600 with 50 on each side gives
        // lineLength 500, lineStart 50 and lineEnd 550, and smallRange 20 then puts lowerCenterX
        // at 50 + 500 * 20 / 100 = 150.
        lineLength = measuredWidth - paddingLeft - paddingRight;
        Log.w("RangeSeekBar", "seekbar width=" + lineLength + " R=" + paddingRight + " L=" + paddingLeft);
        // 设置线的起始位置跟结束位置
        lineEnd = lineLength + paddingLeft;
        lineStart = paddingLeft;
        // 设置图片中心点的坐标 初始化时lower在左端，upper在右端
        lowerCenterX = lineStart + lineLength * smallRange / 100;
        upperCenterX = lineStart + lineLength * bigRange / 100;
        // 设置seekbar的坐标
        lineHeight = this.getHeight() - paddingBottom - lowerBmp.getHeight() / 2;
        // 设置文本的高度
        textHeight = lineHeight + (lowerBmp.getHeight() / 2) + 10;

        // lineHeight and textHeight above are based on getHeight from the previous layout; onDraw
        // recomputes both before drawing.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 初始化图片
        bmpWidth = upperBmp.getWidth();
        bmpHeight = upperBmp.getHeight();

        // 设置seekbar的坐标
        lineHeight = this.getHeight() - paddingBottom - lowerBmp.getHeight() / 2;
        // The label baseline sits half a text size below the line. Height 60, paddingBottom 10 and
        // a 40-pixel thumb give lineHeight 30, and textSize 20 then gives textHeight 40.
        textHeight = (int) (lineHeight + textSize / 2);

        // 画线
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(inRangeColor); // 组件的颜色
        // 中间线
        canvas.drawLine(lowerCenterX, lineHeight, upperCenterX, lineHeight, paint);
        // The outer segments run from each line end to the nearer thumb; the segment between the
        // thumbs keeps inRangeColor.
        paint.setColor(outRangeColor); // 组件的颜色
        // 两边线
        canvas.drawLine(lineStart, lineHeight, lowerCenterX, lineHeight, paint);
        canvas.drawLine(upperCenterX, lineHeight, lineEnd, lineHeight, paint);

        // 画圆圈
        Paint p = new Paint();
        // Each bitmap is offset by half its size so the thumb is centred on its x and on the line.
        canvas.drawBitmap(lowerBmp, lowerCenterX - bmpWidth / 2, lineHeight - bmpHeight / 2, p);
        canvas.drawBitmap(upperBmp, upperCenterX - bmpWidth / 2, lineHeight - bmpHeight / 2, p);

        // 画文本
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(lineWidth);
        canvas.drawText("MIN", lowerCenterX - bmpWidth / 2 + textRight, textHeight, textPaint);
        // The MAX label is shifted 3 pixels further left than MIN relative to its thumb.
        canvas.drawText("MAX", upperCenterX - 3 - bmpWidth / 2 + textRight, textHeight, textPaint);
    }

    /**
     * 处理滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The base handler runs for its default behaviour, but its result is ignored; the return
        // value below decides whether the event is consumed.
        super.onTouchEvent(event);
        // 获取手指在控件中的位置
        float evX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float evY = event.getY();
                // 判断是否点击在圆点这个区域
                if (Math.abs(evY - lineHeight) > bmpHeight / 2) {
                    // A down farther than half a thumb height from the line returns false, so the
                    // rest of that gesture is not delivered.
                    return false;
                }
                if (Math.abs(evX - lowerCenterX) < bmpWidth / 2) {
                    isLowerMoving = true;
                }
                if (Math.abs(evX - upperCenterX) < bmpWidth / 2) {
                    isUpperMoving = true;
                }

                // 点击在两边区域
                if (evX >= lineStart && evX <= lowerCenterX - bmpWidth / 2) {
                    // A down on an outer segment jumps the nearer thumb to the touch point without
                    // setting its drag flag.
                    lowerCenterX = (int) evX;
                    updateRange();
                    postInvalidate();
                }
                if (evX <= lineEnd && evX >= upperCenterX + bmpWidth / 2) {
                    upperCenterX = (int) evX;
                    updateRange();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the allowed span are ignored rather than clamped, so each thumb
                // stays between its own line end and half a thumb width from the other thumb's
                // centre.
                if (isLowerMoving && (evX >= lineStart && evX <= upperCenterX - bmpWidth / 2)) {
                    lowerCenterX = (int) evX;
                    updateRange();
                    postInvalidate();
                }

                if (isUpperMoving && (evX <= lineEnd && evX >= lowerCenterX + bmpWidth / 2)) {
                    upperCenterX = (int) evX;
                    updateRange();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel ends any drag; the next down decides again which thumb moves.
                isLowerMoving = false;
                isUpperMoving = false;
                break;
        }

        return true;
    }

    // 计算范围值
    private int computeRange(int centerX) {
        // Maps x linearly onto the value scale with truncating integer division: lineStart 50,
        // lineLength 500 and x 300 give 0 + 250 * 100 / 500 = 50. lineLength must be non-zero.
        return smallValue + (centerX - lineStart) * (bigValue - smallValue) / lineLength;

    }

    // 范围改变时发通知
    private void updateRange() {
        // Storing both values lets onMeasure re-place the thumbs. If a listener is set, it
        // receives the pair after each touch change or InitData call.
        smallRange = computeRange(lowerCenterX);
        bigRange = computeRange(upperCenterX);
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(smallRange, bigRange);
        }
    }

    /**
     * Only one listener is kept; setting another replaces it, and setting null stops
     * notifications.
     */
    private OnRangeChangedListener onRangeChangedListener;

    public void setOnRangeChangedListener(OnRangeChangedListener onMyTouchListener) {
        this.onRangeChangedListener = onMyTouchListener;
    }

    // 定义回调接口
    public interface OnRangeChangedListener {
        /**
         * Values are whole numbers from computeRange, passed as float.
         */
        public void onRangeChanged(float smallRange, float bigRange);
    }
}
