/*
 * Callback interface whose only method, update, receives a Result of type T.
 */
package com.alvotro;

public interface AsynchResultObserver<T> {

	void update(Result<T> result);
}
