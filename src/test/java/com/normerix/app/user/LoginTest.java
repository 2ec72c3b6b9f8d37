/*
 * Checks the login path end to end against the stub server. It covers the splash forwarding a
 * fresh install to login, and a known student id being trimmed, stored and forwarded to home with
 * the registration service started. It also covers an empty or unknown id keeping the user on
 * login with a snackbar. Preferences come from the application singleton, so the tests read what
 * the screens wrote.
 */
package com.normerix.app.user;

import static com.normerix.app.user.TestSupport.snackbar;
import static com.normerix.app.user.TestSupport.submitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.normerix.app.user.common.SplashActivity;
import com.normerix.app.user.home.HomeActivity;
import com.normerix.app.user.login.LoginActivity;
import com.normerix.app.user.services.AppRegService;
import com.normerix.app.user.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    private UserPreferences mPreferences;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mPreferences = AppController.getInstance().getUserPreferences();
    }

    @Test
    public void splashOpensLoginForANewInstall() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup the splash has started nothing; the login screen is only started after
        // the splash's delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.idleFor(1300);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentIdLogsInAndOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The spaces around the id check that the screen trims it before looking the student up.
        Intent home = submitLogin(login, " " + TestSupport.STUDENT + " ");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(mPreferences.isLoggedIn());
        assertEquals("Aarav", mPreferences.getStudent().firstname);
        assertEquals(TestSupport.SCHOOL, mPreferences.getSchool().uuid);
        // A successful login also starts AppRegService through the application's service queue.
        assertEquals(AppRegService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emptyOrUnknownIdStaysOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A blank id is refused locally with the app's string resource. The unknown id below
        // reaches the server, and its message appears verbatim.
        submitLogin(login, "   ");
        assertEquals(login.getString(R.string.invalid_id), snackbar(login));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(submitLogin(again, "NOBODY"));
        assertEquals("No student found with this id", snackbar(again));
        assertFalse(mPreferences.isLoggedIn());
        // Not finishing shows the screen stays open for another try.
        assertFalse(again.isFinishing());
    }
}
