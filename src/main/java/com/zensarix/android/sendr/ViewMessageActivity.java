package com.zensarix.android.sendr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows a message and/or picture once, after a 3-2-1 countdown, then finishes with the open time.
 * The item's stored data is deleted as soon as it has been loaded into memory.
 */
public class ViewMessageActivity extends SendrBaseActivity {

	private boolean mWarningStage;
	private int mWarningTimer;
	private int mMessageDisplayTime;
	private long mItemId;
	private long mMessageId;
	private String mMessage;
	private boolean mHasPicture;
	private boolean mHasMessage;
	private TextView mMessageBodyView;
	private ImageView mPictureView;
	private TextView mCounterView;
	private boolean mCancelled;
	public Handler mHandler;
	private boolean mDisplayMessageStage;
	private boolean mDisplayPictureStage;
	private int mPictureDisplayTime;
	private long mOpenTime;

	/**
	 * Runs once a second on the main thread and walks through the stages in order: warning
	 * countdown, then message, then picture. A stage that shows N seconds ticks N times, e.g. N=5
	 * shows 5,4,3,2,1 and moves on at 0.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Set by onBackPressed so that a callback already posted does nothing and the loop
			// stops without reposting.
			if (!mCancelled) {
				if (mWarningTimer > 0) {
					mMessageBodyView.setText(String.valueOf(mWarningTimer));
					mWarningTimer--;
				} else {
					if (mWarningStage)
					{
						mWarningStage = false;
						mMessageBodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
						mCounterView.setVisibility(View.VISIBLE);
						Date now = new Date();
						// Taken when content first appears, so a back press during the countdown
						// returns 0.
						mOpenTime = now.getTime();
						if (mHasMessage) {
							mDisplayMessageStage = true;
							mMessageBodyView.setText(mMessage);
							mCounterView.setText(String.valueOf(mMessageDisplayTime));
							mMessageDisplayTime--;
						} else {
							// With no message the picture is shown straight away.
							mDisplayPictureStage = true;
							mPictureView.setVisibility(View.VISIBLE);
							mMessageBodyView.setVisibility(View.GONE);
							mCounterView.setText(String.valueOf(mPictureDisplayTime));
							mPictureDisplayTime--;
						}
						
					} else if (mDisplayMessageStage) {
						if (mMessageDisplayTime > 0) {
							mCounterView.setText(String.valueOf(mMessageDisplayTime));
							mMessageDisplayTime--;
						} else {
							mDisplayMessageStage = false;
							if (mHasPicture == false) {
								// There is no picture, we are done.
								mMessageBodyView.setVisibility(View.GONE);
								sendResultAndFinish();
								return;
							}
							mDisplayPictureStage = true;
							mPictureView.setVisibility(View.VISIBLE);
							mMessageBodyView.setVisibility(View.GONE);
							mCounterView.setText(String.valueOf(mPictureDisplayTime));
							mCounterView.setText(String.valueOf(mPictureDisplayTime));
							mPictureDisplayTime--;
						}
					} else if (mDisplayPictureStage) {
						if (mPictureDisplayTime <= 0) {
							// Picture time is elapsed, we are done.
							mPictureView.setVisibility(View.GONE);
							sendResultAndFinish();
							return;
						}
						mCounterView.setText(String.valueOf(mPictureDisplayTime));
						mPictureDisplayTime--;
					}
				}
				// Only the finishing branches return early, so every other tick schedules the next
				// one.
				mHandler.postDelayed(mRunnable, 1000);
			}
		}
	};
	
	public void enableHandler() {
		mHandler = new Handler();
		// Fake it to 3 seconds.
		mWarningTimer--;
		mHandler.postDelayed(mRunnable, 1000);
	}

	/**
	 * Always returns RESULT_CANCELED. The caller reads "OpenTime" without checking the result
	 * code.
	 */
	public void sendResultAndFinish() {
		// We are done so we hide the counter view.
		mCounterView.setVisibility(View.GONE);
		// Send back the time when the message was opened.
		Intent returnedValue = new Intent();
		returnedValue.putExtra("OpenTime", mOpenTime);
		setResult(RESULT_CANCELED, returnedValue);
		ViewMessageActivity.this.finish();
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_message);
		
