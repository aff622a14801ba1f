// Taken out of src/main/java/app/dispatch/ActionRunnable.kt. Not built.

// first commit, lines 27-43: can't compile (README, 'Left out')
            1 -> {
                val subscriptions = target as LinkedHashSet<Subscription>
                for (subscription in subscriptions) {
                    subscription.owner().detach(subscription)
                }
            }
            2 -> {
                val waiter = target as SessionController.OpenWaiter
                // Opening is retried only while the controller is still waiting to open. In any
                // other state this branch does nothing.
                if (waiter.controller.openState == SessionController.OpenState.PENDING_OPEN) {
                    waiter.controller.tryOpen(false)
                }
            }
            3 -> (target as ContentLoadingProgressBar).visibility = View.GONE
            4 -> (target as androidx.emoji2.text.k_2.b_2).c()
            5 -> (target as CancellableTask).cancel(null)
