/*
 * Same lifecycle template as BaseActivity, built on the support FragmentActivity: onCreate runs
 * findView, initView and setListener in order, then puts setTitle's text into the window title
 * view when one exists. It has no progress or login helpers.
 */
package xyz.belnenix.cloudposlib.bases;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        findView();
        initView();
        setListener();
        TextView headTV = (TextView) findViewById(android.R.id.title);
        if (headTV != null) {
            headTV.setText(setTitle());
        }
    }

    /**
     * 查找View实例
     */
    protected abstract void findView();

    /**
     * 初始化View数据
     */
    protected abstract void initView();

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 设置Title
     */
    protected abstract String setTitle();

    /**
     * 按钮点击事件回调
     *
     * @param view
     */
    public abstract void onClick(View view);

    /**
     * 返回
     *
     * @param v
     */
    public void onBreakClick(View v) {
        // Public with a single View parameter, so a layout's android:onClick can point at it to
        // close the screen.
        finish();
    }


}
