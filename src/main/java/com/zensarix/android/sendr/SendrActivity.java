/*
 * Switches one fragment container between the message lists, the viewer, the compose steps,
 * contacts, account and membership screens. Each navigation method packs a Bundle and calls
 * showFragment, which replaces the container and pushes the change on the back stack, so Back
 * returns to the screen before. Server work goes through the startAction methods of
 * SendrBaseActivity, and the matching Completed callbacks stop the progress display, report the
 * result and usually pop the screen that asked. An upgrade-option index from 0 to 3 selects the
 * same entry in the price, product-id and expiry lists, so those lists must stay in the same
 * order.
 */
package com.zensarix.android.sendr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.PurchaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The main screen after a login. It hosts the fragments in R.id.fragment_container, the received
 * message list at the root and every other fragment on the back stack, reached from the options
 * menu. The fragments call it to move on, and it answers the service results that
 * SendrBaseActivity hands on.
 */
public class SendrActivity extends SendrBaseActivity {

    /**
     * Tags for the two list fragments, so getMessageList can find them again to refresh or edit
     * them; a list that is not in the fragment manager yields null.
     */
    private static final String INCOMING_LIST = "IncomingList";
    private static final String OUTGOING_LIST = "OutgoingList";

    /**
     * The expired message's actions, offered in the menu only while MessageExpiredFragment shows.
     */
    private static final int[] EXPIRED_MESSAGE_ACTIONS = {R.id.action_reply, R.id.action_delete,
            R.id.action_block, R.id.action_flag, R.id.action_add_contact};

    /**
     * Upgrade options as UpgradeOptionsFragment numbers them: two days, thirty days, ninety days,
     * one year.
     */
    private static final String[] UPGRADE_OPTION_PRODUCT_IDS = {
            Defines.GOOGLE_BILLING_PRODUCT_ID_TWO_DAYS_MEMBERSHIP,
            Defines.GOOGLE_BILLING_PRODUCT_ID_THIRTY_DAYS_MEMBERSHIP,
            Defines.GOOGLE_BILLING_PRODUCT_ID_NINTY_DAY_MEMBERSHIP,
            Defines.GOOGLE_BILLING_PRODUCT_ID_ONE_YEAR_MEMBERSHIP};

    /**
     * Expiry times in epoch milliseconds, one per upgrade option.
     * calculateUpgradeOptionExpireTimes sets them, and until it runs they stay 0.
     */
    public long mTwoDaysExpirationTime;
    public long mThirtyDaysExpirationTime;
    public long mNintyDaysExpirationTime;
    public long mOneYearExpirationTime;
    /**
     * The chosen option index, 0 to 3, read later to price the purchase and pick its product id;
     * StripeDependencyHandler reads it too, which is why it is public.
     */
    public int mMembershipUpgradeOption;
    /**
     * The renew time a recorded purchase gives the account; purchaseCompleted copies it into
     * mBaseRenewTime on success.
     */
    public long mNewRenewTime;

