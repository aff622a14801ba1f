/*
 * Holds the one value passed in at construction and returns it unchanged from a().
 */
package app.io.stream;

import m4.e_2;
import m4.f_2;
import m4.k_2;

public final class WrappedResult implements f_2 {

    public final e_2 wrapped;

    public WrappedResult(k_2 wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final e_2 a() {
        return wrapped;
    }
}
