/*
 * Mutable serializable int holder; toString prints its decimal value.
 */
package reflect.holders;

import java.io.Serializable;

public final class IntRef implements Serializable {
	public int value;

	@Override
	public final String toString() {
		return String.valueOf(this.value);
	}
}
