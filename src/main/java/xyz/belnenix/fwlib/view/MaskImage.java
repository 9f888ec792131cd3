/*
 * An ImageView base class that clips any bitmap it is given to the shape of a mask bitmap from its
 * subclass, built again on every setImageBitmap call. The mask's size sets the size of the bitmap
 * that is finally shown. The photo is scaled and positioned, drawn first, and then the mask is
 * blended over it.
 */
package xyz.belnenix.fwlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskImage extends ImageView {

	private final static String TAG = "** " + MaskImage.class.getSimpleName() + " ** ";

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	// Scales the bitmap to cover the mask, centers it, then keeps only the pixels inside the mask
	@Override
	public void setImageBitmap(Bitmap bm) {
		Matrix matrix = new Matrix();
		// The mask's width and height decide the output size and the scale factor, so createMask
		// must return a non-null bitmap.
		Bitmap mask = createMask();
		// Wide or square bitmaps are scaled to the mask height and shifted left by half the
		// overflow. For example, a 400x200 photo on a 100x100 mask gives sy=0.5, a scaled width of
		// 200 and a shift of -50.
		if (bm.getWidth() >= bm.getHeight()) {
			float sy = ( float ) mask.getHeight() / bm.getHeight();
			matrix.preScale(sy, sy);
			matrix.postTranslate(-(bm.getWidth()*sy-mask.getWidth())/2, 0);
		}else {
			float sx = ( float ) mask.getWidth() / bm.getWidth();
			// preScale prepends, so the scale still runs before this translation and the offset
			// stays in mask pixels, the same as in the other branch.
			matrix.postTranslate(0, -(bm.getHeight()*sx-mask.getHeight())/2);
			matrix.preScale(sx, sx);
		}
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the drawn photo only where the mask has alpha, weighted by that alpha, so
        // the photo must be drawn before the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(bm, matrix, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        setScaleType(ScaleType.CENTER_CROP); 
        super.setImageBitmap(result);
	}
	
	public abstract Bitmap createMask();

}
