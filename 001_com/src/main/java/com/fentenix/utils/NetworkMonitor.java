/*
 * Tracks the device's active network as static state. A ConnectivityReceiver calls refresh on each
 * connectivity broadcast; refresh turns the active NetworkInfo into a NetworkState, and
 * updateState swaps it into currentState while keeping the old one in previousState. On a change,
 * registered listeners are notified on the main thread. The static initialiser takes the first
 * reading and registers the receiver when the class is first used.
 */
package com.fentenix.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.fentenix.IPayApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMonitor {

	private static final ConnectivityReceiver receiver;
	/**
	 * Holds WeakReference wrappers, so a listener stays registered only while something else
	 * references it; cleared entries are skipped but never removed.
	 */
	private final static List listeners;

	private static NetworkState currentState;
	private static NetworkState previousState;

	private static Operator operator = null;

	private static Handler handler;

	static {
		listeners = new ArrayList();
		receiver = new ConnectivityReceiver() {

			@Override
			public void onConnectivityChanged() {
				NetworkMonitor.refresh();
			}
		};
		NetworkMonitor.refresh();
		NetworkMonitor.receiver.register();
	}

	/**
	 * @return Whether the network is connected.
	 */
	public static boolean isConnected() {
		// Refreshes before answering, unlike getNetworkType, which reads the cached state.
		NetworkMonitor.refresh();
		final NetworkState currentState = NetworkMonitor.getCurrentState();
		if (currentState != null) {
			return currentState.isConnected();
		}
		return false;
	}

	/**
	 * Returns the current network information type
	 */
	public static NetworkType getNetworkType() {
		NetworkState state = NetworkMonitor.getCurrentState();
		if (state != null) {
			return state.getType();
		}
		return NetworkType.NONE;
	}

	public static Operator getOperator() {
		try {
			synchronized (NetworkMonitor.class) {
				// Re-reads the subscriber ID on every call and caches the result in operator; any
				// exception yields Operator.NONE.
				NetworkMonitor.operator = Operator
						.fromSubscriberId(NetworkMonitor.getSubscriberId3());
				return NetworkMonitor.operator;
			}
		} catch (Exception e) {
			return Operator.NONE;
		}
	}

	public static String getSubscriberId3() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) IPayApp
					.getInstance().getSystemService("phone");
			String mcc = telephonyManager.getSubscriberId();
			return mcc;
		} catch (Exception e) {
			// Any failure, including a missing telephony service, gives null.
			return null;
		}
	}

	/**
	 * Whether the current network connection is Wifi
	 * 
	 */
	public static boolean isWifi() {
		return NetworkType.WIFI.equals(NetworkMonitor.getNetworkType());
	}

	/**
	 * Add network status listener
	 */
	public static void addListener(NetworkListener listener) {
		synchronized (NetworkMonitor.listeners) {
			NetworkMonitor.listeners.add(new WeakReference(listener));
		}
	}

	@SuppressWarnings("unchecked")
	private static void notifyListeners() {
		if (listeners == null) {
			return;
		}
		synchronized (NetworkMonitor.listeners) {
			for (Iterator iterator = NetworkMonitor.listeners.iterator(); iterator
					.hasNext();) {
				NetworkListener listener = (NetworkListener) ((WeakReference) iterator
						.next()).get();
				if (listener != null) {
					listener.onNetworkChanged(
							NetworkMonitor.getPreviousState(),
							NetworkMonitor.getCurrentState());
				}
			}
		}
	}

	public static boolean refresh() {
		// The reading and the state swap run under the class lock, which updateState and
		// getOperator also take, so concurrent refreshes apply one at a time.
		synchronized (NetworkMonitor.class) {
			NetworkInfo info = null;
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) IPayApp
						.getInstance().getSystemService("connectivity");
				if (connectivityManager == null) {
					return false;
				}
				info = connectivityManager.getActiveNetworkInfo();
			} catch (Error e) {
			} catch (Exception e) {
			}
			// A failed lookup leaves info null, which fromNetworkInfo maps to the empty,
			// disconnected state.
			boolean changed = NetworkMonitor.updateState(NetworkState
					.fromNetworkInfo(info)) ? true : false;
			if (changed) {
				NetworkMonitor.getOperator();
				WifiInfoHelper.getBssid();
				if (NetworkMonitor.handler == null) {
					// Created lazily on the main looper so that listener callbacks run on the UI
					// thread, whichever thread called refresh.
					handler = new Handler(IPayApp.getInstance().getContext().getMainLooper());
				}
				handler.post(new Runnable() {

					public void run() {
						notifyListeners();
					}
				});
			}
			return changed;
		}
	}

	/**
	 * @return Return the current network state"NetworkState",All information
	 *         includes the current network
	 */
	public static NetworkState getCurrentState() {
		return currentState;
	}

	/**
	 * Previous network state cache
	 */
	protected static NetworkState getPreviousState() {
		return previousState;
	}

	/**
	 * Update the network state cache
	 */
	protected static boolean updateState(final NetworkState state) {
		synchronized (NetworkMonitor.class) {
			boolean changed = false;
			// The first update always counts as a change; the equals check after it then passes,
			// because currentState is the same object.
			if (NetworkMonitor.currentState == null) {
				NetworkMonitor.previousState = NetworkMonitor.currentState;
				NetworkMonitor.currentState = state;
				changed = true;
			}
			// Only a change in connection flag, type or APN name counts, as decided by
			// NetworkState.equals.
			if (!NetworkMonitor.currentState.equals(state)) {
				NetworkMonitor.previousState = NetworkMonitor.currentState;
				NetworkMonitor.currentState = state;
				changed = true;
			}
			return changed;
		}
	}
}
