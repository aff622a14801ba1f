/*
 * Checks only PT_BG, and throws NullPointerException if that key is absent.
 */
package app.validation

import rules.Rule

class BackgroundValidator(
    keys: Map<String,Rule<*>>
)  : RuleValidator(keys) {
    override fun getRules(): List<Rule<*>> {
        return listOf(keys["PT_BG"]!!)
    }
}
