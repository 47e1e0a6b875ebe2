/*
 * Checks that PMKitLogin remembers a user only while the last check succeeded. With authenticate
 * overridden to accept one password, a passing check stores the username, so the no-argument
 * isValidUser passes too. A failing check leaves no stored credentials, so the no-argument check
 * fails.
 */
package nl.dordator.pmkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PMKitLoginTest {

    @Test
    public void aValidUserIsStoredAndReadBackAndAnInvalidOneIsForgotten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The override judges only the password, so each outcome follows from the argument alone.
        PMKitLogin login = new PMKitLogin(context) {
            @Override
            public boolean authenticate(String username, String password) {
                return "geheim".equals(password);
            }
        };

        assertTrue(login.isValidUser("jan", "geheim"));
        assertEquals("jan", PMKitLogin.getUsername(context));
        assertTrue(login.isValidUser());

        assertFalse(login.isValidUser("jan", "fout"));
        assertFalse(PMKitLogin.hasStoredCredentials(context));
        assertFalse(login.isValidUser());
    }
}
