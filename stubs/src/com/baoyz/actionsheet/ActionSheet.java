/*
 * Stand-in for android-ActionSheet (com.baoyz.actionsheet), which no registry here serves: a
 * column of buttons laid over the bottom of the activity's content. A tap on a button reports its
 * index and dismisses; cancel (or a tap outside, when allowed) dismisses as cancelled.
 */
package com.baoyz.actionsheet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the real library, which shows the sheet as a Fragment, this stub adds plain views
 * straight onto the activity's content view. Nothing is restored when the activity is recreated,
 * and dismiss is private, so only taps can close the sheet.
 */
public class ActionSheet {

    private final FrameLayout root;
    private final ActionSheetListener listener;

    private ActionSheet(Builder builder) {
        Context context = builder.context;
        listener = builder.listener;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x66000000);
        final boolean cancelableOnTouchOutside = builder.cancelableOnTouchOutside;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss(true);
                }
            }
        });
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        for (int i = 0; i < builder.otherButtonTitles.length; i++) {
            final int index = i;
            panel.addView(button(context, builder.otherButtonTitles[i], pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismiss(false);
                }
            }));
        }
        TextView cancel = button(context, builder.cancelButtonTitle, pad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = pad;
        panel.addView(cancel);
    }

    private static TextView button(Context context, String title, int pad, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 1;
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad * 2, pad, pad * 2);
        button.setBackgroundColor(Color.WHITE);
        button.setTextColor(0xff2196f3);
        button.setText(title);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * The fragmentManager argument is ignored. Because show casts the context to Activity, the
     * context must be an Activity rather than any other kind of Context.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    private void show() {
        ViewGroup content = (ViewGroup) ((Activity) root.getContext()).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss(boolean isCancel) {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
            if (listener != null) {
                listener.onDismiss(this, isCancel);
            }
        }
    }

    public static class Builder {

        private final Context context;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet actionSheet = new ActionSheet(this);
            actionSheet.show();
            return actionSheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
