/*
 * Uses a drawable resource, decoded again on each image set, as the MaskImage mask. The shown
 * bitmap therefore takes that resource's pixel size and shape.
 */
package xyz.belnenix.fwlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import xyz.belnenix.cloudpos.R;

public class RoundCornerImageView extends MaskImage {

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Bitmap createMask() {
		Bitmap bitmapMask = BitmapFactory.decodeResource(getResources(),
				R.drawable.border_bg_item_pos_group);
		return bitmapMask;
	}

}
