/*
 * No-argument Kotlin property reference whose invoke returns the simple class name of the bound
 * receiver. invoke casts this to BoundLambda, so any other subclass fails there with
 * ClassCastException. reflect returns the object itself.
 */
package reflect.holders;

import app.lambdas.BoundLambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference0;
import kotlin.reflect.KCallable;

public abstract class LambdaBase2 extends PropertyReference0 implements Function0 {
	public LambdaBase2() {
	}

	@Override
	public final Object invoke() {
		return ((BoundLambda) this).boundReceiver.getClass().getSimpleName();
	}

	public LambdaBase2(Object receiver) {
		super(receiver);
	}

	@Override
	public final KCallable reflect() {
		kotlin.jvm.internal.ReflectionFactory reflectionFactory = ReflectionFactory.factory;
		reflectionFactory.getClass();
		return this;
	}
}
