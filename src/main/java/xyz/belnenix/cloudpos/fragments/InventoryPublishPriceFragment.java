/*
 * Reuses the inventory list and its layout, setting type to "4" so that every goods request sends
 * we=4.
 */
package xyz.belnenix.cloudpos.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.belnenix.cloudpos.R;

public class InventoryPublishPriceFragment extends InventoryFragment {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        type = "4";
        return inflater.inflate(R.layout.fragment_inventory, container, false);
    }
}
