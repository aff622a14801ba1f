/*
 * Valid only when title/message pass and both PT_INPUT_FEEDBACK and PT_ACTIONS pass. The && skips
 * these rules when title/message fails.
 */
package app.validation

import rules.Rule

class FeedbackActionsValidator(
    validator: TitleMessageValidator
) : SimpleRuleValidator(validator.keys) {
    val validator: RuleValidator = validator
    override fun getRules(): List<Rule<*>> {
        return listOf(
            keys["PT_INPUT_FEEDBACK"]!!,
            keys["PT_ACTIONS"]!!,
        )
    }
    override fun isValid(): Boolean {
        return validator.isValid() && allRulesPass()
    }
}
