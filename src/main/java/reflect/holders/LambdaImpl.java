/*
 * Concrete LambdaBase2 bound to the given receiver.
 */
package reflect.holders;

public class LambdaImpl extends LambdaBase2 {
	public LambdaImpl(Object obj) {
		super(obj);
	}
}