    /**
     * SendrGcmListenerService announces a pushed message; fetch it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause, so a broadcast starts a fetch only while
        // this screen is in front.
        @Override
        public void onReceive(Context context, Intent intent) {
            startActionGetMessages(mBaseUserId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is written before the token service starts below, because that service
        // returns without doing anything while the saved id is 0.
        setContentView(R.layout.activity_sendr);

        // RegistrationIntentService registers the push token for the user saved here
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putLong(Defines.CURRENT_USER_ID, mBaseUserId).apply();

        // After a recreation the fragment manager restores the root list itself; adding it again
        // would put a second list under the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newMessageList(true), INCOMING_LIST).commit();
        }
        // Every push or pop of a screen rebuilds the menu, so onPrepareOptionsMenu can show or
        // hide the expired-message actions for the new screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
            }
        });

        // The token is only requested when Play services report SUCCESS; without them the push
        // token is never registered.
        if (checkPlayServices()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    /**
     * Pushes are fetched at once only while this screen is in front. Those that came while it was
     * away add up in the notification's counter and are fetched when it comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(Defines.MESSAGE_RECEIVED));
        // A nonzero count means pushes arrived while the screen was away, so one fetch collects
        // them.
        if (PreferenceManager.getDefaultSharedPreferences(mContext).getInt(Defines.MESSAGE_COUNT, 0) != 0) {
            startActionGetMessages(mBaseUserId);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no broadcast reaches the receiver once the screen
        // has left the front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sendr_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every id in EXPIRED_MESSAGE_ACTIONS must exist in R.menu.sendr_menu, because the result
        // of findItem is used without a null check.
        boolean expired = getCurrentFragment() instanceof MessageExpiredFragment;
        for (int id : EXPIRED_MESSAGE_ACTIONS) {
            menu.findItem(id).setVisible(expired);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These items work from any screen; the expired-message actions are handled below only
        // when that screen is in front.
        switch (item.getItemId()) {
            case R.id.action_received:
                // Pops every back-stack entry; the root incoming list was added without
                // addToBackStack, so it is what remains.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            case R.id.action_sent:
                // The tag lets getMessageList(false) find the outgoing list later.
                addFragment(newMessageList(false), OUTGOING_LIST);
                return true;
            case R.id.action_compose:
                showFragment(new ComposeUserIdFragment(), null);
                return true;
            case R.id.action_contacts:
                ShowContactList(false);
                return true;
            case R.id.action_account:
                showFragment(new UserInfoFragment(), null);
                return true;
            case R.id.action_contact_us:
                showFragment(new ContactUsFragment(), null);
                return true;
        }
        // Matches the visibility rule in onPrepareOptionsMenu: the message actions only act on the
        // MessageExpiredFragment in the container.
        Fragment current = getCurrentFragment();
        if (current instanceof MessageExpiredFragment) {
            MessageExpiredFragment expired = (MessageExpiredFragment) current;
            switch (item.getItemId()) {
                case R.id.action_reply:
                    expired.replyMessage();
                    return true;
                case R.id.action_delete:
                    expired.deleteMessage();
                    return true;
                case R.id.action_block:
                    expired.blockUser();
                    return true;
                case R.id.action_flag:
                    expired.flagUser();
                    return true;
                case R.id.action_add_contact:
                    expired.addContact();
                    return true;
            }
        }
        // Any other item, such as one handled by SendrBaseActivity, goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    private Fragment getCurrentFragment() {
        // The fragment currently shown, whether it is the root list or the top of the back stack.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private MessageListFragment getMessageList(boolean incoming) {
        // The cast holds because only MessageListFragment instances are added under these two
        // tags.
        return (MessageListFragment) getSupportFragmentManager().findFragmentByTag(incoming ? INCOMING_LIST : OUTGOING_LIST);
    }

    private static MessageListFragment newMessageList(boolean incoming) {
        MessageListFragment fragment = MessageListFragment.newInstance();
        Bundle args = new Bundle();
        // The "Incoming" argument tells the list which side to show, for example true for received
        // messages.
        args.putBoolean("Incoming", incoming);
        fragment.setArguments(args);
        return fragment;
    }

    private void showFragment(Fragment fragment, Bundle args) {
        // args may be null; screens such as UserInfoFragment are shown without arguments.
        fragment.setArguments(args);
        addFragment(fragment, null);
    }

    private void addFragment(Fragment fragment, String tag) {
        // replace plus addToBackStack means Back undoes exactly this one change and shows the
        // previous fragment again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    private void showMessageLists() {
        // Returns to the root list and then refreshes both lists, so a sent or changed message
        // appears at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        actionGetMessagesCompleted();
    }

    /*
     * Messages
     */

    @Override
    public void actionGetMessagesCompleted() {
        // Each list that exists is refreshed; a null list, for example an outgoing list never
        // opened, is skipped.
        for (boolean incoming : new boolean[] {true, false}) {
            MessageListFragment list = getMessageList(incoming);
            if (list != null) {
                list.updateMessageList();
            }
        }
    }

