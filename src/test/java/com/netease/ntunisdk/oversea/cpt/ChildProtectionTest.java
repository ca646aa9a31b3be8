/*
 * Checks ChildProtection's two static status rules directly, without a host. Only the listed codes
 * are checked. canLogin is false for 101 and 300 and true for 102 to 105 and 301.
 * hasFinishParentVerify is true only for 102, 104 and 105 among them.
 */
package com.netease.ntunisdk.oversea.cpt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChildProtectionTest {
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
}
