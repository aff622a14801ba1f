/*
 * Mutable serializable boolean holder; toString gives "true" or "false".
 */
package reflect.holders;

import java.io.Serializable;

public final class BooleanRef implements Serializable {
	public boolean value;

	@Override
	public final String toString() {
		return String.valueOf(this.value);
	}
}
