/*
 * Shows each card number string of a list as a row with a select area and a delete area, and
 * reports taps on either area to one callback listener by row position. The host passes the list
 * in the constructor and sets the listener with setCallbackListener. Each time a row is drawn, the
 * adapter reads the list by position, so changes to that list show once the adapter redraws.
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

import java.util.ArrayList;

public class AdapterItemCard extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> items;
    /**
     * Receives both kinds of tap; it must be set before any tap, since the click handlers call it
     * without a null check.
     */
    private OnCallbackListener listener;

    public AdapterItemCard(Context context,
                           ArrayList<String> items) {
        super(context, R.layout.item_card, items);
        this.context = context;
        this.items = items;
    }

    public void setCallbackListener(AdapterItemCard.OnCallbackListener calbackListener) {
        this.listener = calbackListener;
    }
    public interface OnCallbackListener {
        void onChooseItemClick(int position);
        void onDeleteItemClick(int position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card, null);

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

        TextView tvCardNumber = view.findViewById(R.id.tvCardNumber);
        String card = items.get(position);
        tvCardNumber.setText(card);

        return view;
    }
}
