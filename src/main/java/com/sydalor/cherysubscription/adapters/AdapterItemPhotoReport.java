/*
 * Lists photo report questions, with each row showing its 1-based number, the question text and
 * the photo count. A tap on the whole row is forwarded to the callback listener by position, and a
 * fresh row is inflated on each call.
 */
package com.sydalor.cherysubscription.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.items.ItemPhotoReport;

import java.util.ArrayList;

public class AdapterItemPhotoReport extends ArrayAdapter<ItemPhotoReport> {

    private Context context;
    private ArrayList<ItemPhotoReport> items;
    private OnCallbackListener listener;

    public AdapterItemPhotoReport(Context context,
                               ArrayList<ItemPhotoReport> items) {
        super(context, R.layout.item_photo_report, items);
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_report, null);
        // The listener must be set before a tap, since it is called without a null check.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChooseItemClick(position);
            }
        });

        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(items.get(position).questionText);

        TextView tvPhotoCount = view.findViewById(R.id.tvPhotoCount);
        // Concatenating with "" makes the count a String whatever its type, so the text overload
        // of setText is used; a count of 3 shows as "3".
        tvPhotoCount.setText(""+items.get(position).photoCount);

        TextView tvPosition = view.findViewById(R.id.tvPosition);
        tvPosition.setText("№ "+(position+1));


        return view;
    }
}
