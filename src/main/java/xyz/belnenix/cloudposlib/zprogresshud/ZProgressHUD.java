/*
 * A modal progress dialog built in code: a vertical layout holds a spinner above a message, with
 * no title bar and no closing by a touch outside. A result call hides the spinner, puts the result
 * text in place, shows the dialog if it is closed and closes it again one second later. Every
 * dismissal goes through the one listener set in the constructor, which forwards to the optional
 * callback.
 */
package xyz.belnenix.cloudposlib.zprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度提示框
 */
public class ZProgressHUD extends Dialog {
    /**
     * Milliseconds a result message stays on screen before the automatic dismiss.
     */
    private static final long RESULT_SHOW_TIME = 1000;
    private ProgressBar progressBar;
    private TextView messageTV;
    private OnDialogDismiss onDialogDismiss;

    public interface OnDialogDismiss {
        void onDismiss();
    }

    public ZProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        progressBar = new ProgressBar(context);
        messageTV = new TextView(context);
        messageTV.setTextColor(Color.DKGRAY);
        messageTV.setText("加载中...");
        layout.addView(progressBar);
        layout.addView(messageTV);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        // The callback field is read only when the dialog closes, so setOnDialogDismiss works
        // before or after showing; a null callback is skipped.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogDismiss != null) {
                    onDialogDismiss.onDismiss();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageTV.setText(message);
    }

    public void setOnDialogDismiss(OnDialogDismiss onDialogDismiss) {
        this.onDialogDismiss = onDialogDismiss;
    }

    public void dismissWithSuccess(String message) {
        dismissWithResult(message);
    }

    public void dismissWithFailure(String message) {
        dismissWithResult(message);
    }

    /**
     * 显示结果后自动关闭
     */
    private void dismissWithResult(String message) {
        progressBar.setVisibility(ProgressBar.GONE);
        setMessage(message);
        if (!isShowing()) {
            show();
        }
        // The no-argument Handler posts to the calling thread's Looper, so a result call must come
        // from a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, RESULT_SHOW_TIME);
    }
}
