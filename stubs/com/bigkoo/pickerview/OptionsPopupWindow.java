/*
 * Stand-in for com.bigkoo.pickerview.OptionsPopupWindow (Android-PickerView 1.x, not on any
 * registry): a bottom popup with one to three wheels of strings. With linkage the second wheel
 * shows the list of the first wheel's choice and the third that of the first two; without it they
 * show the first list of each level. Confirm calls onOptionsSelect with the three indexes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every setter except the listener's rebuilds the wheels from scratch. There are three wheels when
 * a third-level list is given, two when only a second-level list is given, and one otherwise.
 * refill loads each wheel from items, clamps the remembered choice in mSelected into the wheel's
 * range and writes the clamped value back. With linkage, a change on one wheel refills only the
 * wheels to its right. An empty list shows one blank entry, which Confirm reports as 0.
 */
public class OptionsPopupWindow extends PickerPopup {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private ArrayList<String> mItems1 = new ArrayList<String>();
    private ArrayList<ArrayList<String>> mItems2;
    private ArrayList<ArrayList<ArrayList<String>>> mItems3;
    private boolean mLinkage;
    private final String[] mLabels = new String[3];
    private final int[] mSelected = new int[3];
    private NumberPicker[] mWheels = new NumberPicker[0];
    private OnOptionsSelectListener mListener;

    public OptionsPopupWindow(Context context) {
        super(context);
    }

    public void setPicker(ArrayList<String> options1Items) {
        setPicker(options1Items, null, null, false);
    }

    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        mItems1 = options1Items;
        mItems2 = options2Items;
        mItems3 = options3Items;
        mLinkage = linkage;
        build();
    }

    public void setLabels(String label1) {
        setLabels(label1, null, null);
    }

    public void setLabels(String label1, String label2, String label3) {
        mLabels[0] = label1;
        mLabels[1] = label2;
        mLabels[2] = label3;
        build();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mSelected[0] = option1;
        mSelected[1] = option2;
        mSelected[2] = option3;
        build();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    private void build() {
        columns.removeAllViews();
        int count = mItems3 != null ? 3 : mItems2 != null ? 2 : 1;
        mWheels = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            mWheels[i] = addColumn(mLabels[i]);
            final int column = i;
            mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    mSelected[column] = newVal;
                    if (mLinkage) {
                        refill(column + 1);
                    }
                }
            });
        }
        refill(0);
    }

    /** Refills the wheels from the given column on, keeping each selection where it still fits. */
    private void refill(int from) {
        for (int i = from; i < mWheels.length; i++) {
            fill(mWheels[i], items(i));
            select(mWheels[i], mSelected[i]);
            mSelected[i] = mWheels[i].getValue();
        }
    }

    private List<String> items(int column) {
        int a = mLinkage ? mSelected[0] : 0;
        int b = mLinkage ? mSelected[1] : 0;
        if (column == 0) {
            return mItems1;
        }
        if (column == 1) {
            return a < mItems2.size() ? mItems2.get(a) : Collections.<String>emptyList();
        }
        if (a >= mItems3.size() || b >= mItems3.get(a).size()) {
            return Collections.emptyList();
        }
        return mItems3.get(a).get(b);
    }

    private static void fill(NumberPicker picker, List<String> items) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(items.size() - 1, 0));
        picker.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
    }

    @Override
    void onConfirm() {
        for (int i = 0; i < mWheels.length; i++) {
            mSelected[i] = mWheels[i].getValue();
        }
        if (mListener != null) {
            mListener.onOptionsSelect(mSelected[0], mWheels.length > 1 ? mSelected[1] : 0,
                    mWheels.length > 2 ? mSelected[2] : 0);
        }
    }
}
