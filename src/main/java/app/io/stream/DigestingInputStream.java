/*
 * Wraps a stream so every byte read, including bytes passed over by skip, goes through the
 * MessageDigest, and answers isVerified by asking the wrapped stream.
 */
package app.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class DigestingInputStream
        extends DigestInputStream
        implements VerifiableStream {
    public DigestingInputStream(InputStream stream, MessageDigest digest) {
        super(stream, digest);
    }

    @Override
    @Deprecated
    public final boolean isVerified() {
        // Only a wrapped VerifiableStream can answer; any other source reports false.
        if (in instanceof VerifiableStream) {
            return ((VerifiableStream) in).isVerified();
        }
        return false;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Zero or negative counts come back as given, e.g. skip(-5) returns -5, and nothing is
        // read.
        if (n <= 0) {
            return n;
        }

        // Skipping reads through read() in chunks of at most 2048 bytes, so the digest still sees
        // the bytes: n = 5000 reads 2048, 2048, then 904.
        int size = (int) Math.min(2048, n);
        byte[] buffer = new byte[size];
        long resLeft = n;

        while (resLeft > 0) {
            int read = read(buffer, 0, (int) Math.min(resLeft, size));

            if (read == -1) {
                // -1 only when the stream ended before any byte was skipped; otherwise the count
                // actually skipped.
                return resLeft == n ?
                        -1 : n - resLeft;
            }
            resLeft -= read;
        }
        return n;
    }
}
