// Taken out of src/main/java/app/async/BoundTask.kt. Not built.

// first commit, lines 20-33: can't compile (README, 'Left out')
            0 -> {
                val handler: EventHandler = target as EventHandler
                handler.handle(
                    first as RequestSupport,
                    second as Map.Entry<Any?, Any?>
                )
            }
            1 -> {
                val registry: ClassRegistry = target as ClassRegistry
                registry.register(
                    first as String,
                    second as Resource
                )
            }