    /**
     * An unopened incoming message shows the warning before the viewer, any other the expired
     * view. itemId is the message's local row id. Coming back from the viewer (viewed) the warning
     * gives way to the expired view and the row is marked opened at openTime.
     */
    public void ShowViewMessageFragment(boolean showWarning, boolean incoming, long itemId, String userName,
                                        long userId, long sendTime, long openTime, boolean hasPicture,
                                        boolean hasMessage, int displayTime, boolean viewed, boolean replaceCurrent) {
        // These keys are what ViewMessageWarningFragment and MessageExpiredFragment receive, so
        // renaming one here means renaming it in both fragments.
        Bundle args = new Bundle();
        args.putLong("MessageId", itemId);
        args.putString("UserName", userName);
        args.putLong("UserId", userId);
        args.putBoolean("IsIncoming", incoming);
        args.putBoolean("HasPicture", hasPicture);
        args.putBoolean("HasMessage", hasMessage);
        args.putLong("SendTime", sendTime);
        args.putInt("DisplayTime", displayTime);

        // The list row is marked opened before the screen changes, so it is already up to date
        // when Back returns to the list.
        if (viewed) {
            MessageListFragment list = getMessageList(incoming);
            if (list != null) {
                list.updateMessageItem(itemId, openTime);
            }
        }
        // The current screen is popped before the next is pushed. For example, list, then warning,
        // then viewed returns here: the warning is popped and the expired view pushed, so Back
        // leads straight to the list.
        if (viewed || replaceCurrent) {
            getSupportFragmentManager().popBackStack();
        }
        // With showWarning true the warning screen is shown; otherwise the message goes straight
        // to the expired view.
        showFragment(showWarning ? new ViewMessageWarningFragment() : new MessageExpiredFragment(), args);
    }

    public void replyMessage(long userId) {
        Bundle args = new Bundle();
        // A reply starts at the recipient step with the sender's id already filled in under
        // SendToId.
        args.putLong("SendToId", userId);
        showFragment(new ComposeUserIdFragment(), args);
    }

    public void ShowComposeMessageFragment(long sendToUserId, String sendToUserName, String message) {
        Bundle args = new Bundle();
        args.putLong("SendToUserId", sendToUserId);
        args.putString("SendToUserName", sendToUserName);
        args.putString("Message", message);
        // The draft so far travels in the arguments; this activity keeps no copy of it.
        showFragment(new ComposeMessageFragment(), args);
    }

    /**
     * Opens the gallery; SendrBaseActivity.onActivityResult hands the picture's path to
     * startShowPicturePreview.
     */
    public void ShowPicturePicker() {
        // The result arrives with request code SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Defines.SELECT_PHOTO);
    }

    @Override
    public void startShowPicturePreview(String pathofimage) {
        Bundle args = new Bundle();
        // The draft is taken from whichever compose screen is in front. From any other screen only
        // PicturePath is set, and the preview opens without recipient or text.
        Fragment current = getCurrentFragment();
        if (current instanceof ComposeMessageFragment) {
            ComposeMessageFragment compose = (ComposeMessageFragment) current;
            args.putLong("SendToUserId", compose.getSendToUserId());
            args.putString("SendToUserName", compose.getSendToUserName());
            args.putString("Message", compose.getMessage());
        } else if (current instanceof ComposePicturePreviewFragment) {
            // Another picture replaces the one previewed
            ComposePicturePreviewFragment preview = (ComposePicturePreviewFragment) current;
            args.putLong("SendToUserId", preview.getSendToUserId());
            args.putString("SendToUserName", preview.getSendToUserName());
            args.putString("Message", preview.getMessage());
            // The old preview is popped so that choosing pictures again and again replaces the
            // preview instead of stacking one per picture.
            getSupportFragmentManager().popBackStack();
        }
        args.putString("PicturePath", pathofimage);
        showFragment(new ComposePicturePreviewFragment(), args);
    }

