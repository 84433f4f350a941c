/*
 * Holds the app's shared constants (intent action strings, numeric action, status and request
 * codes, and the keys used for server fields and stored preferences) along with a few static
 * helpers. The notification helpers share a cached copy of the last push registration kept in the
 * default SharedPreferences. saveNotificationToken compares incoming registration data with that
 * copy. On any difference it stores the new values and calls registerNotificationToken, which
 * hands the work to SendrIntentService through an intent. sendNotification keeps a running message
 * count in the same preferences and posts a status-bar notification, choosing how to build it by
 * API level.
 */
package com.zensarix.android.sendr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

public class Defines
{
    public static final String BaseWebUrl = "https://www.app-server.example/php/";
    public static final String CURRENT_USER_ID = "curUserId";

    /**
     * Request codes for permission prompts; the result callback receives the same value back, so
     * each code must stay distinct from the others handled there.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 10001;
    public static final int PERMISSIONS_ACCESS_FINE_LOCATION = 10002;
    public static final int PERMISSIONS_ACCESS_COARSE_LOCATION = 10003;

    public static final int MESSAGE_ITEM_CLICKED = 601;

    public static final boolean PLAY_DISTRIBUTION = true;
    public static final String PRODUCTION = "production";

    public static final String GOOGLE_BILLING_PRODUCT_ID_NINTY_DAY_MEMBERSHIP = "90.days.premium.membership";
    public static final String GOOGLE_BILLING_PRODUCT_ID_THIRTY_DAYS_MEMBERSHIP = "30.days.premium.membership";
    public static final String GOOGLE_BILLING_PRODUCT_ID_ONE_YEAR_MEMBERSHIP = "1.year.premium.membership";
    public static final String GOOGLE_BILLING_PRODUCT_ID_TWO_DAYS_MEMBERSHIP = "2.days.premium.membership";


    public static final int BUILD_NUMBER = 41;

    /**
     * Accepts only strings of at least five characters made entirely of digits, because matches
     * requires the whole string to fit \d+. For example "12345" passes, while "1234" and "12a45"
     * fail. A null argument throws NullPointerException at the isEmpty call rather than returning
     * false.
     */
    public static boolean isUserIdValid(String userId) {
        boolean bIsValid = false;
        if (!userId.isEmpty() && (userId.length() >= 5)) {
            String match = "\\d+";
            bIsValid = userId.matches(match);
        }
        return bIsValid;
    }

    public static class SendrActionResult
    {
        final static public int FAILED = 0;
        final static public int SUCCESS = 1;
    }

    public static class SendrActionErrorCode
    {
        final static public int TOKEN_INVALID = 1000;
        final static public int FREE_MESSAGE_USED = 1001;
    }

    /**
     * Keys for named fields exchanged with the server. STATUS and CODE carry the same text as the
     * top-level TagStatus and TagCode, so either constant reads the same field.
     */
    public static class SendrServiceResultTag
    {
        final static public String STATUS = "status";
        final static public String CODE = "code";
        final static public String USER_ID = "userid";
        final static public String USER_NAME = "username";
        final static public String MEMBER = "member";
        final static public String RENEW_TIME = "renewtime";

        final static public String ONE_YEAR_MEMBERSHIP_PRICE = "one_year_membership_price";
        final static public String NINTY_DAYS_MEMBERSHIP_PRICE = "ninty_days_membership_price";
        final static public String THIRTY_DAYS_MEMBERSHIP_PRICE = "thirty_days_membership_price";
        final static public String TWO_DAYS_MEMBERSHIP_PRICE = "two_days_membership_price";
        final static public String TOTAL_MESSAGE_COUNT = "total_message_count";
        final static public String TOTAL_PIC_MESSAGE_COUNT = "total_pic_message_count";
        final static public String FREE_MONTHLY_MESSAGE_LIMIT = "free_monthly_message_limit";

        final static public String COUNT = "count";
        final static public String MESSAGE_COUNT = "message_count";
        final static public String PIC_MESSAGE_COUNT = "pic_message_count";

