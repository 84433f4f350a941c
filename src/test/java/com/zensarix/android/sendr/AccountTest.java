/*
 * Walks the screens before sign-in as a user would, by typing and clicking: landing, sign-in, the
 * three registration steps, verification, forgotten password and Facebook login. After each step,
 * next() moves on to the screen that step is expected to open. Results are checked in three
 * places: toasts and field errors on the screens, the login saved in SendrDbAdapter, and fresh
 * login answers or outboxes from the test server. The private helpers chain these steps, and
 * register(), forgot() and facebook() each begin from a new launch through landing().
 */
package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AccountTest extends SendrTestBase {

    /**
     * Launches the app and expects the landing screen first, so each call starts from a new
     * launch.
     */
    private static SendrLandingActivity landing() throws Exception {
        launch();
        return next(SendrLandingActivity.class);
    }

    /** Signs in on the sign-in screen and hands the answer to it. */
    private static void signIn(SendrSignInActivity signIn, String address, String password) throws Exception {
        type(signIn, R.id.email_adress, address);
        type(signIn, R.id.password, password);
        click(signIn.findViewById(R.id.sign_in_button));
        // runServices comes last, so callers can check the outcome right after the call.
        runServices();
    }

    /** Goes through the three registration steps from the landing screen and registers. */
    private static SendrRegisterPasswordActivity register(String name, String address, String password)
            throws Exception {
        click(landing().findViewById(R.id.register_button));
        SendrRegisterUserNameActivity user = next(SendrRegisterUserNameActivity.class);
        type(user, R.id.user_name, name);
        click(user.findViewById(R.id.next_step_button));
        SendrRegisterEmailActivity email = next(SendrRegisterEmailActivity.class);
        type(email, R.id.email_adress, address);
        click(email.findViewById(R.id.next_step_button));
        SendrRegisterPasswordActivity step = next(SendrRegisterPasswordActivity.class);
        type(step, R.id.password, password);
        click(step.findViewById(R.id.register_button));
        // Returns the last step, so callers can check that it stayed open after a refusal.
        runServices();
        return step;
    }

    private static void verify(VerificationActivity verification, String code) throws Exception {
        type(verification, R.id.verification_code, code);
        click(verification.findViewById(R.id.verify_button));
        runServices();
    }

    private static void assertSavedLogin(String address, String password, int requireLogin) {
        // The three saved fields are joined with spaces in one assertion, so a failure shows them
        // together. require_login is 0 after a plain sign-in and 1 after verifying a pending
        // account.
        Defines.LoginInfo login = SendrDbAdapter.getInstance(app()).GetLoginInfo();
        assertEquals(address + " " + password + " " + requireLogin,
                login.email + " " + login.password + " " + login.require_login);
    }

    private static void toMainScreen() {
        // Confirms the dialog that follows a successful sign-in, which must then open the main
        // screen.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        next(SendrActivity.class);
    }

    // Sign in

    @Test
    public void signInRefusesAWrongPasswordThenSavesTheLoginAndOpensTheMainScreen() throws Exception {
        String address = newAddress();
        newAccount(address, "Alice", "secret1");
        click(landing().findViewById(R.id.sign_in));
        SendrSignInActivity signIn = next(SendrSignInActivity.class);

        // A wrong password only shows a toast; the sign-in screen must stay open for another try.
        signIn(signIn, address, "wrong");
        assertEquals(app().getString(R.string.error_login_failed), toast());
        assertFalse(signIn.isFinishing());

        signIn(signIn, address, "secret1");
        assertSavedLogin(address, "secret1", 0);
        toMainScreen();
    }

    @Test
    public void signInAnsweredAfterTheScreenIsRecreatedOpensTheMainScreen() throws Exception {
        String address = newAddress();
        newAccount(address, "Alice", "secret1");
        click(landing().findViewById(R.id.sign_in));
        // Building the activity from the started intent yields a controller, so the screen can be
        // recreated while the sign-in request is still pending.
        ActivityController<SendrSignInActivity> screen = Robolectric.buildActivity(SendrSignInActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        type(screen.get(), R.id.email_adress, address);
        type(screen.get(), R.id.password, "secret1");
        click(screen.get().findViewById(R.id.sign_in_button));
        // The screen is recreated before runServices, so the answer reaches the new instance,
        // which must still save the login and go on.
        screen.recreate();
        runServices();
        assertSavedLogin(address, "secret1", 0);
        toMainScreen();
    }

    @Test
    public void signInOfAnotherAccountReplacesTheSavedLogin() throws Exception {
        String a = newAddress();
        String b = newAddress();
        newAccount(a, "Alice", "secret1");
        long bId = newAccount(b, "Bob", "secret2");
        // A saved login for a with require_login 1 makes the launch open the sign-in screen
        // instead of the main one.
        SendrDbAdapter.getInstance(app()).AddOrUpdateLoginInfo(a, "secret1", 1);
        launch();
        signIn(next(SendrSignInActivity.class), b, "secret2");
        toMainScreen();

        launch();
        // The next launch opens the main screen as b, which shows that b's login replaced a's.
        assertEquals(bId, next(SendrActivity.class).mBaseUserId);
    }

    @Test
    public void signInPutsTheSavedPushTokenBackOnTheServer() throws Exception {
        String address = newAddress();
        long userId = newAccount(address, "Alice", "secret1");
        signedIn(address, "secret1");
        String token = PreferenceManager.getDefaultSharedPreferences(app()).getString(Defines.SAVED_NOTIFICATION_TOKEN, "");
        assertFalse(token.isEmpty());
        // Overwrites the server's token with stale, so the check below can pass only if sign-in
        // sends the saved token again.
        post("register_notification", "userid", String.valueOf(userId), "servertype", "0", "token", "stale",
                "baiduchannelid", "", "baiduuserid", "");

        // Forces the next launch through the sign-in screen.
        SendrDbAdapter.getInstance(app()).SetRequireLogin(true);
        launch();
        signIn(next(SendrSignInActivity.class), address, "secret1");
        assertEquals(token, post("login", "email", address, "password", "secret1").getString("token"));
    }

    // Register

    @Test
    public void registersThroughTheThreeStepsAndGoesToVerification() throws Exception {
        String address = newAddress();
        register("Bob", address, "abcd");

        VerificationActivity verification = next(VerificationActivity.class);
        assertEquals(app().getString(R.string.verification_title_registration), text(verification, R.id.verification_title));
        // One verification message goes to the address, and the account stays at account_status 0
        // until it is verified.
        assertEquals(1, SERVER.outbox(address).size());
        assertEquals(0, post("login", "email", address, "password", "abcd").getInt("account_status"));
    }

    @Test
    public void eachRegistrationStepRefusesABadEntry() throws Exception {
        click(landing().findViewById(R.id.register_button));
        SendrRegisterUserNameActivity user = next(SendrRegisterUserNameActivity.class);
        // An empty user name is refused with a toast.
        click(user.findViewById(R.id.next_step_button));
        assertEquals(app().getString(R.string.error_invalid_username), toast());
        type(user, R.id.user_name, "Bob");
        click(user.findViewById(R.id.next_step_button));

        SendrRegisterEmailActivity email = next(SendrRegisterEmailActivity.class);
        // Neither an address whose domain has no dot nor five digits passes this step; the six
        // digits below do.
        for (String bad : new String[] {"bob@example", "12345"}) {
            type(email, R.id.email_adress, bad);
            click(email.findViewById(R.id.next_step_button));
            assertEquals(app().getString(R.string.error_invalid_email_or_phone_number), toast());
        }
        type(email, R.id.email_adress, "123456");
        click(email.findViewById(R.id.next_step_button));

        SendrRegisterPasswordActivity password = next(SendrRegisterPasswordActivity.class);
        type(password, R.id.password, "abc");
        click(password.findViewById(R.id.register_button));
        assertEquals(app().getString(R.string.error_password_too_short), toast());
        // None of the steps started a service.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void registrationShowsTheServersRefusals() throws Exception {
        String address = newAddress();
        newAccount(address, "Alice", "secret1");
        // Registering an address that already has an account is refused by the server.
        register("Bob", address, "abcd");
        assertEquals(app().getString(R.string.error_email_or_phone_exists), toast());

        // A SIM country listed as unsupported makes the server refuse a phone registration: the
        // step stays open and no code is sent.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("zz");
        SERVER.unsupportedCountries.add("zz");
        String phone = String.valueOf(System.nanoTime());
        SendrRegisterPasswordActivity step = register("Bob", phone, "abcd");
        assertEquals(app().getString(R.string.error_country_not_supported), toast());
        assertFalse(step.isFinishing());
        assertTrue(SERVER.outbox(phone).isEmpty());
    }

    /** The system's geocoder, which knows one country for every place. */
    @Implements(Geocoder.class)
    public static class OneCountryGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and always answers one address with country
            // code DE.
            Address address = new Address(Locale.GERMANY);
            address.setCountryCode("DE");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneCountryGeocoder.class)
    public void withoutASimARefusedLocationIsNotAskedAgainAndAGrantedOneGivesTheCountry() throws Exception {
        click(landing().findViewById(R.id.register_button));
        SendrRegisterUserNameActivity user = next(SendrRegisterUserNameActivity.class);
        type(user, R.id.user_name, "Bob");
        click(user.findViewById(R.id.next_step_button));
        SendrRegisterEmailActivity email = next(SendrRegisterEmailActivity.class);
        PermissionsRequest asked = shadowOf(email).getLastRequestedPermission();
        // 10002 is the request code the email step uses when it asks for the location permission.
        assertEquals(10002, asked.requestCode);
        email.onRequestPermissionsResult(10002, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // After the denial the same request object is still the last one, so no new request was
        // made.
        assertSame(asked, shadowOf(email).getLastRequestedPermission());

        // No location is known yet: the first one that comes gives the country
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        email.onRequestPermissionsResult(10002, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(email.mCountryCode);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        // Any coordinates would do, since the shadow geocoder answers DE wherever the location is.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle(0);
        assertEquals("DE", email.mCountryCode);
    }

    // Verify, also for a sign-in still pending activation

    @Test
    public void pendingAccountSignsInToVerificationWhichTakesOnlyTheRightCode() throws Exception {
        String address = newAddress();
        // Registered straight on the server, so the account is still pending when it signs in.
        post("register_user", "email", address, "username", "Carol", "password", "secret3", "countrycode", "us",
                "isphonenumber", "0");
        click(landing().findViewById(R.id.sign_in));
        signIn(next(SendrSignInActivity.class), address, "secret3");
        VerificationActivity verification = next(VerificationActivity.class);

        String first = lastCode(address);
        // Picks whichever of 1234 and 4321 differs from the code that was sent, so this entry is
        // always wrong.
        verify(verification, first.equals("1234") ? "4321" : "1234");
        assertTrue(((EditText) verification.findViewById(R.id.verification_code)).getError().toString()
                .startsWith(app().getString(R.string.verification_failed)));

        // A resend puts a second code in the outbox, and the first code then no longer verifies:
        // the screen stays open.
        click(verification.findViewById(R.id.resend_code_text));
        runServices();
        assertEquals(app().getString(R.string.resend_verification_code_succeeded), toast());
        assertEquals(2, SERVER.outbox(address).size());
        verify(verification, first);
        assertFalse(verification.isFinishing());

        // The latest code verifies: the login is saved with require_login 1, the splash screen
        // opens and the server reports account_status 1.
        verify(verification, lastCode(address));
        assertSavedLogin(address, "secret3", 1);
        next(SendrSplashScreenActivity.class);
        assertEquals(1, post("login", "email", address, "password", "secret3").getInt("account_status"));
    }

    // Forgotten password

    /** From the landing screen to the forgotten-password screen, and asks for a code for the address. */
    private static SendrForgotPasswordLandingActivity forgot(String address) throws Exception {
        click(landing().findViewById(R.id.sign_in));
        click(next(SendrSignInActivity.class).findViewById(R.id.forgot_password_text));
        SendrForgotPasswordLandingActivity forgot = next(SendrForgotPasswordLandingActivity.class);
        type(forgot, R.id.email_adress, address);
        click(forgot.findViewById(R.id.forgot_password_button));
        runServices();
        return forgot;
    }

    @Test
    public void forgottenPasswordIsReplacedAndOnlyTheNewOneSignsIn() throws Exception {
        String address = newAddress();
        newAccount(address, "Dave", "old1");
        forgot(address);
        VerificationActivity verification = next(VerificationActivity.class);
        assertEquals(app().getString(R.string.verification_title_forget_password), text(verification, R.id.verification_title));
        // The code sent for the reset opens the create-password screen.
        verify(verification, lastCode(address));
        SendrForgotPasswordCreatePasswordActivity create = next(SendrForgotPasswordCreatePasswordActivity.class);
        type(create, R.id.password, "new1");
        click(create.findViewById(R.id.create_password_button));
        runServices();
        assertEquals(app().getString(R.string.password_update_successful), toast());

        SendrSignInActivity signIn = next(SendrSignInActivity.class);
        // After the reset, only the new password signs in.
        signIn(signIn, address, "old1");
        assertEquals(app().getString(R.string.error_login_failed), toast());
        signIn(signIn, address, "new1");
        toMainScreen();
    }

    @Test
    public void forgottenPasswordOfAnUnknownAddressIsRefused() throws Exception {
        SendrForgotPasswordLandingActivity forgot = forgot(newAddress());
        // The toast is change_password_failed with its AAAAA placeholder filled with 1.
        assertEquals(app().getString(R.string.change_password_failed).replace("AAAAA", "1"), toast());
        assertFalse(forgot.isFinishing());
    }

    // Facebook login

    private static SendrLandingActivity facebook(String name, String email) throws Exception {
        // The name and address set here decide what the Facebook button leads to in these tests: a
        // null address asks for one, and null for both ends as canceled.
        LoginManager.getInstance().setProfile(name, email);
        SendrLandingActivity landing = landing();
        click(landing.findViewById(R.id.connect_facebook_button));
        runServices();
        return landing;
    }

    @Test
    public void facebookProfileSignsInAndOpensTheMainScreen() throws Exception {
        String address = newAddress();
        facebook("Erin", address);
        next(SendrSplashScreenActivity.class);
        runServices();
        toMainScreen();
        // Third-party logins are saved with the fixed password thirdpartylogin and require_login
        // 0.
        assertSavedLogin(address, "thirdpartylogin", 0);
    }

    @Test
    public void facebookProfileWithoutEmailAsksForAValidOne() throws Exception {
        facebook("Erin", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.request_email_info), shadowOf(dialog).getMessage());
        EditText field = (EditText) shadowOf(dialog).getView();
        // An address without @ is refused with a toast, and the dialog stays open for another try.
        field.setText("erin.example.com");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app().getString(R.string.error_invalid_email), toast());
        assertTrue(dialog.isShowing());

        String address = newAddress();
        field.setText(address);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        runServices();
        next(SendrSplashScreenActivity.class);
        assertSavedLogin(address, "thirdpartylogin", 0);
    }

    @Test
    public void aResultBeforeAnyFacebookLoginIsLeftAlone() throws Exception {
        SendrLandingActivity landing = landing();
        // A result with request code 64206 that arrives before any Facebook login has started is
        // ignored, and the landing screen stays open.
        landing.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertFalse(landing.isFinishing());
    }

    @Test
    public void facebookCancelIsReported() throws Exception {
        // A null name and address make the Facebook login end as canceled; this is shown as a
        // toast, and the landing screen stays open.
        SendrLandingActivity landing = facebook(null, null);
        assertEquals("Facebook login canceled", toast());
        assertFalse(landing.isFinishing());
    }
}
