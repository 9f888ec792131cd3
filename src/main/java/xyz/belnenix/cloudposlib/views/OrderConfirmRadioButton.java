/*
 * Styles a radio button with a bundled font, grey text and a custom check drawable on its left in
 * place of the standard button graphic. The font is loaded once into a static field and reused by
 * later instances.
 */
package xyz.belnenix.cloudposlib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import xyz.belnenix.cloudposlib.R;
import xyz.belnenix.cloudposlib.util.Math;

public class OrderConfirmRadioButton extends RadioButton {

	private static Typeface typeFace;

	public OrderConfirmRadioButton(Context context) {
		super(context);
		initView(context);
	}

	public OrderConfirmRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OrderConfirmRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// If loading the font throws, the stack trace is printed and both the font and the text
		// color are skipped, while the drawable setup below still runs.
		try {
			if (typeFace == null) {
				typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/fzxh.ttf");
			}
			setTypeface(typeFace);
			setTextColor(getResources().getColor(R.color.e_gray_text));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setBackgroundResource(0);
		this.setButtonDrawable(R.drawable.transparent);
		Drawable drawable1 = getResources().getDrawable(R.drawable.checkbox_style);
		// setCompoundDrawables draws nothing without bounds, so they are set from the drawable's
		// minimum size.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		this.setCompoundDrawables(drawable1, null, null, null);
		this.setCompoundDrawablePadding(Math.dip2px(context, 10));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, Math.dip2px(context, 5), 0, 0);
		this.setLayoutParams(llp);
	}
}
