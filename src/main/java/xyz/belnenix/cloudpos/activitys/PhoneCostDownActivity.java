/*
 * Displays the layout for taking phone-credit goods off sale and registers itself in ActAllManage;
 * it has no other behavior.
 */
package xyz.belnenix.cloudpos.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.util.ActAllManage;

/**
 * 话费下架
 */
public class PhoneCostDownActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActAllManage.add(getClass().getName(), this);
        setContentView(R.layout.activity_phonecost_down);
    }


}
