/*
 * Builds on BackgroundValidator, so title and message are not required. PT_FIVE_DEEPLINK_LIST and
 * PT_FIVE_IMAGE_LIST must both pass as well.
 */
package app.validation

import rules.Rule

class FiveDeeplinkImageValidator(
    validator: BackgroundValidator
) : SimpleRuleValidator(validator.keys) {
    val validator: RuleValidator = validator
    override fun getRules(): List<Rule<*>> {
        return listOf(
            keys["PT_FIVE_DEEPLINK_LIST"]!!,
            keys["PT_FIVE_IMAGE_LIST"]!!,
        )
    }

    override fun isValid(): Boolean {
        return validator.isValid() && allRulesPass()
    }
}
