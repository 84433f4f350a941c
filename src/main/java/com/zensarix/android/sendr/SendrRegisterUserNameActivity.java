/*
 * First registration step, which requires a non-empty user name and passes it to the e-mail step
 * before closing. The text field starts from the username in the intent extras, or in saved state
 * when there are no extras, which lets the e-mail step's back navigation refill it. Back, from the
 * action bar or the device, opens the landing screen and finishes this one.
 */
package com.zensarix.android.sendr;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SendrRegisterUserNameActivity extends SendrBaseActivity {

    Button mNextStepButton;
    EditText mUsernameEditText;
    TextView mUsernameTextView;
    String mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendr_register_username);

        mUsernameTextView = (TextView) findViewById(R.id.user_name_text);
        mUsernameEditText = (EditText) findViewById(R.id.user_name);

        mUsernameEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_unfocused_color), PorterDuff.Mode.SRC_ATOP);
        mUsernameEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_unfocused_color));

        mUsernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focus colors are applied only on gaining focus and are not reset when focus is
                // lost.
                if (hasFocus) {

                    mUsernameTextView.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                    mUsernameEditText.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));

                    mUsernameEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_focused_color), PorterDuff.Mode.SRC_ATOP);
                    mUsernameEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                }
            }
        });

        mNextStepButton = (Button) findViewById(R.id.next_step_button);
        mNextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // isUsernameValid also stores the text in mUsername, which the bundle below sends
                // on.
                if (isUsernameValid()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("username", mUsername);

                    Intent intent = new Intent(mContext, SendrRegisterEmailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing keeps this step off the back stack, so back from the e-mail step
                    // must start it again explicitly.
                    finish();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.user_name));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Extras take precedence; saved state is read only when the intent carried no extras.
        String username = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            username = extras.getString("username");
        }
        else if (savedInstanceState != null) {

            username = savedInstanceState.getString("username");
        }

        if (username != null) {

            if (username.length() > 0)
                mUsernameEditText.setText(username);
        }
    }

    private boolean isUsernameValid() {

        mUsername = mUsernameEditText.getText().toString();
        // Only an empty name is rejected; a single space passes.
        if (mUsername.length() == 0) {

            Toast.makeText(mContext, getString(R.string.error_invalid_username), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rc = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                rc = true;
                break;

            default:

                rc = super.onOptionsItemSelected(item);
                break;
        }

        return rc;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the live field text, so an unvalidated name is kept across recreation.
        String username = mUsernameEditText.getText().toString();
        outState.putString("username", username);
    }

    @Override
    public void onBackPressed() {

        goBack();
    }

    /**
     * Starts the landing screen with no extras, so the typed name is not carried back.
     */
    private void goBack() {

        Intent intent = new Intent(mContext, SendrLandingActivity.class);
        startActivity(intent);
        finish();
    }
}
