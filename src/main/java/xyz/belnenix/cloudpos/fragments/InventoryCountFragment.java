/*
 * Inventory screen variant that sets the inherited type field to "3" before inflating the shared
 * fragment_inventory layout.
 */
package xyz.belnenix.cloudpos.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.belnenix.cloudpos.R;

public class InventoryCountFragment extends InventoryFragment {


    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        type = "3";
        return layoutInflater.inflate(R.layout.fragment_inventory, viewGroup, false);
    }

}