		mWarningTimer = 3;
		
		mWarningStage = true;
		mDisplayMessageStage = false;
		mDisplayPictureStage = false;
		
		// Here we block the screen capture with the FLAG_SECURE setting.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	    
		// Get the saved itemId.
		Bundle extras = getIntent().getExtras();
        // Without extras mItemId stays 0.
        if (extras != null) {
        	mItemId = extras.getLong("ItemId");
        }
        
        // Get the message information from the database.
        MessageItemDetails details = mDbAdapter.GetMessageItemDetails(mItemId);
        
        // Establish our times.
        mMessageDisplayTime = details.mDisplayTime;
        mPictureDisplayTime = details.mDisplayTime;
        mMessageId = details.mMessageId;
        mHasPicture = details.mHasPicture;
        mHasMessage = details.mHasMessage;
        
        // If we have already viewed the message, we will not view it again.
		if (details.mOpenTime != 0) {
			// No "OpenTime" extra is sent here, so the caller falls back to 0.
			setResult(RESULT_FIRST_USER);
			ViewMessageActivity.this.finish();
		} else {
			// Setup views and variables.
			mMessageBodyView = (TextView) findViewById(R.id.message_body_view);
			if (mHasMessage) {
				mMessage = mDbAdapter.getMessage(mItemId);
			}
			mPictureView = (ImageView) findViewById(R.id.picture_view);
			if (mHasPicture) {
				byte[] listingImage;
				listingImage = mDbAdapter.getPictureData(mItemId);
				if (listingImage != null && listingImage.length > 0) {
					// Here we need to read the image and scale it to be the correct size.
					Bitmap bitmap = BitmapFactory.decodeByteArray(listingImage, 0, listingImage.length);
					
					int imageWidth = bitmap.getWidth();
					int imageHeight = bitmap.getHeight();
					
					// Get the display metrics.  
					DisplayMetrics metrics = new DisplayMetrics();  
					getWindowManager().getDefaultDisplay().getMetrics(metrics);  

					// Scale to what we can show on the display minus some pixels on the margins.
					int maxHeight = metrics.heightPixels - 30;
					int maxWidth = metrics.widthPixels - 30;

					// Scale to fit the display, keeping the aspect ratio.
					int adjustedWidth;
					int adjustedHeight;
					// The larger ratio picks the side that limits the fit. Example: a 2000x1000
					// image on a 1080x1920 screen gives max 1050x1890, ratios 1.90 and 0.53, so
					// the result is 1050x525. Images smaller than the maximum are scaled up as
					// well.
					float ratioOne = ((float) imageWidth) / maxWidth;
					float ratioTwo = ((float) imageHeight) / maxHeight;
					if (ratioOne > ratioTwo) {
						adjustedWidth = maxWidth;
						adjustedHeight = (int) (imageHeight / ratioOne);
					} else {
						adjustedHeight = maxHeight;
						adjustedWidth = (int) (imageWidth / ratioTwo);
					}
					// Scale it to the adjusted sizes.
					bitmap = Bitmap.createScaledBitmap(bitmap, adjustedWidth, adjustedHeight, false);
					mPictureView.setImageBitmap(bitmap);
				}
			}

			
			mPictureView.setVisibility(View.GONE);

			mCounterView = (TextView) findViewById(R.id.counter_view);
			mCounterView.setVisibility(View.GONE);
			
			mMessageBodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
			mMessageBodyView.setText(String.valueOf(mWarningTimer));
			
			// Delete the message information as early as possible, even before showing it.
			startActionDeleteMessageData(mItemId, mMessageId);
		
			enableHandler();
		}
	}

	@Override
	public void onDestroy() {
		// A screen gone stops its countdown: the ticks already posted are dropped
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		// User pressed back on this activity. Stop the countdown and return the open time.
		mCancelled = true;
		mMessageBodyView.setVisibility(View.GONE);
		mPictureView.setVisibility(View.GONE);
		sendResultAndFinish();
	}

}
