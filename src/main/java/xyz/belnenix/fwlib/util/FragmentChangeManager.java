/*
 * Keeps a tag-to-entry map of fragments for one container and tracks the one on screen.
 * addFragment registers an entry, reusing and hiding any fragment the FragmentManager already
 * holds under that tag. onFragmentChanged hides the current fragment, then shows the chosen one or
 * creates and adds it on first use, and commits at once. An entry must be added before its tag is
 * switched to.
 */
package xyz.belnenix.fwlib.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one of several fragments, by tag, in a container; the others are hidden. Each fragment is
 * made the first time it is shown.
 */
public class FragmentChangeManager {

    private final FragmentActivity activity;
    private final int containerId;
    private final Map<String, FragmentInfo> fragments = new HashMap<String, FragmentInfo>();
    /**
     * Null until the first switch, so the first switch only shows a fragment and hides none.
     */
    private FragmentInfo current;

    private static final class FragmentInfo {
        final String tag;
        final Class<? extends Fragment> clss;
        final Bundle args;
        Fragment fragment;

        FragmentInfo(String tag, Class<? extends Fragment> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public FragmentChangeManager(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void addFragment(String tag, Class<? extends Fragment> clss, Bundle args) {
        FragmentInfo info = new FragmentInfo(tag, clss, args);
        // A fragment restored by the system under this tag is reused, hidden until asked for.
        FragmentManager fm = activity.getSupportFragmentManager();
        info.fragment = fm.findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isHidden()) {
            fm.beginTransaction().hide(info.fragment).commit();
        }
        // Adding the same tag a second time replaces the earlier entry.
        fragments.put(tag, info);
    }

    public void onFragmentChanged(String tag) {
        FragmentInfo next = fragments.get(tag);
        // An unknown tag, or the tag already on screen, does nothing.
        if (next == null || next == current) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (current != null && current.fragment != null) {
            ft.hide(current.fragment);
        }
        if (next.fragment == null) {
            next.fragment = Fragment.instantiate(activity, next.clss.getName(), next.args);
            ft.add(containerId, next.fragment, next.tag);
        } else {
            ft.show(next.fragment);
        }
        current = next;
        ft.commit();
        // Runs the commit now, so the switch is applied before this method returns; commit throws
        // if the activity has already saved its state.
        activity.getSupportFragmentManager().executePendingTransactions();
    }
}
