package app.report.log

class TimestampComparator : Comparator<LogReport> {
    override fun compare(o1: LogReport, o2: LogReport): Int {
        val firstTime = o1.timestamp
        val secondTime = o2.timestamp
        // A null timestamp sorts ahead of any non-null one; otherwise later timestamps sort ahead, giving
        // newest-first order.
        return if (firstTime == null) {
            if (secondTime == null) 0 else -1
        } else if (secondTime == null) {
            1
        } else {
            if (secondTime < firstTime) -1 else if (secondTime == firstTime) 0 else 1
        }
    }
}
