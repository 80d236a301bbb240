/*
 * Draws a rainbow ring that picks a color from where it is touched, with a pointer bitmap turned
 * toward the touch and a center dot filled with the chosen color. Construction sizes the view from
 * the screen's shorter side and builds the paints and the pointer in a fixed order, since each
 * step reads values from the one before. Each touch event turns the point, taken relative to the
 * view center, into an angle and maps that angle along the color stops to a blended color. It
 * stores both and redraws. The listener hears action 2 at most once per 200 ms during a drag and
 * action 1 on release or cancel.
 */
package com.velmefen.chair.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.LogUtils;
import com.velmefen.chair.R;

public class RainbowPalette extends View {
    private Paint paint;
    private float strokeWidth;
    private float ringRadius;
    private float innerRadius;

    private Context context;

    private Paint bitmapPaint;

    private Point point;
    /**
     * Seven stops make six equal 60-degree segments; the first and last stops are the same, so the
     * color wraps without a seam at angle zero.
     */
    private final int[] colors = {
            0xFF00FF00,//绿
            0xFF00FFFF,//青
            0xFF0000FF,//蓝
            0xFFFF00FF,//紫
            0xFFFF0000,//红
            0xFFFFFF00,//黄
            0xFF00FF00,//绿
    };//环形渐变色


    /**
     * Pointer image drawn at the center and rotated toward the touch angle.
     */
    private Bitmap bitmap;

    private int width;
    private int height;
    //圆盘半径
    private float dialRadius;
    //外环半径
    private float outerRadius;
    //触摸点相对圆心的位置
    private Point touchOffset;
    //选择的颜色
    private int selectedColor;
    //当前颜色
    private int currentColor;
    //小圆范围半径
    private float centerRadius;
    private Paint centerPaint;
    //当前角度
    private double currentDegree;

    private ColorChangeListener colorChangeListener;

    public interface ColorChangeListener {
        /**
         * 状态的变化
         *
         * @param color  选中的颜色
         * @param action 2表示正在变化，1表示完成
         * @param degree 触摸点角度（弧度）
         */
        void onColorChangeListener(int color, int action, double degree);
    }

