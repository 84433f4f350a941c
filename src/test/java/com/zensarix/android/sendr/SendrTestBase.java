package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PurchaseActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.stripe.android.Stripe;
import com.zensarix.android.sendr.server.SendrServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app as its users do, under Robolectric, against the server replacement of stubs/: the
 * helpers play the system (services, started activities, the clock) and the user (taps, typing).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SendrTestBase {

    protected static final SendrServer SERVER = startServer();
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    private static SendrServer startServer() {
        SendrServer server = new SendrServer(0);
        server.start();
        System.setProperty("sendr.server.url", server.getBaseUrl());
        return server;
    }

    @Before
    public void resetState() throws Exception {
        // The database helper is a process-wide singleton; each test has a new application
        Field instance = SendrDbAdapter.class.getDeclaredField("mDbInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Stripe.setPaid(false);
        PurchaseActivity.setPaid(false);
        LoginManager.getInstance().setProfile(null, null);
        AccessToken.setCurrentAccessToken(null);
        SERVER.freeMonthlyMessageLimit = 10;
        SERVER.playDistribution = false;
        SERVER.production = true;
        SERVER.unsupportedCountries.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new address for an account of this run. */
    protected static String newAddress() {
        return "user" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /**
     * Lets the main thread run what is due, then moves the clock on second by second, so that what
     * is posted again each second runs each second.
     */
    protected static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Runs every service the app started, as the system would, and hands their answers to the
     * screens; until no service is left.
     */
    @SuppressWarnings("unchecked")
    protected static void runServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the activity started last, as the system would, and checks which one it is. */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the activity started for a result, runs it and hands its result back to the caller. */
    protected static <T extends Activity> T runForResult(Activity caller, Class<T> expected, long seconds)
            throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        runServices();
        idle(seconds);
        shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app from its launcher, with the storage permission granted. */
    protected static SendrSplashScreenActivity launch() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SendrSplashScreenActivity splash = Robolectric.buildActivity(SendrSplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        runServices();
        return splash;
    }

    /** An active account, registered and verified on the server as the app does it. */
    protected static long newAccount(String address, String name, String password) throws Exception {
        JSONObject registered = post("register_user", "email", address, "username", name, "password", password,
                "countrycode", "us", "isphonenumber", address.contains("@") ? "0" : "1");
        long userId = registered.getLong("userid");
        post("verify_code", "userid", String.valueOf(userId), "email", address, "verificationtype", "0",
                "verificationcode", lastCode(address));
        return userId;
    }

    /**
     * Starts the app with a saved login of the account and goes on to the main screen. Main
     * screens of several accounts can be open at once, as on several devices; they share the one
     * message table.
     */
    protected static SendrActivity signedIn(String address, String password) throws Exception {
        SendrDbAdapter.getInstance(app()).AddOrUpdateLoginInfo(address, password, 0);
        launch();
        // The first sign-in of the installation explains the server's kind first
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        SendrActivity main = next(SendrActivity.class);
        runServices();
        return main;
    }

    /** The main screen signed in with the address and password secret1, at the menu item's screen. */
    protected static SendrActivity signedInAt(String address, int menuItem) throws Exception {
        SendrActivity main = signedIn(address, "secret1");
        shadowOf(main).clickMenuItem(menuItem);
        idle(0);
        return main;
    }

    /** The last four-digit code the server sent to the address. */
    protected static String lastCode(String address) {
        List<String> texts = SERVER.outbox(address);
        Matcher code = Pattern.compile("\\b\\d{4}\\b").matcher(texts.get(texts.size() - 1));
        assertEquals(true, code.find());
        return code.group();
    }

    protected static JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getBaseUrl() + "/" + endpoint + ".php")
                .openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    protected static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName() + ":");
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
