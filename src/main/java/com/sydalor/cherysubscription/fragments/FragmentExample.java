/*
 * Inflates the example layout, binds its single text view through ButterKnife and turns on
 * options-menu participation. The bound view and the Function helper are not used any further in
 * this class.
 */
package com.sydalor.cherysubscription.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.Function;

public class FragmentExample extends Fragment{

    // tools
    private Function function = new Function();

    // views
    @BindView(R.id.tvText) TextView tvText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_example,container,false);
        // Binding has to follow inflation, because ButterKnife searches the returned root. The
        // Unbinder it returns is not kept here.
        ButterKnife.bind(this, view);

        // Tells the host that this fragment takes part in the options menu, so its menu callbacks
        // get called.
        setHasOptionsMenu(true);

        return view;
    }
}
