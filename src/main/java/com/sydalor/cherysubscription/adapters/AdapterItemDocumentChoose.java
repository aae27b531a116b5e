/*
 * Lists document entries for picking one: each row shows car name, date and VIN, and a tap
 * anywhere on the row passes its position to the callback listener. Unlike the document list with
 * delete, the whole row is the click target and there is a single callback.
 */
package com.sydalor.cherysubscription.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.items.ItemDocument;

import java.util.ArrayList;

public class AdapterItemDocumentChoose extends ArrayAdapter<ItemDocument> {
    private Context context;
    private ArrayList<ItemDocument> items;
    private OnCallbackListener listener;

    public AdapterItemDocumentChoose(Context context,
                                     ArrayList<ItemDocument> items) {
        super(context, R.layout.item_document_choose, items);
        this.context = context;
        this.items = items;
    }

    public void setCallbackListener(OnCallbackListener calbackListener) {
        this.listener = calbackListener;
    }
    public interface OnCallbackListener {
        void onChooseItemClick(int position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_document_choose, null);
        // Set the listener with setCallbackListener before rows are shown, because the handler
        // calls it without a null check; position is the final parameter captured when this row
        // was built.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseItemClick(position);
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
