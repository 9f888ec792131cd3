/*
 * Decodes JBIG image data through a native library, from bytes or a file, into bytes or a file.
 */
package com.zalverex.jbig;

public class JbigUtils
{
    static
    {
        // Runs once when the class is first used, so every native method below can find its
        // implementation.
        System.loadLibrary("JbigJNI");
    }

    public static native byte[] DecodeJbig(byte[] sourceData);

    public static native void DecodeJbig(byte[] sourceData, String destFile);

    public static native void DecodeJbig(String sourceFile, String destFile);

}
