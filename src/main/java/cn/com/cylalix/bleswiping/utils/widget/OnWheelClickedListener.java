package cn.com.cylalix.bleswiping.utils.widget;

/**
 * Wheel item click listener interface. Also it could be used for notifying listeners
 * that item has been selected (centered)
 * 
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     * 
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
