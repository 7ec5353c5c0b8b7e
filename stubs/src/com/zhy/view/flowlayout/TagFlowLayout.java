/*
 * Stand-in for FlowLayout (com.zhy.view.flowlayout), which no registry here serves: a FlowLayout
 * of the adapter's tags. A tap toggles a tag within the maximum selection count (with a maximum of
 * one, the new tag replaces the old), marks it checked and selected so state drawables show, and
 * then calls the tag click listener.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Only the Context constructor exists, so unlike the library this view cannot come from a layout
 * file, and the maximum selection cannot be set as an XML attribute; call setMaxSelectCount()
 * instead.
 */
public class TagFlowLayout extends FlowLayout {

    /**
     * The current selection is kept only in this set; unlike the library, there is no
     * getSelectedList() to read it back.
     */
    private final Set<Integer> selected = new HashSet<>();
    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        build();
    }

    @SuppressWarnings("unchecked")
    void build() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.selected);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            TagView box = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            box.setLayoutParams(tag.getLayoutParams() != null ? tag.getLayoutParams() : generateDefaultLayoutParams());
            box.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            box.setChecked(selected.contains(i));
            final int position = i;
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click((TagView) v, position);
                }
            });
            addView(box);
        }
    }

    private void click(TagView box, int position) {
        if (box.isChecked()) {
            box.setChecked(false);
            selected.remove(position);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            ((TagView) getChildAt(selected.iterator().next())).setChecked(false);
            selected.clear();
            box.setChecked(true);
            selected.add(position);
        } else if (maxSelectCount <= 0 || selected.size() < maxSelectCount) {
            box.setChecked(true);
            selected.add(position);
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(box.getChildAt(0), position, this);
        }
    }

    private static class TagView extends FrameLayout implements Checkable {

        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            setSelected(checked);
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED);
            }
            return state;
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
