package com.zalverex.jbig;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class JbgToJpg
{

    /**
     * Decodes JBIG (BIE) bytes into a Bitmap; the native decoder hands back a 1-bit BMP file.
     */
    public static Bitmap jbgTojpgUseBi(byte[] jbgData) throws JbigJNIException
    {
        // A null result from the native decoder is reported as an exception.
        byte[] bmp = JbigUtils.DecodeJbig(jbgData);
        if (bmp == null)
        {
            throw new JbigJNIException("jbig decode failed");
        }
        // BitmapFactory returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
    }

}
