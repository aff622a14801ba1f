/*
 * Valid only when the background composite validator passes and both PT_DEEPLINK_LIST and
 * PT_IMAGE_LIST pass. The && skips these rules after a failure.
 */
package app.validation

import rules.Rule

class DeeplinkImageValidator(
    validator: BackgroundCompositeValidator
) : SimpleRuleValidator(validator.keys) {
    val validator: RuleValidator = validator
    override fun getRules(): List<Rule<*>> {
        return listOf(
            keys["PT_DEEPLINK_LIST"]!!,
            keys["PT_IMAGE_LIST"]!!,
        )
    }
    override fun isValid(): Boolean {
        return validator.isValid() && allRulesPass()
    }
}