        final static public String COUNTRY_CODE = "country_code";

        final static public String MESSAGE_ID = "message_id";

        final static public String SESSION_TOKEN = "session_token";
        final static public String VERIFICATION_TYPE = "verification_type";
        final static public String ACCOUNT_STATUS = "account_status";

        final static public String BLOCKED_USER_ID = "blocked_id";
        final static public String FLAGGED_USER_ID = "flagged_id";

        final static public String GOOGLE_DISTRIBUTION = "play_distribution";
        final static public String PRODUCTION = "production";
        final static public String ERROR_MESSAGE = "error_message";

        final static public String BAIDU_USER_ID = "baiduuserid";
        final static public String BAIDU_CHANNEL_ID = "baiduchannelid";
        final static public String TOKEN = "token";
        final static public String SERVER_TYPE = "server_type";

        final static public String IS_PHONE_NUMBER = "is_phone_number";

    }

    public static class SendrMessageType
    {
        final static public int MESSAGE_TYPE_UNDEFINED = 0;
        final static public int MESSAGE_TYPE_MESSAGE = 1;
        final static public int MESSAGE_TYPE_PICTURE = 2;
    }

    public static class SendrVerificationType
    {
        static public final int VERIFICATION_REGISTRATION = 0;
        static public final int VERIFICATION_FORGET_PASSWORD = 1;
    }

    public static class SendrAccountStatus
    {
        static public final int PENDING_ACTIVATION = 0;
        static public final int ACTIVE = 1;
    }

    /**
     * Four states for a running service request, numbered from 0 with RUNNING first.
     */
    public static class SendrServiceStatus
    {
        final static public int STATUS_RUNNING = 0;
        final static public int STATUS_FINISHED = 1;
        final static public int STATUS_ERROR = 2;
        final static public int STATUS_UNKNOWN = 3;
    }

    /**
     * Numbers 1 through 19 identify service requests and mostly pair with the ACTION_ strings
     * below. REGISTER_NOTIFICATION is the only action string with no number here.
     */
    public static class SendrServiceAction
    {
        final static public int LOGIN = 1;
        final static public int REGISTER = 2;
        final static public int CHECK_SERVER = 3;
        final static public int GET_MESSAGES = 4;
        final static public int CHECK_USER_ID = 5;
        final static public int SEND_MESSAGE = 6;
        final static public int DELETE_MESSAGE_DATA = 7;
        final static public int UPDATE_USER_INFO = 8;

        final static public int VERIFY_CODE = 9;
        final static public int FORGET_PASSWORD_REQUEST = 10;
        final static public int UDPATE_PASSWORD = 11;
        final static public int THIRD_PARTY_LOGIN = 12;
        final static public int FLAG_USER = 13;
        final static public int BLOCK_USER = 14;
        final static public int STRIPE_PURCHASE = 15;
        final static public int INVITE_FRIEND = 16;
        final static public int GOOGLE_PURCHASE = 17;
        final static public int RESEND_VERIFICATION_CODE = 18;
        final static public int SUBMIT_SUPPORT_REQUEST = 19;
    }

    public static class AddContactResult
    {
        final static public int ADD_CONTACT_FAILED = 0;
        final static public int ADD_CONTACT_SUCCEEDED = 1;
        final static public int ADD_CONTACT_UPDATED = 2;
    }

    /**
     * These click codes continue the 60x series begun by MESSAGE_ITEM_CLICKED (601), so the three
     * stay distinct from one another.
     */
    public static final int COMPOSE_ICON_CLICKED = 603;
    public static final int CONTACT_ITEM_CLICKED = 602;

    public static final int SELECT_PHOTO = 800;

    public static final int VIEW_MESSAGE_COMPELTED = 0;
    public static final int VIEW_MESSAGE_FAILED = 1;

    public static final int OutgoingType = 0;
    public static final int IncomingType = 1;

