/*
 * Stand-in for com.bigkoo.pickerview.TimePopupWindow (Android-PickerView 1.x, not on any
 * registry): a bottom popup with wheels for year, month and day (YEAR_MONTH_DAY) or hour and
 * minute (HOURS_MINS). Confirm calls onTimeSelect with the set time changed by the wheels
 * (seconds zeroed).
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Year and month changes call fitDays, which caps the day wheel at that month's length;
 * NumberPicker pulls a higher day down to the cap. setTime fits the days before setting the day,
 * so the day is clamped against the right month. Confirm starts from the last set time, so fields
 * without a wheel keep their values.
 */
public class TimePopupWindow extends PickerPopup {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Type mType;
    private final Calendar mTime = Calendar.getInstance();
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        mType = type;
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        if (type == Type.YEAR_MONTH_DAY) {
            mYear = addColumn("年");
            mYear.setMinValue(1900);
            mYear.setMaxValue(2100);
            mYear.setOnValueChangedListener(dayRange);
            mMonth = addColumn("月");
            mMonth.setMinValue(1);
            mMonth.setMaxValue(12);
            mMonth.setOnValueChangedListener(dayRange);
            mDay = addColumn("日");
            mDay.setMinValue(1);
        } else {
            mHour = addColumn("时");
            mHour.setMinValue(0);
            mHour.setMaxValue(23);
            mMinute = addColumn("分");
            mMinute.setMinValue(0);
            mMinute.setMaxValue(59);
        }
        setTime(null);
    }

    /** The years the year wheel offers. */
    public void setRange(int startYear, int endYear) {
        if (mYear != null && startYear <= endYear) {
            mYear.setMinValue(startYear);
            mYear.setMaxValue(endYear);
            fitDays();
        }
    }

    /** Sets the wheels to the date; null means now. */
    public void setTime(Date date) {
        mTime.setTime(date == null ? new Date() : date);
        if (mYear != null) {
            select(mYear, mTime.get(Calendar.YEAR));
            select(mMonth, mTime.get(Calendar.MONTH) + 1);
            fitDays();
            select(mDay, mTime.get(Calendar.DAY_OF_MONTH));
        } else {
            select(mHour, mTime.get(Calendar.HOUR_OF_DAY));
            select(mMinute, mTime.get(Calendar.MINUTE));
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        setTime(date);
        showAtLocation(parent, gravity, x, y);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    void onConfirm() {
        Calendar c = (Calendar) mTime.clone();
        if (mType == Type.YEAR_MONTH_DAY) {
            c.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
        } else {
            c.set(Calendar.HOUR_OF_DAY, mHour.getValue());
            c.set(Calendar.MINUTE, mMinute.getValue());
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (mListener != null) {
            mListener.onTimeSelect(c.getTime());
        }
    }
}
