/*
 * Shows notification history rows with a running number, message, date and a 'new' label, and
 * reuses convertView when one is given. It offers no click callback.
 */
package com.sydalor.cherysubscription.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.items.ItemNotificationHystory;

import java.util.ArrayList;

public class AdapterItemNotificationHystory extends ArrayAdapter<ItemNotificationHystory> {
    private Context context;
    private ArrayList<ItemNotificationHystory> items;

    public AdapterItemNotificationHystory(Context context, ArrayList<ItemNotificationHystory> items) {
        super(context, R.layout.item_notification_hystory, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_notification_hystory, null);
        }

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // Numbers start at 1, so position 0 shows as "№ 1".
        tvTitle.setText("№ "+(position+1));

        TextView tvNew = view.findViewById(R.id.tvNew);
        // The label is hidden first because a recycled view may still show it from an earlier row;
        // it is then made visible only when isNew is the string "false".
        tvNew.setVisibility(View.GONE);
        if(items.get(position).isNew.equals("false")) tvNew.setVisibility(View.VISIBLE);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(items.get(position).message);

        TextView tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(items.get(position).date);

        return view;
    }
}
