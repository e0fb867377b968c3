/*
 * Extends the network response callback with a progress hook that takes an integer position.
 */
package com.talnera.android.util.net;

public abstract interface INetProgressResponse extends INetResponse {
	public abstract void progress(int position);
}
