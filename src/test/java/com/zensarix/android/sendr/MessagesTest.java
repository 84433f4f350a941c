/*
 * Exercises sending, receiving and viewing messages end to end: the app's screens are driven by
 * simulated menu clicks, typing, taps and swipes, while the other account's actions are posted
 * straight to the test server. Helpers at the top build these actions: compose and send walk the
 * compose screen step by step, pickPicture answers the gallery pick from a stub content provider,
 * tap and swipe synthesize touch events at a row, and push feeds the push listener service. Tests
 * that use the account fields must first call aliceAndBob, directly or through bobWith. After any
 * step that starts a service, runServices has to run before its outcome can be asserted.
 */
package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MessagesTest extends SendrTestBase {

    /** The gallery: one picture, whose file path it gives as MediaStore does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so pickPicture can set it before the provider instance exists; when it is null,
         * query returns an empty cursor and the pick finds no file.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the single DATA column, the MediaStore column that holds a file
            // path, whatever the uri, projection or selection are.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (sPath != null) {
                cursor.addRow(new Object[] {sPath});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as PNG, the format picture() writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported here: insert yields no uri, and delete and update change no
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 40 by 30 solid red PNG into the app's cache directory and returns its path; each
     * call overwrites the same file.
     */
    private static String picture() throws Exception {
        File file = new File(app().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Composes and sends a message from the main screen: id typed, text, optional picture, time. */
    static void send(SendrActivity main, long toId, String text, String picture, int seconds)
            throws Exception {
        compose(main, toId, text, picture, seconds);
        // The send click starts a service; runServices makes the server receive the message and
        // lets the screen show the result.
        click(main.findViewById(R.id.send_button));
        runServices();
    }

    /** Composes a message as send does, up to the send button. */
    static void compose(SendrActivity main, long toId, String text, String picture, int seconds)
            throws Exception {
        toRecipient(main, toId);
        type(main, R.id.message_body, text);
        // Without a picture, the text step goes straight to the time picker through one button;
        // with a picture, the preview must hold an image first, and a different button leads to
        // the picker.
        if (picture == null) {
            click(main.findViewById(R.id.to_pick_time_button));
        } else {
            pickPicture(main, picture);
            assertNotNull(((ImageView) main.findViewById(R.id.picture_preview)).getDrawable());
            click(main.findViewById(R.id.to_time_picker_button));
        }
        ((NumberPicker) main.findViewById(R.id.display_time_picker)).setValue(seconds);
    }

    /** Starts a message from the main screen to the id typed, checked on the server. */
    private static void toRecipient(SendrActivity main, long toId) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_compose);
        // Runs the pending main-thread work so that the recipient field exists before text is
        // typed into it.
        idle(0);
        type(main, R.id.send_to, String.valueOf(toId));
        click(main.findViewById(R.id.to_create_message_button));
        // The recipient id is checked against the server by a service, so the message screen only
        // appears after the services run.
        runServices();
    }

    /** Picks the picture at the path from the gallery; null finds none. */
    private static void pickPicture(SendrActivity main, String path) {
        Gallery.sPath = path;
        // Registers the stub under the media authority, the one the result uri below uses, so the
        // app's query on that uri reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(main.findViewById(R.id.to_pick_picture_button));
        // The app must have started an ACTION_PICK for a result; the test answers it as the
        // gallery would, with a content uri, and idle lets the app handle it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle(0);
    }

    /** Taps a row of a shown list, as a finger does. */
    static void tap(ListView list, int position) {
        // Only laid-out rows are children, so the adapter position is shifted by the first visible
        // one; for a row that is off screen, getChildAt returns null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Down and up at the row's centre, 50 ms apart and without movement, so the list takes it
        // as a click on that row.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** A message sent by the sender's own device, straight to the server, at the second given. */
    private static JSONObject postMessage(String from, String password, long fromId, long toId, String text,
                                          long sendSecond) throws Exception {
        // add_message needs the session token that login returns for the sender.
        String token = post("login", "email", from, "password", password).getString("session_token");
        // The names are fixed as Alice and Bob, the message has no picture and a one-second
        // display time, and sendtime lets a caller put two messages in the same second; the
        // server's answer is returned so a caller can read its code.
        return post("add_message", "senderid", String.valueOf(fromId), "sendername", "Alice",
                "receiverid", String.valueOf(toId), "receivername", "Bob", "message", text, "displaytime", "1",
                "sendtime", String.valueOf(sendSecond), "token", token, "picturedata", "",
                "haspicture", "0", "hasmessage", "1");
    }

    /**
     * Set by aliceAndBob; JUnit creates a new test instance for each test, so these never carry
     * over between tests.
     */
    private String mAlice;
    private String mBob;
    private long mAliceId;
    private long mBobId;

    /** Alice's and Bob's accounts. */
    private void aliceAndBob() throws Exception {
        mAlice = newAddress();
        mBob = newAddress();
        mAliceId = newAccount(mAlice, "Alice", "secret1");
        mBobId = newAccount(mBob, "Bob", "secret2");
    }

    /** Bob's main screen, with a message from Alice for each text. */
    private SendrActivity bobWith(String... texts) throws Exception {
        // The messages are posted before the sign-in, so they are already on the server when the
        // main screen first fetches.
        aliceAndBob();
        for (String text : texts) {
            postMessage(mAlice, "secret1", mAliceId, mBobId, text, System.currentTimeMillis() / 1000);
        }
        return signedIn(mBob, "secret2");
    }

    /** The push host announces a new message. */
    private static void push() {
        // Each call builds a new listener service and delivers an empty bundle, so tests that
        // check the list still call runServices to let the app fetch from the server.
        Robolectric.buildService(SendrGcmListenerService.class).create().get().onMessageReceived("host", new Bundle());
    }

    /** Opens the unopened message at the position and lets it run out: the expired view follows. */
    private static void viewOnce(SendrActivity main, int position) throws Exception {
        // The viewer started for a result is given ten seconds of clock, more than the countdown
        // plus the one-second display time that postMessage sets, before its result is handed
        // back.
        tap((ListView) main.findViewById(R.id.message_list), position);
        click(main.findViewById(R.id.view_message_btn));
        runForResult(main, ViewMessageActivity.class, 10);
    }

    /** Swipes a row of a shown list sideways, as a finger does, and lets it slide out. */
    static void swipe(ListView list, int position) {
        // Starts 10 px from the left edge and moves in four steps of a fifth of the list width,
        // 100 ms apart, then lifts at the last point after 500 ms: on a 500 px wide list, the
        // finger goes from 10 to 410. idle(1) gives the row a second to slide out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 100, MotionEvent.ACTION_MOVE,
                    10 + step * list.getWidth() / 5f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10 + 4 * list.getWidth() / 5f, y, 0));
        idle(1);
    }

    @Test
    public void mainScreenShowsTheReceivedListAndFetchesIt() throws Exception {
        SendrActivity main = bobWith("Hi");

        assertTrue(text(main, R.id.welcome_text).contains("Bob"));
        assertTrue(text(main, R.id.welcome_user_id_text).contains(String.valueOf(mBobId)));
        ListView list = (ListView) main.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        // A fresh row from the adapter: an unopened message shows the sender in bold with the mail
        // icon.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.user_name)).getTypeface().getStyle());
        assertEquals(R.drawable.ic_mail_black_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.message_icon)).getDrawable()).getCreatedFromResId());

        // Bob has sent nothing, so the sent list shows its empty text.
        shadowOf(main).clickMenuItem(R.id.action_sent);
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_item_text).getVisibility());
    }

    @Test
    public void messagesOfOneSecondShowOnceAfterAFurtherFetch() throws Exception {
        SendrActivity main = bobWith();
        // Both messages carry the same send second. After the push fetch, a further explicit fetch
        // must neither drop one nor duplicate one, which leaves exactly two rows.
        long second = System.currentTimeMillis() / 1000;
        postMessage(mAlice, "secret1", mAliceId, mBobId, "One", second);
        postMessage(mAlice, "secret1", mAliceId, mBobId, "Two", second);
        push();
        runServices();
        main.startActionGetMessages(mBobId);
        runServices();

        assertEquals(2, ((ListView) main.findViewById(R.id.message_list)).getAdapter().getCount());
    }

    @Test
    public void pushesWhileTheMainScreenIsAwayAddUpAndAreFetchedOnItsReturn() throws Exception {
        SendrActivity main = bobWith();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping puts the main screen in the background, where the two pushes only
        // update one notification whose text counts 2.
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        for (String text : new String[] {"One", "Two"}) {
            postMessage(mAlice, "secret1", mAliceId, mBobId, text, System.currentTimeMillis() / 1000);
            push();
            runServices();
        }
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString().contains(" 2 "));

        // Coming back through restart, start and resume makes the screen fetch; runServices
        // completes that fetch, so both messages appear.
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        runServices();
        assertEquals(2, ((ListView) main.findViewById(R.id.message_list)).getAdapter().getCount());
    }

    @Test
    public void composesAMessageWithAPictureAndSendsIt() throws Exception {
        aliceAndBob();
        SendrActivity main = signedIn(mAlice, "secret1");

        // Five seconds is set on the picker, and the server's inbox for Bob later reports it as
        // displaytime0.
        send(main, mBobId, "Hello Bob", picture(), 5);

        assertEquals(app().getString(R.string.message_sent), toast());
        String token = post("login", "email", mBob, "password", "secret2").getString("session_token");
        // The answer indexes each message's fields by position, so message0, displaytime0 and
        // haspicture0 describe the first message.
        JSONObject inbox = post("get_messages", "userid", String.valueOf(mBobId), "is_incoming", "1", "token", token);
        assertEquals(1, inbox.getInt("count"));
        assertEquals("Hello Bob", inbox.getString("message0"));
        assertEquals(5, inbox.getInt("displaytime0"));
        assertEquals(1, inbox.getInt("haspicture0"));
        shadowOf(main).clickMenuItem(R.id.action_sent);
        idle(0);
        ListView sent = (ListView) main.findViewById(R.id.message_list);
        assertEquals(1, sent.getAdapter().getCount());
    }

    @Test
    public void aPictureTheGalleryCannotFindLeavesTheMessageToCompose() throws Exception {
        SendrActivity main = bobWith();
        toRecipient(main, mAliceId);
        // With no path, the gallery cursor is empty; the app must stay on the compose screen with
        // its body field present.
        pickPicture(main, null);
        assertNotNull(main.findViewById(R.id.message_body));
    }

    @Test
    public void aMessageSentWhileAPushIsFetchedIsToldAsSent() throws Exception {
        SendrActivity main = bobWith();
        compose(main, mAliceId, "Hello Alice", null, 3);
        // The send service is started but not run yet; a push arrives first, so runServices
        // handles both in one pass, and the toast must still report the message as sent.
        click(main.findViewById(R.id.send_button));
        postMessage(mAlice, "secret1", mAliceId, mBobId, "Hi", System.currentTimeMillis() / 1000);
        push();
        runServices();

        assertEquals(app().getString(R.string.message_sent), toast());
        // Bob's received list holds Alice's one message.
        assertEquals(1, ((ListView) main.findViewById(R.id.message_list)).getAdapter().getCount());
    }

    @Test
    public void receivesAPushedMessageAndViewsItOnce() throws Exception {
        aliceAndBob();
        // Both main screens stay open at once and share one message table.
        SendrActivity alice = signedIn(mAlice, "secret1");
        SendrActivity bob = signedIn(mBob, "secret2");
        // Alice sends a picture with a two-second display time.
        send(alice, mBobId, "Hello Bob", picture(), 2);

        // The push host delivers the new message
        push();
        runServices();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        ListView list = (ListView) bob.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());

        tap(list, 0);
        assertTrue(text(bob, R.id.warning_message).contains("2 seconds"));
        click(bob.findViewById(R.id.view_message_btn));
        // The viewer is built from the started intent itself rather than through runForResult, so
        // the test can step the clock and check each phase.
        Intent view = shadowOf(bob).getNextStartedActivityForResult().intent;
        ViewMessageActivity viewer = Robolectric.buildActivity(ViewMessageActivity.class, view).setup().get();
        runServices();
        // A countdown starting at 3 shows first; after three seconds the text shows, after two
        // more the picture, and after two more the viewer is finishing.
        assertEquals("3", text(viewer, R.id.message_body_view));
        idle(3);
        assertEquals("Hello Bob", text(viewer, R.id.message_body_view));
        idle(2);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.picture_view).getVisibility());
        idle(2);
        assertTrue(viewer.isFinishing());
        // After viewing, the local row remains, but its text is empty and its picture data is
        // gone.
        long itemId = view.getLongExtra("ItemId", 0);
        assertEquals("", bob.mDbAdapter.getMessage(itemId));
        assertEquals(null, bob.mDbAdapter.getPictureData(itemId));
        // Handing the viewer's result back makes the main screen show the expired-message view.
        shadowOf(bob).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        idle(0);
        assertNotNull(bob.findViewById(R.id.expired_message_text));

        // The sender's sent list learns the times, and the server drops the message
        alice.startActionGetMessages(alice.mBaseUserId);
        runServices();
        shadowOf(alice).clickMenuItem(R.id.action_sent);
        idle(0);
        tap((ListView) alice.findViewById(R.id.message_list), 0);
        assertFalse(text(alice, R.id.open_time_text).trim().isEmpty());
        assertFalse(text(alice, R.id.received_time_text).trim().isEmpty());
        String token = post("login", "email", mAlice, "password", "secret1").getString("session_token");
        assertEquals(0, post("get_messages", "userid", String.valueOf(alice.mBaseUserId), "is_incoming", "0",
                "token", token).getInt("count"));
    }

    @Test
    public void expiredMessageActions() throws Exception {
        SendrActivity bob = bobWith("First");
        long aId = mAliceId;
        viewOnce(bob, 0);

        // Flag and block each show a dialog naming the sender's id. Once Bob has blocked Alice,
        // the server answers her next message with code 3.
        shadowOf(bob).clickMenuItem(R.id.action_flag);
        runServices();
        assertTrue(dialogMessage().contains(String.valueOf(aId)));
        assertTrue(SERVER.isFlagged(mBobId, aId));
        shadowOf(bob).clickMenuItem(R.id.action_block);
        runServices();
        assertTrue(dialogMessage().contains(String.valueOf(aId)));
        assertEquals(3, postMessage(mAlice, "secret1", aId, mBobId, "Second",
                System.currentTimeMillis() / 1000).getInt("code"));

        // Reply fills the recipient field with the sender's id; onBackPressed leaves the compose
        // screen before the next menu item.
        shadowOf(bob).clickMenuItem(R.id.action_reply);
        idle(0);
        assertEquals(String.valueOf(aId), text(bob, R.id.send_to));
        bob.onBackPressed();
        idle(0);
        shadowOf(bob).clickMenuItem(R.id.action_add_contact);
        idle(0);
        // Adding the sender as a contact needs nothing typed: the add button alone adds one
        // contact.
        click(bob.findViewById(R.id.add_contact_btn));
        assertEquals(app().getString(R.string.contact_added), toast());
        assertEquals(1, ((ListView) bob.findViewById(R.id.contact_list)).getAdapter().getCount());

        shadowOf(bob).clickMenuItem(R.id.action_received);
        idle(0);
        tap((ListView) bob.findViewById(R.id.message_list), 0);
        // Deleting the selected received message empties the list; the local table then returns
        // null rather than an empty list.
        shadowOf(bob).clickMenuItem(R.id.action_delete);
        idle(0);
        assertEquals(app().getString(R.string.message_deleted), toast());
        assertEquals(0, ((ListView) bob.findViewById(R.id.message_list)).getAdapter().getCount());
        assertEquals(null, bob.mDbAdapter.GetMessageList(true, 0));
    }

    @Test
    public void swipesAMessageAndAContactAway() throws Exception {
        SendrActivity bob = bobWith("One", "Two");
        ListView list = (ListView) bob.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());

        // Swiping the first row deletes only that message, from the screen and from the local
        // table.
        swipe(list, 0);

        assertEquals(app().getString(R.string.message_deleted), toast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, bob.mDbAdapter.GetMessageList(true, 0).size());

        // The contact is added directly through the database adapter to skip the add-friend
        // screen.
        bob.mDbAdapter.addContact(mAliceId, "Alice", "");
        shadowOf(bob).clickMenuItem(R.id.action_contacts);
        idle(0);
        swipe((ListView) bob.findViewById(R.id.contact_list), 0);
        assertEquals(app().getString(R.string.friend_deleted), toast());
        assertEquals(0, ((ListView) bob.findViewById(R.id.contact_list)).getAdapter().getCount());
        // With no contacts left, getContactList returns null.
        assertNull(bob.mDbAdapter.getContactList());
    }

    @Test
    public void aShortSwipeLeavesTheRow() throws Exception {
        SendrActivity bob = bobWith("One");
        ListView list = (ListView) bob.findViewById(R.id.message_list);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();

        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A single move to a third of the width, with the finger lifted a second after touching
        // down, is not enough to delete: the row must be back at translation 0, and the message
        // must stay.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, list.getWidth() / 3f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, list.getWidth() / 3f, y, 0));
        idle(1);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0f, row.getTranslationX(), 0f);
        assertEquals(1, bob.mDbAdapter.GetMessageList(true, 0).size());
    }

    @Test
    public void refusesARecipientIdThatIsTooShortOrUnknownAndPicksOneFromContacts() throws Exception {
        String a = newAddress();
        long aId = newAccount(a, "Alice", "secret1");
        SendrActivity main = signedInAt(a, R.id.action_compose);
        EditText sendTo = (EditText) main.findViewById(R.id.send_to);

        // Four digits are refused on the field with no service started; eight unknown digits need
        // the server, so the error only shows after runServices.
        sendTo.setText("1234");
        click(main.findViewById(R.id.to_create_message_button));
        assertEquals(app().getString(R.string.user_id_not_valid), sendTo.getError().toString());
        assertNull(shadowOf(app()).getNextStartedService());
        sendTo.setText("99999999");
        click(main.findViewById(R.id.to_create_message_button));
        runServices();
        assertEquals(app().getString(R.string.user_id_not_exist), sendTo.getError().toString());

        // Picking from the contact list fills the recipient field with the contact's id.
        main.mDbAdapter.addContact(aId, "Alice", "me");
        click(main.findViewById(R.id.contact_list_text));
        tap((ListView) main.findViewById(R.id.contact_list), 0);
        assertEquals(String.valueOf(aId), text(main, R.id.send_to));

        // The message itself: 250 characters at most
        click(main.findViewById(R.id.to_create_message_button));
        runServices();
        EditText body = (EditText) main.findViewById(R.id.message_body);
        // new char[251] holds 251 NUL characters, each replaced by x. The counter shows the length
        // in place of XXX, and moving on to the time picker is refused with the too-long error.
        body.setText(new String(new char[251]).replace('\0', 'x'));
        assertEquals(app().getString(R.string.message_length).replace("XXX", "251"), text(main, R.id.message_length));
        click(main.findViewById(R.id.to_pick_time_button));
        assertEquals(app().getString(R.string.message_too_long), body.getError().toString());
    }

    @Test
    public void guestPastTheFreeLimitIsToldAndAnExpiredSessionRestarts() throws Exception {
        aliceAndBob();
        // With a limit of one, the first send is accepted and the second draws the free-message
        // toast, whose AAAAA placeholder becomes 1.
        SERVER.freeMonthlyMessageLimit = 1;
        SendrActivity main = signedIn(mAlice, "secret1");
        send(main, mBobId, "One", null, 3);
        send(main, mBobId, "Two", null, 3);
        assertEquals(app().getString(R.string.free_message_used).replace("AAAAA", "1"), toast());

        // A sign-in elsewhere ends this session
        post("login", "email", mAlice, "password", "secret1");
        // Raising the limit again rules it out as a cause, so the third send fails only because
        // the session has ended, and the app returns to the splash screen.
        SERVER.freeMonthlyMessageLimit = 10;
        send(main, mBobId, "Three", null, 3);
        assertEquals(app().getString(R.string.session_expired), toast());
        next(SendrSplashScreenActivity.class);
    }

    @Test
    public void registersThePushTokenOnlyWhenItChanged() throws Exception {
        String b = newAddress();
        newAccount(b, "Bob", "secret2");
        signedIn(b, "secret2");
        InstanceID instanceID = InstanceID.getInstance(app());
        String sender = app().getString(R.string.gcm_defaultSenderId);
        String token = instanceID.getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // The token the app got at sign-in is the one the server stores and returns on login.
        assertEquals(token, post("login", "email", b, "password", "secret2").getString("token"));

        // The push host refreshes with the same token: nothing to register
        Robolectric.buildService(SendrInstanceIDListenerService.class).create().get().onTokenRefresh();
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app()).getNextStartedService())
                .create().handleIntent();
        assertNull(shadowOf(app()).getNextStartedService());

        // Deleting the instance id makes the next token different, and this time the new token
        // reaches the server.
        instanceID.deleteInstanceID();
        Robolectric.buildService(SendrInstanceIDListenerService.class).create().get().onTokenRefresh();
        runServices();
        String newToken = instanceID.getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertNotEquals(token, newToken);
        assertEquals(newToken, post("login", "email", b, "password", "secret2").getString("token"));
    }

    @Test
    public void notificationCountsPushesAndItsTapOpensTheSplashScreen() throws Exception {
        // No account or screen is needed here: the two pushes update a single notification that
        // counts 2, and sending its content intent opens the splash screen.
        push();
        push();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertTrue(shadowOf(notifications.get(0)).getContentText().toString().contains(" 2 "));
        notifications.get(0).contentIntent.send();
        next(SendrSplashScreenActivity.class);
    }
}
