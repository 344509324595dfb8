/*
 * Custom vertical picker that draws adapter views itself instead of hosting them as children. Each
 * measure and draw rebuilds an off-screen LinearLayout of items around currentItem, and onDraw
 * translates it so the current item sits in the middle band, shifted by scrollingOffset. Touches
 * go through a GestureDetector: drags call doScroll directly, flings run a Scroller stepped by a
 * Runnable on the main looper, and on release justify animates the leftover offset to zero.
 * doScroll is the only place where the offset turns into a change of currentItem, so drags, flings
 * and settles all report through setCurrentItem.
 */
package cn.com.cylalix.bleswiping.utils.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.com.cylalix.bleswiping.utils.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. The item in the middle is the current item; dragging or flinging moves
 * the items, and when the wheel stops it settles on the item nearest the middle. Listeners get
 * onChanged each time the current item changes, onScrollingStarted/Finished around a drag, and
 * onItemClicked when an item other than the middle one is tapped.
 */
public class WheelView extends View {

    /**
     * Used until setVisibleItems is called; it is also the divisor for the item height before any
     * item has been measured.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Duration in ms of the settle animation started by justify.
     */
    private static final int SETTLE_DURATION = 300;
    /**
     * Delay in ms between frames while a fling is still running.
     */
    private static final int TICK = 10;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Height of the tallest item view measured by the last buildItems; it stays 0 until an item
     * has a measured height.
     */
    private int itemHeight = 0;

