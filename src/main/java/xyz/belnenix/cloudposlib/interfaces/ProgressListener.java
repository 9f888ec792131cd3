/*
 * Single-method callback that receives a long byte count during a read.
 */
package xyz.belnenix.cloudposlib.interfaces;

public  interface ProgressListener {
    void progress(long bytesRead);
}
