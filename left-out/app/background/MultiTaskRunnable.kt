// Taken out of src/main/java/app/background/MultiTaskRunnable.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 59-74
            5 -> AFi1kSDK.e(owner as AFi1kSDK, argument as Runnable)
            6 -> { val sampler = owner as MetricSampler
                val timer = argument as Timer

                val reading = sampler.sample(timer)
                // A null reading is dropped and not added to readings.
                if (reading != null) {
                    sampler.readings.add(reading)
                }
            }
            else -> { val activity = owner as WebViewActivity; val key = argument as String
                activity.showNotice(activity.localized(key))
            }
        }
    }
}
