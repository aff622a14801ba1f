package reflect.holders;

import app.lambdas.BoundLambda;

import reflect.holders.p_2;
import reflect.holders.v_2;

import kotlin.jvm.functions.Function0;

public abstract class LambdaBase2 extends p_2 implements Function0 {
	public LambdaBase2() {
	}

	@Override
	public final Object invoke() {
		// The cast requires this instance to be a BoundLambda; otherwise it throws
		// ClassCastException.
		return ((BoundLambda) this).boundReceiver.getClass().getSimpleName();
	}

	public LambdaBase2(Object receiver) {
		super(receiver);
	}

	@Override
	public final nl.a_2 reflect() {
		v_2 reflectionFactory = ReflectionFactory.factory;
		reflectionFactory.getClass();
		// Each instance serves as its own reflected form.
		return this;
	}
}
