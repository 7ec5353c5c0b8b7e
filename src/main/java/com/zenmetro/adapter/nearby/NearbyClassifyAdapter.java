/*
 * Category rows of NearbyClassifyActivity, one translated description per Classify.
 */
package com.zenmetro.adapter.nearby;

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

import java.util.List;

import org.json.JSONException;

/**
 * Each row shows one Classify's description, translated through I18N_PARAMETER_JSON, and clicks
 * are reported through the base class's item listener.
 */
public class NearbyClassifyAdapter extends BaseRecyclerViewAdapter<NearbyClassifyAdapter.ViewHolder> {

    private Context context;
    private List<Classify> classifies;

    /**
     * The caller's list is kept by reference, so changes to it appear here once the adapter is
     * notified.
     */
    public NearbyClassifyAdapter(Context context, List<Classify> classifies) {
        this.context = context;
        this.classifies = classifies;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_nearby_classify, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String description = classifies.get(position).getDescription();
        try {
            // The description is the translation key; a null or empty one shows empty text. A key
            // that is not in the JSON throws JSONException, which is printed, and the row keeps
            // its earlier text.
            holder.nameTV.setText(StrUtil.isNull(description) ? "" : Zenmetro.I18N_PARAMETER_JSON.getString(description));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The click handlers are attached after the text is set, on every bind.
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return classifies.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.item_nearby_classify_name_tv);
        }
    }
}
