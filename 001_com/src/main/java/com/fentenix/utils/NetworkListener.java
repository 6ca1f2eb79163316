/*
 * Callback given the previous and current network states after each detected change.
 */
package com.fentenix.utils;

public abstract interface NetworkListener {
	public abstract void onNetworkChanged(NetworkState previousNetworkState,
			NetworkState currentNetworkState);
}
