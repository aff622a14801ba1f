/*
 * Wraps a stream so that read, skip, mark, reset, available and markSupported each first check
 * whether the current thread was interrupted. If it was, the onInterrupt hook runs and
 * AbortedException is thrown instead of touching the stream. Thread.interrupted() clears the flag,
 * so one interrupt raises the exception once.
 */
package app.io.stream;

import com.amazonaws.AbortedException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InterruptibleInputStream extends FilterInputStream implements VerifiableStream{

    public InterruptibleInputStream(InputStream stream) {
        super(stream);
    }

    @Override
    public int available() throws IOException {
        checkInterrupted();
        return super.available();
    }

    @Override
    @Deprecated
    public boolean isVerified() {
        if (in instanceof VerifiableStream) {
            return ((VerifiableStream) in).isVerified();
        }
        return false;
    }

    // Called before the stream aborts because the current thread was interrupted.
    public void onInterrupt() {

    }

    @Override
    public void close() throws IOException {
        // The underlying stream is closed before the check, so an interrupt cannot stop it from
        // closing; the exception comes afterwards.
        super.close();
        checkInterrupted();
    }

    /**
     * The throw is unchecked, so callers need no throws clause, and the hook always runs before
     * the exception leaves.
     */
    public final void checkInterrupted() {
        if(Thread.interrupted()) {
            onInterrupt();
            throw new AbortedException();
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        checkInterrupted();
        super.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        checkInterrupted();
        return super.markSupported();
    }

    @Override
    public int read() throws IOException {
        checkInterrupted();
        return super.read();
    }

    @Override
    public synchronized void reset() throws IOException {
        checkInterrupted();
        super.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        checkInterrupted();
        return super.skip(n);
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        checkInterrupted();
        return super.read(b, off, len);
    }

}
