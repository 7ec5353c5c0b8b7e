/*
 * Dialog showing a spinning ProgressBar while something loads.
 */
package com.zenmetro.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog content is a lone ProgressBar built in code, which spins because its default
        // style is indeterminate; no layout is inflated.
        return new ProgressBar(getActivity());
    }
}
