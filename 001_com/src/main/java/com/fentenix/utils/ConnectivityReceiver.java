/*
 * Base receiver that calls onConnectivityChanged for each connectivity-change broadcast and, on
 * the first broadcast it receives, starts listening to phone signal strength. Subclasses supply
 * the reaction, and register must be called to attach the receiver to the application instance.
 * Each signal update is rated by computeLevel from 0 to 4, or -1 when there is no reading, and
 * stored in signalLevel.
 */
package com.fentenix.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fentenix.IPayApp;

abstract class ConnectivityReceiver extends BroadcastReceiver {

	private final boolean signalSupported = Build.VERSION.SDK_INT >= 7;
	private PhoneStateListener signalListener;
	/**
	 * Written from the telephony callback and read from other threads, hence volatile; -1 means no
	 * reading yet.
	 */
	private volatile int signalLevel = -1;

	public abstract void onConnectivityChanged();

	public void register() {
		IntentFilter rxIntentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		try {
			// A failed registration is swallowed, leaving the receiver unregistered.
			IPayApp.getInstance().registerReceiver((BroadcastReceiver) this, rxIntentFilter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (signalSupported && (signalListener == null)) {
			synchronized (this) {
				// Checked again inside the lock so that two racing broadcasts start only one
				// listener.
				if (signalListener == null) {
					this.startSignalListening();
				}
			}
		}
		String action = intent.getAction();
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			this.onConnectivityChanged();
		}
	}

	@SuppressLint("InlinedApi")
	private void startSignalListening() {
		if (!signalSupported) {
			return;
		}
		signalListener = new PhoneStateListener() {

			public void onSignalStrengthsChanged(final SignalStrength signal) {
				signalLevel = computeLevel(signal);
				super.onSignalStrengthsChanged(signal);
			}
		};
		final TelephonyManager tm = (TelephonyManager) IPayApp.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} else {
			// Without a telephony service the listener is dropped, so the next broadcast tries
			// again.
			signalListener = null;
		}
	}

	private int computeLevel(final SignalStrength signalStrength) {
		if (signalStrength == null) {
			return -1;
		}
		int resLevel;
		if (signalStrength.isGsm()) {
			resLevel = gsmLevel(signalStrength);
		} else {
			final int cdmaLevel = cdmaLevel(signalStrength);
			final int evdoLevel = evdoLevel(signalStrength);
			// For CDMA a zero on one side means that side gives nothing, so the other side is
			// used; otherwise the lower level wins, e.g. CDMA 3 and EVDO 2 give 2.
			if (evdoLevel == 0) {
				resLevel = cdmaLevel;
			} else if (cdmaLevel == 0) {
				resLevel = evdoLevel;
			} else {
				if (evdoLevel > cdmaLevel) {
					resLevel = cdmaLevel;
				} else {
					resLevel = evdoLevel;
				}
			}
		}
		return resLevel;
	}

	private int gsmLevel(final SignalStrength signalStrength) {
		int level;
		final int asu = signalStrength.getGsmSignalStrength();
		// An asu of 2 or less, or 99, rates 0; 12 and up rates 4, 8 to 11 rates 3, 5 to 7 rates 2,
		// and 3 or 4 rates 1.
		if (asu <= 2 || asu == 99) {
			level = 0;
		} else if (asu >= 12) {
			level = 4;
		} else if (asu >= 8) {
			level = 3;
		} else if (asu >= 5) {
			level = 2;
		} else {
			level = 1;
		}
		return level;
	}

	private int cdmaLevel(final SignalStrength signalStrength) {
		int levelDbm;
		int levelEcio;
		final int cdmaDbm = signalStrength.getCdmaDbm();
		final int cdmaEcio = signalStrength.getCdmaEcio();
		if (cdmaDbm >= -75) {
			levelDbm = 4;
		} else if (cdmaDbm >= -85) {
			levelDbm = 3;
		} else if (cdmaDbm >= -95) {
			levelDbm = 2;
		} else if (cdmaDbm >= -100) {
			levelDbm = 1;
		} else {
			levelDbm = 0;
		}
		if (cdmaEcio >= -90) {
			levelEcio = 4;
		} else if (cdmaEcio >= -110) {
			levelEcio = 3;
		} else if (cdmaEcio >= -130) {
			levelEcio = 2;
		} else if (cdmaEcio >= -150) {
			levelEcio = 1;
		} else {
			levelEcio = 0;
		}
		// The weaker measurement caps the level: -80 dBm rates 3 and an Ec/Io of -120 rates 2, so
		// the result is 2.
		int cdmaLevel = ((levelDbm < levelEcio) ? levelDbm : levelEcio);
		return cdmaLevel;
	}

	private int evdoLevel(final SignalStrength signalStrength) {
		int levelEvdoDbm;
		int levelSnr;
		final int evdoDbm = signalStrength.getEvdoDbm();
		final int evdoSnr = signalStrength.getEvdoSnr();
		if (evdoDbm >= -65) {
			levelEvdoDbm = 4;
		} else if (evdoDbm >= -75) {
			levelEvdoDbm = 3;
		} else if (evdoDbm >= -90) {
			levelEvdoDbm = 2;
		} else if (evdoDbm >= -105) {
			levelEvdoDbm = 1;
		} else {
			levelEvdoDbm = 0;
		}
		if (evdoSnr >= 7) {
			levelSnr = 4;
		} else if (evdoSnr >= 5) {
			levelSnr = 3;
		} else if (evdoSnr >= 3) {
			levelSnr = 2;
		} else if (evdoSnr >= 1) {
			levelSnr = 1;
		} else {
			levelSnr = 0;
		}
		// Same rule for data: -70 dBm rates 3 and an SNR of 6 rates 3, giving 3, while an SNR of 2
		// would pull it down to 2.
		int evdoLevel = ((levelEvdoDbm < levelSnr) ? levelEvdoDbm : levelSnr);
		return evdoLevel;
	}
}
