// Taken out of src/main/java/app/async/BoundTask.kt: these lines can't compile (README, 'Left out'). Not built.

// first commit, lines 20-33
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
