/*
 * Inflates the feedback layout, runs ButterKnife binding on it and turns on options-menu
 * participation. There are no bound fields or other behaviour in this class.
 */
package com.sydalor.cherysubscription.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.sydalor.cherysubscription.R;
import com.sydalor.cherysubscription.api.Function;

public class FragmentFeedback extends Fragment {

    // tools
    private Function function = new Function();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback,container,false);
        // This class declares no bound fields, so this call sets nothing here.
        ButterKnife.bind(this, view);

        // Lets the host call this fragment's options-menu callbacks.
        setHasOptionsMenu(true);

        return view;
    }
}
