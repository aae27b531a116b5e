/*
 * Lists document entries as rows showing car name, date and VIN, each row with a select area and a
 * delete area. A tap on either area goes to the callback listener as the row's position. Rows are
 * built from the list passed to the constructor, which the adapter keeps by reference, and the
 * listener must be set through setCallbackListener before a tap.
 */
package com.sydalor.cherysubscription.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.items.ItemDocument;

import java.util.ArrayList;

public class AdapterItemDocument extends ArrayAdapter<ItemDocument> {
    private Context context;
    private ArrayList<ItemDocument> items;
    private OnCallbackListener listener;

    public AdapterItemDocument(Context context,
                               ArrayList<ItemDocument> items) {
        super(context, R.layout.item_document, items);
        this.context = context;
        this.items = items;
    }

    public void setCallbackListener(OnCallbackListener calbackListener) {
        this.listener = calbackListener;
    }
    public interface OnCallbackListener {
        void onChooseItemClick(int position);
        void onDeleteItemClick(int position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is ignored, so no state carries
        // over from an earlier row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_document, null);

        // The select and delete areas use the ids llCardNumber and llCardDelete; the captured
        // position is the one this row was bound to.
        LinearLayout llCardNumber = view.findViewById(R.id.llCardNumber);
        llCardNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseItemClick(position);
            }
        });

        LinearLayout llCardDelete = view.findViewById(R.id.llCardDelete);
        llCardDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteItemClick(position);
            }
        });

        TextView tvCarName = view.findViewById(R.id.tvCarName);
        tvCarName.setText(items.get(position).carName);
        TextView tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(items.get(position).date);
        TextView tvVin = view.findViewById(R.id.tvVin);
        tvVin.setText(items.get(position).vin);


        return view;
    }
}
