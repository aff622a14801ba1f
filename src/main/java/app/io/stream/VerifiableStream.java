/*
 * Single-method contract that lets a stream report whether its data was verified.
 */
package app.io.stream;

@Deprecated
public interface VerifiableStream {
    boolean isVerified();
}