    public static final int GOOGLE_BILLING_PURCHASE_ORDER = 60000;
    public static final int GOOGLE_BILLING_PURCHAE_FAILED = 60001;

    /**
     * Intent action strings. Receivers match on the exact text, so senders and receivers should
     * both refer to these constants rather than repeat the literals.
     */
    public static final String ACTION_LOGIN = "com.zensarix.android.sendr.action.LOGIN";
    public static final String ACTION_REGISTER = "com.zensarix.android.sendr.action.REGISTER";
    public static final String ACTION_CHECK_SERVER = "com.zensarix.android.sendr.action.CHECK_SERVER";
    public static final String ACTION_GET_MESSAGES = "com.zensarix.android.sendr.action.GET_MESSAGES";
    public static final String ACTION_GOOGLE_PURCHASE = "com.zensarix.android.sendr.action.GOOGLE_PURCHSE";

    public static final String ACTION_CHECK_USER_ID = "com.zensarix.android.sendr.action.CHECK_USER_ID";
    public static final String ACTION_SEND_MESSAGES = "com.zensarix.android.sendr.action.SEND_MESSAGES";
    public static final String ACTION_DELETE_MESSAGE_DATA = "com.zensarix.android.sendr.action.DELETE_MESSAGE_DATA";
    public static final String ACTION_UPDATE_USER_INFO = "com.zensarix.android.sendr.action.UPDATE_USER_INFO";
    public static final String ACTION_VERIFY_CODE = "com.zensarix.android.sendr.action.VERIFY_CODE";
    public static final String ACTION_FLAG_USER = "com.zensarix.android.sendr.action.FLAG_USER";
    public static final String ACTION_BLOCK_USER = "com.zensarix.android.sendr.action.BLOCK_USER";

    public static final String ACTION_FORGET_PASSWORD_REQUEST = "com.zensarix.android.sendr.action.FORGET_PASSWORD_REQUEST";
    public static final String ACTION_UPDATE_PASSWORD = "com.zensarix.android.sendr.action.UPDATE_PASSWORD";
    public static final String ACTION_THIRD_PARTY_LOGIN = "com.zensarix.android.sendr.action.THIRD_PARTY_LOGIN";
    public static final String ACTION_STRIPE_PURCHASE = "com.zensarix.android.sendr.action.STRIPE_PURCHASE";

    public static final String ACTION_INVITE_FRIEND = "com.zensarix.android.sendr.action.INVITE_FRIEND";
    public static final String ACTION_SUBMIT_SUPPORT_REQUEST = "com.zensarix.android.sendr.action.SUBMIT_SUPPORT_REQUEST";

    /**
     * The action registerNotificationToken sets on its intent to SendrIntentService.
     */
    public static final String ACTION_REGISTER_NOTIFICATION = "com.zensarix.android.sendr.action.REGISTER_NOTIFICATION";
    public static final String ACTION_RESEND_VERIFICATION_CODE = "com.zensarix.android.sendr.action.RESEND_VERIFICATION_CODE";

    public static class LoginMethod {
        public static final int FACEBOOK_LOGIN = 0;
        public static final int QQ_LOGIN = 1;
    }

    public static final String TagCode = "code";
    public static final String TagStatus = "status";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String MESSAGE_RECEIVED = "messageReceived";

    public static final String NOTIFICATION_TOKEN = "notificationToken";
    public static final String NOTIFICATION_SERVER_TYPE = "notificationServerType";
    public static final String NOTIFICATION_BAIDU_USER_ID = "notificationBaiduUserId";
    public static final String NOTIFICATION_BAIDU_CHANNEL_ID = "notificationBaiduChannelId";