    public void ShowComposeTimePickerFragment(long sendToUserId, String sendToUserName, String message,
                                              String picturePath, int displayTime) {
        // The whole draft, picture path included, is carried on to the time picker.
        Bundle args = new Bundle();
        args.putLong("SendToUserId", sendToUserId);
        args.putString("SendToUserName", sendToUserName);
        args.putString("Message", message);
        args.putString("PicturePath", picturePath);
        args.putInt("DisplayTime", displayTime);
        showFragment(new ComposeTimePickerFragment(), args);
    }

    public void SendMessage(long sendToUserId, String sendToUserName, String message, String picturePath,
                            int displayTime) {
        // The progress started here is stopped by actionSendMessageCompleted.
        showProgress(true);
        // hasPicture is true for any non-null path; hasMessage needs non-empty text, so "" counts
        // as no message. The send time is now, in epoch milliseconds.
        startActionSendMessage(mBaseUserId, mBaseUserName, sendToUserId, sendToUserName,
                picturePath != null, picturePath, message != null && !message.isEmpty(), message,
                displayTime, new Date().getTime());
    }

    @Override
    public void actionSendMessageCompleted(int status, int messagecode) {
        showProgress(false);
        String result;
        if (status == Defines.SendrActionResult.SUCCESS) {
            // The sent count the account screens show takes the message at once, as the server's
            // count at the next login does
            if (mMessageType == Defines.SendrMessageType.MESSAGE_TYPE_PICTURE) {
                // mMessageType picks which counter grows: a picture message counts in
                // mBasePicMessageCount, anything else in mBaseMessageCount.
                mBasePicMessageCount++;
            } else {
                mBaseMessageCount++;
            }
            saveBaseInfo();
            result = getString(R.string.message_sent);
        } else if (messagecode == Defines.SendrActionErrorCode.FREE_MESSAGE_USED) {
            // AAAAA is the placeholder in the string; with a monthly allowance of 3, the message
            // names 3.
            result = getString(R.string.free_message_used).replace("AAAAA", String.valueOf(mBaseFreeMonthlyMessageCount));
        } else {
            // The failure code replaces AAAAA so the user can report it.
            result = getString(R.string.send_message_failed).replace("AAAAA", String.valueOf(messagecode));
        }
        Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
        // Whatever the result, the compose screens are left and the lists are refreshed.
        showMessageLists();
    }

    @Override
    public void actionCheckUserIdCompleted(int status, int messagecode, String username) {
        // The result goes to the screen that asked for the check; if that screen is gone, only the
        // progress display is stopped.
        Fragment current = getCurrentFragment();
        if (current instanceof ComposeUserIdFragment) {
            ((ComposeUserIdFragment) current).checkUserIdResult(status, messagecode, username);
        } else if (current instanceof ContactListFragment) {
            ((ContactListFragment) current).checkUserIdResult(status, messagecode, username);
        } else {
            showProgress(false);
        }
    }

    public void deleteMessage(long itemId, boolean incoming) {
        // The local row is deleted first, then removed from the list if it is loaded, and then the
        // viewer is popped to show the list again.
        mDbAdapter.deleteMessage(itemId);
        MessageListFragment list = getMessageList(incoming);
        if (list != null) {
            list.deleteMessageItem(itemId);
        }
        Toast.makeText(mContext, getString(R.string.message_deleted), Toast.LENGTH_LONG).show();
        getSupportFragmentManager().popBackStack();
    }

    public void blockUserId(long userId) {
        startActionBlockUser(mBaseUserId, userId);
    }

    public void flagUserId(long userId) {
        startActionFlagUser(mBaseUserId, userId);
    }

    /*
     * Contacts and invitations
     */

    public void ShowContactList(boolean fromCompose) {
        Bundle args = new Bundle();
        // FromCompose is handed to the list unchanged; the menu entry opens it with false.
        args.putBoolean("FromCompose", fromCompose);
        showFragment(new ContactListFragment(), args);
    }

    public void ShowAddOrUpdateContactFragment(long userId, String userName, String comment) {
        Bundle args = new Bundle();
        args.putLong("UserId", userId);
        args.putString("UserName", userName);
        args.putString("UserComment", comment);
        showFragment(new AddOrUpdateContactFragment(), args);
    }

