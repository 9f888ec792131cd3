/*
 * Shows a full-screen, transparent popup with a title, a message and an image from a drawable
 * resource id, over a host Activity. Call initPopWithRqCode first and then show. The cancel view
 * only closes the popup, and the host activity stays open.
 */
package xyz.belnenix.cloudpos.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import xyz.belnenix.cloudpos.R;

public class XkPopWindow {
    private Activity mAt;
    private LayoutInflater mInflater;
    private PopupWindow mPop;

    public XkPopWindow(Activity at) {
        this.mAt = at;
        mInflater = LayoutInflater.from(mAt);
    }

    /**
     * imgId must be a drawable resource id, since it is passed to setImageResource. Each call
     * rebuilds the popup and replaces mPop.
     */
    public void initPopWithRqCode(String title, String msg, int imgId) {
        View view = mInflater.inflate(R.layout.pop_coupon_qrcode,
                null);
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPop.setOutsideTouchable(true);
        // The transparent drawable keeps the window see-through, while still giving the popup a
        // background so outside touches and back can close it.
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setFocusable(true);
        TextView titleTv=(TextView) view.findViewById(R.id.iv_title);
        TextView msgTv=(TextView) view.findViewById(R.id.iv_msg);
        ImageView rqcodeIv=(ImageView) view.findViewById(R.id.iv_qrcode);
        titleTv.setText(title);
        msgTv.setText(msg);
        rqcodeIv.setImageResource(imgId);
        view.findViewById(R.id.iv_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mPop.dismiss();
                    }
                });
    }

    public void show() {
        // Does nothing if the activity is finishing, if init has not run, or if the popup is
        // already showing.
        if (!mAt.isFinishing() && mPop != null && !mPop.isShowing()) {
            mPop.showAtLocation(mAt.getWindow().getDecorView(), Gravity.CENTER,
                    0, 0);
        }
    }

}
