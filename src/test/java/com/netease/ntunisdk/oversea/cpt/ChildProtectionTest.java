package com.netease.ntunisdk.oversea.cpt;

import com.netease.ntunisdk.PluginTest;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryResponse;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChildProtectionTest extends PluginTest {
    @Test
    public void loginIsBlockedOnlyForAMinorAwaitingTheGuardianOrAnUnknownAge() {
        for (int status : new int[]{101, 300}) {
            assertFalse(ChildProtection.canLogin(status));
        }
        for (int status : new int[]{102, 103, 104, 105, 301}) {
            assertTrue(ChildProtection.canLogin(status));
        }
    }

    @Test
    public void parentVerifyIsDoneOnlyForAdultOrConsentStatuses() {
        for (int status : new int[]{102, 104, 105}) {
            assertTrue(ChildProtection.hasFinishParentVerify(status));
        }
        for (int status : new int[]{101, 103, 300, 301}) {
            assertFalse(ChildProtection.hasFinishParentVerify(status));
        }
    }

    @Test
    public void aServerThatIsDownIsAFailure() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ChildProtection.getInstance().setHost("http://127.0.0.1:" + port + "/api");
        List<String> got = new ArrayList<>();
        ChildProtection.getInstance().query(host.activity, "u1", "{}", false, new Callback<QueryResponse>() {
            @Override
            public void onSuccess(QueryResponse data) {
                got.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                got.add("failed " + code);
            }
        });
        host.settle();
        assertEquals(List.of("failed 1"), got);
    }
}
