/*
 * Buffers trace entries in memory and uploads them as one batch. With timestamp 0, flushTraces
 * first asks the server for the time and calls itself again with it; a failed time request leaves
 * the buffer as it was.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.PayApi;
import com.lorrelix.pay.sdk.publish.api.TimeListener;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TraceLogger {
    private List<TraceJson> traceList = new ArrayList<>();

    public void addTrace(TraceJson trace) {
        traceList.add(trace);
    }

    /**
     * An empty buffer returns at once, with no time request.
     */
    public void flushTraces(final Context context, int timestamp) {
        if (traceList.size() <= 0) {
            return;
        }
        if (timestamp == 0) {
            // no timestamp yet: fetch the server time first, then flush with it
            PayApi.switchService().requestUnixTime(new TimeListener() {
                @Override
                public void onTimeResult(boolean succ, int time) {
                    if (succ) {
                        flushTraces(context, time);
                    }
                }
            });
        } else {
            // A copy is uploaded, so clearing the buffer right after does not change what was
            // sent; entries added after this point wait for the next flush.
            PayApi.switchService().reportTraceLogs(context, timestamp, new ArrayList<>(traceList));
            Logger.debug("trace log %s", Arrays.toString(traceList.toArray()));
            traceList.clear();
        }
    }
}
