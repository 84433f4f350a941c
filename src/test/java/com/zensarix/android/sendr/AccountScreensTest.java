/*
 * Drives the account, upgrade and contact-us screens of a signed-in SendrActivity and checks both
 * what the screens show and what a fresh login answer from the test server reports. Each test
 * makes its own accounts with newAddress and newAccount, opens the screen through signedInAt or
 * the menu, and calls runServices after an action that reaches the server, before checking its
 * outcome. Purchases are made to pass or fail through PurchaseActivity.setPaid or Stripe.setPaid,
 * and membership is judged by the member and renewtime fields of a new login.
 */
package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.android.vending.billing.PurchaseActivity;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardInputWidget;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountScreensTest extends SendrTestBase {

    /** A server time in seconds as the screens show it. */
    private static String day(long seconds) {
        // Multiplies by 1000 because Date takes milliseconds; e.g. 90 seconds becomes 90000 ms.
        // Formatting uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /** The member status screen shows the member until the renew time of the next login. */
    private static void assertMember(SendrActivity main, String address) throws Exception {
        // The login answer gives the server's view: member must be 1, and renewtime, in seconds,
        // gives the date that both the dialog and the status screen must contain.
        JSONObject login = post("login", "email", address, "password", "secret1");
        assertEquals(1, login.getInt("member"));
        String until = day(login.getLong("renewtime"));
        assertTrue(dialogMessage().contains(until));
        assertTrue(text(main, R.id.member_ship_status).contains(app().getString(R.string.member)));
        assertTrue(text(main, R.id.your_status_expire_info).contains(until));
    }

    @Test
    public void accountShowsTheUserAndRenamesOnTheServer() throws Exception {
        String a = newAddress();
        long aId = newAccount(a, "Alice", "secret1");
        String token = post("login", "email", a, "password", "secret1").getString("session_token");
        // One message posted directly, with the account as both sender and receiver, so the sent
        // count on the account screen reads 1.
        post("add_message", "senderid", String.valueOf(aId), "sendername", "Alice", "receiverid", String.valueOf(aId),
                "receivername", "Alice", "message", "Hi", "displaytime", "3", "sendtime", "1700000000",
                "token", token, "picturedata", "", "haspicture", "0", "hasmessage", "1");
        SendrActivity main = signedInAt(a, R.id.action_account);

        assertEquals("Alice", text(main, R.id.user_name_text));
        assertEquals(String.valueOf(aId), text(main, R.id.user_id_text));
        assertEquals(a, text(main, R.id.email_text));
        // A new account is a guest and shows the guest receive and send limits.
        assertEquals(app().getString(R.string.guest), text(main, R.id.member_status_text));
        assertEquals(app().getString(R.string.guest_receive_limit), text(main, R.id.receive_limit_info));
        assertEquals("Send limit: 10 messages per month", text(main, R.id.send_limit_info));
        assertEquals("Messages sent: 1", text(main, R.id.sent_status_details));
        long renew = post("login", "email", a, "password", "secret1").getLong("renewtime");
        // A guest's expiry line ends with the renew date taken from the server's login answer.
        assertTrue(text(main, R.id.expire_status).endsWith(day(renew)));
        // The id and the address cannot be edited; tapping either one only shows an error toast.
        click(main.findViewById(R.id.user_id_text));
        assertEquals(app().getString(R.string.change_user_id_error), toast());
        click(main.findViewById(R.id.email_text));
        assertEquals(app().getString(R.string.change_email_error), toast());

        click(main.findViewById(R.id.user_name_text));
        type(main, R.id.new_user_name, "Alicia");
        click(main.findViewById(R.id.save_new_user_name_btn));
        // Once the rename request has run, the toast, the screen and the server's username all
        // show the new name.
        runServices();
        assertEquals(app().getString(R.string.user_name_changed), toast());
        assertEquals("Alicia", text(main, R.id.user_name_text));
        assertEquals("Alicia", post("login", "email", a, "password", "secret1").getString("username"));
    }

    @Test
    public void upgradeOptionsGoToPlayBillingAndAPaidPurchaseMakesAMember() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        // With Play distribution on, choosing an option starts the billing activity for a result
        // instead of opening the card form.
        SERVER.playDistribution = true;
        SendrActivity main = signedInAt(a, R.id.action_account);
        click(main.findViewById(R.id.expire_status));
        assertTrue(text(main, R.id.member_ship_status).contains(app().getString(R.string.guest)));
        assertTrue(text(main, R.id.your_send_limit).contains("10"));

        click(main.findViewById(R.id.action_button));
        assertTrue(text(main, R.id.two_days_option_info).endsWith("0.99"));
        assertTrue(text(main, R.id.thirty_days_option_info).endsWith("4.99"));
        assertTrue(text(main, R.id.ninty_days_option_info).endsWith("11.99"));
        assertTrue(text(main, R.id.one_year_option_info).endsWith("39.99"));
        // Read before buying, so it can be compared with the renew date the server sets
        // afterwards.
        String until = text(main, R.id.thirty_days_expire_info);
        // Makes the billing activity report a paid purchase; the option click must start it with
        // the Play billing request code.
        PurchaseActivity.setPaid(true);
        click(main.findViewById(R.id.thirty_days_option_info));
        assertEquals(Defines.GOOGLE_BILLING_PURCHASE_ORDER, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        runForResult(main, PurchaseActivity.class, 0);
        runServices();

        assertMember(main, a);
        long renew = post("login", "email", a, "password", "secret1").getLong("renewtime");
        assertTrue(until.endsWith(day(renew)));
        // A member's options run on from the membership's end
        click(main.findViewById(R.id.action_button));
        // 2 * 24 * 3600 is 172800 seconds, so the two-day option must end two days after the
        // current renew time.
        assertTrue(text(main, R.id.two_days_expire_info).endsWith(day(renew + 2 * 24 * 3600)));
    }

    @Test
    public void theSentCountTakesAMessageJustSent() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        long bId = newAccount(newAddress(), "Bob", "secret2");
        SendrActivity main = signedIn(a, "secret1");
        // Sent through the messaging screen rather than posted directly, so the count must include
        // a message the app itself has just sent.
        MessagesTest.send(main, bId, "Hi Bob", null, 3);

        shadowOf(main).clickMenuItem(R.id.action_account);
        idle(0);
        assertEquals("Messages sent: 1", text(main, R.id.sent_status_details));
    }

    @Test
    public void aPhoneAccountShowsItsNumberThatCannotChange() throws Exception {
        // The digits of nanoTime serve as a fresh phone number for the account.
        String phone = String.valueOf(System.nanoTime());
        newAccount(phone, "Alice", "secret1");
        SendrActivity main = signedInAt(phone, R.id.action_account);

        // For a phone account, the address label reads as a phone number and tapping the number
        // gives the phone-specific error.
        assertEquals(app().getString(R.string.phone_number), text(main, R.id.email_label));
        assertEquals(phone, text(main, R.id.email_text));
        click(main.findViewById(R.id.email_text));
        assertEquals(app().getString(R.string.change_phone_number_error), toast());
    }

    @Test
    public void anUnpaidPlayPurchaseIsToldAndLeavesAGuest() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        SERVER.playDistribution = true;
        SendrActivity main = signedInAt(a, R.id.action_account);
        click(main.findViewById(R.id.upgrade_button));
        click(main.findViewById(R.id.two_days_option));
        runForResult(main, PurchaseActivity.class, 0);
        runServices();

        // The expected outcome is an unpaid purchase: the user is told it was canceled, and the
        // server still reports member 0.
        assertEquals(app().getString(R.string.purchase_canceled), toast());
        assertEquals(0, post("login", "email", a, "password", "secret1").getInt("member"));
    }

    @Test
    public void theCardFormRefusesAnIncompleteOrUnpaidCardAndRecordsAPaidOne() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        SendrActivity main = signedInAt(a, R.id.action_account);
        click(main.findViewById(R.id.upgrade_button));
        // Read before choosing, then compared with the card form's expiry line to show that the
        // form carries the chosen option.
        String until = text(main, R.id.one_year_expire_info);
        click(main.findViewById(R.id.one_year_option));
        assertTrue(text(main, R.id.upgrade_option_info).endsWith("39.99"));
        assertEquals(until, text(main, R.id.expire_info));

        CardInputWidget card = (CardInputWidget) main.findViewById(R.id.card_input_widget);
        // Only the number is set; without an expiry and a CVC, the form refuses the card with a
        // toast.
        card.setCardNumber("4242424242424242");
        click(main.findViewById(R.id.pay_button));
        assertEquals(app().getString(R.string.error_invalid_card), toast());
        card.setExpiryDate(12, 2099);
        card.setCvcCode("123");
        click(main.findViewById(R.id.pay_button));
        idle(0);
        runServices();
        // A complete card whose payment is not made shows purchase_failed in a dialog and leaves
        // the account a guest.
        assertTrue(dialogMessage().startsWith(app().getString(R.string.purchase_failed)));
        assertEquals(0, post("login", "email", a, "password", "secret1").getInt("member"));

        // The same form with the payment now made turns the account into a member.
        Stripe.setPaid(true);
        click(main.findViewById(R.id.pay_button));
        idle(0);
        runServices();
        assertMember(main, a);
    }

    @Test
    public void contactUsSendsTheRequestToTheServer() throws Exception {
        String a = newAddress();
        long aId = newAccount(a, "Alice", "secret1");
        SendrActivity main = signedInAt(a, R.id.action_contact_us);
        // The address field starts filled with the signed-in account's address.
        assertEquals(a, text(main, R.id.email_address));
        type(main, R.id.description_body, "How do I add a friend?");
        click(main.findViewById(R.id.contact_support_button));
        runServices();

        assertEquals(app().getString(R.string.contact_us_sent), dialogMessage());
        // The server keeps each request as the user id, the address and the text joined by |.
        assertTrue(SERVER.supportRequests().contains(aId + "|" + a + "|How do I add a friend?"));
    }

    @Test
    public void contactUsRefusesAnInvalidAddressOrAShortMessageOnItsField() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        SendrActivity main = signedInAt(a, R.id.action_contact_us);
        // Counting first means only the requests added by this test are compared at the end.
        int requests = SERVER.supportRequests().size();

        // An address without @ sets the invalid-email error on its field.
        type(main, R.id.email_address, "alice.example.com");
        type(main, R.id.description_body, "Hello there");
        click(main.findViewById(R.id.contact_support_button));
        assertEquals(app().getString(R.string.error_invalid_email),
                ((EditText) main.findViewById(R.id.email_address)).getError());
        type(main, R.id.email_address, a);
        // The five-character text is refused as too short: no request is recorded, and the text
        // field shows the description hint as its error.
        type(main, R.id.description_body, "Hello");
        click(main.findViewById(R.id.contact_support_button));
        runServices();
        assertEquals(requests, SERVER.supportRequests().size());
        assertEquals(app().getString(R.string.description_hint),
                ((EditText) main.findViewById(R.id.description_body)).getError());
    }
}
