/*
 * Shows the list of sent document requests, which are kept as one delimited string in stored app
 * data. onCreateView inflates the layout, binds the views, hides the button row and then loads the
 * list. The load must come after binding, because it writes to lvDocuments. loadSendItemDocument
 * reads the string through Function, splits it on the record marker, builds one ItemSaveDocument
 * per piece in reversed stored order and gives the list to AdapterItemHystory. The list view is
 * visible only when at least one record exists.
 */
package com.sydalor.cherysubscription.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.adapters.AdapterItemHystory;
import com.sydalor.cherysubscription.api.Function;
import com.sydalor.cherysubscription.items.ItemSaveDocument;

import java.util.ArrayList;

public class FragmentHystory extends Fragment {

    private Function function = new Function();

    @BindView(R.id.lvDocuments) ListView lvDocuments;
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llAddDocument) LinearLayout llAddDocument;
    @BindView(R.id.llAllBtns) LinearLayout llAllBtns;
    @BindView(R.id.llNext) LinearLayout llNext;

    /**
     * Replaced on every load, and the adapter is given that same list object.
     */
    private ArrayList<ItemSaveDocument> saveItemDocuments = new ArrayList<>();

    private AdapterItemHystory adapterItemHystory;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hystory,container,false);
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        // The layout's button row is hidden on this screen.
        llAllBtns.setVisibility(View.GONE);

        // Runs only after ButterKnife.bind, since it uses lvDocuments.
        loadSendItemDocument();

        return view;

    }

    // загружаем отправленные заявки на документы
    private void loadSendItemDocument(){
        saveItemDocuments = new ArrayList<>();

        // The stored value "false" is treated as no saved records. The value is read twice: once
        // for this check and once for the split.
        if (!function.getStringResource(getActivity(),Function.KEY_SAVE_SEND_ITEM_DOCUMENT)
                .equals("false")) {
            String[] splitData = function.getStringResource(getActivity(),Function.KEY_SAVE_SEND_ITEM_DOCUMENT)
                    .split("SaveItemDocument");

            // newest entries first
            for (int x = splitData.length - 1; x >= 0; x--){
                // Walking from the last piece down reverses stored order. Stored pieces A, B, C
                // become list items C, B, A. String.split drops trailing empty pieces, so a marker
                // at the very end adds no item.
                saveItemDocuments.add(new ItemSaveDocument(splitData[x]));
                // Logs the item just appended, which is always the last in the list.
                Log.w("saveItemDocuments", saveItemDocuments.get(saveItemDocuments.size() - 1).toString());
            }
        }

        // Both branches attach an adapter, so the list view always has one. They differ only in
        // whether the list view is shown.
        if (saveItemDocuments.size() > 0){
            adapterItemHystory = new AdapterItemHystory(getActivity(),saveItemDocuments);
            lvDocuments.setAdapter(adapterItemHystory);

            // A transparent overscroll footer hides the drawable drawn past the last row when the
            // list is pulled.
            lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

            lvDocuments.setVisibility(View.VISIBLE);
        }

        else {
            adapterItemHystory = new AdapterItemHystory(getActivity(),saveItemDocuments);
            lvDocuments.setAdapter(adapterItemHystory);

            lvDocuments.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));

            // With no records the list view is removed from the layout, not just left empty.
            lvDocuments.setVisibility(View.GONE);
        }
    }

}
