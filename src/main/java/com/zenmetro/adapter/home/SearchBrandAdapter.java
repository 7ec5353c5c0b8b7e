/*
 * Lists brand search results in a RecyclerView, one row per Brand with a logo, name, description
 * and an enter button. onBindViewHolder loads the logo through Fresco from the brand image path.
 * It falls back to Zenmetro.getNullBmLogo when the brand has no logo, and also passes that fallback
 * to the PlaceholderControllerListener. Row clicks, long presses and button clicks all go to a
 * single OnItemClickListener, which receives the row's current layout position.
 */
package com.zenmetro.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmetro.R;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.List;

public class SearchBrandAdapter extends RecyclerView.Adapter<SearchBrandAdapter.ViewHolder>{
    private Context context;

    private List<Brand> brands;

    private OnItemClickListener mOnItemClickListener;

    public List<Brand> getBrands() {
        return brands;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must
     * trigger a refresh.
     */
    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    /**
     * Runs on every bind, so a reused holder gets fresh handlers. They read getLayoutPosition when
     * the click happens instead of capturing the bind position, so a moved row reports where it is
     * now. No handlers are attached when no listener is set.
     */
    private void setUpItemEvent(final ViewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true consumes the long press, so a plain click does not also fire.
                    return true;
                }
            });
            holder.intoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button reports separately, passing the button view instead of the row
                    // view, so the listener can tell the two apart.
                    mOnItemClickListener.onButtonClick(holder.intoBtn, holder.getLayoutPosition());
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public SearchBrandAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_brand, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Brand brand = brands.get(position);
        // Only a brand with a logo name triggers a network load; one without shows the fallback
        // URI directly.
        if (!StrUtil.isNull(brand.getLogo())) {
            String logoUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getBrandImgRes(brand.getBmID(), brand.getLogo()));
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new PlaceholderControllerListener(holder.logoSDV, Zenmetro.getNullBmLogo))
                    .setUri(Uri.parse(logoUrl))
                    .build();
            holder.logoSDV.setController(controller);
        } else {
            holder.logoSDV.setImageURI(Uri.parse(Zenmetro.getNullBmLogo));
        }
        // A null or empty name or description becomes an empty string, so a recycled row does not
        // keep the previous brand's text.
        holder.nameTV.setText(StrUtil.isNull(brand.getBrandName()) ? "" : brand.getBrandName());
        holder.descTV.setText(StrUtil.isNull(brand.getBrandDesc()) ? "" : brand.getBrandDesc());

        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        // brands is stored exactly as passed to the constructor or setBrands, so it must be
        // non-null before the list is laid out.
        return brands.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logoSDV;
        Button intoBtn;
        TextView nameTV;
        TextView descTV;

        public ViewHolder(View itemView) {
            super(itemView);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_search_brand_logo_sdv);
            intoBtn = (Button) itemView.findViewById(R.id.item_search_brand_into_btn);
            nameTV = (TextView) itemView.findViewById(R.id.item_search_brand_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_search_brand_desc_tv);
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
        public void onButtonClick(View view, int position);
    }

}
