/*
 * Wraps an input stream and passes the running total of bytes read to a ProgressListener after
 * each read that returns data.
 */
package xyz.belnenix.cloudposlib.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import xyz.belnenix.cloudposlib.interfaces.ProgressListener;

/**
 * Reports the running count of bytes read from the wrapped stream.
 */
public class NetWorkInputStream extends FilterInputStream {

    private final ProgressListener listener;
    private long read;

    public NetWorkInputStream(InputStream in, ProgressListener listener) {
        super(in);
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            listener.progress(++read);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // End of stream (-1) and empty reads are not reported; read(byte[]) reaches this method
        // through FilterInputStream, but bytes passed over by skip() are not counted.
        if (n > 0) {
            read += n;
            listener.progress(read);
        }
        return n;
    }
}
