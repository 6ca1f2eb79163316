package com.lorrelix.pay.sdk.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.abc.def.ghi.InitListener;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ServerJobsTest extends SdkTestCase {

    static class InitResult implements InitListener {
        final AtomicReference<Object[]> result = new AtomicReference<>();

        @Override
        public void onInitResult(boolean success, int code, String msg) {
            result.set(new Object[]{success, code, msg});
        }
    }

    private Object[] initActivity() throws Exception {
        final InitResult listener = new InitResult();
        sdk.initActivity(newActivity(), 1, listener);
        waitFor(() -> listener.result.get() != null);
        return listener.result.get();
    }

    @Test
    public void initActivityLoadsTheConfigAndFailsWithTheServerStopped() throws Exception {
        int before = server.calls("/api/app/config/").size();
        Object[] result = initActivity();
        assertEquals(true, result[0]);
        assertEquals(0, result[1]);
        List<StandInServer.Call> configs = server.calls("/api/app/config/");
        assertEquals(before + 1, configs.size());
        assertTrue(configs.get(before).data.getAsJsonArray("sdks").toString().contains("19"));
        waitFor(() -> !server.calls("/api/stat/add_open/").isEmpty());

        server.stop();
        try {
            result = initActivity();
        } finally {
            server.start();
        }
        assertEquals(false, result[0]);
        assertEquals(1003, result[1]);
    }

    @Test
    public void addRoleSendsTheRoleSigned() throws Exception {
        initActivity();
        UserReq role = new UserReq();
        role.roleid = "r-77";
        role.name = "hero";
        role.level = 12;
        final InitResult listener = new InitResult();
        sdk.addRole(newActivity(), role, listener);
        waitFor(() -> listener.result.get() != null);

        assertEquals(true, listener.result.get()[0]);
        List<StandInServer.Call> roles = server.calls("/api/stat/add_role/");
        StandInServer.Call last = roles.get(roles.size() - 1);
        assertEquals("r-77", last.data.get("roleid").getAsString());
        assertEquals("hero", last.data.get("name").getAsString());
        assertEquals(12, last.data.get("level").getAsInt());
    }

    @Test
    public void aHostCrashWithASavedUserIsReported() throws Exception {
        User user = new User();
        user.appid = APP_ID;
        user.openid = "open-crash";
        user.token = "token-crash";
        AccountManager.getInstance().saveUser2PrefList(user);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash-" + System.nanoTime()));
        waitFor(() -> !server.calls("/api/stat/add_crash/").isEmpty());

        StandInServer.Call crash = server.calls("/api/stat/add_crash/").get(0);
        assertEquals("open-crash", crash.data.get("openid").getAsString());
        assertTrue(crash.data.get("msg").getAsString().contains("IllegalStateException"));
    }

    @Test
    public void theUpdateCheckAsksTheServerAndKeepsTheBuiltInImplementation() throws Exception {
        waitFor(() -> !server.calls("/api/sdk/last_ver/").isEmpty());
        assertEquals("211", server.calls("/api/sdk/last_ver/").get(0).form.get("version"));
        assertEquals("v211", sdk.getSdkVersionName());

        server.setUpdateCode(9); // an announced update whose jar the server does not have
        try {
            sdk.init(RuntimeEnvironment.getApplication(), APP_ID, SECRET, 1);
            waitFor(() -> !server.calls("/pay2sdk-v211-u9.jar").isEmpty());
            long settled = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > settled); // what the SDK does with the answer
            sdk.init(RuntimeEnvironment.getApplication(), APP_ID, SECRET, 1);
            assertEquals(211, sdk.getMainVersionCode());
        } finally {
            server.setUpdateCode(0);
        }
    }
}