    public static final String SAVED_NOTIFICATION_USER_ID = "SAVED.NOTIFICATION.USER.ID"; // Saved to check if notification info has to be re-registered
    /**
     * These four keys, together with SAVED_NOTIFICATION_USER_ID, form the cached registration.
     * saveNotificationToken writes it, and both saveNotificationToken and checkNotificationToken
     * compare against it.
     */
    public static final String SAVED_NOTIFICATION_SERVER_TYPE = "SAVED.NOTIFICATION.SERVER.TYPE";
    public static final String SAVED_NOTIFICATION_TOKEN = "SAVED.NOTIFICATION.TOKEN";
    public static final String SAVED_NOTIFICATION_BAIDU_USER_ID = "SAVED.NOTIFICATION.BAIDU.USER.ID";
    public static final String SAVED_NOTIFICATION_BAIDU_CHANNEL_ID = "SAVED.NOTIFICATION.BAIDU.CHANNEL.ID";

    /**
     * Values stored under SAVED_NOTIFICATION_SERVER_TYPE. A missing entry reads back as 0, so an
     * empty cache looks like the GCM type.
     */
    public static final int GCM_NOTIFICATION_SERVER = 0;
    public static final int BAIDU_NOTIFICATION_SERVER = 1;

    /**
     * Preference key for the running notification count that sendNotification increments. Its text
     * differs from SendrServiceResultTag.MESSAGE_COUNT even though the constant name is the same.
     */
    public static final String MESSAGE_COUNT = "messagecount";

    /**
     * Formats an epoch-millisecond time relative to now, with seconds as the finest unit, in the
     * device language. For example, a time 90 seconds ago gives a phrase like "1 minute ago", and
     * a future time gives an "In ..." phrase.
     */
    public static String getRelativeTime(long timeinmilliseconds ) {
        CharSequence relativeFreshness = DateUtils.getRelativeTimeSpanString( timeinmilliseconds, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        return relativeFreshness.toString();
    }


    /**
     * Returns the language code of the primary locale. From API 24 (N) the configuration holds a
     * locale list and its first entry is used; older releases expose a single locale field. The
     * result is empty when the locale has no language.
     */
    public static String getLanguageCode(Context context) {
        String language = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else{
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    /**
     * Writes and registers only when the five values differ from the cached copy, so repeated
     * calls with identical input do no write and start no service. A change in any one value, such
     * as a new token for the same user, stores all five and registers them. On a fresh install the
     * cache reads as user 0, type 0 and empty strings, so any real user id triggers registration.
     * A null string argument makes equals return false and so counts as a change.
     */
    public static void saveNotificationToken(Context context, long userId, int serverType, String token, String baiduChannelId, String baiduUserId) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        //Get saved values
        long savedUserId = prefs.getLong(SAVED_NOTIFICATION_USER_ID, 0);
        int savedServerType = prefs.getInt(SAVED_NOTIFICATION_SERVER_TYPE, 0);
        String savedToken = prefs.getString(SAVED_NOTIFICATION_TOKEN, "");
        String savedBaiduChannelId = prefs.getString(SAVED_NOTIFICATION_BAIDU_CHANNEL_ID, "");
        String savedBaiduUserId = prefs.getString(SAVED_NOTIFICATION_BAIDU_USER_ID, "");

        //if saved values are different from input values, save input to preference
        if ((savedUserId != userId)
                || (savedServerType != serverType)
                || !savedToken.equals(token)
                || !savedBaiduChannelId.equals(baiduChannelId)
                || !savedBaiduUserId.equals(baiduUserId)) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in this process already sees the new values. Putting a
            // null string removes that key, and it then reads back as "" next time.
            prefs.edit().putLong(SAVED_NOTIFICATION_USER_ID, userId)
                    .putInt(SAVED_NOTIFICATION_SERVER_TYPE, serverType)
                    .putString(SAVED_NOTIFICATION_TOKEN, token)
                    .putString(SAVED_NOTIFICATION_BAIDU_CHANNEL_ID, baiduChannelId)
                    .putString(SAVED_NOTIFICATION_BAIDU_USER_ID, baiduUserId).apply();

            //then register token
            registerNotificationToken(context, userId, serverType, token, baiduChannelId, baiduUserId);
        }
    }

    /**
     * Runs the same five-way comparison as saveNotificationToken. On a mismatch, however, it
     * registers the cached values instead of the arguments and leaves the cache unchanged. With an
     * empty cache, a mismatch registers user 0, type 0 and empty strings.
     */
    public static void checkNotificationToken(Context context, long userId, int serverType, String token, String baiduChannelId, String baiduUserId) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        //Get saved values
        long savedUserId = prefs.getLong(SAVED_NOTIFICATION_USER_ID, 0);
        int savedServerType = prefs.getInt(SAVED_NOTIFICATION_SERVER_TYPE, 0);
        String savedToken = prefs.getString(SAVED_NOTIFICATION_TOKEN, "");
        String savedBaiduChannelId = prefs.getString(SAVED_NOTIFICATION_BAIDU_CHANNEL_ID, "");
        String savedBaiduUserId = prefs.getString(SAVED_NOTIFICATION_BAIDU_USER_ID, "");

        //if the given values differ from the saved ones, register the saved notification info again
        if ((savedUserId != userId)
                || (savedServerType != serverType)
                || !savedToken.equals(token)
                || !savedBaiduChannelId.equals(baiduChannelId)
                || !savedBaiduUserId.equals(baiduUserId)) {
            registerNotificationToken(context, savedUserId, savedServerType, savedToken, savedBaiduChannelId, savedBaiduUserId);
        }
    }

