/*
 * Function annotation kept at runtime so the call adapter factory can read `max`, the retry count.
 */
package app.network

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Retry(val max: Int = 3)
