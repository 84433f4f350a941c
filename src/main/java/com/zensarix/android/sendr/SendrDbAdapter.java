package com.zensarix.android.sendr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SendrDbAdapter extends SQLiteOpenHelper {
	
	public static final String KEY_ROW_ID = "_id";
	public static final String KEY_MESSAGE_ID = "messageid";
	public static final String KEY_SENDER_ID = "senderid";
	public static final String KEY_RECEIVER_ID = "receiverid";
	public static final String KEY_SENDER_NAME = "sendername";
	public static final String KEY_RECEIVER_NAME = "receivername";
	public static final String KEY_TYPE = "type";
	public static final String KEY_SEND_TIME = "sendtime";
	public static final String KEY_RECEIVE_TIME = "receivetime";
	public static final String KEY_OPEN_TIME = "opentime";
	public static final String KEY_HAS_PICTURE = "haspicture";
	public static final String KEY_FILE_DATA = "filedata";
	public static final String KEY_HAS_MESSAGE = "hasmessage";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DISPLAY_TIME = "displaytime";
	
	public static final String KEY_USER_ID = "userid";
	public static final String KEY_USER_NAME = "username";
	public static final String KEY_USER_COMMENT = "usercomment";
	
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_REQUIRE_LOGIN = "requirelogin";
	
	private static final String DATABASE_NAME = "SendrDatabase.db";
	private static final int DATABASE_VERSION = 3;
	private static final String MESSAGE_TABLE = "MessageTable";
	private static final String LOGIN_TABLE = "LoginTable";
	private static final String CONTACT_TABLE = "ContactTable";
	private static final String TAG = "SendrDbAdapter";
	
	private static SendrDbAdapter mDbInstance = null;
	
	public static synchronized SendrDbAdapter getInstance(Context context) {
		if (mDbInstance == null) {
			mDbInstance = new SendrDbAdapter(context.getApplicationContext());
		}
		return mDbInstance;
	}
	
	private static final String MESSAGE_TABLE_CREATE = 
		"create table MessageTable (_id integer primary key autoincrement, "
				+ "messageid integer, "
				+ "senderid integer, "
				+ "receiverid integer, "
				+ "sendername text, "
				+ "receivername text, "
				+ "type integer, "
				+ "sendtime integer, "
				+ "receivetime integer, "
				+ "opentime integer, "
				+ "haspicture integer, "
				+ "filedata blob, "
				+ "hasmessage integer, "
				+ "message text, "
				+ "displaytime integer);";
	
	private static final String LOGIN_TABLE_CREATE = 
		"create table LoginTable (email text, "
				+ "password text, "
				+ "requirelogin integer);";
	
	private static final String CONTACT_TABLE_CREATE = 
		"create table ContactTable (userid integer primary key, "
				+ "username text, "
				+ "usercomment text);";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "DB onCreate is called");
		db.execSQL(MESSAGE_TABLE_CREATE);
		db.execSQL(LOGIN_TABLE_CREATE);
		db.execSQL(CONTACT_TABLE_CREATE);
		Log.d(TAG, "DB onCreate finished");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + LOGIN_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CONTACT_TABLE);
		onCreate(db);
	}
	
	public SendrDbAdapter(Context ctx) {
		super(ctx, databaseName(ctx), null, DATABASE_VERSION);
	}
	
	/*
	 * Keep the database in the app's private storage, moving over a database
	 * left on external storage by earlier versions.
	 */
	private static String databaseName(Context ctx) {
		File internal = ctx.getDatabasePath(DATABASE_NAME);
		File external = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/PssInc/Sendr/Database/" + DATABASE_NAME);
		if (!internal.exists() && external.exists()) {
			File parent = internal.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(external);
				out = new FileOutputStream(internal);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				out = null;
				external.delete();
			} catch (IOException e) {
				Log.d(TAG, "Error moving database");
				if (out != null) {
					try { out.close(); } catch (IOException ignored) { }
					out = null;
				}
				internal.delete();
			} finally {
				if (in != null) {
					try { in.close(); } catch (IOException ignored) { }
				}
				if (out != null) {
					try { out.close(); } catch (IOException ignored) { }
				}
			}
		}
		return DATABASE_NAME;
	}
	
	/*
	 * Add or Update the login information.
	 * @param email user's email address
	 * @param password user's password
	 * @param require_login 
	 * 			1, require user login when start the app
	 * 			0, default login
	 */
	public boolean AddOrUpdateLoginInfo (String email, String password, int require_login) {
		long result = -1;
		
		SQLiteDatabase db = getWritableDatabase();
		Log.d(TAG, "AddOrUpdateLoginInfo got db");
		db.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_EMAIL, email);
			initialValues.put(KEY_PASSWORD, password);
			initialValues.put(KEY_REQUIRE_LOGIN, require_login);
			
			/* Keep one login only: the one of the account signed in last */
			db.delete(LOGIN_TABLE, KEY_EMAIL + "!= ?", new String[] {email});

			/* Try to update the login info */
			long updateResult = db.update(LOGIN_TABLE, initialValues, KEY_EMAIL + "= ?", new String[] {email});

			/* Insert a new login info if not exactly one row was updated */
			if (updateResult == 1) {
				result = updateResult;
			} else {
				result = db.insertOrThrow(LOGIN_TABLE, null, initialValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in AddOrUpdateLoginInfo()");
		} finally {
			db.endTransaction();
		}
		return result > 0;
	}
	
	/*
	 * Update the login password
	 * @param email name of email in login table.
	 * @param password new password.
	 */
	public boolean UpdateLoginPassword(String email, String password) {
		
		long result = -1;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PASSWORD, password);
			
			/* Try to update the login password */
			result = db.update(LOGIN_TABLE, initialValues, KEY_EMAIL + "= ?", new String[] {email});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in UpdateLoginPassword()");
		} finally {
			db.endTransaction();
		}
		return result > 0;
	}
	
	/*
	 * Get the login information.
	 * @return the login information of the first row, or null if there is none
	 */
	public Defines.LoginInfo GetLoginInfo() {
		Defines.LoginInfo result = null;
		Cursor cursor = null;
		
		/* Get the first row of the login table */
		String sqlQuery = "SELECT * FROM " + LOGIN_TABLE;
		SQLiteDatabase db = getReadableDatabase();
		
		try {
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = new Defines.LoginInfo();
				result.email = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL));
				result.password = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PASSWORD));
				result.require_login = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_REQUIRE_LOGIN));
			}
		} catch (Exception e) {
			Log.d(TAG, "Error in GetLoginInfo()");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/*
	 * Set the requirelogin column of the LoginTable
	 * @param requirelogin whether user must login when start the app
	 * 			0, default login
	 * 			1, require user login when start the app
	 */
	public void SetRequireLogin(boolean requireLogin) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_REQUIRE_LOGIN, requireLogin ? 1 : 0);
			db.update(LOGIN_TABLE, initialValues, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in SetRequireLogin()");
		} finally {
			db.endTransaction(); 
		}
	}
	
	/*
	 * Add a message to the message table
	 * @param id message id
	 * @param senderid id of the message sender
	 * @param sendername name of the message sender
	 * @param receiverid id of the message receiver
	 * @param receivername name of the message receiver
	 * @param type message type of the message, incoming or outgoing
	 * @param sendtime the time message is sent
	 * @param receivetime the time message is received
	 * @param opentime the time message is opened
	 * @param haspicture whether the message has picture or not
	 * @param filedata the data of the picture
	 * @param hasmessage whether the message has message or not
	 * @param message the message text data
	 * @param displaytime the show and dismiss time for the message
	 */
	public boolean AddMessage(long id, 
			long senderid, String sendername,
			long receiverid, String receivername,
			int type,
			long sendtime, long receivetime, long opentime,
			int haspicture, byte[] filedata,
			int hasmessage, String message,
			int displaytime)
	{
		long result = -1;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MESSAGE_ID, id);
		initialValues.put(KEY_SENDER_ID, senderid);
		initialValues.put(KEY_SENDER_NAME, sendername);
		initialValues.put(KEY_RECEIVER_ID, receiverid);
		initialValues.put(KEY_RECEIVER_NAME, receivername);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_SEND_TIME, sendtime);
		initialValues.put(KEY_RECEIVE_TIME, receivetime);
		initialValues.put(KEY_OPEN_TIME, opentime);
		initialValues.put(KEY_HAS_PICTURE, haspicture);
		initialValues.put(KEY_FILE_DATA, filedata);
		initialValues.put(KEY_HAS_MESSAGE, hasmessage);
		initialValues.put(KEY_MESSAGE, message);
		initialValues.put(KEY_DISPLAY_TIME, displaytime);
		
		/* Insert the message info into the message table */
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.insertOrThrow(MESSAGE_TABLE, null, initialValues);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in AddMessage()");
		} finally {
			db.endTransaction(); 
		}
		return result > 0;
	}

	/*
	 * Update the incoming message table
	 * @param id message id
	 * @param receivetime the time message is received
	 * @param opentime the time message is opened
	 */
	public boolean UpdateMessage(int id, long receivetime, long opentime)
	{
		if (receivetime == 0) {
			return true;
		}
		
		long result = -1;
		
		ContentValues initialValues = new ContentValues();
		if (opentime == 0) {
			initialValues.put(KEY_RECEIVE_TIME, receivetime);
		} else {
			initialValues.put(KEY_RECEIVE_TIME, receivetime);
			initialValues.put(KEY_OPEN_TIME, opentime);
		}
		
		/* Update the incoming message info */
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.update(MESSAGE_TABLE, initialValues, "messageid=?", new String[] {String.valueOf(id)});
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			Log.d(TAG, "Error in UpdateMessage()");
		}
		finally {
			db.endTransaction(); 
		}
		return result > 0;
	}

	/*
	 * Get message list from database
	 * @param latestItemId the last updated message item's row id
	 */
	public ArrayList<MessageItem> GetMessageList(boolean isIncoming, long latestItemId) {
		ArrayList<MessageItem> result = null;
		Cursor cursor = null;
		int isIncomingInt = isIncoming ? Defines.IncomingType : Defines.OutgoingType;

		/* Get message items that are newer than the latest item */
		String sqlQuery = String.format(
				"SELECT * FROM %s WHERE %s = %s AND %s > %s ORDER BY %s DESC",
				MESSAGE_TABLE,
				KEY_TYPE,
				String.valueOf(isIncomingInt),
				KEY_ROW_ID,
				String.valueOf(latestItemId),
				KEY_SEND_TIME);
		SQLiteDatabase db = getReadableDatabase();
		try {
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<MessageItem>();
				if (cursor.moveToFirst()) {
					int idColumn = cursor.getColumnIndexOrThrow(KEY_ROW_ID);
					int sendTimeColumn = cursor.getColumnIndexOrThrow(KEY_SEND_TIME);
					int openTimeColumn = cursor.getColumnIndexOrThrow(KEY_OPEN_TIME);
					int senderIdColumn = cursor.getColumnIndexOrThrow(KEY_SENDER_ID);
					int senderNameColumn = cursor.getColumnIndexOrThrow(KEY_SENDER_NAME);
					int receiverIdColumn = cursor.getColumnIndexOrThrow(KEY_RECEIVER_ID);
					int receiverNameColumn = cursor.getColumnIndexOrThrow(KEY_RECEIVER_NAME);
					int hasPictureColumn = cursor.getColumnIndexOrThrow(KEY_HAS_PICTURE);
					int hasMessageColumn = cursor.getColumnIndexOrThrow(KEY_HAS_MESSAGE);
					int displayTimeColumn = cursor.getColumnIndexOrThrow(KEY_DISPLAY_TIME);
					do {
						long id = cursor.getLong(idColumn);
						long sendTime = cursor.getLong(sendTimeColumn);
						long openTime = cursor.getLong(openTimeColumn);
						long senderId = cursor.getLong(senderIdColumn);
						String senderName = cursor.getString(senderNameColumn);
						long receiverId = cursor.getLong(receiverIdColumn);
						String receiverName = cursor.getString(receiverNameColumn);
						boolean hasPicture = cursor.getInt(hasPictureColumn) != 0 ? true : false;
						boolean hasMessage = cursor.getInt(hasMessageColumn) != 0 ? true : false;
						int  displayTime = cursor.getInt(displayTimeColumn);
						
						MessageItem oneItem = new MessageItem(id, sendTime, openTime, 
								senderId, senderName, receiverId, receiverName,
								hasPicture, hasMessage, isIncoming, displayTime);
						result.add(oneItem);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error in GetMessageList()");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/*
	 * Get message item details from database
	 * @param itemId the message item's row id
	 */
	public MessageItemDetails GetMessageItemDetails(long itemId) {
		MessageItemDetails result = null;
		Cursor cursor = null;

		/* Get message item */
		String sqlQuery = String.format(
				"SELECT * FROM %s WHERE %s = %s",
				MESSAGE_TABLE,
				KEY_ROW_ID,
				String.valueOf(itemId));
		SQLiteDatabase db = getReadableDatabase();
		try {
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					long messageId = cursor.getLong(
							cursor.getColumnIndexOrThrow(KEY_MESSAGE_ID));
					long senderId = cursor.getLong(
							cursor.getColumnIndexOrThrow(KEY_SENDER_ID));
					String senderName = cursor.getString(
							cursor.getColumnIndexOrThrow(KEY_SENDER_NAME));
					long receiverId = cursor.getLong(
							cursor.getColumnIndexOrThrow(KEY_RECEIVER_ID));
					String receiverName = cursor.getString(
							cursor.getColumnIndexOrThrow(KEY_RECEIVER_NAME));
					int type = cursor.getInt(
							cursor.getColumnIndexOrThrow(KEY_TYPE));
					long sendTime = cursor.getLong(
							cursor.getColumnIndexOrThrow(KEY_SEND_TIME));
					long receiveTime = cursor.getLong(
							cursor.getColumnIndexOrThrow(KEY_RECEIVE_TIME));
					long openTime = cursor.getLong(
							cursor.getColumnIndexOrThrow(KEY_OPEN_TIME));
					boolean hasPicture = cursor.getInt(
							cursor.getColumnIndexOrThrow(KEY_HAS_PICTURE)) != 0 ? true : false;
					boolean hasMessage = cursor.getInt(
							cursor.getColumnIndexOrThrow(KEY_HAS_MESSAGE)) != 0 ? true : false;
					int  displayTime = cursor.getInt(
							cursor.getColumnIndexOrThrow(KEY_DISPLAY_TIME));
					
					result = new MessageItemDetails(
							itemId, messageId, 
							senderId, senderName, 
							receiverId, receiverName, 
							type, sendTime, receiveTime, openTime, 
							hasPicture, hasMessage, displayTime);					
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error in GetMessageItemDetails()");
			result = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/*
	 * Return the picture data of a message row
	 * @param itemId the message item's row id
	 */
	public byte[] getPictureData(long itemId) {
		byte[] result = null;
		Cursor cursor = null;

		/* Get message item */
		String sqlQuery = String.format(
				"SELECT %s FROM %s WHERE %s = %s",
				KEY_FILE_DATA,
				MESSAGE_TABLE,
				KEY_ROW_ID,
				String.valueOf(itemId));
		SQLiteDatabase db = getReadableDatabase();
		try {
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int filedataColumn = cursor.getColumnIndexOrThrow(KEY_FILE_DATA);
					result = cursor.getBlob(filedataColumn);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error in getPictureData()");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/*
	 * delete the picture data of a message row
	 * @param itemId the message item's row id
	 * @param opentime new opentime
	 */
	public boolean deletePictureData(long itemId, long opentime) {
		long result = -1;
		byte[] nullArray = null;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_OPEN_TIME, opentime);
			initialValues.put(KEY_FILE_DATA, nullArray);
			initialValues.put(KEY_MESSAGE, "");
			result = db.update(MESSAGE_TABLE, initialValues, KEY_ROW_ID + "= ?", new String[] {String.valueOf(itemId)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in deletePictureData()");
		} finally {
			db.endTransaction();
		}
		return result > 0;
	}
	
	/*
	 * Return the message string of a message row
	 * @param itemId the message item's row id
	 */
	public String getMessage(long itemId) {
		String message = "";
		Cursor cursor = null;

		/* Get message item */
		String sqlQuery = String.format(
				"SELECT %s FROM %s WHERE %s = %s",
				KEY_MESSAGE,
				MESSAGE_TABLE,
				KEY_ROW_ID,
				String.valueOf(itemId));
		SQLiteDatabase db = getReadableDatabase();
		try {
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int messageColumn = cursor.getColumnIndexOrThrow(KEY_MESSAGE);
					message = cursor.getString(messageColumn);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error in getMessage()");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return message;
	}

	/*
	 * delete message row
	 * @param itemId the message item's row id
	 */
	public boolean deleteMessage(long itemId) {
		long result = -1;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(MESSAGE_TABLE, KEY_ROW_ID + "= ?", new String[] {String.valueOf(itemId)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in deleteMessage()");
		} finally {
			db.endTransaction();
		}
		return result > 0;
	}
	
	/*
	 * Add or Update the contact information.
	 * @param userid user's id
	 * @param username user's name
	 * @param usercomment user's comment
	 * @return  0: Failure
	 *          1: Insertion success
	 *          2: Update success
	 */
	public int addContact (long userid, String username, String usercomment) {
		long result = -1;
		long updateResult = -1;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_USER_ID, userid);
			initialValues.put(KEY_USER_NAME, username);
			initialValues.put(KEY_USER_COMMENT, usercomment);
			
			/* Try to update the contact info */
			updateResult = db.update(CONTACT_TABLE, initialValues, 
					KEY_USER_ID + "= ?", new String[] {String.valueOf(userid)});

			/* Insert a new contact info if not exactly one row was updated */
			if (updateResult == 1) {
				result = updateResult;
			} else {
				result = db.insertOrThrow(CONTACT_TABLE, null, initialValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in addContact()");
		} finally {
			db.endTransaction();
		}
		
		int returnCode = Defines.AddContactResult.ADD_CONTACT_FAILED;
		if (updateResult == 1)
		{
			returnCode = Defines.AddContactResult.ADD_CONTACT_UPDATED;
		}
		else if (result > 0)
		{
			returnCode = Defines.AddContactResult.ADD_CONTACT_SUCCEEDED;
		}
		return returnCode;
	}
	
	/*
	 * delete contact row
	 * @param userid the user's id
	 */
	public boolean deleteContact(long userid) {
		long result = -1;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			result = db.delete(CONTACT_TABLE, KEY_USER_ID + "= ?", new String[] {String.valueOf(userid)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "Error in deleteContact()");
		} finally {
			db.endTransaction();
		}
		return result > 0;
	}
	
	/*
	 * Get contact list from database
	 */
	public ArrayList<ContactItem> getContactList() {
		ArrayList<ContactItem> result = null;
		Cursor cursor = null;

		/* Get all contact items */
		String sqlQuery = String.format(
				"SELECT * FROM %s",
				CONTACT_TABLE);
		SQLiteDatabase db = getReadableDatabase();
		try {
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<ContactItem>();
				if (cursor.moveToFirst()) {
					int userIdColumn = cursor.getColumnIndexOrThrow(KEY_USER_ID);
					int userNameColumn = cursor.getColumnIndexOrThrow(KEY_USER_NAME);
					int userCommentColumn = cursor.getColumnIndexOrThrow(KEY_USER_COMMENT);
					do {
						long userId = cursor.getLong(userIdColumn);
						String userName = cursor.getString(userNameColumn);
						String userComment = cursor.getString(userCommentColumn);
						
						ContactItem oneItem = new ContactItem(
								userId,
								userName,
								userComment
								);
						result.add(oneItem);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error in getContactList()");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
