/*
 * Robolectric tests of what the app does when it starts: a first start ends on the landing screen,
 * a saved login signs in by itself or falls back to the sign-in or verification screen, both
 * answers to the storage permission request are handled, and a server that gives no answer brings
 * a dialog to reconnect or exit. Each test sets up accounts and saved logins before launching,
 * then checks which activity comes next.
 */
package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class StartTest extends SendrTestBase {

    @Test
    public void firstStartReachesTheLandingScreen() throws Exception {
        SendrSplashScreenActivity splash = launch();
        // Prints the texts on screen to the test output; nothing is asserted on them.
        System.out.println(visibleTexts(splash));
        SendrLandingActivity landing = next(SendrLandingActivity.class);
        System.out.println(visibleTexts(landing));
        assertEquals(app().getString(R.string.sign_in), text(landing, R.id.sign_in));
    }

    @Test
    public void savedLoginSignsInByItselfAndExplainsTheServerOnlyOnce() throws Exception {
        String address = newAddress();
        newAccount(address, "Alice", "secret1");
        // With 0 as the last argument, the saved login is used straight away, as the SendrActivity
        // reached below shows; the next test passes 1 and lands on sign-in instead.
        SendrDbAdapter.getInstance(app()).AddOrUpdateLoginInfo(address, "secret1", 0);

        launch();
        // The 10 put in place of AAAAA matches SendrServer's default freeMonthlyMessageLimit.
        assertEquals(app().getString(R.string.production_info).replace("AAAAA", "10"), dialogMessage());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        next(SendrActivity.class);

        // A second launch with the same saved login goes straight to SendrActivity with no dialog,
        // which is the "only once" of the test name.
        launch();
        next(SendrActivity.class);
    }

    @Test
    public void loginToTypeOrThatNoLongerWorksOpensSignInWithTheAddress() throws Exception {
        String address = newAddress();
        newAccount(address, "Alice", "secret1");
        SendrDbAdapter db = SendrDbAdapter.getInstance(app());
        db.AddOrUpdateLoginInfo(address, "secret1", 1);
        launch();
        assertEquals(address, text(next(SendrSignInActivity.class), R.id.email_adress));

        // The saved password no longer matches the account's, so the automatic sign-in fails and
        // sign-in opens with the address already filled in.
        db.AddOrUpdateLoginInfo(address, "changed elsewhere", 0);
        launch();
        assertEquals(address, text(next(SendrSignInActivity.class), R.id.email_adress));
    }

    @Test
    public void savedLoginOfAnAccountStillPendingGoesBackToVerification() throws Exception {
        String address = newAddress();
        post("register_user", "email", address, "username", "Carol", "password", "secret3", "countrycode", "us",
                "isphonenumber", "0");
        // Registration saves the login before the code is entered
        SendrDbAdapter.getInstance(app()).AddOrUpdateLoginInfo(address, "secret3", 0);
        // verify_code is never posted, so the account is still pending when the saved login is
        // used.
        launch();
        VerificationActivity verification = next(VerificationActivity.class);
        assertEquals(app().getString(R.string.verification_title_registration), text(verification, R.id.verification_title));
    }

    @Test
    public void asksForStorageAndRestartsWhenGrantedOrExplainsARefusal() throws Exception {
        // Built through Robolectric directly, so the permission request made during start can be
        // inspected before any answer is given.
        SendrSplashScreenActivity splash = Robolectric.buildActivity(SendrSplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(Defines.PERMISSIONS_REQUEST_WRITE_STORAGE, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app()).getNextStartedService());
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // A refusal shows the write_permission_error dialog; a grant afterwards starts the splash
        // screen again.
        splash.onRequestPermissionsResult(10001, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.write_permission_error), dialogMessage());
        splash.onRequestPermissionsResult(10001, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        next(SendrSplashScreenActivity.class);
    }

    @Test
    public void aServerThatDoesNotAnswerOffersReconnectAndExit() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so connections to it fail.
        ServerSocket socket = new ServerSocket(0);
        final InetSocketAddress dead = new InetSocketAddress("127.0.0.1", socket.getLocalPort());
        socket.close();
        ProxySelector normal = ProxySelector.getDefault();
        // The app's requests go through a proxy that is not there, as if the server were down
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, dead));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The normal selector is restored in finally, so a launch that throws cannot leave later
        // tests routed to the dead port.
        try {
            launch();
        } finally {
            ProxySelector.setDefault(normal);
        }
        assertEquals(app().getString(R.string.server_status_down), dialogMessage());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The positive button reconnects: with the normal selector back, the splash screen runs
        // again and, once services have run, the landing screen follows.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        next(SendrSplashScreenActivity.class);
        runServices();
        next(SendrLandingActivity.class);
    }
}
