/*
 * Three value origins; ordinals follow declaration order, so USER_INPUT is 0 and DEFAULT is 2.
 */
package analytics

enum class InputSource {
    USER_INPUT, PREFILL, DEFAULT
}
