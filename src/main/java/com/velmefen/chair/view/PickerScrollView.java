/*
 * Draws a vertical wheel of lamp mode names and lets the user drag it to pick one. The list comes
 * from a string array at construction or from setData, centerPosition marks the highlighted entry,
 * and scrollOffset holds the pixel drag. Touch moves shift scrollOffset and step the selection
 * once it passes half a row gap. On release a Timer posts ticks to the Handler, which walks the
 * offset back to zero on the handler's thread and then tells the listener. onMeasure must run
 * before anything is drawn, since the row gap and text size come from the measured height.
 */
package com.velmefen.chair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velmefen.chair.R;
import com.velmefen.chair.bean.LampModeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerScrollView extends View {

    private Paint paint;
    private List<LampModeBean> datas;

    /**
     * Alpha range for text: a row on the center line gets 255, and a row a quarter of the height
     * or more away gets 100.
     */
    private float maxAlpha = 255;
    private float minAlpha = 100;

    /**
     * Index into datas of the highlighted row; in cycle mode it stays fixed and the list is
     * rotated around it instead.
     */
    private int centerPosition;

    private float normalTextSize = 16;

    /**
     * Pixel drag of the wheel from rest, positive when dragged down; onTouchMove keeps it near
     * half a row gap by stepping the selection, and the handler returns it to zero.
     */
    private float scrollOffset = 0;
    private float itemSpacing = 8;

    private float centerTextSize;

    private int height, width;
    private float lastTouchY;

    /**
     * Set by onMeasure; onDraw skips drawing until then, because height and the text sizes are not
     * yet derived from the view size.
     */
    private boolean sizeReady = false;

    private Context context;

    private TimerTask modeTimerTask;
    private Timer timer;

    private boolean isCycle = false;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //经过速度减速去到滑动的矫正
            if (Math.abs(scrollOffset) < 60) {
                // Within one step of rest, so snap to zero. The task is cleared here, so ticks
                // already queued after the cancel only redraw, and the listener fires once per
                // settle.
                scrollOffset = 0;
                if (modeTimerTask != null) {
                    modeTimerTask.cancel();
                    modeTimerTask = null;
                    //滑动完成
                    notifyColorModeChange(true);
                }
            } else {//开始减速
                // Moves 60 px toward zero and keeps the sign: an offset of -150 becomes -90, then
                // -30, then snaps. At one tick every 30 ms this is about 2000 px per second.
                scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 60;
            }
            invalidate();
        }

    };

    public PickerScrollView(Context context) {
        super(context);
        initView(context);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 将自变量通过 1-(offset/r)^2 映射到[0,1]
     *
     * @param r      半径
     * @param offset 自变量
     * @return [0,1]
     */
    private float computeScale(float r, float offset) {
        // With r 140 (height 560), offset 0 gives 1, offset 70 gives 0.75, and offset 140 or more
        // is clamped to 0.
        float val = (float) (1 - Math.pow(offset / r, 2));
        if (val < 0) {
            return 0;
        }
        return val;
    }

    /**
     * 选中模式改变监听
     */
    public interface ColorModeChange {
        /**
         * 选中项改变时回调，setData不会调用
         */
        void onColorModeChangeListener(LampModeBean lampMode, boolean fromScroll);
    }

    /**
     * 暴露成员变量值，给外部使用
     * @return
     */
    public int getSelectPosition(){
        // Returns the mode index stored in the centered item rather than centerPosition; the two
        // differ once cycle mode has rotated the list.
        return datas.get(centerPosition).getModeIndex();
    }


    /**
     * 通知监听当前选中项
     */
    private void notifyColorModeChange(boolean fromScroll) {
        if (colorModeChange != null) {
            // Passes the centered item itself; with an empty datas this get throws, since
            // centerPosition is then no valid index.
            colorModeChange.onColorModeChangeListener(datas.get(centerPosition), fromScroll);
        }
    }

    /**
     * 初始化数据
     *
     * @param context
     */
    private void initView(Context context) {
        timer = new Timer();
        this.context = context;
        datas = new ArrayList<>();
        // Each mode name gets its array position as mode index, so the indexes run 0, 1, 2 and so
        // on in resource order.
        String[] modes = getResources().getStringArray(R.array.modes);
        for (int i = 0; i < modes.length; i++) {
            datas.add(new LampModeBean(modes[i], i));
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    private void drawWheel(Canvas canvas) {
        // The center row shrinks as it is dragged. With height 560 (normal size 50, spacing about
        // 22.7) and offset 70, scale is 0.75, the size about 43.2 and the alpha 216. The computed
        // size is then reused for every other row.
        float scale = computeScale(height / 4.0f, scrollOffset);
        centerTextSize = scale * (normalTextSize - itemSpacing) + itemSpacing;
        paint.setTextSize(centerTextSize);
        // setColor also resets the alpha, so the alpha has to be set after it.
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        float x = (float) (width / 2.0);
        float y = (float) (height / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their mean puts the
        // vertical middle of the glyphs on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        String name = datas.get(centerPosition).getName();
        canvas.drawText(name, x, baseline, paint);
        //线上下
        paint.setColor(ContextCompat.getColor(context, R.color.drawer_text_color));
        // Every entry above and below the center is drawn, not only the ones inside the view.
        for (int i = 1; (centerPosition - i) >= 0; i++) {
            //上
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (centerPosition + i) < datas.size(); i++) {
            //下
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int index, int sign) {
        float d;  //当前的Text与中间线的距离
        // Distance from the center line. Rows sit 4 * itemSpacing apart and the drag is added on
        // the side it moves toward: with a 90.9 gap and offset 30, the row above is 60.9 away and
        // the row below 120.9.
        d = itemSpacing * 4 * index + scrollOffset * sign;

        float scale = computeScale(height / 4.0f, d);
        // Neighbours take the center row's current size, so only the alpha fades with distance.
        paint.setTextSize(centerTextSize);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        float y = (float) (height / 2.0 + sign * (d));
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        String name = datas.get(centerPosition + sign * index).getName();
        canvas.drawText(name, (float) (width / 2.0), baseline, paint);
    }

    private void onTouchDown(MotionEvent event) {
        // Cancelling a running settle lets a new drag continue from the offset where the settle
        // stopped.
        if (modeTimerTask != null) {
            modeTimerTask.cancel();
            modeTimerTask = null;
        }
        lastTouchY = event.getY();
    }

    /**
     * 第一个数据移动到末尾
     */
    private void moveFirstToEnd() {
        LampModeBean item = datas.get(0);
        datas.remove(0);
        datas.add(item);
    }

    private void onTouchMove(MotionEvent event) {
        float y = event.getY();
        float d = y - lastTouchY;
        scrollOffset += d;
        // Switching uses the 4*itemSpacing drawing gap, so rows do not jump. With height 560,
        // itemSpacing is about 22.7, rows are 90.9 px apart and a switch happens after about
        // 45.5 px.
        float itemHeight = itemSpacing * 4;
        if (scrollOffset > itemHeight / 2) {
            // 往下滑超过离开距离,将中间一项置为上一项
            if (!isCycle) {//不循环
                if (centerPosition > 0) {
                    centerPosition = centerPosition - 1;
                }
            } else {//循环
                // Cycle mode rotates datas instead of moving centerPosition, so the last item
                // becomes the center and the wheel never reaches an end.
                moveLastToFront();
            }
            // Shifting by one row keeps the text in place on screen: an offset of 50 with a 90.9
            // gap becomes -40.9, now measured from the new center row. Each move event takes at
            // most one step.
            scrollOffset = scrollOffset - itemHeight;
        } else if (scrollOffset < (-itemHeight / 2)) {
            // 往上滑超过离开距离
            if (!isCycle) {//不循环
                if (centerPosition < datas.size() - 1) {
                    centerPosition = centerPosition + 1;
                }
            } else {//循环
                moveFirstToEnd();
            }
            scrollOffset = scrollOffset + itemHeight;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    /**
     * 最后一个数据移动到第一个
     */
    private void moveLastToFront() {
        LampModeBean item = datas.get(datas.size() - 1);
        datas.remove(datas.size() - 1);
        datas.add(0, item);
    }

    /**
     * 触屏结束，滑动回中心
     *
     * @param event
     */
    private void onTouchUp(MotionEvent event) {
        // A release without any drag needs no settling and calls no listener.
        if ((Math.abs(scrollOffset)) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (modeTimerTask != null) {
            modeTimerTask.cancel();
            modeTimerTask = null;
        }
        // Any earlier task is cancelled first, so only one ticks at a time; ticks start at once
        // and repeat every 30 ms.
        modeTimerTask = new ModeTimerTask(this, handler);
        timer.schedule(modeTimerTask, 0, 30);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sizeReady && datas != null && datas.size() > 0) {
            drawWheel(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Text size is height / 11.2 and spacing that size / 2.2, so the row gap of 4 * spacing is
        // about 16% of the height.
        normalTextSize = height / 11.2f;
        itemSpacing = normalTextSize / 2.2f;
        sizeReady = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (datas != null && datas.size() > 0) {

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    break;
                default:
                    break;
            }
            // Consuming every event once data exists keeps MOVE and UP events coming to this view
            // after DOWN.
            return true;
        }
        return false;
    }

    public void setData(List<LampModeBean> items) {
        // Keeps the caller's list itself, so cycle mode rotates that list in place. The selection
        // resets to the middle, e.g. index 2 of 5, and no listener is called.
        this.datas = items;
        centerPosition = datas.size() / 2;
        invalidate();
    }

    private ColorModeChange colorModeChange;

    public void setOnSelectListener(ColorModeChange listener) {
        colorModeChange = listener;
    }

    /**
     * 外部设定选中位置
     *
     * @param position
     */
    public void setSelected(int position) {
        // The position must be a valid index into datas. scrollOffset is left as it is, and the
        // listener is told fromScroll false.
        centerPosition = position;
        invalidate();
        notifyColorModeChange(false);
    }

    /**
     * @param name 设置选中哪个名字
     */
    public void setSelected(String name) {
        // Picks the first entry with an equal name; with no match nothing changes and no listener
        // fires.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getName().equals(name)) {
                setSelected(i);
                return;
            }
        }
    }

    class ModeTimerTask extends TimerTask {

        final PickerScrollView pickerScrollView;
        Handler handler;

        public ModeTimerTask(PickerScrollView pickerScrollView, Handler handler) {
            this.pickerScrollView = pickerScrollView;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Only posts an empty message; every offset change happens in the handler.
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
