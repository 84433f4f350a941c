package com.zensarix.android.sendr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The launcher. Asks for the storage permission (answered in SendrBaseActivity), checks the server,
 * then goes on with the saved login: requirelogin 0 signs in by itself (an account still pending
 * activation goes back to verification), requirelogin 1 opens the sign-in screen, and without a
 * saved login the landing screen opens.
 */
public class SendrSplashScreenActivity extends SendrBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendr_splash_screen);
        hideActionBar();

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Defines.PERMISSIONS_REQUEST_WRITE_STORAGE);
        } else {
            startActionCheckServer();
        }
    }

    @Override
    public void CheckServerStatusResult(int status, int server_type) {
        if (status != Defines.SendrActionResult.SUCCESS) {
            showServerFailureDialog(getString(R.string.server_status_down));
            return;
        }
        getLoginInfo();
        if (mLoginInfo == null) {
            startNext(SendrLandingActivity.class);
        } else if (mLoginInfo.require_login == 1) {
            startNext(SendrSignInActivity.class);
        } else {
            startActionLogin(mLoginInfo.email, mLoginInfo.password);
        }
    }

    @Override
    public void LoginFailed(int status, int code) {
        startNext(SendrSignInActivity.class);
    }

    private void startNext(Class<?> activity) {
        startActivity(new Intent(mContext, activity));
        finish();
    }
}
