/*
 * Picks one Kotlin reflection factory at class load: the full implementation when it can be loaded
 * and created, else the plain internal one. createKotlinClass wraps a Java class in a
 * ClassReference whichever was picked.
 */
package reflect.holders;

import kotlin.jvm.internal.ClassReference;
import kotlin.reflect.KClass;

public final class ReflectionFactory {
	public static final kotlin.jvm.internal.ReflectionFactory factory;
	public static final KClass[] emptyArray = new KClass[0];

	static {
		kotlin.jvm.internal.ReflectionFactory reflectionFactoryBase = null;
		// Only these four exceptions fall back; any other fails static initialization of this
		// class.
		try {
			reflectionFactoryBase = (kotlin.jvm.internal.ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
		} catch (ClassCastException e) {
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		// Fall back to the plain factory when full reflection is unavailable.
		factory = reflectionFactoryBase == null ? new kotlin.jvm.internal.ReflectionFactory() : reflectionFactoryBase;
	}

	public static ClassReference createKotlinClass(Class cls) {
		kotlin.jvm.internal.ReflectionFactory reflectionFactory = factory;
		reflectionFactory.getClass();
		return new ClassReference(cls);
	}
}
