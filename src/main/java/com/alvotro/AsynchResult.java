package com.alvotro;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an asynchronous request. Each observer gets update() exactly once, whether it was added
 * before or after the request finished.
 */
public class AsynchResult<T> {

	private final List<AsynchResultObserver<T>> observers = new ArrayList<>();
	private Result<T> result;

	public void addObserver(final AsynchResultObserver<T> observer) {

		synchronized (this) {
			if (result == null) {
				observers.add(observer);
				return;
			}
		}
		// Called outside the lock so a slow or re-entrant observer cannot block setResult; result
		// never changes once set.
		observer.update(result);
	}

	/**
	 * Finishes the request; the first result set is the one that every observer gets.
	 */
	public void setResult(final Result<T> result) {

		final List<AsynchResultObserver<T>> waiting;
		synchronized (this) {
			if (this.result != null) {
				return;
			}
			this.result = result;
			// Copied and cleared under the lock so each waiting observer is updated once.
			waiting = new ArrayList<>(observers);
			observers.clear();
		}
		for (AsynchResultObserver<T> observer : waiting) {
			observer.update(result);
		}
	}
}
