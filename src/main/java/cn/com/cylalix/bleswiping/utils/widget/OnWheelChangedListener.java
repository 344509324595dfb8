package cn.com.cylalix.bleswiping.utils.widget;

/**
 * Notified with the previous and the new current item index each time a wheel's current item
 * changes.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
