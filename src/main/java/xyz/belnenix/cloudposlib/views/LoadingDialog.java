/*
 * Shows a non-cancelable dialog with a title and a numeric progress bar. The layout and progress
 * bar exist only after onCreate, which runs on the first show, so setMax, setProgress and getMax
 * must be called after showing. setTitle only stores the text and onCreate applies it, so setTitle
 * must be called before showing.
 */
package xyz.belnenix.cloudposlib.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import xyz.belnenix.cloudposlib.R;

public class LoadingDialog extends Dialog {

    private UINumberProgressBar bnp;
    private String titleStr;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        setCancelable(false);
        bnp = (UINumberProgressBar) findViewById(R.id.progressbar);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        // An empty or unset title falls back to the default loading text.
        titleTV.setText(TextUtils.isEmpty(titleStr) ? "加载中 ... " : titleStr);
    }

    public void setMax(long max) {
        bnp.setMax(max);
    }

    public void setProgress(long progress) {
        bnp.setProgress(progress);
    }

    public long getMax() {
        return bnp.getMax();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleStr = title.toString();
    }

    @Override
    public void setTitle(int titleId) {
        titleStr = getContext().getResources().getString(titleId);
    }
}
