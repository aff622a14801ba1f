/*
 * Single-method callback interface receiving one String; lambdas convert to it.
 */
package callbacks

fun interface StringCallback {
    fun onResult(s: String)
}
