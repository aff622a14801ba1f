// Taken out of src/main/java/app/background/AadhaarCaptchaRunnable.kt. Not built.

// first commit, lines 40-55: can't compile (README, 'Left out')
            0 -> { val host = owner as SessionController
                val sessionConfig = config as t1_2; val useCaseConfig = extra as e2_2
                // In kind 0, captchaImage carries the use case label and also serves as the map
                // key.
                host.debugLog("Use case $captchaImage ACTIVE", null)
                val attachState = host.attachState
                val map = attachState.b
                var entry = map[captchaImage] as c2_2.a_2?
                if (entry == null) {
                    entry = c2_2.a_2(sessionConfig, useCaseConfig)
                    map[captchaImage] = entry
                }
                entry.d = true
                attachState.f(captchaImage, sessionConfig, useCaseConfig)
                host.updateCaptureConfig()
            }
