/*
 * Shows a warning screen before a message is viewed and starts the viewer activity that displays
 * it. Message details come from the fragment arguments, or from saved state after recreation, and
 * are kept in fields. They fill a template string, the sender labels and the view button. The
 * button starts ViewMessageActivity for a result. When it returns, the fragment hands the same
 * details plus the returned open time to the parent activity's ShowViewMessageFragment.
 */
package com.zensarix.android.sendr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ViewMessageWarningFragment extends SendrBaseFragment {
	
	SendrActivity mParentActivity;
    private View mView;
	private long mMessageId;
	private String mUserName;
	private long mUserId;
	private boolean mIsIncoming;
	private boolean mHasPicture;
	private boolean mHasMessage;
	private long mSendTime;
	private int mDisplayTime;
	/**
	 * Request code for the viewer launch; onActivityResult handles only this value.
	 */
	private final int VIEW_IMAGE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        mView = inflater.inflate(R.layout.fragment_view_message_warning, container, false);
        mParentActivity = (SendrActivity) this.getActivity();
        
        Bundle args = getArguments();
        if (args != null) {
        	mMessageId = args.getLong("MessageId");
        	mUserName = args.getString("UserName");
        	mUserId = args.getLong("UserId");
        	mIsIncoming = args.getBoolean("IsIncoming");
        	mHasPicture = args.getBoolean("HasPicture");
        	mHasMessage = args.getBoolean("HasMessage");
        	mSendTime = args.getLong("SendTime");
        	mDisplayTime = args.getInt("DisplayTime");
        }
        // Read after the arguments, so after recreation the saved values override whatever the
        // arguments held.
        if (savedInstanceState != null) {
        	mMessageId = savedInstanceState.getLong("MessageId");
        	mUserName = savedInstanceState.getString("UserName");
        	mUserId = savedInstanceState.getLong("UserId");
        	mIsIncoming = savedInstanceState.getBoolean("IsIncoming");
        	mHasPicture = savedInstanceState.getBoolean("HasPicture");
        	mHasMessage = savedInstanceState.getBoolean("HasMessage");
        	mSendTime = savedInstanceState.getLong("SendTime");
        	mDisplayTime = savedInstanceState.getInt("DisplayTime");
        }
        
        TextView warningMessageView = (TextView) mView.findViewById(R.id.warning_message);
        String warningMessage = getString(R.string.view_message_warning);
        // Each five-letter token in the string resource is a placeholder; this one takes the
        // parent activity's description of the message type.
        warningMessage = warningMessage.replace("AAAAA", mParentActivity.getMessageTypeString(mHasPicture, mHasMessage));
        // With both text and picture the sentence uses the plural pronoun plus " each", whose
        // leading space is added here. Otherwise the token is removed so no extra word or space
        // remains.
        if (mHasPicture && mHasMessage) {
        	warningMessage = warningMessage.replace("BBBBB", getString(R.string.they));
        	warningMessage = warningMessage.replace("EEEEE", " " + getString(R.string.each));
        } else {
        	warningMessage = warningMessage.replace("BBBBB", getString(R.string.it));
        	// Need to replace the EEEEE with an empty string.
        	warningMessage = warningMessage.replace("EEEEE", "");
        }
        warningMessage = warningMessage.replace("CCCCC", String.valueOf(mDisplayTime));
        // Only values above 1 take the plural: 5 gives "5 seconds", while 1 and also 0 give the
        // singular.
        if (mDisplayTime > 1) {
        	warningMessage = warningMessage.replace("DDDDD", getString(R.string.seconds));
        } else {
        	warningMessage = warningMessage.replace("DDDDD", getString(R.string.second));
        }
        
        warningMessageView.setText(warningMessage);
        
        TextView ready_question = (TextView) mView.findViewById(R.id.ready_question);
        ready_question.setTextColor(Color.GRAY);
        
        Button ViewMessageBtn = (Button) mView.findViewById(R.id.view_message_btn);
        ViewMessageBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Bundle bundle = new Bundle();
				// The message id is passed under "ItemId", the key ViewMessageActivity reads to
				// load the message details and content.
				bundle.putLong("ItemId", mMessageId);
				Intent intent = new Intent(mParentActivity, ViewMessageActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, VIEW_IMAGE);
			}
		 });
        
        TextView fromUserNameLabelTextView = (TextView) mView.findViewById(R.id.from_user_name);
		fromUserNameLabelTextView.setText(getString(R.string.from) + " " + getString(R.string.user_name) + ":");
		TextView userNameTextView = (TextView) mView.findViewById(R.id.user_name_text);
		userNameTextView.setText(mUserName);

		TextView fromUserIdLabelTextView = (TextView) mView.findViewById(R.id.from_user_id);
		fromUserIdLabelTextView.setText(getString(R.string.user_id) + ":");
		TextView userIdTextView = (TextView) mView.findViewById(R.id.user_id_text);
		userIdTextView.setText(String.valueOf(mUserId));
		
		return mView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent viewMessageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, viewMessageReturnedIntent);
		
		switch(requestCode) {
		case VIEW_IMAGE:
            // Show the message view with the open time returned by the viewer.
			long openTime = viewMessageReturnedIntent != null ? viewMessageReturnedIntent.getLongExtra("OpenTime", 0) : 0;
			// resultCode is ignored. The viewer returns OpenTime when its countdown ends or back
			// is pressed. For an already opened message it sets a result with no intent, so
			// openTime falls back to 0.
			mParentActivity.ShowViewMessageFragment(false, mIsIncoming, mMessageId, mUserName, mUserId, mSendTime, openTime, mHasPicture, mHasMessage, mDisplayTime, true, false);
            break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	   super.onSaveInstanceState(bundle);
	   // Keys must match those read in onCreateView, or a recreated fragment loses its message
	   // details.
	   bundle.putLong("MessageId", mMessageId);
	   bundle.putString("UserName", mUserName);
	   bundle.putLong("UserId", mUserId);
	   bundle.putBoolean("IsIncoming", mIsIncoming);
	   bundle.putBoolean("HasPicture", mHasPicture);
	   bundle.putBoolean("HasMessage", mHasMessage);
	   bundle.putLong("SendTime", mSendTime);
	   bundle.putInt("DisplayTime", mDisplayTime);
	}

}
