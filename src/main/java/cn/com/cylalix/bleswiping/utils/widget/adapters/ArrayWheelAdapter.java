package cn.com.cylalix.bleswiping.utils.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter for an array of items.
 * 
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T items[];

    /**
     * Constructor
     * 
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        // The array is kept by reference, so later changes to the caller's array show up on the
        // wheel.
        super(context);

        // initialize fields
        this.items = items;
    }

    /**
     * Constructor
     * 
     * @param context the current context
     * @param items the items
     * @param itemResource
     * @param textResource
     */
    public ArrayWheelAdapter(Context context, int itemResource, int textResource, T items[]) {
        super(context, itemResource, textResource);

        // initialize fields
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence itemStr = null;
        // An index outside the array yields null instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned unchanged so styled text keeps its spans; other
            // items use toString.
            if (item instanceof CharSequence) {
                itemStr = (CharSequence) item;
            } else {
                itemStr = item.toString();
            }
        }
        return itemStr;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
