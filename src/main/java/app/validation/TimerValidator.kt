/*
 * Unlike the other wrappers, it needs only one timer rule to pass after the background composite
 * validator passes.
 */
package app.validation

import rules.Rule

class TimerValidator(
    validator: BackgroundCompositeValidator
) : SimpleRuleValidator(validator.keys) {
    val validator: RuleValidator = validator
    override fun getRules(): List<Rule<*>> {
        return listOf(
            keys["PT_TIMER_THRESHOLD"]!!,
            keys["PT_TIMER_END"]!!,
        )
    }

    override fun isValid(): Boolean {
        // any stops at the first passing rule. For example, if PT_TIMER_THRESHOLD passes,
        // PT_TIMER_END is never checked.
        return if(validator.isValid()) getRules().any { it.check() } else false
    }
}
