/*
 * Collects TraceJson records in memory and uploads them in one batch, fetching server time first
 * when none is given.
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

public class TraceBuffer {
    private List<TraceJson> traces;

    public TraceBuffer() {
        traces = new ArrayList<>();
    }

    public void addTrace(TraceJson traceJson) {
        traces.add(traceJson);
    }

    /**
     * An empty buffer is a no-op. With time 0 it requests server time and calls itself with the
     * result; if that request fails, the traces stay queued for a later flush. Otherwise it hands
     * reportTraceLogs a copy, so the clear() that follows does not empty the list being reported.
     */
    public void flushTraces(final Context context, int time) {
        if (traces.size() <= 0) {
            return;
        }

        // 没有服务器时间时先获取时间，再上报
        if (time == 0) {
            PayApi.switchService().requestUnixTime(new TimeListener() {
                @Override
                public void onTimeResult(boolean success, int time) {
                    if (success) {
                        flushTraces(context, time);
                    }
                }
            });
        } else {
            PayApi.switchService()
                    .reportTraceLogs(context, time, new ArrayList<TraceJson>(traces));
            Logger.debug("trace log %s", Arrays.toString(traces.toArray()));
            traces.clear();
        }
    }
}
