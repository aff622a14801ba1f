/*
 * Checks PT_BG on top of a TitleMessageValidator. Because of `and`, PT_BG is checked even when
 * title/message fails.
 */
package app.validation

import rules.Rule

class BackgroundCompositeValidator(
    validator: TitleMessageValidator
) : SimpleRuleValidator(validator.keys) {
    val validator: RuleValidator = validator
    override fun getRules(): List<Rule<*>> {
        return listOf(keys["PT_BG"]!!)
    }
    override fun isValid(): Boolean {
        return validator.isValid() and allRulesPass()
    }
}
