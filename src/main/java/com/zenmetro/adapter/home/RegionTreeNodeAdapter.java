/*
 * Builds the row view for one region node of a TreeNode tree. Each row inflates item_region_select
 * and indents one element by the given indent times Zenmetro.density: the select icon on branch
 * rows, the name on leaf rows. Text is sized by the given textSize times Zenmetro.scaledDensity.
 * A branch row's icon reports clicks to the registered listener.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.constant.Zenmetro;
import com.unnamed.b.atv.model.TreeNode;

public class RegionTreeNodeAdapter extends TreeNode.BaseNodeViewHolder<String> {
    private Context context;

    private int textSize;

    private int indent;

    private boolean isLeafNode;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Reassigned on every createNodeView call, so it refers to the icon of the most recently built
     * row.
     */
    public ImageView selectIV;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public RegionTreeNodeAdapter(Context context, int indent, int textSize, boolean isLeafNode) {
        super(context);
        this.context = context;
        this.textSize = textSize;
        this.indent = indent;
        this.isLeafNode = isLeafNode;
    }

    @Override
    public View createNodeView(final TreeNode node, String value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_region_select, null, false);
        selectIV = (ImageView) view.findViewById(R.id.item_region_select_iv);
        // Only branch rows show the icon and get an icon click handler. Leaf rows leave the icon
        // as the layout defines it and indent the name instead.
        if (!this.isLeafNode) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)selectIV.getLayoutParams();
            lp.leftMargin = (int) (indent * Zenmetro.density);
            selectIV.setLayoutParams(lp);
            selectIV.setVisibility(View.VISIBLE);
            selectIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so setOnItemClickListener must be called before a
                    // branch icon can be clicked. Only onItemClick is ever called from this class.
                    mOnItemClickListener.onItemClick();
                }
            });
        }
        TextView nameTV = (TextView) view.findViewById(R.id.item_region_select_name_tv);
        if (this.isLeafNode) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)nameTV.getLayoutParams();
            lp.leftMargin = (int) (indent * Zenmetro.density);
            nameTV.setLayoutParams(lp);
        }
        // The one-argument setTextSize takes the size in sp units.
        nameTV.setTextSize(textSize * Zenmetro.scaledDensity);
        nameTV.setText(value);
        return view;
    }

    public interface OnItemClickListener{
        public void onItemClick();
        public void onItemLongClick();
    }
}
