package cn.com.cylalix.bleswiping.utils.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base wheel adapter for items shown as text: each item is the item layout (or a plain TextView)
 * with getItemText(index) in its text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Item resource meaning "build a TextView in code" */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource */
    protected static final int NO_RESOURCE = 0;

    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    private static final int DEFAULT_TEXT_SIZE = 20;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Items are TextViews built in code.
     * 
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
    }

    /**
     * @param context the current context
     * @param itemResource the item layout
     * @param itemTextResource the id of the text view inside the item layout
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns text for the specified item
     * 
     * @param index the item index
     * @return the text of specified item
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return bindText(convertView, parent, getItemText(index));
    }

    /**
     * The empty item is the item layout with no text, so it is as high as the others.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return bindText(convertView, parent, "");
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private View bindText(View convertView, ViewGroup parent, CharSequence text) {
        if (convertView == null) {
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                TextView view = new TextView(context);
                view.setTextColor(DEFAULT_TEXT_COLOR);
                view.setTextSize(DEFAULT_TEXT_SIZE);
                view.setGravity(Gravity.CENTER);
                view.setLines(1);
                view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                view.setPadding(0, padding, 0, padding);
                convertView = view;
            } else {
                convertView = inflater.inflate(itemResourceId, parent, false);
            }
        }
        TextView textView;
        if (itemTextResourceId == NO_RESOURCE && convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = (TextView) convertView.findViewById(itemTextResourceId);
        }
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }
}
