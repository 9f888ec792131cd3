/*
 * Wraps an HTTP entity so that, while it is sent, each block is passed on to the real stream and
 * the running byte total goes to a ProgressListener. Length, type and content all come from the
 * wrapped entity.
 */
package xyz.belnenix.cloudposlib.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import xyz.belnenix.cloudposlib.interfaces.ProgressListener;

/**
 * Reports the running count of bytes written while the wrapped entity is sent.
 */
public class ProgressEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    public ProgressEntity(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new counter for each call, so a resend starts again from zero.
        super.writeTo(new CountingOutputStream(out));
    }

    private class CountingOutputStream extends FilterOutputStream {
        private long written;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes the block in one call; FilterOutputStream's default would send it byte by
            // byte through write(int) and report once per byte.
            out.write(b, off, len);
            written += len;
            listener.progress(written);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written++;
            listener.progress(written);
        }
    }
}
