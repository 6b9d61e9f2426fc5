package ru.cynetro.android.zakazaka.ui.producttour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment representing a single page of the product tour. It inflates the layout whose id
 * is passed in its arguments.
 */
public class ProductTourFragment extends Fragment {

    static final String LAYOUT_ID = "layoutid";

    public static ProductTourFragment newInstance(int layoutId) {
        ProductTourFragment frag = new ProductTourFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        frag.setArguments(args);
        return frag;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is stored in the arguments so the fragment can be recreated by the system.
        // The default of -1 means a fragment created without newInstance fails to inflate.
        return inflater.inflate(getArguments().getInt(LAYOUT_ID, -1), container, false);
    }
}
