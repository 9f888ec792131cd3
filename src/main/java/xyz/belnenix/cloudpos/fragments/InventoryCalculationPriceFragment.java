/*
 * Inventory screen variant that sets the inherited type field to "5" before inflating the same
 * fragment_inventory layout as its siblings.
 */
package xyz.belnenix.cloudpos.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.belnenix.cloudpos.R;

public class InventoryCalculationPriceFragment extends InventoryFragment {

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        type = "5";
        return layoutInflater.inflate(R.layout.fragment_inventory, viewGroup, false);
    }

}
