/*
 * Base activity that the app's screens extend. It keeps the signed-in user's session fields and
 * mirrors them into a Bundle, so they pass to the next screen as intent extras and survive
 * recreation through saved state. Each start method tags an intent for SendrIntentService with an
 * action code and this activity's ServiceResultReceiver; onReceiveResult then uses the returned
 * action code to unpack the result into the matching hook. Most hooks are empty here and are
 * filled in by subclasses. The class also has dialog and progress-bar helpers, country lookup from
 * the SIM or from location, runtime permission handling, and parsing of purchase and photo-picker
 * results. onCreate must run before any start method, because it creates the receiver that every
 * request carries.
 */
package com.zensarix.android.sendr;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.stripe.android.model.Token;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses override the empty result hooks, such as LoginFailed or actionSendMessageCompleted. A
 * result whose hook is not overridden is dropped after onReceiveResult has unpacked it.
 */
public class SendrBaseActivity extends AppCompatActivity implements ServiceResultReceiver.Receiver, LocationListener
{
    /**
     * Both this field and mBaseActivity point at this instance once onCreate has run; before that
     * they are null.
     */
    public Context mContext;
    public Activity mBaseActivity;
    public Resources mResources;
    public SendrDbAdapter mDbAdapter;
    /**
     * Only ever set to false in this class, in onCreate.
     */
    protected boolean mBackGroundProcessRunning;
    /**
     * Looked up lazily by showProgress and cached once found; it stays null on layouts that have
     * no home_layout containing a progress view.
     */
    public ProgressBar mProgressBar;
    public View mHomeLayout;
    /**
     * Cached copy of the last row read by getLoginInfo; null until that method is called.
     */
    public Defines.LoginInfo mLoginInfo;

    /**
     * Parcelled into saved state so that a recreated activity keeps the receiver object already
     * handed to the service. onCreate then points it at the new instance.
     */
    public ServiceResultReceiver mServiceResultReceiver;
    /**
     * Code of the most recent request. startService copies it onto the outgoing intent, and
     * onReceiveResult overwrites it with the code echoed back by the service, so it ends up naming
     * the action that was last answered.
     */
    public int mServiceAction;
    /**
     * Last result code passed to onReceiveResult, or STATUS_UNKNOWN after a fresh start or a
     * failed restore.
     */
    public int mServiceActionStatus;
    /**
     * Set by startActionLogin and startActionThirdPartyLogin; saveBaseInfo copies both this and
     * mPassword into mBaseBundle, and LoginSuccessful passes them to the verification screen.
     */
    public String mEmailAddress;
    public String mPassword;

    /**
     * The mBase fields hold the session, filled from a successful LOGIN result. Each one is
     * written by saveBaseInfo and read back by getBaseInfo under a key of the same name with a
     * "Base" prefix.
     */
    public long mBaseUserId;
    public String mBaseUserName;
    public int mBaseAccountStatus;
    public int mBaseNotificationServerType;
    public String mBaseNotificationToken;
    public String mBaseBaiduChannelId;
    public String mBaseBaiduUserId;
    public int mBaseMessageCount;
    public int mBasePicMessageCount;
    public int mBaseTotalMessageCount;
    public int mBaseTotalPicMessageCount;
    public int mBaseFreeMonthlyMessageCount;
    public boolean mBaseIsMember;
    public String mBaseToken;
    public long mBaseRenewTime;
    public double mBaseTwoDaysMembershipPrice;
    public double mBaseThirtyDaysMembershipPrice;
    public double mBaseNintyDaysMembershipPrice;
    public double mBaseOneYearMembershipPrice;
    public boolean mBaseGoogleDistribution;
    public boolean mBaseIsPhoneNumber;
    public String mBaseCountryCode;
    public boolean mBaseProduction;
    /**
     * Two-letter country code from the SIM or from a reverse-geocoded location; stays null when
     * neither yields one. startActionInviteFriend sends it as-is.
     */
    public String mCountryCode;

    /**
     * Set by startActionSendMessage to the picture type when the message has a picture, and to the
     * text type otherwise.
     */
    public int mMessageType;

    /**
     * Carries the session fields between screens (intent extras) and across recreation (saved
     * state). It is null until a source provides it or saveBaseInfo creates it.
     */
    public Bundle mBaseBundle;


    /**
     * Resets every session field to an empty default: 0, "", false or the undefined message type.
     * The email, password, service action and country code are not touched here.
     */
    private void initializeBaseMembers()
    {
        mBaseUserId = 0;
        mBaseUserName = "";
        mBaseAccountStatus = 0;
        mBaseNotificationServerType = 0;
        mBaseNotificationToken = "";
        mBaseBaiduChannelId = "";
        mBaseBaiduUserId = "";
        mBaseMessageCount = 0;
        mBasePicMessageCount = 0;
        mBaseTotalMessageCount = 0;
        mBaseTotalPicMessageCount = 0;
        mBaseFreeMonthlyMessageCount = 0;
        mBaseIsMember = false;
        mBaseToken = "";
        mBaseRenewTime = 0L;
        mBaseTwoDaysMembershipPrice = 0;
        mBaseThirtyDaysMembershipPrice = 0;
        mBaseNintyDaysMembershipPrice = 0;
        mBaseOneYearMembershipPrice = 0;
        mBaseGoogleDistribution = false;
        mBaseIsPhoneNumber = false;
        mBaseCountryCode = "";
        mBaseProduction = false;
        mMessageType = Defines.SendrMessageType.MESSAGE_TYPE_UNDEFINED;
        mBaseBundle = null;
    }

