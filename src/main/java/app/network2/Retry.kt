package app.network2

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FUNCTION

/**
 * Annotates a method to be retried for a specified number of times.
 *
 * The retry count is read by [RetryCallAdapterFactory] when it creates the
 * call adapter for the annotated method.
 *
 * @property max The maximum number of retry attempts. The default value is 3.
 *
 * Note: The associated [RetryCallAdapterFactory] must be properly configured for retry
 * Logic to take effect.
 */
@Retention(RUNTIME)
@Target(FUNCTION)
annotation class Retry(
    val max: Int = 3
)
