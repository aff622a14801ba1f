/*
 * Requires both PT_TITLE and PT_MSG to pass. Several other validators wrap this one.
 */
package app.validation

import rules.Rule

class TitleMessageValidator(
    keys: Map<String,Rule<*>>
) : RuleValidator(keys) {
    override fun getRules(): List<Rule<*>> {
        return listOf(
            keys["PT_TITLE"]!!,
            keys["PT_MSG"]!!,
        )
    }
}