    // the offset in pixels of the items from their rest position; > 0 means moved down
    private int scrollingOffset;
    /**
     * True from the first drag or fling until the settle animation ends; onScrollingStarted and
     * onScrollingFinished fire when it changes.
     */
    private boolean isScrollingPerformed;
    /**
     * True while the running animation is the settle rather than a fling; it decides what the
     * Runnable does when the scroller stops.
     */
    private boolean justifying;
    /**
     * Scroller position at the previous frame; it is reset to 0 whenever a new scroller run
     * starts, because frames pass only the difference to doScroll.
     */
    private int lastScrollY;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Frames run on the main thread, the thread that normally delivers touch events, so frame
     * handling and touch handling do not overlap.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper());

    // the item views around the current item, drawn but not attached
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout. It may be negative, in which case the
     * leading children are empty items.
     */
    private int firstItem;
    /**
     * Item views taken out of itemsLayout, handed back to the adapter as convertView on the next
     * rebuild.
     */
    private final List<View> recycled = new ArrayList<View>();

    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    /**
     * Any data change re-measures and redraws the wheel, which rebuilds the items from the
     * adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The decelerating interpolator makes justify slow down as it reaches the rest position.
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press disabled, a finger held still and then dragged still produces onScroll.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    /**
     * Sets the adapter and redraws the wheel. The current item index is kept.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregisters from the old adapter so its data changes no longer redraw this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Views recycled from the previous adapter are dropped so the new adapter never receives
        // them as convertView.
        recycled.clear();
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        invalidateWheel();
    }

    /**
     * Sets the number of items shown at once; the view is that many items high unless its height
     * is fixed.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. Out-of-range indexes are clamped to the adapter's items. The
     * changing listeners are told when the index really changes.
     */
    public void setCurrentItem(int index) {
        // With no items there is nothing to clamp to, so the call is ignored.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Example: with 10 items, setCurrentItem(15) becomes 9 and setCurrentItem(-3) becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The offset is reset here; doScroll sets its own offset right after calling this
            // method, so only outside calls leave it at 0.
            scrollingOffset = 0;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /**
     * requestLayout alone may not redraw when the size is unchanged; both calls are made because
     * onMeasure and onDraw each rebuild the items.
     */
    private void invalidateWheel() {
        requestLayout();
        invalidate();
    }

    /**
     * Falls back in order to the measured item height, an even share of the view height, and then
     * 1, so callers can always divide by the result. Example: a 250 px view with 5 visible items
     * gives 50 before any item is measured.
     */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (getHeight() > 0) {
            return Math.max(1, getHeight() / visibleItems);
        }
        return 1;
    }

    /**
     * Refills itemsLayout with the views from one item above the visible range to one below it,
     * and lays them out for the given width.
     */
    private void buildItems(int width) {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Children are moved to recycled from last to first and the loop below takes from the end,
        // so the first child is reused first.
        for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
            recycled.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // One extra item on each side keeps the edges filled while the wheel is offset by up to
        // half an item. Example: with 5 visible items and currentItem 3, half is 3, so items 0 to
        // 6 are built, seven views in all.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int i = firstItem; i <= currentItem + half; i++) {
            View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            // Indexes outside the adapter get empty items, so the layout always holds 2 * half + 1
            // rows and the row positions stay uniform.
            View view = (i < 0 || i >= viewAdapter.getItemsCount())
                    ? viewAdapter.getEmptyItem(convert, itemsLayout)
                    : viewAdapter.getItem(i, convert, itemsLayout);
            if (view == null) {
                // A placeholder keeps the row count when the adapter returns no view; its minimum
                // height is the last measured item height.
                view = new View(getContext());
                view.setMinimumHeight(itemHeight);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Children are measured at their natural height and the tallest becomes itemHeight, which
        // getItemHeight returns from then on.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int max = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            max = Math.max(max, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
        if (max > 0) {
            itemHeight = max;
        }
        // Laid out at the origin; onDraw positions it with a canvas translation instead of moving
        // it.
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getSuggestedMinimumWidth();
        }
        // The items are built first so itemHeight is known before the height is chosen.
        buildItems(width);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The desired height is visibleItems rows; an EXACTLY spec replaces it and an AT_MOST spec
        // caps it.
        int height = Math.max(getItemHeight() * visibleItems, getSuggestedMinimumHeight());
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Rebuilt on every frame because doScroll may have changed currentItem, and with it which
        // items are in the layout.
        buildItems(getWidth());
        int h = getItemHeight();
        int centerTop = (getHeight() - h) / 2;
        // the current item sits at centerTop, moved by the scrolling offset
        int top = centerTop - (currentItem - firstItem) * h + scrollingOffset;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();
        // The two lines frame the middle band that marks the current item.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is disabled or empty, so they do not pass to
        // views beneath it.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Once the finger moves, the parent is asked not to intercept, so a scrolling parent
            // cannot take over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector returns true for a fling, and the fling animation then does the settle;
        // otherwise an up or cancel ends the gesture here.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (isScrollingPerformed) {
                // A drag without a fling leaves an offset, which is animated back to zero.
                justify();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap: its distance from the view's middle is rounded to whole items. Example:
                // with 50 px items, a tap 80 px below the middle gives (80 + 25) / 50 = 2, two
                // items below the current one, while a tap within 25 px of the middle gives 0 and
                // notifies no one.
                int distance = (int) event.getY() - getHeight() / 2;
                int h = getItemHeight();
                int items = (distance > 0 ? distance + h / 2 : distance - h / 2) / h;
                int index = currentItem + items;
                // Only taps on another existing item notify; empty rows past either end are
                // ignored.
                if (items != 0 && index >= 0 && index < viewAdapter.getItemsCount()) {
                    for (OnWheelClickedListener listener : clickingListeners) {
                        listener.onItemClicked(this, index);
                    }
                }
            }
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during a fling or settle stops it where it is, and the drag then continues
            // from the current offset.
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
                animationHandler.removeCallbacks(animation);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous position minus the new one, so it is negated to get the
            // downward movement in pixels.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            // Marks this run as a fling, so when it ends the Runnable calls justify instead of
            // finishing.
            justifying = false;
            lastScrollY = 0;
            // Starts at 0 with no end bounds; the wheel's own limits are applied on each frame by
            // doScroll and by the atEnd check.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            // Removing any pending frame first keeps at most one chain of frames running.
            animationHandler.removeCallbacks(animation);
            animationHandler.post(animation);
            return true;
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the items by delta pixels. Whenever the items move past half an item, the item now
     * nearest the middle becomes the current one; at the first and last item the wheel goes no
     * further than half an item.
     */
    private void doScroll(int delta) {
        // Example with 50 px items and currentItem 4 of 10: an offset of 0 plus a delta of 70
        // gives shift round(1.4) = 1 and pos 3, and the offset becomes 70 - 50 = 20, so item 3
        // becomes current and is shown 20 px below its rest place.
        int h = getItemHeight();
        int offset = scrollingOffset + delta;
        int shift = Math.round((float) offset / h);
        int last = viewAdapter.getItemsCount() - 1;
        // The new current item is clamped to the adapter range, so at an end the whole offset
        // stays on that end item.
        int pos = Math.max(0, Math.min(last, currentItem - shift));
        offset -= (currentItem - pos) * h;
        // At the first item the items can move down at most half an item, and at the last item up
        // at most half an item; this limits both drags and flings past the ends.
        if (pos == 0 && offset > h / 2) {
            offset = h / 2;
        } else if (pos == last && offset < -h / 2) {
            offset = -h / 2;
        }
        // setCurrentItem zeroes the offset and notifies listeners on a change, so the computed
        // offset is restored after it.
        setCurrentItem(pos);
        scrollingOffset = offset;
        invalidate();
    }

    /**
     * Animates the items back to rest on the current item.
     */
    private void justify() {
        justifying = true;
        lastScrollY = 0;
        // Any running fling is stopped so its remaining distance is not added.
        scroller.forceFinished(true);
        // Scrolls by minus the offset, so the deltas passed to doScroll add up to bringing
        // scrollingOffset to 0. Example: an offset of 20 is animated by -20 over 300 ms.
        scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
        animationHandler.removeCallbacks(animation);
        animationHandler.post(animation);
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset advances the scroller to the current time and returns false once
            // the run is complete.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the movement since the last frame is applied, because doScroll adds to the
            // existing offset.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // True when a fling has pushed past the first or last item, where doScroll has already
            // capped the offset.
            boolean atEnd = (currentItem == 0 && scrollingOffset > 0)
                    || (currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0);
            // A fling keeps running until the scroller stops or it reaches an end; a settle runs
            // to completion even at an end, since it moves the offset back toward rest.
            if (more && !(atEnd && !justifying)) {
                animationHandler.postDelayed(this, TICK);
            } else if (!justifying) {
                // the fling is over: settle on the nearest item
                justify();
            } else {
                // Clears any rounding remainder so the wheel rests exactly on the current item
                // before the finished listeners run.
                scrollingOffset = 0;
                justifying = false;
                isScrollingPerformed = false;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        }
    };
}
