/*
 * Brand grid of BrandActivity: logo, name, description and an enter button per brand; the row
 * and the button both report onItemClick.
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
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.home.Brand;
import com.zenmetro.listener.home.PlaceholderControllerListener;
import com.zenmetro.utils.StrUtil;

import java.util.List;

/**
 * Each row loads the brand logo through Fresco, or shows the null-logo image when the brand has
 * none. The enter button and the row both report to onItemClick, but with different views, so the
 * listener can tell them apart.
 */
public class BrandAdapter extends BaseRecyclerViewAdapter<BrandAdapter.ViewHolder> {

    private Context context;
    private List<Brand> brands;

    public BrandAdapter(Context context, List<Brand> brands) {
        this.context = context;
        this.brands = brands;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brand, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Brand brand = brands.get(position);
        // With a logo name, the address is built from bmID and the logo file name and loaded
        // through a controller whose PlaceholderControllerListener is bound to the same view and
        // the null-logo address. Without one, the null-logo image is shown at once.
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
        // A null or empty name becomes empty text, so a recycled row never keeps the previous
        // brand's text; the description below works the same way.
        holder.nameTV.setText(StrUtil.isNull(brand.getBrandName()) ? "" : brand.getBrandName());
        holder.descTV.setText(StrUtil.isNull(brand.getBrandDesc()) ? "" : brand.getBrandDesc());

        // The button passes itself as the view, while the row click in setUpItemEvent passes
        // itemView; both report the same layout position. For example, tapping the button in the
        // third row gives onItemClick(intoBtn, 2).
        if (mOnItemClickListener != null) {
            holder.intoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.intoBtn, holder.getLayoutPosition());
                }
            });
        }

        // This also adds the row's long-click handler, which the button does not get.
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    /**
     * The four child views are found once per inflated row and reused on every rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView logoSDV;
        TextView nameTV;
        TextView descTV;
        Button intoBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            logoSDV = (SimpleDraweeView) itemView.findViewById(R.id.item_brand_logo_sdv);
            nameTV = (TextView) itemView.findViewById(R.id.item_brand_name_tv);
            descTV = (TextView) itemView.findViewById(R.id.item_brand_desc_tv);
            intoBtn = (Button) itemView.findViewById(R.id.item_brand_into_btn);
        }
    }
}
