/*
 * Describes a network connection and is built from a platform NetworkInfo by fromNetworkInfo. It
 * records the connection flag, the APN name from the extra info, an access point derived from that
 * name, and a coarse type of 2G, 3G, Wi-Fi or other. NetworkMonitor compares successive instances
 * with equals to decide whether the network changed.
 */
package com.fentenix.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkState {

	/**
	 * Shared instance returned for a null NetworkInfo, i.e. no active network: disconnected, with
	 * no APN and type NONE.
	 */
	private static final NetworkState EMPTY = new NetworkState(false, null,
			AccessPoint.NONE, NetworkType.NONE);

	private boolean connected = false;

	private String apnName = null;

	private NetworkType type = NetworkType.NONE;

	private AccessPoint accessPoint = AccessPoint.NONE;

	private NetworkInfo networkInfo;

	private NetworkState() {
		super();
	}

	public static NetworkState fromNetworkInfo(final NetworkInfo info) {
		if (info == null) {
			return NetworkState.EMPTY;
		}
		NetworkState state = new NetworkState();
		state.setConnected(info.isConnected());
		state.setApnName(info.getExtraInfo());
		state.setAccessPoint(AccessPoint.fromApnName(state.getApnName()));
		switch (info.getType()) {
			// Every mobile variant is classed by its subtype through isThirdGen, so TYPE_MOBILE
			// with subtype LTE becomes MOBILE_3G and with subtype EDGE becomes MOBILE_2G.
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL: {
				state
						.setType(NetworkState.isThirdGen(info.getSubtype()) ? NetworkType.MOBILE_3G
								: NetworkType.MOBILE_2G);
				break;
			}
			case ConnectivityManager.TYPE_WIFI: {
				state.setType(NetworkType.WIFI);
				break;
			}
			// Any other connection type, such as Ethernet or Bluetooth, is reported as OTHERS.
			default: {
				state.setType(NetworkType.OTHERS);
				break;
			}
		}
		state.setNetworkInfo(info);
		return state;
	}

	private NetworkState(final boolean connected, final String apnName,
			final AccessPoint accessPoint, final NetworkType type) {
		super();
		setConnected(connected);
		setApnName(apnName);
		setAccessPoint(accessPoint);
		setType(type);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof NetworkState) {
			// Only the connection flag, type and APN name are compared, and accessPoint and
			// networkInfo are ignored. Because getApnName turns null into "", a null APN and an
			// empty APN count as equal.
			return (((NetworkState) obj).isConnected() == isConnected())
					&& (((NetworkState) obj).getType().equals(getType()))
					&& (((NetworkState) obj).getApnName().equals(getApnName()));
		}
		return false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getApnName() {
		// Gives "" for a missing APN so that callers such as equals never receive null.
		if (apnName == null) {
			return "";
		}
		return apnName;
	}

	public void setApnName(String apnName) {
		this.apnName = apnName;
	}

	public NetworkType getType() {
		return type;
	}

	public void setType(NetworkType type) {
		this.type = type;
	}

	public void setAccessPoint(AccessPoint accessPoint) {
		this.accessPoint = accessPoint;
	}

	private static boolean isThirdGen(final int networkType) {
		// UMTS, EVDO, the HSPA family, eHRPD and LTE count as third generation or later; 2G
		// subtypes, unknown and any subtype not listed do not.
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN: {
				return false;
			}
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
				return false;
			}
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP: {
				return true;
			}
			default: {
				return false;
			}
		}
	}

	public void setNetworkInfo(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	
	@Override
	public String toString() {
		// Prints the raw field, so a missing APN shows as null here rather than empty.
		return "NetworkState [connected=" + connected + ", apnName=" + apnName 
				+ ", type=" + type + ", accessPoint=" + accessPoint + "]";
	}

}
