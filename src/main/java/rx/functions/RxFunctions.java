/*
 * Shared singleton callbacks for RxJava: a no-op Runnable, Action and Consumer, each printing a
 * fixed name, and an error consumer that wraps the throwable in OnErrorNotImplementedException and
 * passes it to RxJavaPlugins.onError, the global error hook.
 */
package rx.functions;

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class RxFunctions {
	public static final EmptyRunnable emptyRunnable = new EmptyRunnable();
	public static final EmptyAction emptyAction = new EmptyAction();
	/**
	 * Accepts any value, including null, and ignores it.
	 */
	public static final EmptyConsumer emptyConsumer = new EmptyConsumer();
	public static final ErrorConsumer errorConsumer = new ErrorConsumer();

	public static final class EmptyRunnable implements Runnable {
		@Override
		public final void run() {
		}

		@Override
		public final String toString() {
			return "EmptyRunnable";
		}
	}

	public static final class EmptyAction implements Action {
		@Override
		public final void run() {
		}

		@Override
		public final String toString() {
			return "EmptyAction";
		}
	}

	public static final class EmptyConsumer implements Consumer<Object> {
		@Override
		public final void accept(Object obj) {
		}

		@Override
		public final String toString() {
			return "EmptyConsumer";
		}
	}

	// Reports errors that reached no error handler.
	public static final class ErrorConsumer implements Consumer {
		@Override
		public final void accept(Object obj) throws Throwable {
			// The argument must be a Throwable; anything else fails the cast with
			// ClassCastException.
			RxJavaPlugins.onError(new OnErrorNotImplementedException((Throwable) obj));
		}
	}
}