    /**
     * Tells the result of AddOrUpdateContactFragment's save and, when it was saved, goes back to
     * the contact list.
     */
    public void actionAddContactCompleted(int result) {
        // On failure the form stays open, so the user can try again.
        if (result == Defines.AddContactResult.ADD_CONTACT_FAILED) {
            Toast.makeText(mContext, getString(R.string.add_contact_failed), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(mContext, getString(result == Defines.AddContactResult.ADD_CONTACT_UPDATED
                ? R.string.contact_updated : R.string.contact_added), Toast.LENGTH_LONG).show();
        // The pop is immediate so that getCurrentFragment already sees the screen under the form;
        // if that is not the contact list, for example when the form was opened from a message,
        // the list is pushed.
        getSupportFragmentManager().popBackStackImmediate();
        if (!(getCurrentFragment() instanceof ContactListFragment)) {
            ShowContactList(false);
        }
    }

    public void ShowInviteFriendFragment() {
        showFragment(new InviteFriendFragment(), null);
    }

    public void InviteFriend(String friendAddress, boolean isPhoneNumber) {
        startActionInviteFriend(friendAddress, isPhoneNumber);
    }

    @Override
    public void actionInviteFriendCompleted(int status, int messagecode) {
        showProgress(false);
        // On success the invite form is popped; on failure it stays open and the toast gives the
        // error code.
        if (status == Defines.SendrActionResult.SUCCESS) {
            Toast.makeText(mContext, getString(R.string.invitation_sent), Toast.LENGTH_LONG).show();
            getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(mContext, getString(R.string.invitation_failed).replace("AAAAA", String.valueOf(messagecode)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Account
     */

    public void ShowChangeUserNameFragment() {
        showFragment(new ChangeUserNameFragment(), null);
    }

    @Override
    public void actionUpdateUserInfoCompleted(int status, String username) {
        // The new name is kept in mBaseUserName and saved with saveBaseInfo, so screens opened
        // afterwards show it.
        if (status == Defines.SendrActionResult.SUCCESS) {
            mBaseUserName = username;
            saveBaseInfo();
            Toast.makeText(mContext, getString(R.string.user_name_changed), Toast.LENGTH_LONG).show();
            getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(mContext, getString(R.string.user_name_change_failed), Toast.LENGTH_LONG).show();
        }
    }

    public void ShowMemberStatusFragment() {
        showFragment(new MemberStatusFragment(), null);
    }

    public void submitContactUs(long userId, String emailAddress, String message) {
        startActionSubmitSupport(userId, emailAddress, message);
    }

    @Override
    public void SubmitSupportRequestCompleted(int status, int msgcode, String message) {
        showProgress(false);
        // On success the form is popped; on failure the dialog shows the server's own message and
        // the form stays open.
        if (status == Defines.SendrActionResult.SUCCESS) {
            ShowDialog(getString(R.string.information), getString(R.string.contact_us_sent));
            getSupportFragmentManager().popBackStack();
        } else {
            ShowDialog(getString(R.string.error), message);
        }
    }

    /*
     * Membership
     */

    /**
     * Each option runs on from the current membership's end, or from now when that is past.
     */
    public void calculateUpgradeOptionExpireTimes() {
        long now = System.currentTimeMillis();
        // Example: a member whose renewal is 10 days away gets a two-day option ending 12 days
        // from now. A non-member, or a lapsed renewal, counts from now.
        long start = (mBaseIsMember && mBaseRenewTime > now) ? mBaseRenewTime : now;
        mTwoDaysExpirationTime = start + 2 * DateUtils.DAY_IN_MILLIS;
        mThirtyDaysExpirationTime = start + 30 * DateUtils.DAY_IN_MILLIS;
        mNintyDaysExpirationTime = start + 90 * DateUtils.DAY_IN_MILLIS;
        // The year is added on the calendar rather than as 365 days, so the day of the year is
        // kept in the default time zone.
        Calendar oneYear = Calendar.getInstance();
        oneYear.setTimeInMillis(start);
        oneYear.add(Calendar.YEAR, 1);
        mOneYearExpirationTime = oneYear.getTimeInMillis();
    }

    public void setNewRenewTime(long renewTime) {
        mNewRenewTime = renewTime;
    }

    public double getUpgradeOptionPrice(int option) {
        // option must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        return new double[] {mBaseTwoDaysMembershipPrice, mBaseThirtyDaysMembershipPrice,
                mBaseNintyDaysMembershipPrice, mBaseOneYearMembershipPrice}[option];
    }

    public String getUpgradeOptionProductId(int option) {
        return UPGRADE_OPTION_PRODUCT_IDS[option];
    }

    public void ShowUpgradeOptionsFragment() {
        showFragment(new UpgradeOptionsFragment(), null);
    }

    public void ShowCreditCardFragment(int upgradeOption) {
        // Kept for the card payment that follows, where the price and product id are taken from
        // this index.
        mMembershipUpgradeOption = upgradeOption;
        showFragment(new CreditCardFragment(), null);
    }

    public boolean checkPlayServices() {
        // Any result other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Buys the option's product on Google Play, to the expiry date UpgradeOptionsFragment shows for
     * it; SendrBaseActivity.onActivityResult reads Play's answer and calls googlePurchaseSucceeded,
     * Canceled or Failed.
     */
    public void googleBillingPurchse(int upgradeOption) {
        mMembershipUpgradeOption = upgradeOption;
        // The expiry shown for the option is stored as the renew time before Play opens, so it is
        // sent with the purchase and saved on success. calculateUpgradeOptionExpireTimes must have
        // run first, or the time is 0.
        setNewRenewTime(new long[] {mTwoDaysExpirationTime, mThirtyDaysExpirationTime,
                mNintyDaysExpirationTime, mOneYearExpirationTime}[upgradeOption]);
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_PRODUCT_ID, getUpgradeOptionProductId(upgradeOption));
        showProgress(true);
        startActivityForResult(intent, Defines.GOOGLE_BILLING_PURCHASE_ORDER);
    }

    @Override
    public void googlePurchaseSucceeded(String purchaseToken, String orderId, String productId, long purchaseTime,
                                        int purchaseState) {
        // No token means Play's purchase data could not be read
        if (purchaseToken == null) {
            googlePurchaseFailed();
            return;
        }
        showProgress(true);
        // The price comes from the stored option index rather than from Play's reply; productId is
        // the one Play returned.
        startActionGooglePurchase(mBaseUserId, orderId, purchaseTime, purchaseState,
                getUpgradeOptionPrice(mMembershipUpgradeOption), productId, mNewRenewTime, purchaseToken);
    }

    @Override
    public void googlePurchaseCanceled() {
        Toast.makeText(mContext, getString(R.string.purchase_canceled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void googlePurchaseFailed() {
        Toast.makeText(mContext, getString(R.string.purchase_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void actionStripePurchaseCompleted(int status, int code, String message) {
        // Both payment routes end in purchaseCompleted, so card and Play purchases update the
        // account the same way.
        purchaseCompleted(status, message);
    }

    @Override
    public void actionGooglePurchaseCompleted(int status, int code, String message) {
        purchaseCompleted(status, message);
    }

    /**
     * A recorded purchase makes the account a member until the new renew time.
     */
    private void purchaseCompleted(int status, String message) {
        // The renew time is saved locally, so the membership shows at once without a new login.
        showProgress(false);
        if (status == Defines.SendrActionResult.SUCCESS) {
            mBaseIsMember = true;
            mBaseRenewTime = mNewRenewTime;
            saveBaseInfo();
            ShowDialog(getString(R.string.information), getString(R.string.purchase_succeeded)
                    .replace("AAAAA", new SimpleDateFormat("yyyy-MM-dd").format(new Date(mNewRenewTime))));
            // The member status screen is pushed on top of the payment screen that is still open.
            ShowMemberStatusFragment();
        } else {
            ShowDialog(getString(R.string.error), message);
        }
    }
}
