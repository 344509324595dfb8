/*
 * Shows a bitmap under a square crop frame, and the user drags it with one finger or pinch-zooms
 * it. The Matrix mMatrix holds the image's uniform scale and offset. It is built lazily by
 * initMatrix once both the bitmap and the view size are known, then changed by drag and scale
 * gestures. After each change, checkBounds pulls the image back so it still covers the frame, and
 * the zoom is kept between mMinScale and four times that. onDraw draws the image through the
 * matrix, then a translucent mask outside the frame and a white border. clip() renders the framed
 * area into a new bitmap the size of the frame.
 */
package cn.com.cylalix.bleswiping.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 头像裁剪视图：图片可拖动、双指缩放，中间的正方形框内即为裁剪区域。
 * 图片始终铺满裁剪框。
 */
public class ClipImageView extends View {

    /**
     * The largest zoom, as a multiple of mMinScale.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final RectF mClipRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The scale at which the image just covers the clip frame; it is recomputed by initMatrix.
     */
    private float mMinScale;
    private float mLastX, mLastY;
    /**
     * False until the matrix has been fitted to the current bitmap and frame. It is cleared
     * whenever either one changes and set again lazily, from onDraw or clip.
     */
    private boolean mMatrixReady;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask is black with 0x88 alpha, about half opacity.
        mMaskPaint.setColor(0x88000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the resulting scale. For example, with mMinScale 1 and a current scale of
                // 1, a pinch factor of 0.8 would give 0.8, so the factor becomes 1 and the image
                // does not shrink.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // 缩放范围：铺满裁剪框 ~ 其4倍
                if (scale * factor < mMinScale) {
                    factor = mMinScale / scale;
                } else if (scale * factor > mMinScale * MAX_SCALE_TIMES) {
                    factor = mMinScale * MAX_SCALE_TIMES / scale;
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming about the finger focus can shift an edge inside the frame, so the bounds
                // are corrected after each step.
                checkBounds();
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mMatrixReady = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 裁剪框为居中的正方形，四周留出边距
        float side = Math.min(w, h) - 2 * 24 * getResources().getDisplayMetrics().density;
        mClipRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        mMatrixReady = false;
    }

    /**
     * 图片缩放到刚好铺满裁剪框，并居中
     */
    private void initMatrix() {
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // The larger ratio makes both sides at least the frame's size. For example, a 1000x500
        // bitmap in a 936 frame gives max(0.936, 1.872)=1.872, so the height fits exactly and the
        // width overflows.
        mMinScale = Math.max(mClipRect.width() / bw, mClipRect.height() / bh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Centres the scaled image on the frame's centre.
        mMatrix.postTranslate(mClipRect.centerX() - bw * mMinScale / 2, mClipRect.centerY() - bh * mMinScale / 2);
        mMatrixReady = true;
    }

    /**
     * The matrix only ever holds a uniform scale and a translation, so MSCALE_X is the whole
     * scale.
     */
    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 拖动或缩放后，保证图片不露出裁剪框
     */
    private void checkBounds() {
        // Maps the bitmap's bounds through the matrix to find where it lies on screen. Because the
        // image is never smaller than the frame, at most one edge per axis can fall inside, and
        // shifting by that gap closes it.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.left > mClipRect.left) {
            dx = mClipRect.left - rect.left;
        } else if (rect.right < mClipRect.right) {
            dx = mClipRect.right - rect.right;
        }
        if (rect.top > mClipRect.top) {
            dy = mClipRect.top - rect.top;
        } else if (rect.bottom < mClipRect.bottom) {
            dy = mClipRect.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the frame is empty, and without a bitmap there is nothing to fit.
        if (mBitmap == null || mClipRect.isEmpty()) {
            return;
        }
        if (!mMatrixReady) {
            initMatrix();
        }
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        // 裁剪框外加半透明遮罩
        canvas.drawRect(0, 0, getWidth(), mClipRect.top, mMaskPaint);
        canvas.drawRect(0, mClipRect.bottom, getWidth(), getHeight(), mMaskPaint);
        canvas.drawRect(0, mClipRect.top, mClipRect.left, mClipRect.bottom, mMaskPaint);
        canvas.drawRect(mClipRect.right, mClipRect.top, getWidth(), mClipRect.bottom, mMaskPaint);
        canvas.drawRect(mClipRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until the first draw has built the matrix.
        if (mBitmap == null || !mMatrixReady) {
            return true;
        }
        // Every event goes to the scale detector first, so it can see pinches begin and end.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Drag only with one finger and no pinch in progress; the last position is still
            // updated, so a drag that resumes does not jump.
            if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                checkBounds();
                invalidate();
            }
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // 抬起一指后以剩下的那指为拖动起点
            int index = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(index);
            mLastY = event.getY(index);
            break;
        }
        return true;
    }

    /**
     * 取出裁剪框内的图片
     */
    public Bitmap clip() {
        // If clip is called before layout, the frame becomes a square as large as the bitmap's
        // shorter side. For example, for 800x600 the frame is 600x600, the scale is max(0.75, 1)=1
        // and the offset is -100 on x, so the middle square is taken.
        if (mClipRect.isEmpty()) {
            // 尚未布局时取图片中间的正方形
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            mClipRect.set(0, 0, side, side);
            mMatrixReady = false;
        }
        if (!mMatrixReady) {
            initMatrix();
        }
        // The output has the frame's size in screen pixels, not the source image's resolution.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(mClipRect.width()), Math.round(mClipRect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moving the origin to the frame's top-left corner makes the image draw exactly as it
        // appears inside the frame.
        canvas.translate(-mClipRect.left, -mClipRect.top);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        return bitmap;
    }
}
