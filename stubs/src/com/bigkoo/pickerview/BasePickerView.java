/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: the
 * panel the pickers share, laid over the bottom of the activity's content with a title, cancel
 * and confirm buttons and a row of NumberPicker wheels. Confirm hands the choice on and dismisses.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The real library draws its own wheel views, but this stub uses the platform NumberPicker, so the
 * look, scrolling and text styling differ. A wheel given a null list is hidden, and an empty list
 * shows a single blank entry.
 */
public abstract class BasePickerView {

    private final Context context;
    private final FrameLayout root;
    private final LinearLayout wheels;
    private final TextView titleTV;
    private final List<NumberPicker> pickers = new ArrayList<>();
    private boolean cancelable = true;
    private boolean cyclic;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xfff0f0f0);
        titleTV = new TextView(context);
        titleTV.setGravity(Gravity.CENTER);
        bar.addView(button(android.R.string.cancel, false));
        bar.addView(titleTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(button(android.R.string.ok, true));
        panel.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        panel.addView(wheels);
    }

    private TextView button(int text, final boolean confirm) {
        TextView button = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextColor(0xff2196f3);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm) {
                    onConfirm();
                }
                dismiss();
            }
        });
        return button;
    }

    protected abstract void onConfirm();

    protected NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pickers.add(picker);
        return picker;
    }

    protected void range(NumberPicker picker, int min, int max, int value) {
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(cyclic);
    }

    protected void fill(NumberPicker picker, List<?> items, int value) {
        picker.setVisibility(items == null ? View.GONE : View.VISIBLE);
        int size = items == null ? 0 : items.size();
        String[] values = new String[Math.max(size, 1)];
        values[0] = "";
        for (int i = 0; i < size; i++) {
            values[i] = String.valueOf(items.get(i));
        }
        range(picker, 0, values.length - 1, value);
        picker.setDisplayedValues(values);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker picker : pickers) {
            picker.setWrapSelectorWheel(cyclic);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    private boolean isShowing() {
        return root.getParent() != null;
    }

    public void show() {
        if (!isShowing()) {
            ViewGroup content = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) root.getParent()).removeView(root);
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        }
    }
}
