/*
 * Serializable base for Kotlin callable references that holds the receiver, owning Java class,
 * name, signature and an isFunction flag. getKotlinClass returns null without an owner, an m_2
 * built from the owner when isFunction is set, and a ClassReference otherwise. Subclasses supply
 * reflect.
 */
package reflect.holders;

import kotlin.reflect.KCallable;
import kotlin.reflect.KDeclarationContainer;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class ReflectionBase implements KCallable, Serializable {
	public final Object boundReceiver;
	public final boolean isFunction;
	public final Class jClass;
	public final String name;
	public final String signature;
	/**
	 * Transient, so it is not written out and is null after deserialization.
	 */
	public transient KCallable reflected;

	public ReflectionBase() {
		// No owner class, so getKotlinClass returns null for this instance.
		this(ResolvableSingleton.instance, null, null, null, false);
	}

	// Marker receiver that stays a single instance across serialization.
	public static final class ResolvableSingleton implements Serializable {
		public static final ResolvableSingleton instance = new ResolvableSingleton();

		private Object readResolve() throws ObjectStreamException {
			return instance;
		}
	}

	public abstract KCallable reflect();

	public final KDeclarationContainer getKotlinClass() {
		Class cls = this.jClass;
		if (cls == null) {
			return null;
		}
		if (this.isFunction) {
			kotlin.jvm.internal.ReflectionFactory reflectionFactory = ReflectionFactory.factory;
			reflectionFactory.getClass();
			return new m_2(cls);
		} else {
			return ReflectionFactory.createKotlinClass(cls);
		}
	}

	public ReflectionBase(Object receiver, Class owner, String name, String signature, boolean isFunction) {
		this.boundReceiver = receiver;
		this.jClass = owner;
		this.name = name;
		this.signature = signature;
		this.isFunction = isFunction;
	}
}
