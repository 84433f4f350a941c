/*
 * Drives the contacts screen of a signed-in main screen as a user would, against the test server:
 * finding a friend by user id, adding it with a comment and then updating that comment, composing
 * to it, and inviting a friend by address. Each test creates fresh accounts through the base class
 * and signs in at the contacts menu item. After each click that starts work, it runs the started
 * services so the server's answer reaches the screen before anything is asserted. The observed
 * results are toasts, field errors and list counts.
 */
package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ContactsTest extends SendrTestBase {

    /**
     * Finds the list in whatever screen is shown at the time of the call, so callers look it up
     * again after each action instead of keeping one reference.
     */
    private static ListView contacts(SendrActivity main) {
        return (ListView) main.findViewById(R.id.contact_list);
    }

    /** From the contact list's add-friend section: id, find. */
    private static void findFriend(SendrActivity main, String id) throws Exception {
        type(main, R.id.new_friend_user_id, id);
        click(main.findViewById(R.id.retrieve_friend_info_button));
        // The lookup runs in a started service, so without this step neither the user name nor a
        // field error would appear.
        runServices();
    }

    @Test
    public void addsAFriendByIdUpdatesItsCommentAndComposesToIt() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        long bId = newAccount(newAddress(), "Bob", "secret2");
        SendrActivity main = signedInAt(a, R.id.action_contacts);
        // A new account has no contacts, so the empty-list text is visible before any add.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_item_text).getVisibility());

        click(main.findViewById(R.id.add_friend_button));
        findFriend(main, String.valueOf(bId));
        assertEquals("Bob", text(main, R.id.user_name_text));
        type(main, R.id.comment_text, "school");
        click(main.findViewById(R.id.add_contact_btn));
        assertEquals(app().getString(R.string.contact_added), toast());
        assertEquals(1, contacts(main).getAdapter().getCount());

        // Tapping the added row reopens its form with the saved comment, and the same button then
        // reports an update instead of an add.
        MessagesTest.tap(contacts(main), 0);
        assertEquals("school", text(main, R.id.comment_text));
        type(main, R.id.comment_text, "work");
        click(main.findViewById(R.id.add_contact_btn));
        assertEquals(app().getString(R.string.contact_updated), toast());
        View row = contacts(main).getChildAt(0);
        // Only the end of the row text is compared, so any text the row shows before the comment
        // is allowed.
        assertTrue(((TextView) row.findViewById(R.id.comment)).getText().toString().endsWith("work"));

        click(row.findViewById(R.id.compose_message_btn));
        // Composing from a contact row fills the recipient field with the contact's user id.
        assertEquals(String.valueOf(bId), text(main, R.id.send_to));
    }

    @Test
    public void refusesAShortOrUnknownFriendIdOnItsField() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        SendrActivity main = signedInAt(a, R.id.action_contacts);
        click(main.findViewById(R.id.add_friend_button));
        EditText id = (EditText) main.findViewById(R.id.new_friend_user_id);

        // Four digits are refused as not valid, while five digits that match no account are
        // refused as not existing; in neither case does the form with the comment field appear.
        findFriend(main, "1234");
        assertEquals(app().getString(R.string.user_id_not_valid), id.getError());
        findFriend(main, "99999");
        assertEquals(app().getString(R.string.user_id_not_exist), id.getError());
        assertNull(main.findViewById(R.id.comment_text));
    }

    private static SendrActivity inviteScreen() throws Exception {
        String a = newAddress();
        newAccount(a, "Alice", "secret1");
        SendrActivity main = signedInAt(a, R.id.action_contacts);
        // The same button id is clicked again in invite, where the invite screen's button sends
        // the invitation.
        click(main.findViewById(R.id.invite_friend_button));
        return main;
    }

    private static void invite(SendrActivity main, String friend) throws Exception {
        type(main, R.id.friend_email_address, friend);
        click(main.findViewById(R.id.invite_friend_button));
        // The invitation is sent through a started service, so the server's outbox is only filled
        // after this.
        runServices();
    }

    @Test
    public void invitesAFriendByAddress() throws Exception {
        SendrActivity main = inviteScreen();
        String friend = newAddress();
        invite(main, friend);

        assertEquals(app().getString(R.string.invitation_sent), toast());
        assertTrue(SERVER.outbox(friend).get(0).contains("Alice"));
        // After a successful invite, the add-friend button is visible again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_friend_button).getVisibility());
    }

    @Test
    public void refusesFiveDigitsAndInvitesSix() throws Exception {
        SendrActivity main = inviteScreen();
        // Five digits are rejected with the invalid email-or-phone toast and nothing reaches the
        // server's outbox; six digits are accepted and produce exactly one message there.
        invite(main, "12345");
        assertEquals(app().getString(R.string.error_invalid_email_or_phone_number), toast());
        assertEquals(0, SERVER.outbox("12345").size());

        invite(main, "123456");
        assertEquals(app().getString(R.string.invitation_sent), toast());
        assertEquals(1, SERVER.outbox("123456").size());
    }
}