    /**
     * Restores state from one of two sources. On recreation it uses the saved Bundle; on a fresh
     * start it uses the intent extras that the previous screen filled from its own mBaseBundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        mBaseActivity = this;
        mResources = getResources();
        mHomeLayout = null;
        mProgressBar = null;
        mLoginInfo = null;
        mServiceResultReceiver = null;
        // Runs before any restore, so fields stay at their empty defaults when no bundle is found.
        initializeBaseMembers();

        // A non-null savedInstanceState means the system is recreating this activity, for example
        // after rotation, rather than launching it fresh.
        if (savedInstanceState != null)
        {
            try
            {
                mServiceResultReceiver = savedInstanceState.getParcelable("Receiver");
                mServiceActionStatus = savedInstanceState.getInt("ServiceStatus");
                mBaseBundle = savedInstanceState.getBundle("BaseBundle");
                // getBaseInfo dereferences mBaseBundle without checking it, so it is only called
                // when a bundle was actually restored.
                if (mBaseBundle != null){
                    getBaseInfo();
                }
            }
            catch (Exception x)
            {
                mServiceResultReceiver = null;
                mServiceActionStatus = Defines.SendrServiceStatus.STATUS_UNKNOWN;
            }
        }
        else{
            mServiceActionStatus = Defines.SendrServiceStatus.STATUS_UNKNOWN;
            // Session data comes in through the launching intent. A screen started without extras
            // keeps the defaults set by initializeBaseMembers.
            mBaseBundle = getIntent().getExtras();
            if (mBaseBundle != null)
                getBaseInfo();
        }
        // Covers a fresh start and a restore that held no receiver.
        if (mServiceResultReceiver == null)
        {
            mServiceResultReceiver = new ServiceResultReceiver(new Handler());
        }
        // Points the receiver, whether new or restored, at this instance, so that service results
        // reach the live activity and not the destroyed one that first created it.
        mServiceResultReceiver.setReceiver(this);
        mBackGroundProcessRunning = false;

        // Shared database adapter obtained through the class's static getInstance accessor.
        mDbAdapter = SendrDbAdapter.getInstance(this);
    }

    /**
     * Unregisters this activity as a location listener. getLocation may have registered it on each
     * enabled provider; the call runs even when nothing was registered.
     */
    @Override
    public void onDestroy()
    {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * saveBaseInfo runs before the bundle is stored, so the saved copy reflects the current field
     * values rather than those the screen started with.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Receiver", mServiceResultReceiver);
        outState.putInt("ServiceStatus", mServiceActionStatus);
        saveBaseInfo();
        outState.putBundle("BaseBundle", mBaseBundle);
    }

    /**
     * Writes every session field, plus the email and password, into mBaseBundle, creating the
     * bundle if needed. Each key must match the one getBaseInfo reads; for example, mBaseUserId 42
     * is stored as "BaseUserId" 42. Callers run this before passing mBaseBundle on as intent
     * extras.
     */
    protected void saveBaseInfo()
    {
        if (mBaseBundle == null)
            mBaseBundle = new Bundle();

        mBaseBundle.putString("BaseEmailAddress", mEmailAddress);
        mBaseBundle.putString("BasePassword", mPassword);
        mBaseBundle.putLong("BaseUserId", mBaseUserId);
        mBaseBundle.putString("BaseUserName", mBaseUserName);
        mBaseBundle.putInt("BaseAccountStatus", mBaseAccountStatus);
        mBaseBundle.putInt("BaseNotificationServerType", mBaseNotificationServerType);
        mBaseBundle.putString("BaseNotificationToken", mBaseNotificationToken);
        mBaseBundle.putString("BaseBaiduChannelId", mBaseBaiduChannelId);
        mBaseBundle.putString("BaseBaiduUserId", mBaseBaiduUserId);
        mBaseBundle.putInt("BaseMessageCount", mBaseMessageCount);
        mBaseBundle.putInt("BasePicMessageCount", mBasePicMessageCount);
        mBaseBundle.putInt("BaseTotalMessageCount", mBaseTotalMessageCount);
        mBaseBundle.putInt("BaseTotalPicMessageCount", mBaseTotalPicMessageCount);
        mBaseBundle.putInt("BaseFreeMonthlyMessageCount", mBaseFreeMonthlyMessageCount);
        mBaseBundle.putBoolean("BaseIsMember", mBaseIsMember);
        mBaseBundle.putString("BaseToken", mBaseToken);
        mBaseBundle.putLong("BaseRenewTime", mBaseRenewTime);
        mBaseBundle.putDouble("BaseTwoDaysMembershipPrice", mBaseTwoDaysMembershipPrice);
        mBaseBundle.putDouble("BaseThirtyDaysMembershipPrice", mBaseThirtyDaysMembershipPrice);
        mBaseBundle.putDouble("BaseNintyDaysMembershipPrice", mBaseNintyDaysMembershipPrice);
        mBaseBundle.putDouble("BaseOneYearMembershipPrice", mBaseOneYearMembershipPrice);
        mBaseBundle.putBoolean("BaseGoogleDistribution", mBaseGoogleDistribution );
        mBaseBundle.putBoolean("BaseIsPhoneNumber", mBaseIsPhoneNumber);
        mBaseBundle.putString("BaseCountryCode", mBaseCountryCode);
        mBaseBundle.putBoolean("BaseProduction", mBaseProduction);
    }

