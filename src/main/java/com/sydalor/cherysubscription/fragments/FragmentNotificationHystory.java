/*
 * Shows the saved notification history as a list. onCreateView inflates and binds the layout, then
 * loadNotificationHystory reads the stored string through Function, splits it on the record marker
 * and builds one ItemNotificationHystory per piece, in stored order. The resulting list goes into
 * AdapterItemNotificationHystory on the list view. When the stored value is "false", no adapter is
 * set. The fragment also implements the AdapterItemListView callback interface.
 */
package com.sydalor.cherysubscription.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemListView;
import com.sydalor.cherysubscription.adapters.AdapterItemNotificationHystory;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.items.ItemNotificationHystory;

import java.util.ArrayList;

public class FragmentNotificationHystory extends Fragment implements AdapterItemListView.OnCallbackListener{

    // tools
    private Function function = new Function();

    // views
    @BindView(R.id.llProgress) LinearLayout llProgress;
    /**
     * Bound together with llProgress, but neither container's visibility is changed in this class.
     */
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.lvNotificationHystory) ListView lvNotificationHystory;

    // other
    private AdapterItemNotificationHystory adapterItemNotificationHystory;
    /**
     * Replaced on each load, and handed straight to the adapter.
     */
    private ArrayList<ItemNotificationHystory> itemsNotificationHystory = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_hystory,container,false);
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        // Must follow binding, because it sets the adapter on lvNotificationHystory.
        loadNotificationHystory();

        return view;
    }


    private void loadNotificationHystory() {
        itemsNotificationHystory = new ArrayList<>();

        // The value "false" stands for no saved history. In that case the method returns without
        // setting an adapter.
        if (!function.getStringResource(getActivity(), Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY)
                .equals("false")) {
            String[] splitData = function.getStringResource(getActivity(), Function.KEY_SAVE_ALL_NOTIFICATION_HYSTORY)
                    .split("itemsNotificationHystory");

            // Forward order keeps stored order. Stored pieces A, B, C show as A, B, C, unlike the
            // reversed document history.
            for (int x = 0; x < splitData.length; x++) {
                itemsNotificationHystory.add(new ItemNotificationHystory(splitData[x]));
            }

            adapterItemNotificationHystory = new AdapterItemNotificationHystory(getActivity(), itemsNotificationHystory);
            lvNotificationHystory.setAdapter(adapterItemNotificationHystory);
        }
    }

    /**
     * Callback from AdapterItemListView.OnCallbackListener, which passes the clicked row's
     * position.
     */
    @Override
    public void onItemClickEvent(int position) {

    }
}
