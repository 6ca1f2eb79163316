/*
 * Stops the chain early when the network strategy refuses a request, and only for actions 1, 32
 * and 128. Every other action is passed straight on.
 */
package com.lorrelix.apkmanager.interceptor;

import com.lorrelix.apkmanager.common.NetStrategy;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.download.DownloadManager;
import com.lorrelix.apkmanager.download.Interceptor;
import com.lorrelix.apkmanager.download.ModifiableRequest;
import com.lorrelix.apkmanager.download.Response2;

import java.io.IOException;

/**
 *  检测阶段。
 *  检测网络设置，不满足条件时中断请求。
 */
public class CheckInterceptor implements Interceptor {

    /**
     * Network strategy taken from the manager at construction time.
     */
    private NetStrategy checker;
    private DownloadManager config;

    public CheckInterceptor(DownloadManager config){
        this.config = config;
        this.checker = config.getNetStrategy();
    }

    @Override
    public Response2 intercept(Chain chain) throws IOException {
        ModifiableRequest task = chain.request();
        StatusModel status = task.getStatusModel();

        boolean isValid = true;
        // 进行网络检测
        final int i_action = task.getAction();
        // Example: action 32 consults checker.isAllowed, while action 4 skips the check and always
        // proceeds.
        if(i_action == 1 || i_action == 32 || i_action == 128){
            isValid = checker.isAllowed(config.context,task.getOriginRequest());
        }

        if (!isValid) {
            // Ends the chain here with result code 0, carrying the current status model unchanged.
            return Response2.create(task,status,0);
        }
        return chain.proceed(task);
    }
}
