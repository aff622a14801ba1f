/*
 * Mutable serializable holder for one value; toString prints it, or "null" when unset.
 */
package reflect.holders;

import java.io.Serializable;

public final class ObjectRef<T> implements Serializable {
	public T value;

	@Override
	public final String toString() {
		return String.valueOf(this.value);
	}
}
