/*
 * Shows saved-document history rows, each with the event id, VIN, cost and date of the
 * ItemSaveDocument at the given position. A new row is inflated on each call and convertView is
 * not reused. The rows read fields straight from the list passed in the constructor.
 */
package com.sydalor.cherysubscription.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.items.ItemSaveDocument;

import java.util.ArrayList;

public class AdapterItemHystory extends ArrayAdapter<ItemSaveDocument> {
    private Context context;
    private ArrayList<ItemSaveDocument> items;
    private AdapterItemHystory.OnCallbackListener listener;

    public AdapterItemHystory(Context context, ArrayList<ItemSaveDocument> items) {
        super(context, R.layout.item_hystory, items);
        this.context = context;
        this.items = items;
    }

    public void setCallbackListener(AdapterItemHystory.OnCallbackListener calbackListener) {
        this.listener = calbackListener;
    }

    public interface OnCallbackListener {
        void onChooseItemClick(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hystory, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView tvDoc = view.findViewById(R.id.tvDoc);
        tvDoc.setText(items.get(position).eventId);
        TextView tvVin = view.findViewById(R.id.tvVin);
        tvVin.setText(items.get(position).vin);
        TextView tvMoney = view.findViewById(R.id.tvMoney);
        // The cost is turned into text by string concatenation and followed by the suffix " р.",
        // so a cost of 1500 shows as "1500 р.".
        tvMoney.setText(items.get(position).cost + " р.");
        TextView tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(items.get(position).date);

        return view;
    }
}
