/*
 * Walks a list of interceptors by index: each proceed builds the next chain one position further
 * and calls the interceptor at the current position with it.
 */
package com.lorrelix.apkmanager.download;

import java.io.IOException;
import java.util.List;

public class RealChain implements Interceptor.Chain {

    private final List<Interceptor> interceptors;
    private final int index;
    private final ModifiableRequest request;

    RealChain(List<Interceptor> interceptors, int index, ModifiableRequest request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public ModifiableRequest request() {
        return request;
    }

    @Override
    public Response2 proceed(ModifiableRequest newRequest) throws IOException {
        // Proceeding past the end throws, so the last interceptor has to answer without
        // proceeding.
        if (index >= interceptors.size()) throw new AssertionError();

        // Call the next interceptor in the chain.
        RealChain next = new RealChain(interceptors, index + 1, newRequest);
        Interceptor interceptor = interceptors.get(index);
        Response2 response = interceptor.intercept(next);

        // A null response fails at once, naming the interceptor that returned it.
        if (response == null) {
            throw new RuntimeException("interceptor " + interceptor + " return null");
        }
        return response;
    }
}
