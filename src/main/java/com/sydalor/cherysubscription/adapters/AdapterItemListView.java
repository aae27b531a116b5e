/*
 * Shows plain strings as clickable rows and reports a row tap to the callback listener by
 * position. Unlike most of the other list adapters here, it reuses convertView when the list hands
 * one back.
 */
package com.sydalor.cherysubscription.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.cherysubscription.R;

import java.util.ArrayList;

public class AdapterItemListView extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> items;
    private OnCallbackListener listener;

    public AdapterItemListView(Context context, ArrayList<String> items) {
        super(context, R.layout.item_list_view_click, items);
        this.context = context;
        this.items = items;
    }

    public interface OnCallbackListener {
        void onItemClickEvent(int position);
    }

    public void setCallbackListener(AdapterItemListView.OnCallbackListener calbackListener) {
        this.listener = calbackListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_view_click, null);
        }

        // A recycled view still holds the listener from its earlier row, so a new one is set on
        // every bind to report this row's position; setCallbackListener must have been called
        // first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickEvent(position);
            }
        });

        TextView tvListView = view.findViewById(R.id.tvListView);
        tvListView.setText(items.get(position));

        return view;
    }
}
