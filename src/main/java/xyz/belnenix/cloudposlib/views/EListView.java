/*
 * Extends ListView so that scrolling to the end asks a listener for more data, with a flag that
 * blocks further requests until the caller reports that the load has finished.
 * setAutoLoadingListener installs a scroll listener that calls loadData when scrolling stops with
 * the last row visible. loadData fires the callback only if a listener exists, no load is pending
 * and auto-loading is enabled, then marks a load as pending. addFooterView is overridden to add
 * nothing.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 自定义android 可自动加载数据的ListView
 */
public class EListView extends ListView {
    private Context context;
    /**
     * Set true after each callback and cleared only by setLoadingFinished; while it is true,
     * reaching the end triggers nothing.
     */
    private boolean isLoading;// 是否正在加载
    private boolean canLoading = true;// 用来禁用加在效果
    private AutoLoadingListener autoLoading;// 自动加载事件监听器

    public EListView(Context context) {
        super(context);
        this.initView(context);
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public EListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
    }

    /**
     * 设置自动加载事件监听器
     */
    public void setAutoLoadingListener(AutoLoadingListener autoLoading) {
        this.autoLoading = autoLoading;

        // This replaces any scroll listener set earlier, and a later setOnScrollListener call
        // stops auto-loading.
        this.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Positions are compared with getCount(), so with 20 rows the load fires only
                    // when row index 19 is on screen after the scroll settles.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadData();
                        System.out.println("自动加载");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * 加载完成后,调用此方法
     */
    public void setLoadingFinished() {
        this.isLoading = false;
    }

    /**
     * 设置canLoading变量,控制是否启用自动加载效果
     */
    public void setCanAutoLoading(boolean canLoading) {
        this.canLoading = canLoading;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        System.out.println(autoLoading != null);
        System.out.println(!isLoading);
        System.out.println(canLoading);
        if (autoLoading != null && !isLoading && canLoading) {
            autoLoading.onLoadingData();
            // The flag is raised after onLoadingData returns, so setLoadingFinished must be called
            // after the callback has returned, for example when an asynchronous load completes. A
            // call made from inside the callback is overwritten.
            isLoading = true;
        }
    }

    // 动态生成一个"正在加载"的视图
    private View getLoadingView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);
        tv.setText("加载中...");
        tv.setLayoutParams(params);
        layout.addView(tv);

        return layout;
    }

    /**
     * 自动加载监听器
     */
    public interface AutoLoadingListener {
        public void onLoadingData();
    }

    // 不添加底部视图
    @Override
    public void addFooterView(View v) {
    }


}
