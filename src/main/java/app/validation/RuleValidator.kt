package app.validation

import rules.Rule

abstract class RuleValidator(
    val keys: Map<String,Rule<*>>
) {
    open fun isValid(): Boolean {
        return allRulesPass()
    }
    // Every rule is checked, also after one has failed.
    fun allRulesPass(): Boolean {
        // Putting check() left of && keeps it from being skipped; an empty rule list passes.
        return getRules().fold(true) { allPassed, rule -> rule.check() && allPassed }
    }
    abstract fun getRules(): List<Rule<*>>
}
