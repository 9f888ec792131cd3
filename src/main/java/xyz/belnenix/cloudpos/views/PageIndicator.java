/*
 * Contract for a page indicator bound to a ViewPager, which also listens for its page changes and
 * forwarded listeners.
 */
package xyz.belnenix.cloudpos.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void notifyDataSetChanged();

}
