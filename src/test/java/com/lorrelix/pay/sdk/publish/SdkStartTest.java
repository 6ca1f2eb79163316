package com.lorrelix.pay.sdk.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.publish.api.CrashReporter;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkStartTest extends SdkTestCase {

    @Test
    public void initRunsFromBadamSdkIntoTheFacade() {
        sdk.init(RuntimeEnvironment.getApplication(), APP_ID, SECRET, 2);

        assertEquals(APP_ID, PaySdkFacade.appId);
        assertEquals(SECRET, PaySdkFacade.apiSecret);
        assertEquals("en", InnerConsts.getLang());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertNotNull(SdkProcessorManager.getInstance().getProcessor(3));
        assertNotNull(SdkProcessorManager.getInstance().getProcessor(19));
    }

    @Test
    public void versionsAdFragmentAndUserAnswerFromTheImplementation() {
        sdk.initApplication(RuntimeEnvironment.getApplication(), APP_ID, SECRET);

        assertEquals(211, sdk.getMainVersionCode());
        assertEquals(0, sdk.getUpdateVersionCode());
        assertEquals("v211", sdk.getSdkVersionName());
        assertEquals("com.lorrelix.pay.sdk.publish.AdFragment", sdk.adFragment());
        assertEquals("", sdk.getUserBean().openid);
    }
}
