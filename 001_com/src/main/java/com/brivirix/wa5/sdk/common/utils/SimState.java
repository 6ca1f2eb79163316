/*
 * Reports whether the device has a usable SIM: the result is true only when the SIM state is READY
 * and both the operator code and the operator name are non-empty.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimState {

    /**
     * Defaults to false, which is also what every non-ready path sets.
     */
    private boolean simState;

    public boolean isSimState() {
        return simState;
    }

    public void setSimState(boolean simState) {
        this.simState = simState;
    }

    public static SimState getCurrentSimState(Context context) {
        SimState state = new SimState();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // A ready SIM with an empty operator code or name still reports false.
            if (telephonyManager.getNetworkOperator().equals("") || telephonyManager.getNetworkOperatorName().equals("")) {
                state.setSimState(false);
            } else {
                state.setSimState(true);
            }
        }
        else {
            telephonyManager.getSimState();
            state.setSimState(false);
        }
        return state;
    }
}
