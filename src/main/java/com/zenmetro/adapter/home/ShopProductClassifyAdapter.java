/*
 * Lists a shop's product categories, one text row per entry of classifies, with position p mapped
 * directly to index p. Callers replace the list with setClassifies. Each bind shows the category
 * name from the first extends entry of that classification. If a listener was registered
 * beforehand, the bind also wires click and long-click to it with the row's layout position.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.entity.home.ClassifyFromShop;

import java.util.ArrayList;
import java.util.List;

public class ShopProductClassifyAdapter extends RecyclerView.Adapter<ShopProductClassifyAdapter.ViewHolder> {
    private Context context;
    private List<ClassifyFromShop> classifies;

    public ShopProductClassifyAdapter(Context context) {
        super();
        this.context = context;
        // Starts empty, so getItemCount returns 0 until setClassifies supplies data.
        classifies = new ArrayList<>();
    }

    public List<ClassifyFromShop> getClassifies() {
        return classifies;
    }

    /**
     * Only swaps the reference; no notify method is called here.
     */
    public void setClassifies(List<ClassifyFromShop> classifies) {
        this.classifies = classifies;
    }

    /**
     * 设置ItemView的事件
     *
     * @param holder
     */
    private void setUpItemEvent(final ViewHolder holder) {
        // Runs on each bind and overwrites listeners left on recycled holders. A listener set
        // after rows are bound reaches them only on their next bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no header, so the reported layout position equals the index in
                    // classifies.
                    mOnItemClickListener.onItemClick(holder.itemView,
                            holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView,
                            holder.getLayoutPosition());
                    // true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    // define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_shop_product_classify_content, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //显示分类名称
        ClassifyFromShop classifyFromShop = classifies.get(position);
        // Only the first extends entry of the classification is read, and its category name is set
        // with no empty-value substitution.
        holder.shopProductClassifyNameTV.setText(classifyFromShop.getClassifyFromShopExtendses().get(0).getCategoryName());

        //设置监听事件
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return classifies.size();
    }

    /**
     * 本地的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView shopProductClassifyNameTV;

        public ViewHolder(View itemView) {
            super(itemView);

            shopProductClassifyNameTV = (TextView) itemView.findViewById(R.id.item_shop_product_classify_name_tv);
        }
    }
}
