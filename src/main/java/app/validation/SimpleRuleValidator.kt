/*
 * Adds nothing to RuleValidator. The validators that wrap another validator extend it and share
 * that validator's key map.
 */
package app.validation

import rules.Rule

abstract class SimpleRuleValidator(
    keys: Map<String,Rule<*>>
) : RuleValidator(keys)
