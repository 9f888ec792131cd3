/*
 * Reuses InventoryFragment's behaviour and layout, setting the inherited type to "2" while the
 * view is inflated.
 */
package xyz.belnenix.cloudpos.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.belnenix.cloudpos.R;

public class SalesCountFragment extends InventoryFragment {
    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        type = "2";
       return layoutInflater.inflate(R.layout.fragment_inventory,viewGroup,false);
    }
}