    /**
     * Packs the five values as extras under the literal names userid, servertype, token,
     * baiduchannelid and baiduuserid, then starts SendrIntentService with the
     * REGISTER_NOTIFICATION action. The service must read those same names. The actual
     * registration runs after startService returns, so callers get no result here.
     */
    public static void registerNotificationToken(Context context, long userId, int serverType, String token, String baiduChannelId, String baiduUserId) {
        Intent intent = new Intent(context, SendrIntentService.class);
        intent.setAction(Defines.ACTION_REGISTER_NOTIFICATION);
        intent.putExtra("userid", userId);
        intent.putExtra("servertype", serverType);
        intent.putExtra("token", token);
        intent.putExtra("baiduchannelid", baiduChannelId);
        intent.putExtra("baiduuserid", baiduUserId);
        context.startService(intent);
    }

    /**
     * Increments the stored count first and builds the text from the new value. The first call
     * therefore shows 1 with the singular title, and the second builds received + " 2 " + the
     * plural title. The count only grows in this method; nothing here resets it.
     */
    public static void sendNotification(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int numOfNotification = prefs.getInt(Defines.MESSAGE_COUNT, 0);
        numOfNotification++;

        prefs.edit().putInt(Defines.MESSAGE_COUNT, numOfNotification).apply();
        String message = "";
        String contentTitle = "";

        if (numOfNotification > 1) {
            contentTitle = context.getString(R.string.new_sendr_messages);
        }
        else {
            contentTitle = context.getString(R.string.new_sendr_message);
        }
        message = context.getString(R.string.received) + " " + String.valueOf(numOfNotification) + " " + contentTitle;

        // On API 26 (O) and later, building is left to NotificationHelper and its result, if
        // non-null, is posted with id 1000. Older releases take the branch below and post with id
        // 0. Because each path reuses a fixed id, a new message replaces the previous notification
        // rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            Notification.Builder nb = notificationHelper.getNotification(contentTitle, message);
            if (nb != null) {
                notificationHelper.notify(1000, nb);
            }
        }
        else {
            // Tapping the notification opens SendrSplashScreenActivity. CLEAR_TOP finishes any
            // activities above an existing instance, and FLAG_ONE_SHOT lets the PendingIntent fire
            // only once.
            Intent intent = new Intent(context, SendrSplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // setNumber shows the running count and setAutoCancel dismisses the notification when
            // it is tapped. This one-argument builder constructor takes no channel id.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(contentTitle)
                    .setContentText(message)
                    .setNumber(numOfNotification)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * Plain holder for login fields with no checks; its fields start as null and 0 until set.
     */
    public static class LoginInfo
    {
        public String email;
        public String password;
        public int require_login;
    }

}
