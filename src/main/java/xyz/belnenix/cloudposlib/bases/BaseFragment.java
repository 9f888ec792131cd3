/*
 * Adds a cached host activity and one progress HUD to the fwlib fragment base, for subclasses to
 * show and hide around their work.
 */
package xyz.belnenix.cloudposlib.bases;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

/**
 * Fragment基类：在fwlib的BaseFragment上加上context与进度提示
 */
public abstract class BaseFragment extends xyz.belnenix.fwlib.common.BaseFragment {
    protected Activity context;
    private ZProgressHUD progressHud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so showProgress must not run before onCreate, because the HUD is built on
        // this activity.
        context = getActivity();
    }

    protected void showProgress(String msg) {
        // Dismisses any HUD still on screen, so only one is ever showing.
        hideProgress();
        progressHud = new ZProgressHUD(context);
        if (!TextUtils.isEmpty(msg)) {
            progressHud.setMessage(msg);
        }
        progressHud.show();
    }

    protected void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }
}
