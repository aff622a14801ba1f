/*
 * Mutable serializable long holder; toString prints its decimal value.
 */
package reflect.holders;

import java.io.Serializable;

public final class LongRef implements Serializable {
	public long value;

	@Override
	public final String toString() {
		return String.valueOf(this.value);
	}
}
