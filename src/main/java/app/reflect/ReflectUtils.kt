/*
 * Wraps class lookup, method lookup and method invocation so that they return null instead of
 * throwing. Each function first returns null if CrashShieldHandler reports ReflectUtils as
 * crashing. Otherwise an expected reflection miss gives null, and any other throwable goes to
 * `handleThrowable` before null is returned. So null can mean not found, failed or disabled.
 */
package app.reflect

import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.lang.reflect.Method

object ReflectUtils {
    const val NONE = 0

    fun loadClass(className: String): Class<*>? {
        if (CrashShieldHandler.isObjectCrashing(ReflectUtils::class.java)) {
            return null;
        } else {
            return try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, ReflectUtils::class.java)
                null
            }
        }
    }

    fun findDeclaredMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        return if (CrashShieldHandler.isObjectCrashing(ReflectUtils::class.java)) {
            null
        } else {
            try {
                // `getDeclaredMethod` finds methods of any visibility but only those declared on
                // `clazz` itself, not inherited ones.
                clazz.getDeclaredMethod(methodName, *args)
            } catch (e: NoSuchMethodException) {
                null
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, ReflectUtils::class.java)
                null
            }
        }
    }

    fun findMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        return if (CrashShieldHandler.isObjectCrashing(ReflectUtils::class.java)) {
            null;
        } else {
            try {
                // `getMethod` finds only public methods, inherited ones included.
                clazz.getMethod(methodName, *args)
            } catch (e: NoSuchMethodException) {
                null
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, ReflectUtils::class.java)
                null
            }
        }

    }

    fun invokeMethod(clazz: Class<*>, obj: Any?, method: Method, vararg args: Any): Any? {
        if (CrashShieldHandler.isObjectCrashing(ReflectUtils::class.java)) {
            return null;
        } else {
            try {
                // A receiver of the wrong type fails the cast with ClassCastException, which goes
                // to `handleThrowable`. A null receiver is passed through for static methods.
                return method.invoke(if (obj != null) clazz.cast(obj) else obj, *args)
            } catch (e: ReflectiveOperationException) {
                // This also covers an exception thrown by the invoked method itself, which arrives
                // as InvocationTargetException. A method that returns null looks the same as a
                // failure.
                return null
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, ReflectUtils::class.java)
                return null
            }
        }
    }
}
