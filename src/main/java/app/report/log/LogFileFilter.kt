/*
 * Filters log files by name: kind 0 accepts names like "error_log_12.json", and any other kind
 * accepts names starting with ".ae".
 */
package app.report.log

import java.io.File
import java.io.FilenameFilter

class LogFileFilter(val kind: Int) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean =
        when (kind) {
            0 -> name.matches(Regex(String.format("^%s[0-9]+.json$", "error_log_")))
            else -> name.startsWith(".ae")
        }
}
