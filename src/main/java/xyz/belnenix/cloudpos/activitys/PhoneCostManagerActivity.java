/*
 * Manages phone-credit goods listings on two swipeable pages: a sale list at position 0 and a
 * price list at position 1. The sale and price buttons mirror the current page through their
 * selected state. initView creates both fragments once and hands them to the adapter. Selecting
 * page 0 sets the sale list's type to "1", and selecting page 1 refreshes the price list. Clicking
 * a button moves the pager, and the current page reloads directly when it is already showing.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.fragments.PriceListFragment;
import xyz.belnenix.cloudpos.fragments.SaleListFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

public class PhoneCostManagerActivity extends BaseFragmentActivity {
    private Button saleBT;
    private Button priceBT;
    private ViewPager phoneVP;
    /**
     * The same instances are returned by the adapter and called by the page listener, so the
     * listener acts on the fragments the adapter supplied.
     */
    private SaleListFragment saleListFragment;
    private PriceListFragment priceListFragment;
    private SelectViewPager selectViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phonecost_manage);
        super.onCreate(savedInstanceState);
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return "话费上架管理";
    }

    @Override
    protected void findView() {
        saleBT = (Button) findViewById(R.id.btn_sales);
        priceBT = (Button) findViewById(R.id.btn_price);
        phoneVP = (ViewPager) findViewById(R.id.vp_phonecost_manager);
    }

    @Override
    protected void initView() {
        // The fragments are created before the adapter is attached, because getItem returns these
        // fields and would otherwise return null.
        saleListFragment = new SaleListFragment();
        priceListFragment = new PriceListFragment();
        selectViewPager = new SelectViewPager(getSupportFragmentManager());
        phoneVP.setAdapter(selectViewPager);
    }

    @Override
    protected void setListener() {
        // setOnPageChangeListener replaces any previously set listener, so this listener is the
        // only one that updates the buttons.
        phoneVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Position 0 repeats selectSale inline. Every other position is the price page,
                // since the adapter has exactly two pages.
                if (position == 0) {
                    saleListFragment.setType("1");
                    saleBT.setSelected(true);
                    priceBT.setSelected(false);
                } else {
                    selectPrice();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sales:
                // setCurrentItem fires onPageSelected, which loads another page; the page shown
                // is loaded here.
                if (phoneVP.getCurrentItem() == 0) selectSale();
                phoneVP.setCurrentItem(0, true);
                break;
            case R.id.btn_price:
                if (phoneVP.getCurrentItem() == 1) selectPrice();
                phoneVP.setCurrentItem(1, true);
                break;

            default:
                break;
        }

    }

    private void selectSale() {
        saleListFragment.setType("1");
        saleBT.setSelected(true);
        priceBT.setSelected(false);
    }

    private void selectPrice() {
        priceListFragment.refreshView();
        saleBT.setSelected(false);
        priceBT.setSelected(true);
    }

    /**
     * Adapter with exactly two pages: position 0 returns the sale fragment and any other position
     * returns the price fragment. FragmentPagerAdapter calls getItem only when the page's fragment
     * is not already in the FragmentManager.
     */
    public class SelectViewPager extends FragmentPagerAdapter {
        public SelectViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? saleListFragment : priceListFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
