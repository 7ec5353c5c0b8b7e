/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: year,
 * month and day wheels within a range of years, the day wheel following the month's length.
 * Confirm reports the chosen date.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private int startYear = 1900;
    private int endYear = 2100;
    private OnTimeSelectListener listener;

    /**
     * The type argument is ignored, so only year, month and day wheels are ever built. The date
     * passed on confirm always falls at midnight in the default time zone.
     */
    public TimePickerView(Context context, Type type) {
        super(context);
        year = addWheel();
        month = addWheel();
        day = addWheel();
        NumberPicker.OnValueChangeListener link = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setDate(year.getValue(), month.getValue(), day.getValue());
            }
        };
        year.setOnValueChangedListener(link);
        month.setOnValueChangedListener(link);
        setTime(new Date());
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        setDate(year.getValue(), month.getValue(), day.getValue());
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void setDate(int y, int m, int d) {
        range(year, startYear, endYear, y);
        range(month, 1, 12, m);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        range(day, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), d);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
            listener.onTimeSelect(calendar.getTime());
        }
    }

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
