/*
 * Sub-categories of the chosen top category in ClassifyActivity: each child ("LV1") is a
 * full-width header row followed by its own children as grid cells.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Classify;
import com.zenmetro.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ClassifyCategoryAdapter extends BaseRecyclerViewAdapter<ClassifyCategoryAdapter.ViewHolder> {

    /**
     * TYPE_HEADER picks the full-width header layout and TYPE_ITEM the grid cell; getItemViewType
     * chooses between them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<Classify> classifies;

    public ClassifyCategoryAdapter(Context context) {
        this.context = context;
        this.classifies = new ArrayList<>();
    }

    public List<Classify> getClassifies() {
        return classifies;
    }

    /**
     * Two tree levels are flattened in order, each child followed by its own children. For
     * example, children A (a1, a2) and B (b1) give [A, a1, a2, B, b1]. Deeper levels are dropped,
     * a null child list adds nothing, and the adapter is not notified here.
     */
    public void setClassify(Classify classify) {
        classifies = new ArrayList<>();
        if (classify.getClassifies() != null) {
            for (Classify child : classify.getClassifies()) {
                classifies.add(child);
                if (child.getClassifies() != null) {
                    classifies.addAll(child.getClassifies());
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        String description = classifies.get(position).getDescription();
        // The type comes only from the description text, not from the depth in the tree, so any
        // entry whose description starts with "LV1" is drawn as a header.
        return (!StrUtil.isNull(description) && description.startsWith("LV1")) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_classify_category_header : R.layout.item_classify_category;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String description = classifies.get(position).getDescription();
        try {
            // The description is used as a key into I18N_PARAMETER_JSON. A missing key throws a
            // JSONException, which is printed, and the TextView keeps whatever text it had, which
            // on a recycled row is the previous entry's name.
            holder.nameTV.setText(StrUtil.isNull(description) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(description));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return classifies.size();
    }

    /**
     * Both the header and the cell layouts must contain item_classify_category_name_tv, because
     * one holder class serves both view types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.item_classify_category_name_tv);
        }
    }
}
