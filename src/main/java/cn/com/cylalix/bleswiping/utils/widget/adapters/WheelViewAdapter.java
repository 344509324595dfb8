package cn.com.cylalix.bleswiping.utils.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel view.
 * 
 */
public interface WheelViewAdapter {

    /**
     * Returns count of wheel items
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Returns view for wheel item
     * 
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent to get layout inflater
     * @return item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns view for showing an empty value in wheel
     * 
     * @param convertView the old view
     * @param parent the parent
     * @return empty item view, or null if an empty item is not needed
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    // DataSetObserver
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * 
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered.
     * 
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
