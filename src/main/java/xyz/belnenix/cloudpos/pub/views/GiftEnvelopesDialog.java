/*
 * A dialog that lists red envelope beans as radio buttons under a title showing the customer's
 * phone, and reports the chosen bean when submit is pressed. setPhoneNumber must come before the
 * dialog is first shown, because onCreate reads userPhone only once, and a missing number shows as
 * "null". Each radio button's view id is its index in beans, which lets the checked id serve
 * directly as a list position. Submit always closes the dialog, but the listener is called only
 * when a listener is set and an item is checked.
 */
package xyz.belnenix.cloudpos.pub.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import xyz.belnenix.cloudpos.pub.beans.RedEnvelopeBean;
import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.views.OrderConfirmRadioButton;

/**
 * 选择红包弹出窗口
 */

public class GiftEnvelopesDialog extends Dialog {
    private Context context;
    private String userPhone;
    private GiftEnvelopesCheckedListener listener;
    private Button submitBtn;
    /**
     * The list passed in is kept as given and indexed by the checked radio id.
     */
    private List<RedEnvelopeBean> beans;

    public GiftEnvelopesDialog(Context context, List<RedEnvelopeBean> beans) {
        super(context, R.style.GiftEnvelopesDialog);
        this.context = context;
        this.beans = beans;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_envelope);
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText("赠送客户手机号：" + userPhone);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        submitBtn = (Button) findViewById(R.id.submit_btn);

        // Button ids run 0 to size minus 1, so the third bean gets id 2.
        for (int i = 0; i < beans.size(); i++) {
            radioGroup.addView(getRadio(i, beans.get(i).getName()));
        }

        // 默认选中第一个
        if( beans.size() > 0 ) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }

        submitBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = radioGroup.getCheckedRadioButtonId();
                // 没有选中项时返回-1
                if( listener != null && position >= 0 ) {
                    // Because ids equal list indexes, a checked id of 2 passes position 2 together
                    // with beans.get(2).
                    listener.onGetSelected(position, beans.get(position));
                }
                dismiss();
            }
        } );
    }

    /**
     * 返回一个RadioButton
     */
    private OrderConfirmRadioButton getRadio(int id, String text) {
        // Text size 15 is in sp, the unit TextView.setTextSize uses by default.
        OrderConfirmRadioButton b = new OrderConfirmRadioButton(context);
        b.setId(id);
        b.setTextSize(15);
        b.setText( text );
        return b;
    }

    /**
     * Must be called before show(); onCreate reads the number only on the first creation.
     */
    public void setPhoneNumber(String phone) {
        this.userPhone = phone;
    }

    public void setGiftEnvelopesCheckedListener(GiftEnvelopesCheckedListener listener) {
        this.listener = listener;
    }

    public interface GiftEnvelopesCheckedListener {
        void onGetSelected(int position, RedEnvelopeBean bean);
    }
}
