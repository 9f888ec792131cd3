/*
 * Shows MPOS terminals in a two-page ViewPager, where each page is an MPOSManageFragment given a
 * status string. Two buttons above the pager act as tabs. Clicking a button moves the pager, and
 * the page-change listener sets the buttons' selected state, so both paths keep the highlight in
 * step with the visible page.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.fragments.MPOSManageFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * MPOS终端管理
 *
 */
public class MPOSManageActivity extends BaseFragmentActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    private Button hasSalesedBtn;// 已销售

    private Button willSalesBtn;// 待销售

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mposmanage);
        super.onCreate(savedInstanceState);
        // Registered in ActAllManage under its class name after the base setup.
        ActAllManage.add(getClass().getName(), this);
    }

    @Override
    protected String setTitle() {
        return "MPOS终端管理";
    }

    @Override
    protected void findView() {
        hasSalesedBtn = (Button) findViewById(R.id.has_salesed_btn);
        willSalesBtn = (Button) findViewById(R.id.will_sales_btn);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initView() {
        // The first page is shown initially, so its button starts selected to match.
        hasSalesedBtn.setSelected(true);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    protected void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Page 0 selects the sold button; any other index, which with two pages means page
                // 1, selects the pending one.
                if (index == 0) {
                    hasSalesedBtn.setSelected(true);
                    willSalesBtn.setSelected(false);
                } else {
                    hasSalesedBtn.setSelected(false);
                    willSalesBtn.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.has_salesed_btn:
                // Smooth-scrolls the pager; the page-change listener then updates the button
                // states.
                mViewPager.setCurrentItem(0, true);
                break;

            case R.id.will_sales_btn:
                mViewPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }

    }

    /**
     * Supplies the two pages. FragmentPagerAdapter keeps fragments it has created, so getItem
     * builds a page only when the manager does not already hold it.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets status "2" for the sold tab, and every other position gets "1" for
            // the pending tab, matching the button fields.
            if (position == 0) {
                MPOSManageFragment fragment = new MPOSManageFragment();
                fragment.setStatus("2");
                return fragment;
            } else {
                MPOSManageFragment fragment = new MPOSManageFragment();
                fragment.setStatus("1");
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from string resources upper-cased in the default locale; positions other
            // than 0 and 1 return null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
            }
            return null;
        }
    }

}
