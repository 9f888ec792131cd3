/*
 * Base for the library's activities: onCreate runs the subclass hooks findView, initView and
 * setListener in that order, then fills the window title from setTitle. It also keeps at most one
 * progress HUD per activity and provides a back handler and a jump to the login screen.
 */
package xyz.belnenix.cloudposlib.bases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public abstract class BaseActivity extends Activity {
    protected Activity context;
    private ZProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so they can already use it.
        context = this;

        // Nothing here inflates a layout, so the subclass's content view must exist by the time
        // findView runs.
        findView();
        initView();
        setListener();
        // The standard window title view may be absent, in which case setTitle is never called.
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
        finish();
    }

    /**
     * 进度
     *
     * @param msg
     */
    protected void showProgress(String msg) {
        // Any HUD still showing is dismissed first, so a second call replaces it instead of
        // stacking another.
        hideProgress();
        progressHud = new ZProgressHUD(this);
        if (!TextUtils.isEmpty(msg)) {
            progressHud.setMessage(msg);
        }
        progressHud.show();
    }

    /**
     * 隐藏
     */
    protected void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * 跳转登录页
     */
    protected void moveToLogin() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, "xyz.belnenix.cloudpos.activitys.LoginActivity");
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
    }

}