    public RainbowPalette(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public RainbowPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public RainbowPalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private float dpToPx(float dp) {
        // The +0.5 rounds once the result is cast to int.
        if (this.context != null) {
            DisplayMetrics d = this.context.getResources().getDisplayMetrics();
            return (dp * d.density) + 0.5f;
        }
        return 0;
    }

    private int interpolate(int a, int b, float t) {
        // Linear step from a to b rounded to an int: a 255, b 0 and t 0.5 give 128, because
        // Math.round(-127.5) is -127.
        return Math.round((b - a) * t) + a;
    }

    private int touchToColor(MotionEvent e, float x, float y) {
        // Screen y grows downward, so atan2 increases clockwise from the positive x axis, the same
        // direction the SweepGradient colors run on screen; the picked color thus matches the
        // drawn ring.
        float theta = (float) Math.atan2(y, x); // (-PI, PI]
        float unit = (float) (theta / (2 * Math.PI)); // (-0.5, 0.5]
        if (unit < 0) {
            unit += 1;
        } // [0, 1.0]

        return colorAt(colors, unit);
    }

    private int colorAt(int[] colors, float unit) {
        // Find the index of the first color. Because all colors are equally
        // spaced along the ring, this is easy.
        if (unit <= 0) { // <=0 -> first color
            return colors[0];
        }
        if (unit >= 1) { // >=1 -> last color
            return colors[colors.length - 1];
        }

        // With 7 stops, unit 0.25 gives p 1.5: i is 1, and the fraction 0.5 blends cyan and blue
        // into (0, 128, 255). Touching straight up gives unit 0.75 and p 4.5, halfway from red to
        // yellow.
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        int r = interpolate(Color.red(c0), Color.red(c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * 初始化屏幕尺寸
     */

    private void initMetrics() {
        WindowManager windowmanager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowmanager.getDefaultDisplay().getMetrics(dm);
        int min = Math.min(dm.widthPixels, dm.heightPixels);
        // The view is a square three quarters of the shorter screen side, e.g. 810 px on a 1080 x
        // 1920 screen, whatever the layout asks for.
        width = height = (int) (min * 0.75f);
    }

    private void init(AttributeSet attrs) {
        // Order matters: initSize needs width, initPaint needs strokeWidth, and initPoint reads
        // the paint's stroke width.
        initMetrics();
        initColor(attrs);
        initSize(attrs);
        initPaint();
        initPoint();
    }

    private void initPaint() {

        // The gradient is centered on the origin, so drawDial first translates the canvas to the
        // view center.
        SweepGradient shader = new SweepGradient(0, 0, colors, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setShader(shader);
        paint.setStrokeWidth(strokeWidth);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setDither(true);
        centerPaint.setAntiAlias(true);
    }

    private void drawDial(Canvas canvas) {
        LogUtils.e(ringRadius + "--" + point.y);
        canvas.translate(point.x, point.y);
        paint.setStyle(Paint.Style.STROKE);
        // The stroked band is centered on ringRadius; with width 810 it covers 202.5 to 324 px
        // from the center, inside the 405 px half-width.
        canvas.drawCircle(0, 0, ringRadius, paint);

        //画中间旋转的点点
        canvas.save();
        canvas.translate(0, 0);
        // The atan2 angle is turned into degrees. An angle of exactly zero, which is also the
        // value before any touch, leaves the bitmap unrotated, while any other angle turns it a
        // further 90 degrees.
        double c = currentDegree * 180 / Math.PI;
        LogUtils.e(c + "C==" + currentDegree);
        //画角度
        if (c == 0) {
            canvas.rotate((float) c);
        } else {
            canvas.rotate((float) (c + 90));
        }
        // Offsets of half the bitmap's size center the image on the ring's center in the rotated
        // frame.
        canvas.drawBitmap(bitmap, -(float) bitmap.getHeight() / 2, -(float) bitmap.getWidth() / 2, bitmapPaint);
        canvas.save();
        //画中间的圆
        centerPaint.setColor(currentColor);
        canvas.translate(0, 0);
        // The dot's radius is a fifth of the bitmap width, and its fill is the last touched color
        // or the initial attribute value.
        canvas.drawCircle(0, 0, (float) (bitmap.getWidth() * 0.2), centerPaint);
    }

    private void initColor(AttributeSet attrs) {
        // Both colors fall back to red when the attributes don't define them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rainbow_palette);
        try {
            //初始颜色，显示在圆点的中央
            this.selectedColor = a.getColor(R.styleable.rainbow_palette_palette_selected_color, Color.RED);
            this.currentColor = a.getColor(R.styleable.rainbow_palette_palette_current_color, Color.RED);
            LogUtils.e("初始颜色"+this.currentColor);
        } finally {
            a.recycle();
        }
    }

    private void initPoint() {
        point = new Point();
        point.set(width / 2, height / 2);
        touchOffset = new Point();
        // The offset starts at angle zero on the outer edge of the band, ringRadius plus half the
        // stroke.
        touchOffset.set((int) (ringRadius + paint.getStrokeWidth() / 2), 0);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_middle_pointer);
    }

    private void initSize(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rainbow_palette);
        try {
            // width / 2 is integer division done before the float factors; for width 810 this
            // gives strokeWidth 121.5 and ringRadius 263.25.
            strokeWidth = width / 2 * 0.3f;
            ringRadius = strokeWidth * 0.5f + width / 2 * 0.5f;
            innerRadius = strokeWidth;
            dialRadius = width * 0.9f;
            outerRadius = width / 2 * 0.96f;
            centerRadius = (float) (innerRadius * 0.14);
        } finally {
            a.recycle();
        }
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public double getCurrentDegree() {
        return currentDegree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画圆盘
        drawDial(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes its fixed square size, whatever the parent offers.
        super.onMeasure(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are taken relative to the view center, the same origin the ring is drawn
        // around. Color, offset and angle are updated on every action before the switch.
        float x = event.getX() - width / 2;
        float y = event.getY() - height / 2;
        int color = touchToColor(event, x, y);
        selectedColor = color;
        currentColor = selectedColor;
        touchOffset.set((int) x, (int) y);
        LogUtils.e("x=" + x + "y=" + y);
        currentDegree = Math.atan2(y, x);
        LogUtils.e(currentDegree);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag; this is released on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Starting the clock at DOWN means the first drag notification comes more than 200
                // ms after the touch began.
                currentTime = System.currentTimeMillis();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                //只给200毫秒刷新一次
                if (System.currentTimeMillis() - currentTime > 200) {
                    if (colorChangeListener != null) {
                        colorChangeListener.onColorChangeListener(color, 2, currentDegree);
                    }
                    currentTime = System.currentTimeMillis();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling always reports the final color with action 1, whatever
                // the throttle.
                getParent().requestDisallowInterceptTouchEvent(false);
                //结束状态
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChangeListener(color, 1, currentDegree);
                }
                invalidate();
                break;
            default:
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    private long currentTime = 0;

    public void setOnChangeListener(ColorChangeListener l) {
        colorChangeListener = l;
    }

}
