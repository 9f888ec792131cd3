/*
 * Shows a full-screen, transparent popup with a title and a message, tied to a host Activity. Call
 * initPopWithRqCode to build the popup, then show to display it. Pressing the cancel view closes
 * the popup, and also ends the host activity with RESULT_OK.
 */
package xyz.belnenix.cloudpos.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import xyz.belnenix.cloudpos.R;

public class LargessPopWindow {
    private Activity mAt;
    private LayoutInflater mInflater;
    private PopupWindow mPop;

    public LargessPopWindow(Activity at) {
        this.mAt = at;
        mInflater = LayoutInflater.from(mAt);
    }

    /**
     * Each call inflates a fresh layout and replaces mPop, so the title and message come from the
     * latest call.
     */
    public void initPopWithRqCode(String title,String msg) {
        View view = mInflater.inflate(R.layout.pop_largess,
                null);
        // MATCH_PARENT for both sizes, so the popup covers the whole window.
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Together with the focusable flag below, this lets the back key and outside touches close
        // the popup.
        mPop.setOutsideTouchable(true);
        // A non-null background lets outside touches and back dismiss the popup; the colour keeps it
        // transparent.
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setFocusable(true);
        TextView titleTv=(TextView) view.findViewById(R.id.iv_title);
        TextView msgTv=(TextView) view.findViewById(R.id.iv_msg);
        titleTv.setText(title);
        msgTv.setText(msg);
        view.findViewById(R.id.iv_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mPop.dismiss();
                        // The result is set before finish so that the activity that started this
                        // one receives RESULT_OK.
                        mAt.setResult(Activity.RESULT_OK);
                        mAt.finish();
                    }
                });
    }

    public void show() {
        // Skips showing when the activity is finishing, since there is no window to attach to. It
        // also skips when init was never called or the popup is already visible.
        if (!mAt.isFinishing() && mPop != null && !mPop.isShowing()) {
            mPop.showAtLocation(mAt.getWindow().getDecorView(), Gravity.CENTER,
                    0, 0);
        }
    }

}
