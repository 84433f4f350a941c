/*
 * Previews the chosen picture for a message and passes the recipient, message and picture path on
 * to the time picker. Values arrive as arguments, are replaced by saved state if present, and are
 * written back in onSaveInstanceState; the getters expose them to the activity. The picture is
 * read as bytes by SendrImageReader and decoded with BitmapFactory. Tapping the change-picture
 * text returns to the activity's picture picker.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ComposePicturePreviewFragment extends SendrBaseFragment {

    private View                        mHomeView;
    private TextView     mChangePictureTextView;
    private ImageView mImagePreviewView;
    private Button          mToTimePickerButton;
    private String mPicturePath;
    private long mSendToUserId;
    private String mSendToUserName;
    private String mMessageString;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mHomeView = inflater.inflate(R.layout.fragment_compose_picture_preview,
                container, false);

        // Clear the picture name
        mPicturePath = null;

        // Set up controls and actions

        mChangePictureTextView = (TextView) mHomeView.findViewById(R.id.change_picture_text);

        mChangePictureTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendrActivity parentActivity = (SendrActivity) getActivity();
                parentActivity.ShowPicturePicker();
            }
        });

        mImagePreviewView = (ImageView) mHomeView.findViewById(R.id.picture_preview);

        // Get the destination user id, name, and message
        // via fragment args or from previous state (if coming back to
        // this fragment from another one)

        Bundle args = getArguments();

        // Keys missing from the bundle yield 0 for the id and null for the strings, including the
        // path.
        if (args != null) {
            mSendToUserId = args.getLong("SendToUserId");
            mSendToUserName = args.getString("SendToUserName");
            mMessageString = args.getString("Message");
            mPicturePath = args.getString("PicturePath");
        }

        // saved instance state overrides args
        if (savedInstanceState != null) {
            // When saved state exists it replaces every argument value, including the picture
            // path.
            mSendToUserId = savedInstanceState.getLong("SendToUserId");
            mSendToUserName = savedInstanceState.getString("SendToUserName");
            mMessageString = savedInstanceState.getString("Message");
            mPicturePath = savedInstanceState.getString("PicturePath");
        }

        // With no path, the preview is explicitly cleared.
        if (mPicturePath != null) {

            // Read the image from its full path
            SendrImageReader imageReader = new SendrImageReader();

            // The whole file is read into memory and decoded at full size. decodeByteArray returns
            // null for data it cannot decode, which leaves the preview empty.
            byte[] imageBuffer = imageReader.readImage(mPicturePath);

            // Decode the image and display it
            Bitmap bmp = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);

            mImagePreviewView.setImageBitmap(bmp);

        } else {
            mImagePreviewView.setImageBitmap(null);
        }

        mToTimePickerButton = (Button) mHomeView.
                findViewById(R.id.to_time_picker_button);

        mToTimePickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendrActivity parentActivity = (SendrActivity) getActivity();
                // The display time starts at 3 on this path; the time picker clamps it to its 1 to
                // 60 range.
                parentActivity.ShowComposeTimePickerFragment(mSendToUserId,
                        mSendToUserName, mMessageString,
                        mPicturePath,
                        3);
            }
        });

        return mHomeView;
    }

    public long getSendToUserId() {
        return mSendToUserId;
    }

    public String getSendToUserName() {
        return mSendToUserName;
    }

    public String getMessage() {
        return mMessageString;
    }

    public String getPicturePath() {
        return mPicturePath;
    }


    /**
     * Saves the fields rather than reading views, so it works before the view exists. A null path
     * is stored as null.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong("SendToUserId", mSendToUserId);
        savedInstanceState.putString("SendToUserName", mSendToUserName);
        savedInstanceState.putString("Message", mMessageString);
        savedInstanceState.putString("PicturePath", mPicturePath);
    }

}