    /**
     * Precondition: mBaseBundle is non-null. A missing key yields 0 or false for numbers and flags
     * but null for strings, so string fields can end up null here, unlike the "" that
     * initializeBaseMembers sets.
     */
    protected void getBaseInfo()
    {
        mEmailAddress = mBaseBundle.getString("BaseEmailAddress");
        mPassword = mBaseBundle.getString("BasePassword");
        mBaseUserId = mBaseBundle.getLong("BaseUserId");
        mBaseUserName = mBaseBundle.getString("BaseUserName");
        mBaseAccountStatus = mBaseBundle.getInt("BaseAccountStatus");
        mBaseNotificationServerType = mBaseBundle.getInt("BaseNotificationServerType");
        mBaseNotificationToken = mBaseBundle.getString("BaseNotificationToken");
        mBaseBaiduChannelId = mBaseBundle.getString("BaseBaiduChannelId");
        mBaseBaiduUserId = mBaseBundle.getString("BaseBaiduUserId");
        mBaseMessageCount = mBaseBundle.getInt("BaseMessageCount");
        mBasePicMessageCount = mBaseBundle.getInt("BasePicMessageCount");
        mBaseTotalMessageCount = mBaseBundle.getInt("BaseTotalMessageCount");
        mBaseTotalPicMessageCount = mBaseBundle.getInt("BaseTotalPicMessageCount");
        mBaseFreeMonthlyMessageCount = mBaseBundle.getInt("BaseFreeMonthlyMessageCount");
        mBaseIsMember = mBaseBundle.getBoolean("BaseIsMember");
        mBaseToken = mBaseBundle.getString("BaseToken");
        mBaseRenewTime = mBaseBundle.getLong("BaseRenewTime");
        mBaseTwoDaysMembershipPrice = mBaseBundle.getDouble("BaseTwoDaysMembershipPrice");
        mBaseThirtyDaysMembershipPrice = mBaseBundle.getDouble("BaseThirtyDaysMembershipPrice");
        mBaseNintyDaysMembershipPrice = mBaseBundle.getDouble("BaseNintyDaysMembershipPrice");
        mBaseOneYearMembershipPrice = mBaseBundle.getDouble("BaseOneYearMembershipPrice");
        mBaseGoogleDistribution = mBaseBundle.getBoolean("BaseGoogleDistribution");
        mBaseIsPhoneNumber = mBaseBundle.getBoolean("BaseIsPhoneNumber");
        mBaseCountryCode = mBaseBundle.getString("BaseCountryCode");
        mBaseProduction = mBaseBundle.getBoolean("BaseProduction");

    }
    /**
     * requestWindowFeature only takes effect when called before content is set, so subclasses must
     * call this before setContentView.
     */
    protected void enableFullScreen()
    {
        // requesting to turn the title OFF
        mBaseActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // making it full screen
        mBaseActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * getSupportActionBar returns null when the theme has no action bar, hence the check.
     */
    protected void hideActionBar()
    {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
    }

    /**
     * Prefixes the direction to the content type. For example, incoming=true, hasPicture=true and
     * hasMessage=false gives the "received" string, a space, and then the picture-only string.
     */
    public String getFullMessageTypeString(boolean incoming, boolean hasPicture, boolean hasMessage){
        String msgType = "";
        if (incoming)
            msgType = getString(R.string.received)+" ";
        else
            msgType = getString(R.string.sent)+" ";

        return msgType + getMessageTypeString(hasPicture, hasMessage);
    }

    /**
     * hasMessage only matters when there is a picture. Without a picture the result is always the
     * message type, even if hasMessage is false.
     */
    public String getMessageTypeString(boolean hasPicture, boolean hasMessage){
        String msgType = "";
        if (hasPicture)
        {
            if (hasMessage)
                msgType = getString(R.string.message_type_picture_message);
            else
                msgType = getString(R.string.message_type_picture);
        }
        else
            msgType = getString(R.string.message_type_message);

        return msgType;
    }

    /**
     * Non-cancelable, so the user has to pick one of the two buttons. Reconnect starts the splash
     * screen and finishes this activity; Exit only finishes it. onReceiveResult shows this dialog
     * for every STATUS_ERROR result.
     */
    protected void showServerFailureDialog(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SendrBaseActivity.this.mContext);
        dialog.setTitle(getString(R.string.error));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.reconnect), new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Intent nextActivity = new Intent(mContext, SendrSplashScreenActivity.class);
                startActivity(nextActivity);
                finish();
            }
        });
        dialog.setNegativeButton(getString(R.string.exit), new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Plain informational dialog whose OK button just dismisses it. It cannot be cancelled with
     * Back or by tapping outside.
     */
    public void ShowDialog(String title, String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SendrBaseActivity.this.mContext);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.show();
    }


    /**
     * Non-cancelable error dialog. Its single button uses the reconnect text, but pressing it only
     * finishes this activity and starts no other screen. It is used when the storage permission is
     * refused.
     */
    protected void showFailureDialog(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SendrBaseActivity.this.mContext);
        dialog.setTitle(getString(R.string.error));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.reconnect), new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The SIM country comes first. Only when the SIM reports null or empty does it fall back to
     * the best last-known location, reverse-geocoded to one address. getFromLocation is passed on
     * to getLocation and decides whether live location updates are also requested.
     */
    public void getCountryCode(boolean getFromLocation)
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mCountryCode = tm.getSimCountryIso();
        if (mCountryCode == null || mCountryCode.isEmpty())
        {
            Location location = getLocation(getFromLocation);
            // No location is available, either because a permission request is still pending or
            // because no provider has a fix, so the code is cleared. onLocationChanged or the
            // permission result calls this method again later.
            if (location == null)
                mCountryCode = null;
            else
            {
                Geocoder gcd = new Geocoder(this, Locale.getDefault());
                try
                {
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    // If the geocoder finds no address, mCountryCode keeps the empty value the SIM
                    // gave.
                    if (addresses.size() > 0)
                    {
                        mCountryCode = addresses.get(0).getCountryCode();
                    }
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the most accurate last-known fix across all enabled providers, or null. It returns
     * null when a permission is missing, in which case it requests that permission and
     * onRequestPermissionsResult retries through getCountryCode(true). The lint suppression is
     * there because permissions are checked at runtime just above.
     */
    @SuppressWarnings("MissingPermission")
    public Location getLocation(boolean getFromLocation)
    {
        try
        {
            Location maxLocation = null;
            // Fine location is checked before coarse, so at most one permission dialog appears per
            // call, and a second call after a grant moves on to the next check.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                requestAcessFineLocationPermission();
            else
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    requestAcessCoarseLocationPermission();
                else
                {
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                    List<String> matchingProviders = locationManager.getProviders(true);
                    for (String provider : matchingProviders)
                    {
                        // Asks each provider for updates at most every 1000 ms with no minimum
                        // distance, with onLocationChanged as the callback. This gives a later
                        // chance at a fix when none is cached yet.
                        if (getFromLocation)
                            locationManager.requestLocationUpdates(provider, 1000, 0f, this);

                        Location currentLocation = locationManager.getLastKnownLocation(provider);
                        if (currentLocation != null)
                        {
                            if (maxLocation == null)
                            {
                                maxLocation = currentLocation;
                            } else
                            {
                                // getAccuracy is a radius in metres, so smaller is better. For
                                // example, a gps fix at 12 m replaces a network fix at 40 m, but
                                // not the other way round.
                                if (currentLocation.getAccuracy() < maxLocation.getAccuracy())
                                {
                                    maxLocation = currentLocation;
                                }
                            }
                        }
                    }
                }
            }
            return maxLocation;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try
            {
                return null;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The request code routes the answer to the fine-location case of onRequestPermissionsResult.
     */
    private void requestAcessFineLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Defines.PERMISSIONS_ACCESS_FINE_LOCATION);
    }

    /**
     * The request code routes the answer to the coarse-location case of
     * onRequestPermissionsResult.
     */
    private void requestAcessCoarseLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, Defines.PERMISSIONS_ACCESS_COARSE_LOCATION);
    }

    /**
     * Looks up home_layout and then the progress view inside it, once, and caches both. On a
     * layout without home_layout the call does nothing. If home_layout exists but has no progress
     * view, the lookup is repeated on every call.
     */
    public void showProgress(boolean show)
    {
        if (mProgressBar == null)
        {
            if (mHomeLayout == null)
                mHomeLayout = findViewById(R.id.home_layout);

            if (mHomeLayout == null)
                return;

            mProgressBar = (ProgressBar) mHomeLayout.findViewById(R.id.progress);
        }
        if (mProgressBar != null)
            mProgressBar.setVisibility(show? View.VISIBLE : View.GONE);
    }


    /**
     * Every start method funnels through here, so each must set mServiceAction before calling
     * startService. Otherwise the intent carries the previous action's code.
     */
    @Override
    public ComponentName startService(Intent service)
    {
        // The request names its action, which the service hands back with each of its results
        service.putExtra("ServiceAction", mServiceAction);
        return super.startService(service);
    }

    /**
     * The result arrives at CheckServerStatusResult, with the result's "code" entry passed as the
     * server type.
     */
    public void startActionCheckServer()
    {
        mServiceAction = Defines.SendrServiceAction.CHECK_SERVER;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_CHECK_SERVER);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Hook for the CHECK_SERVER result; empty here.
     */
    public void CheckServerStatusResult(int status, int server_type)
    {

    }

    /**
     * Reads from the database on every call, with no caching on the read side, and keeps the
     * latest copy in mLoginInfo.
     */
    public Defines.LoginInfo getLoginInfo()
    {
        mLoginInfo = mDbAdapter.GetLoginInfo();
        return mLoginInfo;
    }

    /**
     * Saves the credentials before sending, so that LoginSuccessful can pass them to verification
     * and saveBaseInfo can copy them into the session bundle. The progress bar shown here is
     * hidden by LoginSuccessful or ShowVerification; on failure it is left to LoginFailed.
     */
    public void startActionLogin(String username, String password)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.LOGIN;
        mEmailAddress = username;
        mPassword = password;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_LOGIN);
        intent.putExtra("Username", username);
        intent.putExtra("Password", password);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Hook for a failed login, called with the result's status and code. It is empty here, so any
     * progress bar stays visible unless a subclass hides it.
     */
    public void LoginFailed(int status, int server_type)
    {

    }

    /**
     * Called from onReceiveResult after the session fields have been filled. An account pending
     * activation goes to verification. A member goes straight to SendrActivity. A non-member goes
     * straight there only when the stored "production" preference equals this login's flag;
     * otherwise the new flag is stored and an info dialog is shown first. For example, a first
     * login with production=true finds no key, stores true and shows the dialog; the next login
     * with true skips the dialog.
     */
    public void LoginSuccessful(String username, long user_id, int account_status, int server_type, String token, String baiduchannel,
                                String baiduuserid, boolean production)
    {
        // After any login the saved push token is checked, and an account still pending
        // activation goes to verification
        Defines.checkNotificationToken(mContext, user_id, server_type, token, baiduchannel, baiduuserid);
        if (account_status == Defines.SendrAccountStatus.PENDING_ACTIVATION)
        {
            ShowVerification(mEmailAddress, mPassword, username, user_id,
                    Defines.SendrVerificationType.VERIFICATION_REGISTRATION);
            return;
        }
        // Puts the freshly filled session fields into mBaseBundle, which becomes SendrActivity's
        // extras below or in StartSendrActivity.
        saveBaseInfo();

        showProgress(false);
        if (mBaseIsMember)
        {
            Intent intent = new Intent(mContext, SendrActivity.class);
            intent.putExtras(mBaseBundle);
            startActivity(intent);
            finish();
        }
        else
        {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);

            if (prefs.contains("production"))
            {
                boolean last_production = prefs.getBoolean("production", false);

                if (last_production == production)
                {
                    Intent intent = new Intent(mContext, SendrActivity.class);
                    intent.putExtras(mBaseBundle);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            // apply writes the flag in the background, so the next login compares against this
            // value.
            prefs.edit().putBoolean("production", production).apply();
            prefs.edit().commit();
            ShowProductionInfoDialog(production);
        }

    }

    /**
     * Replaces the literal placeholder "AAAAA" in the chosen string with the free monthly message
     * count; for example, a count of 20 turns "...AAAAA..." into "...20...". The dialog cannot be
     * cancelled, so its OK button is the only way on to SendrActivity.
     */
    public void ShowProductionInfoDialog(boolean production)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SendrBaseActivity.this.mContext);
        dialog.setTitle(getString(R.string.information));
        String message;
        if (production)
            message = getString(R.string.production_info).replace("AAAAA", String.valueOf(mBaseFreeMonthlyMessageCount));
        else
            message = getString(R.string.test_info).replace("AAAAA", String.valueOf(mBaseFreeMonthlyMessageCount));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), new StartSendrActivity());
        dialog.show();
    }

    /**
     * Click listener for the production info dialog. It reads mBaseBundle when clicked, not when
     * the dialog is built, so it forwards the bundle as it is at that moment.
     */
    public class StartSendrActivity implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            Intent intent = new Intent(mContext, SendrActivity.class);
            intent.putExtras(mBaseBundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses a fresh bundle holding only the email and the verification code, so the session fields
     * in mBaseBundle do not reach the create-password screen.
     */
    public void ShowForgetPassword(String email_address, int verification_code)
    {
        Bundle bundle = new Bundle();
        bundle.putString("email", email_address);
        bundle.putInt("verificationcode", verification_code);
        Intent nextActivity = new Intent(mContext, SendrForgotPasswordCreatePasswordActivity.class);
        nextActivity.putExtras(bundle);
        startActivity(nextActivity);
        showProgress(false);
        finish();
    }

    /**
     * Unlike most start methods, this one shows no progress bar. The result goes to
     * ForgetPasswordRequestSent with the user id and username from the server.
     */
    public void startActionForgetPassword(String emailAddress)
    {
        mServiceAction = Defines.SendrServiceAction.FORGET_PASSWORD_REQUEST;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_FORGET_PASSWORD_REQUEST);
        intent.putExtra("Email", emailAddress);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void ForgetPasswordRequestSent(int status, int server_type, long user_id, String username)
    {

    }

    /**
     * The result goes to UpdatePasswordComplete with the status and code only.
     */
    public void startActionUpdatePassword(String emailAddress, String password, int verification_code)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.UDPATE_PASSWORD;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_UPDATE_PASSWORD);
        intent.putExtra("Email", emailAddress);
        intent.putExtra("Password", password);
        intent.putExtra("VerificationCode", verification_code);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void UpdatePasswordComplete(int status, int server_type)
    {

    }

    /**
     * Credentials are kept as for a normal login. The extra key is "CountryCode" here but
     * "countrycode" in startActionRegister; keys are case-sensitive and each must match what the
     * service reads for its action.
     */
    public void startActionThirdPartyLogin(String emailAddress, String username, String password, String country_code)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.THIRD_PARTY_LOGIN;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_THIRD_PARTY_LOGIN);
        intent.putExtra("Email", emailAddress);
        intent.putExtra("Username", username);
        intent.putExtra("Password", password);
        intent.putExtra("CountryCode", country_code);
        mEmailAddress = emailAddress;
        mPassword = password;
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Ignores all its arguments and restarts the app from the splash screen, which then picks up
     * the new login.
     */
    public void ThirdPartyLoginSuccessful(int status, String username, long user_id, int server_type, String token,
                                          String baiduchannel, String baiduuserid)
    {
        Intent greeter = new Intent(mContext, SendrSplashScreenActivity.class);
        startActivity(greeter);
        finish();
    }


    public void ThirdPartyLoginFailed(int status, int server_type)
    {

    }

    /**
     * The result goes to RegistrationSuccessful with the username and id, or to RegistrationFailed
     * with the status and code.
     */
    public void startActionRegister(String emailAddress, String username, String password, String country_code, boolean emailIsPhoneNumber)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.REGISTER;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_REGISTER);
        intent.putExtra("Email", emailAddress);
        intent.putExtra("Username", username);
        intent.putExtra("Password", password);
        intent.putExtra("countrycode", country_code);
        intent.putExtra("emailisphonenumber", emailIsPhoneNumber);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void RegistrationSuccessful(String username, long user_id)
    {

    }

    public void RegistrationFailed(int status, int server_type)
    {

    }

    /**
     * The username sent comes from the session field mBaseUserName, not from a parameter.
     */
    public void startActionSubmitSupport(long userId, String emailAddress, String message)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.SUBMIT_SUPPORT_REQUEST;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_SUBMIT_SUPPORT_REQUEST);
        intent.putExtra("userid", userId);
        intent.putExtra("username", mBaseUserName);
        intent.putExtra("emailaddress", emailAddress);
        intent.putExtra("message", message);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void SubmitSupportRequestCompleted(int status, int msgcode, String message)
    {

    }

    /**
     * Clears the stored message counter before fetching and skips the write when it is already 0.
     * The session token is sent along; a result reporting an invalid token ends in a
     * session-expired toast and a restart from the splash screen instead of
     * actionGetMessagesCompleted.
     */
    public void startActionGetMessages(long userId)
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        int messagecount = prefs.getInt(Defines.MESSAGE_COUNT, 0);
        if (messagecount != 0){
            prefs.edit().putInt(Defines.MESSAGE_COUNT, 0).apply();
        }
        mServiceAction = Defines.SendrServiceAction.GET_MESSAGES;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_GET_MESSAGES);
        intent.putExtra("UserId", userId);
        intent.putExtra("Receiver", mServiceResultReceiver);
        intent.putExtra("Token", mBaseToken);
        startService(intent);
    }

    /**
     * Hook for a GET_MESSAGES result, called on every outcome except an invalid token.
     */
    public void actionGetMessagesCompleted()
    {

    }

    /**
     * The result goes to actionUpdateUserInfoCompleted with the status and the username the server
     * returns.
     */
    public void startUpdateUserInfo(long userId, String username)
    {
        mServiceAction = Defines.SendrServiceAction.UPDATE_USER_INFO;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_UPDATE_USER_INFO);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", username);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void actionUpdateUserInfoCompleted(int status, String username)
    {

    }

    /**
     * Shows the progress bar; the result goes to actionCheckUserIdCompleted with the status, code
     * and the username found.
     */
    public void startActionCheckUserId(long userId)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.CHECK_USER_ID;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_CHECK_USER_ID);
        intent.putExtra("UserId", userId);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void actionCheckUserIdCompleted(int status, int messagecode, String username)
    {

    }

    /**
     * Sends the message fields and the session token. No progress bar is shown. An invalid-token
     * result leads to a restart rather than to actionSendMessageCompleted.
     */
    public void startActionSendMessage(
            long senderId,
            String senderName,
            long receiverId,
            String recieverName,
            boolean hasPicture,
            String picturePath,
            boolean hasMessage,
            String message,
            int displayTime,
            long sendTime)
    {
        mServiceAction = Defines.SendrServiceAction.SEND_MESSAGE;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_SEND_MESSAGES);
        intent.putExtra("senderid", senderId);
        intent.putExtra("sendername", senderName);
        intent.putExtra("receiverid", receiverId);
        intent.putExtra("receivername", recieverName);
        intent.putExtra("haspicture", hasPicture);
        intent.putExtra("picturepath", picturePath);
        intent.putExtra("hasmessage", hasMessage);
        intent.putExtra("message", message);
        intent.putExtra("displaytime", displayTime);
        intent.putExtra("sendtime", sendTime);
        intent.putExtra("Receiver", mServiceResultReceiver);
        intent.putExtra("Token", mBaseToken);
        // A message with both a picture and text is recorded as the picture type.
        if (hasPicture)
            mMessageType = Defines.SendrMessageType.MESSAGE_TYPE_PICTURE;
        else
            mMessageType = Defines.SendrMessageType.MESSAGE_TYPE_MESSAGE;
        startService(intent);
    }

    public void actionSendMessageCompleted(int status, int messagecode)
    {

    }

    /**
     * The sender's identity comes from the session fields, and mCountryCode is null if
     * getCountryCode has not found one yet.
     */
    public void startActionInviteFriend(String friendAddress, boolean isPhoneNumber)
    {
        showProgress(true);
        mServiceAction = Defines.SendrServiceAction.INVITE_FRIEND;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_INVITE_FRIEND);
        intent.putExtra("emailaddress", mEmailAddress);
        intent.putExtra("userid", mBaseUserId);
        intent.putExtra("username", mBaseUserName);
        intent.putExtra("friendemailaddress", friendAddress);
        intent.putExtra("isphonenumber", isPhoneNumber);
        intent.putExtra("countrycode", mCountryCode);
        intent.putExtra("Receiver", mServiceResultReceiver);
        intent.putExtra("Token", mBaseToken);
        startService(intent);
    }

    public void actionInviteFriendCompleted(int status, int messagecode)
    {

    }

    /**
     * The result goes to actionFlagUserCompleted with the flagged id that the server echoes back.
     */
    public void startActionFlagUser(long flaggerId, long flaggedId)
    {
        mServiceAction = Defines.SendrServiceAction.FLAG_USER;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_FLAG_USER);
        intent.putExtra("FlaggerId", flaggerId);
        intent.putExtra("FlaggedId", flaggedId);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Replaces the literal placeholder "XXXXX" with the flagged id; for example, id 1234 shows as
     * "...1234...". OK only dismisses the dialog.
     */
    public void actionFlagUserCompleted(long flaggedId)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SendrBaseActivity.this.mContext);
        String message = getString(R.string.user_flagged);
        message = message.replace("XXXXX", String.valueOf(flaggedId));
        dialog.setTitle(getString(R.string.information));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * The result goes to actionBlockUserCompleted with the blocked id that the server echoes back.
     */
    public void startActionBlockUser(long blockerId, long blockedId)
    {
        mServiceAction = Defines.SendrServiceAction.BLOCK_USER;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_BLOCK_USER);
        intent.putExtra("BlockerId", blockerId);
        intent.putExtra("BlockedId", blockedId);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Same placeholder substitution as the flag dialog, using the blocked id.
     */
    public void actionBlockUserCompleted(long blockedId)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SendrBaseActivity.this.mContext);
        String message = getString(R.string.user_blocked);
        message = message.replace("XXXXX", String.valueOf(blockedId));
        dialog.setTitle(getString(R.string.information));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * The action code 17 set here is matched literally by a branch in onReceiveResult, and the
     * intent action string must match the one the service handles. Changing either one alone
     * breaks the routing.
     */
    public void startActionGooglePurchase(long userId, String orderId, long purchaseTime, int purchaseState,
                                          double amount, String productId, long renewTime, String purchaseToken)
    {
        mServiceAction = 17;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction("com.zensarix.android.sendr.action.GOOGLE_PURCHSE");
        intent.putExtra("userid", userId);
        intent.putExtra("orderid", orderId);
        intent.putExtra("purchasetime", purchaseTime);
        intent.putExtra("purchasestate", purchaseState);
        intent.putExtra("amount", amount);
        intent.putExtra("productid", productId);
        intent.putExtra("renewtime", renewTime);
        intent.putExtra("purchasetoken", purchaseToken);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Hook for the code-17 result, which comes with a status, a code and an error message.
     */
    public void actionGooglePurchaseCompleted(int status, int code, String message)
    {
    }

    /**
     * Only the Stripe token's id string is sent, never the Token object. The action code 15 set
     * here is matched literally in onReceiveResult.
     */
    public void startActionStripePurchase(long userId, Token token, double amount, long renewTime,
                                          String emailAddress, String description)
    {
        mServiceAction = 15;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction("com.zensarix.android.sendr.action.STRIPE_PURCHASE");
        intent.putExtra("UserId", userId);
        intent.putExtra("Token", token.getId());
        intent.putExtra("Amount", amount);
        intent.putExtra("RenewTime", renewTime);
        intent.putExtra("EmailAddress", emailAddress);
        intent.putExtra("Description", description);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    /**
     * Hook for the code-15 result, which comes with a status, a code and an error message.
     */
    public void actionStripePurchaseCompleted(int status, int code, String message)
    {

    }


    /**
     * Builds a new bundle for VerificationActivity, hides the progress bar, and finishes this
     * screen, so Back from verification does not return here.
     */
    public void ShowVerification(String email, String password, String username, long userId, int verificationType)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Email", email);
        bundle.putString("Password", password);
        bundle.putLong("UserId", userId);
        bundle.putString("UserName", username);
        bundle.putInt("VerificationType", verificationType);

        Intent verifyActivity = new Intent(mContext, VerificationActivity.class);
        verifyActivity.putExtras(bundle);
        startActivity(verifyActivity);
        showProgress(false);
        finish();
    }

    /**
     * The result goes to actionResendVerificationCodeCompleted with the status and code.
     */
    public void startActionResendVerificationCode(long userId)
    {
        mServiceAction = Defines.SendrServiceAction.RESEND_VERIFICATION_CODE;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_RESEND_VERIFICATION_CODE);
        intent.putExtra("UserId", userId);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void actionResendVerificationCodeCompleted(int status, int messagecode)
    {

    }

    /**
     * The result goes to actionVerifyCompleted, which also receives the verification type the
     * server echoes back.
     */
    public void startActionVerify(long userId, String emailAddress, int verificationType, int verificationCode)
    {
        mServiceAction = Defines.SendrServiceAction.VERIFY_CODE;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_VERIFY_CODE);
        intent.putExtra("UserId", userId);
        intent.putExtra("Email", emailAddress );
        intent.putExtra("VerificationType", verificationType);
        intent.putExtra("VerificationCode", verificationCode);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void actionVerifyCompleted(int status, int messagecode, int verificationType)
    {

    }

    /**
     * The result calls actionDeleteMessageDataCompleted with no arguments, whatever the outcome.
     */
    public void startActionDeleteMessageData(long itemId, long messageId)
    {
        mServiceAction = Defines.SendrServiceAction.DELETE_MESSAGE_DATA;
        Intent intent = new Intent(this, SendrIntentService.class);
        intent.setAction(Defines.ACTION_DELETE_MESSAGE_DATA);
        intent.putExtra("ItemId", itemId);
        intent.putExtra("MessageId", messageId);
        intent.putExtra("Receiver", mServiceResultReceiver);
        startService(intent);
    }

    public void actionDeleteMessageDataCompleted()
    {

    }


    /**
     * Restarts the flow at the splash screen and finishes this activity. It is used after a
     * storage permission grant and after an expired session.
     */
    protected void startSendr()
    {
        Intent greeter = new Intent(mContext, SendrSplashScreenActivity.class);
        startActivity(greeter);
        finish();
    }

    /**
     * Any request code not listed, including one a subclass uses for its own request, finishes
     * this activity. Subclasses with their own codes must override this method and handle them
     * first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Defines.PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startSendr();
                else
                    showFailureDialog(getString(R.string.write_permission_error));

                return;
            }
            case Defines.PERMISSIONS_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Retries with live updates. If coarse location is still missing, getLocation
                    // now requests it, and that grant comes back to the case below.
                    getCountryCode(true);
                    return;
                }
                else
                {
                    // Refused: asked again at once, it would be refused again without end
                    return;
                }
            }
            case Defines.PERMISSIONS_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Both permissions are now granted, so getLocation can read providers and
                    // register for updates.
                    getCountryCode(true);
                    return;
                }
                else
                {
                    // Refused: asked again at once, it would be refused again without end
                    return;
                }
            }
            default:
            {
                finish();
            }
        }
    }

    /**
     * Hook called with the file path resolved from a photo-picker result; empty here.
     */
    public void startShowPicturePreview(String pathofimage)
    {

    }

    /**
     * Hook called when the purchase result code is neither OK nor CANCELED.
     */
    public void googlePurchaseFailed()
    {
    }

    /**
     * Hook for a completed purchase. purchaseToken is null when the purchase data could not be
     * parsed.
     */
    public void googlePurchaseSucceeded(String purchaseToken, String orderId, String productId, long purchaseTime, int purchaseState)
    {
    }

    /**
     * Hook for a purchase the user cancelled.
     */
    public void googlePurchaseCanceled()
    {
    }

    /**
     * Turns activity results into hooks. The purchase branch reads the billing extras and parses
     * the purchase JSON. The photo branch resolves the picked image to a file path through the
     * media store.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 60000: //google play purchase
            {
                showProgress(false);
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == RESULT_OK)
                {
                    String purchaseToken = null;
                    String orderId = null;
                    String productId = null;
                    long purchaseTime = 0L;
                    int purchaseState = 0;
                    // Keys are read in order, and a missing key throws at that point. For example,
                    // if "productId" is absent, purchaseToken and orderId are already set,
                    // productId stays null and purchaseTime stays 0, and the catch then nulls
                    // purchaseToken. A null token is therefore the sign that the data was
                    // incomplete.
                    try
                    {
                        JSONObject jo = new JSONObject(purchaseData);
                        purchaseToken = jo.getString("purchaseToken");
                        orderId = jo.getString("orderId");
                        productId = jo.getString("productId");
                        purchaseTime = jo.getLong("purchaseTime");
                        purchaseState = jo.getInt("purchaseState");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        purchaseToken = null;
                    }
                    googlePurchaseSucceeded(purchaseToken, orderId, productId, purchaseTime, purchaseState);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    googlePurchaseCanceled();
                }
                else
                {
                    googlePurchaseFailed();
                }
                break;
            }
            case Defines.SELECT_PHOTO:
                if (resultCode == RESULT_OK)
                {
                    Uri selectedImage = data.getData();
                    // Asks the content resolver for the DATA column of the picked item, which
                    // holds a file path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor =
                            getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // A null cursor or an empty one ends the branch silently, so
                    // startShowPicturePreview is never called.
                    if (cursor == null)
                        break;
                    if (cursor.getCount() <= 0)
                    {
                        cursor.close();
                        break;
                    }

                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    startShowPicturePreview(picturePath);
                }
                break;
        }
    }

    /**
     * Records the status and then branches on it. STATUS_FINISHED unpacks the result for the
     * action it answers and calls that action's hook. STATUS_ERROR shows the reconnect dialog
     * whatever the action was. Any other status is ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        mServiceActionStatus = resultCode;
        // The action the result answers: another may have started since, or this screen be new
        mServiceAction = resultData.getInt("ServiceAction", mServiceAction);

        switch (resultCode)
        {
            case Defines.SendrServiceStatus.STATUS_FINISHED:
            {
                // The session fields are overwritten and saved before the status is checked, so
                // even a failed login replaces them with whatever the result carries, and absent
                // entries become 0, false or null.
                if (mServiceAction == Defines.SendrServiceAction.LOGIN)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    mBaseUserName = resultData.getString("username");
                    mBaseUserId = resultData.getLong("userid");
                    mBaseAccountStatus = resultData.getInt("account_status");
                    mBaseNotificationServerType = resultData.getInt("server_type");
                    mBaseNotificationToken = resultData.getString("token");
                    mBaseBaiduChannelId = resultData.getString("baiduchannelid");
                    mBaseBaiduUserId = resultData.getString("baiduuserid");
                    mBaseMessageCount = resultData.getInt("message_count");
                    mBasePicMessageCount = resultData.getInt("pic_message_count");
                    mBaseTotalMessageCount = resultData.getInt("total_message_count");
                    mBaseTotalPicMessageCount = resultData.getInt("total_pic_message_count");
                    mBaseFreeMonthlyMessageCount = resultData.getInt("free_monthly_message_limit");
                    mBaseIsMember = resultData.getBoolean("member");
                    mBaseToken = resultData.getString("session_token");
                    mBaseRenewTime = resultData.getLong("renewtime");
                    mBaseTwoDaysMembershipPrice = resultData.getDouble("two_days_membership_price");
                    mBaseThirtyDaysMembershipPrice = resultData.getDouble("thirty_days_membership_price");
                    mBaseNintyDaysMembershipPrice = resultData.getDouble("ninty_days_membership_price");
                    mBaseOneYearMembershipPrice = resultData.getDouble("one_year_membership_price");
                    // An integer flag: 1 gives true, and any other value, including 0 for a
                    // missing key, gives false. The production flag below works the same way.
                    mBaseGoogleDistribution = (resultData.getInt("play_distribution") == 1);
                    mBaseIsPhoneNumber = resultData.getBoolean("is_phone_number");
                    mBaseCountryCode = resultData.getString("country_code");
                    mBaseProduction = (resultData.getInt("production") == 1);
                    saveBaseInfo();
                    if (status == Defines.SendrActionResult.SUCCESS)
                    {
                        LoginSuccessful(mBaseUserName, mBaseUserId, mBaseAccountStatus, mBaseNotificationServerType, mBaseNotificationToken,
                                mBaseBaiduChannelId, mBaseBaiduUserId, mBaseProduction);
                    }
                    else
                    {
                        LoginFailed(status, code);
                    }
                }
                else if (mServiceAction == Defines.SendrServiceAction.REGISTER)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    String username = resultData.getString("username");
                    long userid = resultData.getLong("userid");
                    if (status == Defines.SendrActionResult.SUCCESS)
                    {
                        RegistrationSuccessful(username, userid);
                    }
                    else
                    {
                        RegistrationFailed(status, code);
                    }
                }
                else if (mServiceAction == Defines.SendrServiceAction.CHECK_SERVER)
                {
                    int status = resultData.getInt("status");
                    int server_type = resultData.getInt("code");
                    CheckServerStatusResult(status, server_type);
                }

                else if (mServiceAction == Defines.SendrServiceAction.GET_MESSAGES)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    // An invalid token is the only outcome that skips the hook: the user sees the
                    // session-expired toast and the app restarts from the splash screen.
                    if (status == Defines.SendrActionResult.FAILED && code == Defines.SendrActionErrorCode.TOKEN_INVALID)
                    {
                        Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                        startSendr();
                    }
                    else {
                        actionGetMessagesCompleted();
                    }
                }
                else if (mServiceAction == Defines.SendrServiceAction.CHECK_USER_ID)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    String username = resultData.getString("username");
                    actionCheckUserIdCompleted(status, code, username);
                }
                else if (mServiceAction == Defines.SendrServiceAction.SEND_MESSAGE)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    // Same invalid-token handling as for getting messages, so
                    // actionSendMessageCompleted never sees that case.
                    if (status == Defines.SendrActionResult.FAILED && code == Defines.SendrActionErrorCode.TOKEN_INVALID)
                    {
                        Toast.makeText(mContext, getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                        startSendr();
                    }
                    else{
                        actionSendMessageCompleted(status, code);
                    }
                }
                else if (mServiceAction == Defines.SendrServiceAction.DELETE_MESSAGE_DATA)
                {
                    actionDeleteMessageDataCompleted();
                }
                else if (mServiceAction == Defines.SendrServiceAction.UPDATE_USER_INFO)
                {
                    int status = resultData.getInt("status");
                    String username = resultData.getString("username");
                    actionUpdateUserInfoCompleted(status, username);
                }
                else if (mServiceAction == Defines.SendrServiceAction.VERIFY_CODE)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    int verificationType = resultData.getInt("verification_type");
                    actionVerifyCompleted(status, code, verificationType);
                }
                else if (mServiceAction == Defines.SendrServiceAction.FORGET_PASSWORD_REQUEST)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    String username = resultData.getString("username");
                    long userId = resultData.getLong("userid");
                    ForgetPasswordRequestSent(status, code, userId, username);
                }
                else if (mServiceAction == Defines.SendrServiceAction.UDPATE_PASSWORD)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    UpdatePasswordComplete(status, code);
                }
                else if (mServiceAction == Defines.SendrServiceAction.THIRD_PARTY_LOGIN)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    // A third-party login refreshes only the identity and push fields, not the
                    // counts, prices or membership, before saving them.
                    mBaseUserName = resultData.getString("username");
                    mBaseUserId = resultData.getLong("userid");
                    mBaseNotificationServerType = resultData.getInt("server_type");
                    mBaseNotificationToken = resultData.getString("token");
                    mBaseBaiduChannelId = resultData.getString("baiduchannelid");
                    mBaseBaiduUserId = resultData.getString("baiduuserid");
                    saveBaseInfo();
                    if (status == Defines.SendrActionResult.SUCCESS)
                    {
                        // The result's code is passed as the first argument;
                        // ThirdPartyLoginSuccessful here ignores all of its arguments.
                        ThirdPartyLoginSuccessful(code, mBaseUserName, mBaseUserId, mBaseNotificationServerType, mBaseNotificationToken,
                                mBaseBaiduChannelId, mBaseBaiduUserId);
                    }
                    else
                    {
                        ThirdPartyLoginFailed(status, code);
                    }
                }
                else if (mServiceAction == Defines.SendrServiceAction.FLAG_USER)
                {
                    long fid = resultData.getLong("flagged_id");
                    actionFlagUserCompleted(fid);
                }
                else if (mServiceAction == Defines.SendrServiceAction.BLOCK_USER)
                {
                    long bid = resultData.getLong("blocked_id");
                    actionBlockUserCompleted(bid);
                }
                else if (mServiceAction == 15)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    String message = resultData.getString("error_message");
                    actionStripePurchaseCompleted(status, code, message);
                }
                else if (mServiceAction == Defines.SendrServiceAction.INVITE_FRIEND)
                {
                    int status = resultData.getInt("status");
                    int messageCode = resultData.getInt("code");
                    actionInviteFriendCompleted(status, messageCode);
                }
                else if (mServiceAction == 17)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    String message = resultData.getString("error_message");
                    actionGooglePurchaseCompleted(status, code, message);
                }
                else if (mServiceAction == Defines.SendrServiceAction.RESEND_VERIFICATION_CODE)
                {
                    int status = resultData.getInt("status");
                    int code = resultData.getInt("code");
                    actionResendVerificationCodeCompleted(status, code);
                }
                else if (mServiceAction == Defines.SendrServiceAction.SUBMIT_SUPPORT_REQUEST)
                {
                    int status = resultData.getInt("status");
                    int msgcode = resultData.getInt("code");
                    String message = resultData.getString("error_message");
                    SubmitSupportRequestCompleted(status, msgcode, message);
                }
                break;
            }
            // Shown for an error on any action, with a dialog that restarts the app or closes it.
            case Defines.SendrServiceStatus.STATUS_ERROR:
            {
                showServerFailureDialog(getString(R.string.server_status_down));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Empty, as required by the LocationListener interface; provider state changes need no action
     * here.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The first fix ends all updates for this listener. When no country code is known yet, it
     * retries with getFromLocation=false, which reads the cached fixes, including the one just
     * delivered, without registering again, so the lookup does not loop.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> matchingProviders = lm.getProviders(true);
        for (String provider : matchingProviders)
            lm.removeUpdates(this);
        if (mCountryCode == null || mCountryCode.isEmpty())
            getCountryCode(false);
    }
}
