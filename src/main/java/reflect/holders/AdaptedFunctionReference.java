/*
 * Kotlin function reference built either without a receiver, using the shared ResolvableSingleton
 * marker, or with a given receiver and mode fixed at 0.
 */
package reflect.holders;

import kotlin.jvm.internal.FunctionReference;

public class AdaptedFunctionReference extends FunctionReference {
	public AdaptedFunctionReference(int count, Class owner, String name, String signature, int mode) {
		super(count, ReflectionBase.ResolvableSingleton.instance, owner, name, signature, mode);
	}

	public AdaptedFunctionReference(int count, Object receiver, Class owner, String name, String signature) {
		super(count, receiver, owner, name, signature, 0);
	}
}
