/*
 * Lists a buyer's delivery addresses in a RecyclerView, with one item_delivery_address_manage row
 * per BuyerDeliveryAddress showing the receiver's name, phone and address text. The list passed to
 * the constructor is held by reference, so the item count and rows follow whatever that list holds
 * when the RecyclerView asks. The first address in the list is shown as the default one.
 */
package com.zenmetro.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmetro.R;
import com.zenmetro.adapter.BaseRecyclerViewAdapter;
import com.zenmetro.entity.user.BuyerDeliveryAddress;

import java.util.List;

public class DeliveryAddressAdapter extends BaseRecyclerViewAdapter<DeliveryAddressAdapter.ViewHolder> {

    private Context context;
    private List<BuyerDeliveryAddress> bdAddressArray;

    /**
     * The list must be non-null, because getItemCount calls size on it directly.
     */
    public DeliveryAddressAdapter(Context context, List<BuyerDeliveryAddress> bdAddressArray) {
        this.context = context;
        this.bdAddressArray = bdAddressArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_delivery_address_manage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BuyerDeliveryAddress bdAddress = bdAddressArray.get(position);

        holder.nameTV.setText(bdAddress.getReciverName());
        holder.telTV.setText(bdAddress.getReciverTel());

        // Position 0 is highlighted with a fixed background colour, and its default label and
        // select radio button are made visible; other rows get the layout's plain look back.
        if (position == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#A3A2F2"));
            holder.defaultTV.setVisibility(View.VISIBLE);
            holder.selectRB.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.defaultTV.setVisibility(View.GONE);
            holder.selectRB.setVisibility(View.GONE);
        }

        holder.detailTV.setText(bdAddress.getAddress());

        // Item events are wired through the base adapter after all fields are filled.
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return bdAddressArray.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;
        TextView telTV;
        RadioButton selectRB;
        TextView defaultTV;
        TextView detailTV;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = (TextView) itemView.findViewById(R.id.item_delivery_address_name_tv);
            telTV = (TextView) itemView.findViewById(R.id.item_delivery_address_tel_tv);
            selectRB = (RadioButton) itemView.findViewById(R.id.item_delivery_address_select_rb);
            defaultTV = (TextView) itemView.findViewById(R.id.item_delivery_address_default_tv);
            detailTV = (TextView) itemView.findViewById(R.id.item_delivery_address_detail_tv);
        }
    }
}
