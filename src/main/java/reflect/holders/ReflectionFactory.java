package reflect.holders;

import reflect.holders.f_2;
import reflect.holders.v_2;

public final class ReflectionFactory {
	public static final v_2 factory;
	/**
	 * A shared zero-length array, so callers never need to allocate an empty one.
	 */
	public static final nl.b_2[] emptyArray = new nl.b_2[0];

	static {
		v_2 reflectionFactoryBase = null;
		// Only these four failures fall back to the plain factory; any other exception fails class
		// initialization.
		try {
			reflectionFactoryBase = (v_2) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
		} catch (ClassCastException e) {
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		// Fall back to the plain factory when full reflection is unavailable.
		factory = reflectionFactoryBase == null ? new v_2() : reflectionFactoryBase;
	}

	public static f_2 createKotlinClass(Class cls) {
		v_2 reflectionFactory = factory;
		// getClass() is called only so that a null factory throws NullPointerException.
		reflectionFactory.getClass();
		return new f_2(cls);
	}
}
