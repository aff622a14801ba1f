/*
 * Finds classes and methods by name through reflection; getMethod answers only through its
 * callback and passes nulls when the lookup fails.
 */
package com.melvetro.sync.common.addon

import androidx.annotation.Keep
import com.melvetro.sync.common.log.Logger
import java.lang.reflect.Method

@Keep
object AddOnHelper {
    @Keep
    fun getMethod(className : String,methodName : String, onMethodFound : (clazz : Class<*>?, method : Method?) -> Unit) {
        var callbackInvoked = false
        try{
            val addOnClass = Class.forName(className)
            // Class.methods includes inherited public methods, and the first name match wins
            // whatever its parameters.
            addOnClass.methods.forEach { method->
                if(method.name == methodName){
                    callbackInvoked = true
                    onMethodFound(addOnClass,method)
                    return
                }
            }
            Logger.logError("Sync","No Such Method - $methodName")
            callbackInvoked = true
            onMethodFound(null,null)
        }catch (throwable : Throwable){
            Logger.logError("Sync","Error Finding Method - $methodName")
            // The flag prevents a second callback when the exception came from the callback
            // itself.
            if(!callbackInvoked) onMethodFound(null,null)
        }
    }

    @Keep
    fun isModuleAvailable(pkgName : String) : Boolean {
        try {
            // Single-argument Class.forName also initializes the class, running its static
            // initializers.
            Class.forName(pkgName)
        } catch (throwable : Throwable) {
            return false
        }
        return true
    }
}
