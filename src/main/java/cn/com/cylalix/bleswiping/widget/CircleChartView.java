/*
 * Draws a progress ring made of two fixed outline circles and a gradient arc that starts at the
 * bottom and sweeps a percentage of a full turn. setProgress stores the percent and invalidates.
 * onDraw recomputes the bounds from the smaller view side on every pass. The paints are built once
 * in init, which each constructor calls after storing the Context that dip2px needs.
 */
package cn.com.cylalix.bleswiping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 *         环形图表
 */
public class CircleChartView extends View {

    private Paint paint;
    private Paint backPaint;
    private Paint backPaint2;

    /**
     * Percent of the ring to fill. It starts at 100, so a full ring shows until setProgress is
     * called. The value is not clamped.
     */
    private int value = 100;

    private RectF area;
    private RectF area2;

    private Context mContext;

    /**
     * 线性梯度
     */
    private LinearGradient shader;

    public CircleChartView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CircleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CircleChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * For example, 25 gives a 90 degree arc on the next draw.
     */
    public void setProgress(int percent) {
        value = percent;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the whole screen size regardless of the parent's specs.
        DisplayMetrics localDisplayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        setMeasuredDimension(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
    }

    public void init() {
        backPaint = new Paint();
        backPaint.setStrokeWidth(dip2px(5));
        backPaint.setColor(Color.parseColor("#66a2cc"));
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setAntiAlias(true);

        backPaint2 = new Paint();
        backPaint2.setStrokeWidth(dip2px(1));
        backPaint2.setColor(Color.parseColor("#66a2cc"));
        backPaint2.setStyle(Paint.Style.STROKE);
        backPaint2.setAntiAlias(true);

        paint = new Paint();
        paint.setStrokeWidth(dip2px(8));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int combineMin = 0;
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

        if (getHeight() <= getWidth()) {
            combineMin = getHeight();
        } else {
            combineMin = getWidth();
        }

        // Width and height both come to combineMin/2 plus 20 dp, give or take a pixel of rounding,
        // which keeps the arc circular. With combineMin 1080 and density 3, the box runs from
        // (240, 60) to (840, 660).
        x1 = combineMin / 4 - dip2px(10);
        x2 = combineMin * 3 / 4 + dip2px(10);
        y1 = dip2px(20);
        y2 = combineMin / 2 + dip2px(40);

        Log.e("circle", "(x1,y1,x2,y2)" + x1 + " " + x2 + " " + y1 + " " + y2);
        area = new RectF(x1, y1, x2, y2);
        area2 = new RectF(x1 - dip2px(12), y1 - dip2px(12), x2 + dip2px(12), y2 + dip2px(12));

        // A 360 degree sweep draws a full circle, so the start angle of 120 has no visible effect.
        // The thin ring sits 12 dp outside the thick one.
        canvas.drawArc(area2, 120, 360, false, backPaint2);
        canvas.drawArc(area, 120, 360, false, backPaint);

        shader = new LinearGradient(x2, y1, x1, y2, new int[] { Color.parseColor("#38c9e8"),
                Color.parseColor("#b7ff62") }, null, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        
        // Canvas angle 90 points straight down. Integer maths truncates, so 33 percent gives 11880
        // / 100 = 118 degrees.
        canvas.drawArc(area, 90, value * 360 / 100, false, paint);
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating. For example, 5 dp at density 2.75 gives
     * 13.75 + 0.5 = 14.25, so 14 px.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
