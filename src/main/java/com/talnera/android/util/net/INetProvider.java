/*
 * Contract for a component that accepts network requests, with an optional priority, and that can
 * be cancelled or stopped.
 */
package com.talnera.android.util.net;

public abstract interface INetProvider {
	public abstract void addRequest(INetRequest request);

	public abstract void addRequest(INetRequest request, int priority);

	public abstract void cancel();

	public abstract void stop();
}
