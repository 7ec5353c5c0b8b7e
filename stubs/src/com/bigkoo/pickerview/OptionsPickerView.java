/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: up to
 * three linked option wheels, where the second and third list follow the choice above them.
 * Confirm reports the three chosen indexes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the first two wheels react to changes. Turning the third wheel affects nothing until
 * confirm.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private ArrayList<T> options1;
    private ArrayList<ArrayList<T>> options2;
    private ArrayList<ArrayList<ArrayList<T>>> options3;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        NumberPicker.OnValueChangeListener link = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                select(wheel1.getValue(), picker == wheel1 ? 0 : wheel2.getValue(), 0);
            }
        };
        wheel1.setOnValueChangedListener(link);
        wheel2.setOnValueChangedListener(link);
    }

    /**
     * The linkage flag is ignored. The second and third lists always follow the choice above them,
     * even where the real library would keep the wheels independent.
     */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        select(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select(option1, option2, option3);
    }

    private void select(int option1, int option2, int option3) {
        fill(wheel1, options1, option1);
        fill(wheel2, at(options2, wheel1.getValue()), option2);
        fill(wheel3, at(at(options3, wheel1.getValue()), wheel2.getValue()), option3);
    }

    private static <E> E at(List<E> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
