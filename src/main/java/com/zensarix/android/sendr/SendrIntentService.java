/*
 * Runs the app's server requests off the main thread. Each incoming Intent names an action string,
 * and onHandleIntent copies that action's extras into locals and calls one private handler. The
 * handler posts form fields to a fixed PHP endpoint through JSONParser.makeHttpRequest. Most
 * handlers report progress through the shared mReceiver field: a start code first, then either a
 * finished code carrying the parsed reply or a failed code when the request returns null. A
 * missing key in a reply is caught as a JSONException and turns "status" into ERROR. The message
 * handlers also write to the local SendrDbAdapter store, and fetching messages runs an incoming
 * pass before an opened pass.
 */
package com.zensarix.android.sendr;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.zensarix.android.sendr.JSONParser.OPERATION_TYPE;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it queues intents and hands them one at a time to onHandleIntent on a single
 * worker thread. Handlers therefore run in sequence, and the mReceiver field written at the start
 * of each intent is the one its handler reads.
 */
public class SendrIntentService extends IntentService {
	/**
	 * Wrapper around the caller's receiver for the intent being handled; it is set before any
	 * handler runs and overwritten by the next intent.
	 */
	private ResultReceiver mReceiver;
	public SendrIntentService() {
		// The name passed to the superclass is used to name the worker thread.
		super("SendrIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored, which leaves mReceiver as the previous intent set it.
		if (intent != null) {
			final String action = intent.getAction();
			// Each intent replaces the receiver. Every action except REGISTER_NOTIFICATION calls
			// send on it without a null check, so the sender must put a ResultReceiver under
			// "Receiver". Each result carries the request's "ServiceAction" back to the sender.
			final ResultReceiver receiver = intent.getParcelableExtra("Receiver");
			// ServiceAction defaults to 0 when the sender leaves it out.
			final int serviceAction = intent.getIntExtra("ServiceAction", 0);
			// Because send is overridden, the null Handler given to the constructor plays no part;
			// each call forwards straight to the caller's receiver from the worker thread.
			mReceiver = new ResultReceiver(null) {
				@Override
				public void send(int resultCode, Bundle resultData) {
					// Copying keeps the shared Bundle.EMPTY, passed with every start code, from
					// being changed by the putInt below, and gives each result its own bundle
					// tagged with serviceAction.
					Bundle result = new Bundle(resultData);
					result.putInt("ServiceAction", serviceAction);
					receiver.send(resultCode, result);
				}
			};
			// Actions are matched by exact string equality in a nested chain. Extra keys differ in
			// spelling between actions, for example LOGIN reads "Username" while INVITE_FRIEND
			// reads "username", so a sender must use the exact key each branch reads. Absent
			// numbers read as 0, absent booleans as false and absent strings as null.
			if (ACTION_LOGIN.equals(action)) {
				final String username = intent.getStringExtra("Username");
				final String password = intent.getStringExtra("Password");
				handleActionLogin(username, password);
			} else {
				if (ACTION_REGISTER.equals(action)) {
					final String email = intent.getStringExtra("Email");
					final String username = intent.getStringExtra("Username");
					final String password = intent.getStringExtra("Password");
					// Register reads "countrycode" in lower case, while THIRD_PARTY_LOGIN below
					// reads "CountryCode".
					final String countrycode = intent.getStringExtra("countrycode");
					final boolean emailisphonenumber = intent.getBooleanExtra("emailisphonenumber", false);
					handleActionRegister(email, username, password, countrycode, emailisphonenumber);
				} else {
					if (ACTION_CHECK_SERVER.equals(action)) {
						handleActionCheckServer();
					} else {
						if (ACTION_GET_MESSAGES.equals(action)) {
							// GET_MESSAGES reads "UserId" and "Token" with capitals, unlike
							// REGISTER_NOTIFICATION below, which reads "userid" and "token".
							final long userid = intent.getLongExtra("UserId", 0);
							final String token = intent.getStringExtra("Token");
							handleActionGetMessages(userid, token);
						} else {
							if (ACTION_CHECK_USER_ID.equals(action)) {
								final long userid = intent.getLongExtra(
										"UserId", 0);
								handleActionCheckUserId(userid);
							} else {
								// sendtime is expected in milliseconds; handleActionSendMessage
								// divides it by 1000 for the server but stores it unchanged
								// locally.
								if (ACTION_SEND_MESSAGES.equals(action)) {
									final long senderid = intent.getLongExtra(
											"senderid", 0);
									final String sendername = intent
											.getStringExtra("sendername");
									final long receiverid = intent
											.getLongExtra("receiverid", 0);
									final String receivername = intent
											.getStringExtra("receivername");
									final boolean haspicture = intent
											.getBooleanExtra("haspicture",
													false);
									final String picturepath = intent
											.getStringExtra("picturepath");
									final boolean hasmessage = intent
											.getBooleanExtra("hasmessage",
													false);
									final String message = intent
											.getStringExtra("message");
									final int displaytime = intent
											.getIntExtra("displaytime", 0);
									final long sendtime = intent.getLongExtra(
											"sendtime", 0);
									final String token = intent.getStringExtra("Token");
									handleActionSendMessage(senderid,
											sendername, receiverid,
											receivername, haspicture,
											picturepath, hasmessage, message,
											displaytime, sendtime, token);
								} else {
									// ItemId selects the local record whose picture is dropped,
									// while MessageId is the server's id for the same message.
									if (ACTION_DELETE_MESSAGE_DATA
											.equals(action)) {
										final long itemId = intent
												.getLongExtra("ItemId", 0);
										final long messageId = intent
												.getLongExtra("MessageId", 0);
										handleActionDeleteMessageData(itemId,
												messageId);
									} else {
										if (ACTION_UPDATE_USER_INFO
												.equals(action)) {
											final long userid = intent
													.getLongExtra("UserId", 0);
											final String username = intent
													.getStringExtra("UserName");
											handleActionUpdateUserInfo(userid,
													username);
										} else {
											// This is the only branch whose handler never calls
											// mReceiver.
											if (ACTION_REGISTER_NOTIFICATION
													.equals(action)) {
												final long userid = intent
														.getLongExtra(
																"userid", 0);
												final int servertype = intent
														.getIntExtra(
																"servertype", 0);
												final String token = intent
														.getStringExtra("token");
												final String baiduchannelid = intent
														.getStringExtra("baiduchannelid");
												final String baiduuserid = intent
														.getStringExtra("baiduuserid");
												handleActionRegisterNotification(
														userid, servertype,
														token, baiduchannelid,
														baiduuserid);
											} else {
												// VerificationType is echoed back as
												// "verification_type" in the result, so one receiver
												// can tell which kind of verification answered.
												if (ACTION_VERIFY_CODE
														.equals(action)) {
													final long userid = intent
															.getLongExtra(
																	"UserId", 0);

													final String email = intent
															.getStringExtra("Email");
													final int type = intent
															.getIntExtra(
																	"VerificationType",
																	0);
													final int code = intent
															.getIntExtra(
																	"VerificationCode",
																	0);
													handleActionVerifyCode(
															userid, email,
															type, code);
												} else {
													if (ACTION_FORGET_PASSWORD_REQUEST
															.equals(action)) {
														final String email = intent
																.getStringExtra("Email");
														handleActionForgetPasswordRequest(email);
													} else {
														if (ACTION_UPDATE_PASSWORD
																.equals(action)) {
															final String email = intent
																	.getStringExtra("Email");
															final String password = intent
																	.getStringExtra("Password");
															final int code = intent
																	.getIntExtra(
																			"VerificationCode",
																			0);
															handleActionUpdatePassword(
																	email,
																	password,
																	code);
														} else {
															if (ACTION_THIRD_PARTY_LOGIN
																	.equals(action)) {
																final String email = intent
																		.getStringExtra("Email");
																final String username = intent
																		.getStringExtra("Username");
																final String password = intent
																		.getStringExtra("Password");
																final String countrycode = intent
																		.getStringExtra("CountryCode");
																handleActionThirdPartyLogin(
																		email,
																		username,
																		password,
																		countrycode);
															} else {
																if (ACTION_BLOCK_USER
																		.equals(action)) {
																	final long blockerid = intent
																			.getLongExtra(
																					"BlockerId",
																					0);
																	final long blockedid = intent
																			.getLongExtra(
																					"BlockedId",
																					0);
																	handleActionBlockUser(
																			blockerid,
																			blockedid);
																} else {
																	if (ACTION_FLAG_USER.equals(action)) {
																		// Both FLAG_USER and BLOCK_USER pass two ids: the
																		// acting user first, then the target.
																		final long flaggerid = intent.getLongExtra("FlaggerId",0);
																		final long flaggedId = intent.getLongExtra("FlaggedId", 0);
																		handleActionFlagUser(flaggerid,flaggedId);
																	} else {
																		if (ACTION_STRIPE_PURCHASE
																				.equals(action)) {
																			final long userid = intent
																					.getLongExtra(
																							"UserId",
																							0);
																			final String token = intent
																					.getStringExtra("Token");
																			// Amount is read as a double and passed into the
																			// form unchanged.
																			final double amount = intent
																					.getDoubleExtra(
																							"Amount",
																							0);
																			final long renewtime = intent
																					.getLongExtra(
																							"RenewTime",
																							0);
																			final String emailAddress = intent
																					.getStringExtra("EmailAddress");
																			final String description = intent
																					.getStringExtra("Description");
																			handleActionStripePurchase(
																					userid,
																					token,
																					amount,
																					renewtime,
																					emailAddress,
																					description);
																		} else {
																			if (ACTION_INVITE_FRIEND
																					.equals(action)) {
																				final long userid = intent
																						.getLongExtra(
																								"userid",
																								0);
																				final String emailaddress = intent
																						.getStringExtra("emailaddress");
																				final String username = intent
																						.getStringExtra("username");
																				final String friendemailaddress = intent.getStringExtra("friendemailaddress");
																				final boolean isphonenumber = intent.getBooleanExtra("isphonenumber", false);
																				final String mCountryCode = intent.getStringExtra("countrycode");
																				handleActionInviteFriend(userid, emailaddress, username, friendemailaddress, isphonenumber, mCountryCode);
																			} else {
																				// The extras here use all-lowercase keys such as
																				// "orderid" and "purchasetoken".
																				if (ACTION_GOOGLE_PURCHASE
																						.equals(action)) {
																					final long userid = intent
																							.getLongExtra(
																									"userid",
																									0);
																					final String orderId = intent
																							.getStringExtra("orderid");
																					final long purchaseTime = intent
																							.getLongExtra(
																									"purchasetime",
																									0);
																					final int purchaseState = intent
																							.getIntExtra(
																									"purchasestate",
																									0);
																					final double amount = intent
																							.getDoubleExtra(
																									"amount",
																									0);
																					final String productId = intent
																							.getStringExtra("productid");
																					final long renewtime = intent
																							.getLongExtra(
																									"renewtime",
																									0);
																					final String purchaseToken = intent.getStringExtra("purchasetoken");
																					handleActionGooglePurchase(
																							userid,
																							orderId,
																							purchaseTime,
																							purchaseState,
																							amount,
																							productId,
																							renewtime,
																							purchaseToken);
																				} else {
																					if (ACTION_RESEND_VERIFICATION_CODE
																							.equals(action)) {
																						final long userId = intent
																								.getLongExtra(
																										"UserId",
																										0);
																						handleActionResendVerificationCode(userId);
																					} else {
																						// This is the last branch, so an action that matches
																						// none of the constants ends here without any reply
																						// to the receiver.
																						if (ACTION_SUBMIT_SUPPORT_REQUEST.equals(action)) {
																						final long userid = intent.getLongExtra("userid", 0);
																						final String username = intent.getStringExtra("username");
																						final String emailaddress = intent.getStringExtra("emailaddress");
																						final String message = intent.getStringExtra("message");
																						handleActionSubmitSupportRequest(userid,username, emailaddress, message);
																						}	
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
	}


	/**
	 * Handle action Register in the provided background thread with the
	 * provided parameters.
	 */
	private void handleActionRegister(String email, String username,
			String password, String countryCode, boolean emailIsPhoneNumber) {

		// Register and the login-style handlers below share one pattern. Each sends
		// LOGIN_STATUS_START with an empty bundle and posts a ContentValues form. A null reply
		// sends LOGIN_STATUS_FAILED with status ERROR; otherwise the handler copies fields into
		// resultData and sends LOGIN_STATUS_FINISHED. The boolean isphonenumber goes into the form
		// as a Boolean value.
		Bundle resultData = new Bundle();
		// The start code goes out before the request, so the caller hears of the operation even
		// when the request then blocks or returns null.
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_REGISTER);
		ContentValues user_register_info = new ContentValues();
		user_register_info.put("email", email);
		user_register_info.put("username", username);
		user_register_info.put("password", password);
		user_register_info.put("countrycode", countryCode);
		user_register_info.put("isphonenumber",emailIsPhoneNumber);
		JSONObject json = jParser.makeHttpRequest(register_url,
				HTTP_REQUEST_POST, user_register_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = 0;
				String userName;
				long userId;
				// Keys are read in order, and each put follows its read. When a later key such as
				// "userid" is missing, the bundle still holds "status" and "code", and the catch
				// then overwrites "status" with ERROR.
				status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				userName = json.getString("username");
				userId = json.getLong("userid");
				// getString throws rather than returning null for a missing key, so in practice
				// the empty case decides here: a reply with username "" and userid 42 reports
				// username "42".
				if (userName == null || userName.isEmpty())
					userName = String.valueOf(userId);
				resultData.putString("username", userName);
				resultData.putLong("userid", userId);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			// The finished code goes out for any non-null reply, whatever its status and even
			// after a parse failure, so the caller has to read "status" for the outcome.
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Same flow as register, posted to the third-party login endpoint and without the
	 * isphonenumber field; the reply must hold status, code, username and userid.
	 */
	private void handleActionThirdPartyLogin(String email, String username,
			String password, String countryCode) {

		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_THIRD_PARTY_LOGIN);
		ContentValues fb_user_login_info = new ContentValues();
		fb_user_login_info.put("email", email);
		fb_user_login_info.put("username", username);
		fb_user_login_info.put("password", password);
		fb_user_login_info.put("countrycode", countryCode);
		JSONObject json = jParser.makeHttpRequest(thirdparty_user_login_url,
				HTTP_REQUEST_POST, fb_user_login_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				String userName;
				long userId;
				userName = json.getString("username");
				userId = json.getLong("userid");
				if (userName == null || userName.isEmpty())
					userName = String.valueOf(userId);
				resultData.putString("username", userName);
				resultData.putLong("userid", userId);

			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Sends the email, new password and verification code; only status and code come back, so the
	 * result holds no user id.
	 */
	private void handleActionUpdatePassword(String email, String password,
			int verificationCode) {

		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_UPDATE_PASSWORD);
		ContentValues update_password_info = new ContentValues();
		update_password_info.put("email", email);
		update_password_info.put("password", password);
		update_password_info.put("verificationcode", verificationCode);
		JSONObject json = jParser.makeHttpRequest(update_password_url,
				HTTP_REQUEST_POST, update_password_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Handle action Login in the provided background thread with the provided
	 * parameters.
	 */
	private void handleActionLogin(String username, String password) {
		// Login sends the entered name under the form key "email", together with
		// Defines.BUILD_NUMBER. Every key read below is required, so a reply missing any one of
		// them yields status ERROR, with the fields before it already copied.
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_LOGIN);
		ContentValues user_login_info = new ContentValues();
		user_login_info.put("email", username);
		user_login_info.put("password", password);
		user_login_info.put("buildnumber", Defines.BUILD_NUMBER);
		JSONObject json = jParser.makeHttpRequest(login_url, HTTP_REQUEST_POST,
				user_login_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				String userName;
				long userId;
				int accountStatus;
				userName = json.getString("username");
				userId = json.getLong("userid");
				accountStatus = json.getInt("account_status");
				if (userName == null || userName.isEmpty())
					userName = String.valueOf(userId);
				resultData.putString("username", userName);
				resultData.putLong("userid", userId);
				resultData.putInt("account_status", accountStatus);
				// Numeric flags from the server become booleans by comparison with 1: a value of 1
				// gives true, and any other value, including 2, gives false.
				resultData.putBoolean("is_phone_number", (json.getInt("is_phone_number") == 1));
				resultData.putString("country_code", json.getString("country_code"));
				resultData.putInt("server_type", json.getInt("server_type"));
				resultData.putString("token", json.getString("token"));
				resultData.putString("baiduchannelid",json.getString("baiduchannelid"));
				resultData.putString("baiduuserid",json.getString("baiduuserid"));
				// These counters and the free monthly limit are copied as ints without range
				// checks. getInt accepts numeric strings, but a non-numeric value throws and sets
				// ERROR.
				resultData.putInt("message_count", json.getInt("message_count"));
				resultData.putInt("pic_message_count", json.getInt("pic_message_count"));
				resultData.putInt("total_message_count",json.getInt("total_message_count"));
				resultData.putInt("total_pic_message_count",json.getInt("total_pic_message_count"));
				resultData.putInt("free_monthly_message_limit", json.getInt("free_monthly_message_limit"));
				resultData.putBoolean("member", (json.getInt("member") == 1));
				resultData.putString("session_token",json.getString("session_token"));
				// renewtime arrives in seconds and is stored in milliseconds, so 1500 becomes
				// 1500000.
				resultData.putLong("renewtime", json.getLong("renewtime") * 1000);
				// Prices are read with getDouble, which also accepts numeric strings, so "1.99"
				// and 1.99 give the same value.
				resultData.putDouble("two_days_membership_price",json.getDouble("two_days_membership_price"));
				resultData.putDouble("thirty_days_membership_price",json.getDouble("thirty_days_membership_price"));
				resultData.putDouble("ninty_days_membership_price",json.getDouble("ninty_days_membership_price"));
				resultData.putDouble("one_year_membership_price",json.getDouble("one_year_membership_price"));
				resultData.putInt("play_distribution",json.getInt("play_distribution"));
				resultData.putInt("production",json.getInt("production"));
				
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * The reply must carry username and userid as well as status and code. The username is passed
	 * through as is, without the user-id fallback that login and register use.
	 */
	private void handleActionForgetPasswordRequest(String emailAddress) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_FORGET_PASSWORD_REQUEST);
		ContentValues userInfo = new ContentValues();
		userInfo.put("email", emailAddress);
		JSONObject json = jParser.makeHttpRequest(forget_password_url,
				HTTP_REQUEST_POST, userInfo);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				resultData.putString("username", json.getString("username"));
				resultData.putLong("userid", json.getLong("userid"));

			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * The verification type sent is copied into the result only after status and code parse, so it
	 * is absent when the reply lacks either of them.
	 */
	private void handleActionVerifyCode(long userId, String email,
			int verificationType, int verificationCode) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_VERIFY_CODE);
		ContentValues verificationInfo = new ContentValues();
		verificationInfo.put("userid", userId);
		verificationInfo.put("email", email);
		verificationInfo.put("verificationtype", verificationType);
		verificationInfo.put("verificationcode", verificationCode);
		JSONObject json = jParser.makeHttpRequest(verify_code_url,
				HTTP_REQUEST_POST, verificationInfo);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				resultData.putInt("verification_type", verificationType);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Unlike the other handlers, this one uses the STARTUP status codes and posts no form (null
	 * ContentValues).
	 */
	private void handleActionCheckServer() {
		try {
			// Each check waits one second before it starts. An interrupt ends the wait early and
			// is swallowed, which also clears the thread's interrupt flag.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		Bundle resultData = new Bundle();
		mReceiver.send(STARTUP_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_SERVER_STATUS);
		JSONObject json = jParser.makeHttpRequest(server_status_url,
				HTTP_REQUEST_POST, null);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(STARTUP_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(STARTUP_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Runs one pass of message syncing and returns whether its requests got replies. With incoming
	 * true, it stores new incoming messages and reports their receive time. With incoming false,
	 * it updates the local records of sent messages and removes opened ones from the server. A
	 * null reply to the list request makes it return false.
	 */
	private boolean getMessages(long userId, SendrDbAdapter dbAdapter,
			boolean incoming, String token) {
		boolean success = true;
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_GET_MESSAGES);
		ContentValues get_message_info = new ContentValues();
		get_message_info.put("userid", userId);
		// The direction flag is sent as 1 or 0, and the reply's shape depends on it, since the two
		// branches below read different keys.
		get_message_info.put("is_incoming", (incoming) ? 1 : 0);
		get_message_info.put("token", token);
		JSONObject json = jParser.makeHttpRequest(get_messages_url,
				HTTP_REQUEST_POST, get_message_info);
		if (json == null)
			success = false;
		else {
			try {
				int status = json.getInt("status");
				// Items are processed only when the status equals
				// Defines.SendrActionResult.SUCCESS; any other status returns true with nothing
				// stored.
				if (status == Defines.SendrActionResult.SUCCESS) {
					int count = json.getInt("count");
					// The reply is a flat object with one key per field and item, suffixed by the
					// index. With count 2, the first item is read from "id0", "senderid0" and so
					// on, the second from "id1", "senderid1".
					for (int i = 0; i < count; ++i) {
						if (incoming) {
							int id = json.getInt("id" + String.valueOf(i));
							int senderId = json.getInt("senderid"
									+ String.valueOf(i));
							String senderName = json.getString("sendername"
									+ String.valueOf(i));
							int receiverId = json.getInt("receiverid"
									+ String.valueOf(i));
							String receiverName = json.getString("receivername"
									+ String.valueOf(i));
							// Server times are in seconds and local ones in milliseconds, so a
							// sendtime of 1200 is stored as 1200000.
							long sendTime = json.getLong("sendtime"
									+ String.valueOf(i)) * 1000;
							long openTime = 0;
							int picture = json.getInt("haspicture"
									+ String.valueOf(i));
							byte[] pictureData = null;
							// Picture bytes are present only when haspicture is 1 and arrive as a
							// Base64 string decoded with the DEFAULT flags; otherwise pictureData
							// stays null.
							if (picture == 1) {
								String mypicture = json.getString("data"
										+ String.valueOf(i));
								pictureData = Base64.decode(mypicture,
										Base64.DEFAULT);
							}
							int has_message = json.getInt("hasmessage"
									+ String.valueOf(i));
							String message = "";
							if (has_message == 1)
								message = json.getString("message"
										+ String.valueOf(i));
							int display_time = json.getInt("displaytime"
									+ String.valueOf(i));
							// currTime is the local receive time in milliseconds; it is stored
							// with the message and sent back to the server divided by 1000.
							Date date = new java.util.Date();
							long currTime = date.getTime();
							// The receive-time update goes out only when AddMessage returns true,
							// so a message the adapter does not add is not reported back.
							if (dbAdapter.AddMessage(id, senderId, senderName,
									receiverId, receiverName, Defines.IncomingType, sendTime,
									currTime, openTime, picture, pictureData,
									has_message, message, display_time)) {
								// stored locally, report the receive time to the server
								ContentValues update_message_info = new ContentValues();
								update_message_info.put("messageid", id);
								update_message_info.put(
										"receivetime",
										currTime / 1000);
								// An open time of 0 is sent because the message has so far only
								// been received, not opened.
								update_message_info.put("opentime", 0);
								JSONParser jParserUpdate = new JSONParser(
										this.getApplicationContext(),
										JSONParser.OPERATION_TYPE.OPERATION_UPDATE_MESSAGE);
								JSONObject jsonUpdate = jParserUpdate
										.makeHttpRequest(
												update_message_url,
												SendrIntentService.HTTP_REQUEST_POST,
												update_message_info);

								if (jsonUpdate == null)
									return false;
							}
						} else {
							// In the outgoing pass, each item carries only an id plus receive and
							// open times, which are converted from seconds to milliseconds before
							// the local update.
							int id = json.getInt("id" + String.valueOf(i));
							long receiveTime = json.getLong("receivetime"
									+ String.valueOf(i)) * 1000;
							long openTime = json.getLong("opentime"
									+ String.valueOf(i)) * 1000;
							// UpdateMessage must return true for the server copy to be deleted; a
							// false result leaves the item as it is.
							if (dbAdapter.UpdateMessage(id, receiveTime,
									openTime)) {
								// A zero open time means the message is not opened yet, so only
								// the times are recorded and the server copy stays.
								if (openTime != 0) {
									// opened by the receiver, remove it from the server
									ContentValues delete_message_info = new ContentValues();
									delete_message_info.put("messageid", id);
									JSONParser jParserUpdate = new JSONParser(
											this.getApplicationContext(),
											JSONParser.OPERATION_TYPE.OPERATION_DELETE_MESSAGE);
									JSONObject jsonUpdate = jParserUpdate
											.makeHttpRequest(
													delete_message_url,
													SendrIntentService.HTTP_REQUEST_POST,
													delete_message_info);
									// A null reply to the delete returns false at once, so later
									// items in this reply wait for the next sync.
									if (jsonUpdate == null)
										return false;

								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Runs the two getMessages passes in order on the adapter returned by
	 * SendrDbAdapter.getInstance; the second pass is skipped when the first returns false.
	 */
	private void handleActionGetMessages(long userId, String token) {
		Bundle resultData = new Bundle();
		boolean success = true;

		SendrDbAdapter dbAdapter = SendrDbAdapter.getInstance(this);
		// receive all messages
		if (!getMessages(userId, dbAdapter, true, token))
			success = false;
		// receive all opened
		if (success && !getMessages(userId, dbAdapter, false, token))
			success = false;

		// On failure the receiver gets LOGIN_STATUS_FAILED with status ERROR. In every case it
		// then gets STARTUP_STATUS_FINISHED with an empty bundle, and no start code is sent
		// beforehand.
		if (!success) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		}

		mReceiver.send(STARTUP_STATUS_FINISHED, Bundle.EMPTY);
	}

	/**
	 * Drops the picture of a local item first, then tells the server the message was opened now.
	 * The local delete happens before any start code and regardless of whether the server call
	 * succeeds.
	 */
	private void handleActionDeleteMessageData(long itemId, long messageId) {
		SendrDbAdapter dbAdapter = SendrDbAdapter.getInstance(this);
		Date date = new java.util.Date();
		long currTime = date.getTime();
		dbAdapter.deletePictureData(itemId, currTime);

		ContentValues update_message_info = new ContentValues();
		update_message_info.put("messageid", messageId);
		// The receive time is 0 and the open time is in seconds, so a currTime of 1500000 ms gives
		// an opentime of 1500.
		update_message_info.put("receivetime", 0);
		update_message_info.put("opentime", currTime / 1000);
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParserUpdate = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_UPDATE_MESSAGE);
		JSONObject jsonUpdate = jParserUpdate.makeHttpRequest(update_message_url,
				HTTP_REQUEST_POST, update_message_info);
		// Only a null reply is reported, as LOGIN_STATUS_FAILED; a non-null reply sends no
		// finished code.
		if (jsonUpdate == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		}
	}

	/**
	 * Looks up a user id on the server. The reply must hold status and username, and no code is
	 * read.
	 */
	private void handleActionCheckUserId(long userId) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_CHECK_USER);
		ContentValues user_id_info = new ContentValues();
		user_id_info.put("userid", userId);
		JSONObject json = jParser.makeHttpRequest(checkuserid_url,
				HTTP_REQUEST_POST, user_id_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				String username = json.getString("username");
				resultData.putString("username", username);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Posts a new username for the user; the username in the result is the one the server returns,
	 * not the one sent.
	 */
	private void handleActionUpdateUserInfo(long userId, String userName) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_UPDATE_USER_INFO);
		ContentValues user_info = new ContentValues();
		user_info.put("userid", userId);
		user_info.put("username", userName);
		JSONObject json = jParser.makeHttpRequest(update_userinfo_url,
				HTTP_REQUEST_POST, user_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				String username = json.getString("username");
				resultData.putString("username", username);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Purchase handlers use the PURCHASE status codes. The form carries the token from the extras
	 * and the amount and renew time as given, with no unit conversion here.
	 */
	private void handleActionStripePurchase(long userId, String token,
			double amount, long renewtime, String emailAddress,
			String description) {
		Bundle resultData = new Bundle();
		mReceiver.send(PURCHASE_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_STRIPE_PURCHASE);
		ContentValues purchase_details = new ContentValues();
		purchase_details.put("userid", userId);
		purchase_details.put("amount", amount);
		purchase_details.put("renewtime", renewtime);
		purchase_details.put("emailaddress", emailAddress);
		purchase_details.put("description", description);
		purchase_details.put("token", token);
		JSONObject json = jParser.makeHttpRequest(transact_stripe_url,
				HTTP_REQUEST_POST, purchase_details);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(PURCHASE_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				// error_message is required, so a reply without it ends with status ERROR even
				// when status and code parsed.
				String error_message = json.getString("error_message");
				resultData.putString("error_message", error_message);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(PURCHASE_STATUS_FINISHED, resultData);
		}
	}
	
	
	/**
	 * Posts a support message with the CONTACT_US status codes; like the purchase replies, the
	 * reply must include status, code and error_message.
	 */
	private void handleActionSubmitSupportRequest(long
			id, String username, String emailaddress, String message) {
		Bundle resultData = new Bundle();
		mReceiver.send(CONTACT_US_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_SUBMIT_SUPPORT_REQUEST);
		ContentValues request_details = new ContentValues();
		request_details.put("userid", id);
		request_details.put("username", username);
		request_details.put("emailaddress", emailaddress);
		request_details.put("message", message); 
		
		JSONObject json = jParser.makeHttpRequest(submit_contact_us_url,
				HTTP_REQUEST_POST, request_details);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(CONTACT_US_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				String error_message = json.getString("error_message");
				resultData.putString("error_message", error_message);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(CONTACT_US_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Sends the purchase fields from the intent unchanged, including the purchase and renew times
	 * as received; the reply is parsed as in handleActionStripePurchase.
	 */
	private void handleActionGooglePurchase(long userId, String orderId,
			long purchaseTime, int purchaseState, double amount,
			String productId, long renewTime, String pruchaseToken) {
		Bundle resultData = new Bundle();
		mReceiver.send(PURCHASE_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_GOOGLE_PURCHASE);
		ContentValues purchase_details = new ContentValues();
		purchase_details.put("userid", userId);
		purchase_details.put("orderid", orderId);
		purchase_details.put("purchasetime", purchaseTime);
		purchase_details.put("purchasestate", purchaseState);
		purchase_details.put("amount", amount);
		purchase_details.put("productid", productId);
		purchase_details.put("renewtime", renewTime);
		purchase_details.put("purchasetoken", pruchaseToken);
		JSONObject json = jParser.makeHttpRequest(transact_google_url,
				HTTP_REQUEST_POST, purchase_details);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(PURCHASE_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
				String error_message = json.getString("error_message");
				resultData.putString("error_message", error_message);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(PURCHASE_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Posts an invitation with the inviter's details and the friend's address, plus isphonenumber
	 * as a Boolean for how that address is given; the result holds only status and code.
	 */
	private void handleActionInviteFriend(long userId, String emailAddress,
			String userName, String friendEmailAddress, boolean isPhoneNumber,
			String countryCode) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_INVITE_FRIEND);
		ContentValues invite_friend_details = new ContentValues();
		invite_friend_details.put("userid", userId);
		invite_friend_details.put("emailaddress", emailAddress);
		invite_friend_details.put("username", userName);
		invite_friend_details.put("friendemailaddress", friendEmailAddress);
		invite_friend_details.put("isphonenumber", isPhoneNumber);
		invite_friend_details.put("countrycode", countryCode);
		JSONObject json = jParser.makeHttpRequest(invite_friend_url,
				HTTP_REQUEST_POST, invite_friend_details);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * The server form keys are "flager" and "flaged". The flagged id is echoed into the result
	 * from the argument rather than read from the reply, so the receiver can match the answer to
	 * the user.
	 */
	private void handleActionFlagUser(long flaggerId, long flaggedId) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_FLAG_USER);
		ContentValues user_info = new ContentValues();
		user_info.put("flager", flaggerId);
		user_info.put("flaged", flaggedId);
		JSONObject json = jParser.makeHttpRequest(flag_user_url,
				HTTP_REQUEST_POST, user_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				resultData.putLong("flagged_id",	flaggedId);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Follows the same steps as handleActionFlagUser with "blocker" and "blocked" keys, and echoes
	 * the blocked id as "blocked_id".
	 */
	private void handleActionBlockUser(long blockerId, long blockedID) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_BLOCK_USER);
		ContentValues user_info = new ContentValues();
		user_info.put("blocker", blockerId);
		user_info.put("blocked", blockedID);
		JSONObject json = jParser.makeHttpRequest(block_user_url,
				HTTP_REQUEST_POST, user_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				resultData.putLong("blocked_id", blockedID);

			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Posts a new message with the SHARE status codes. Once the server accepts it, the message is
	 * recorded locally as outgoing under the id the server assigned.
	 */
	private void handleActionSendMessage(long senderid, String sendername,
			long receiverid, String receivername, boolean haspicture,
			String picturepath, boolean hasmessage, String message,
			int displaytime, long sendtime, String token) {
		Bundle resultData = new Bundle();
		mReceiver.send(SHARE_STATUS_START, Bundle.EMPTY);
		// messageId stays 0 unless the server replies with a success status.
		long messageId = 0;
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_ADD_MESSAGE);
		ContentValues share_picture_info = new ContentValues();
		share_picture_info.put("senderid", senderid);
		share_picture_info.put("sendername", sendername);
		share_picture_info.put("receiverid", receiverid);
		share_picture_info.put("receivername", receivername);
		share_picture_info.put("haspicture", haspicture);
		// Only the picture path goes into this form; no picture bytes are read here.
		share_picture_info.put("picturepath", picturepath);
		share_picture_info.put("hasmessage", hasmessage);
		share_picture_info.put("message", message);
		// The time is divided by 1000 for the server, so 1500000 ms is sent as 1500.
		share_picture_info.put("sendtime", sendtime / 1000);
		share_picture_info.put("displaytime", displaytime);
		share_picture_info.put("token", token);
		JSONObject json = jParser.makeHttpRequest(add_message_url,
				HTTP_REQUEST_POST, share_picture_info);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(SHARE_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				// The local record is added only on a success status. It uses the server's
				// "message_id", keeps sendtime in milliseconds and stores 0 for the receive and
				// open times. Picture data is null, message text is empty, and the haspicture and
				// hasmessage flags become 1 or 0.
				if (status == Defines.SendrActionResult.SUCCESS) {
					messageId = json.getLong("message_id");
					SendrDbAdapter dbAdapter = SendrDbAdapter
							.getInstance(this);
					if (!dbAdapter.AddMessage(messageId, senderid, sendername,
							receiverid, receivername, Defines.OutgoingType, sendtime, 0, 0,
							(haspicture) ? 1 : 0, null, ((hasmessage) ? 1 : 0),
							"", displaytime)) {

					}
				}
				// "status" is put after the local insert, so when a success reply lacks
				// "message_id" the throw skips this line and the catch sets ERROR.
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(SHARE_STATUS_FINISHED, resultData);
		}
	}

	/**
	 * Registers the device's notification details for the user. It sends no start, finished or
	 * failed code and ignores the reply, so the caller learns nothing of the outcome.
	 */
	private void handleActionRegisterNotification(long userid, int servertype,
			String token, String baiduchannelid, String baiduuserid) {

		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_REGISTER_NOTIFICATION);
		ContentValues notification_info = new ContentValues();
		notification_info.put("userid", userid);
		notification_info.put("servertype", servertype);
		notification_info.put("token", token);
		notification_info.put("baiduchannelid", baiduchannelid);
		notification_info.put("baiduuserid", baiduuserid);
		jParser.makeHttpRequest(notification_url, HTTP_REQUEST_POST,
				notification_info);

	}

	/**
	 * Asks the server to send the verification code again for a user id; the result holds status
	 * and code.
	 */
	private void handleActionResendVerificationCode(long userId) {
		Bundle resultData = new Bundle();
		mReceiver.send(LOGIN_STATUS_START, Bundle.EMPTY);
		JSONParser jParser = new JSONParser(this.getApplicationContext(),
				OPERATION_TYPE.OPERATION_RESEND_VERIFICATION_CODE);
		ContentValues resend_verification_code_details = new ContentValues();
		resend_verification_code_details.put("userid", userId);
		JSONObject json = jParser.makeHttpRequest(resend_verification_code_url,
				HTTP_REQUEST_POST, resend_verification_code_details);
		if (json == null) {
			resultData.putInt("status", ERROR);
			mReceiver.send(LOGIN_STATUS_FAILED, resultData);
		} else {
			try {
				int status = json.getInt("status");
				resultData.putInt("status", status);
				int code = json.getInt("code");
				resultData.putInt("code", code);
			} catch (JSONException e) {
				resultData.putInt("status", ERROR);
			}
			mReceiver.send(LOGIN_STATUS_FINISHED, resultData);
		}
	}
	
	

	// send constants

	private static final int CONTACT_US_STATUS_START = 0;
	private static final int CONTACT_US_STATUS_FINISHED = 1;
	private static final int CONTACT_US_STATUS_FAILED = 2;
	
	/**
	 * Every status family uses the same numbers (0 for start, 1 for finished, 2 for failed), so a
	 * receiver tells them apart by the "ServiceAction" value added to each result, not by the
	 * code.
	 */
	private static final int PURCHASE_STATUS_START = 0;
	private static final int PURCHASE_STATUS_FINISHED = 1;
	private static final int PURCHASE_STATUS_FAILED = 2;

	private static final int LOGIN_STATUS_START = 0;
	private static final int LOGIN_STATUS_FINISHED = 1;
	private static final int LOGIN_STATUS_FAILED = 2;

	private static final int STARTUP_STATUS_START = 0;
	/**
	 * The STARTUP codes serve the server check and the final signal of a message fetch.
	 */
	private static final int STARTUP_STATUS_FINISHED = 1;
	private static final int STARTUP_STATUS_FAILED = 2;

	private static final int SHARE_STATUS_START = 0;
	private static final int SHARE_STATUS_FINISHED = 1;
	private static final int SHARE_STATUS_FAILED = 2;

	// action constants

	private static final String ACTION_LOGIN = "com.zensarix.android.sendr.action.LOGIN";
	/**
	 * onHandleIntent compares action strings with equals, so a sender has to use exactly these
	 * values.
	 */
	private static final String ACTION_REGISTER = "com.zensarix.android.sendr.action.REGISTER";
	private static final String ACTION_CHECK_SERVER = "com.zensarix.android.sendr.action.CHECK_SERVER";
	private static final String ACTION_GET_MESSAGES = "com.zensarix.android.sendr.action.GET_MESSAGES";
	private static final String ACTION_CHECK_USER_ID = "com.zensarix.android.sendr.action.CHECK_USER_ID";
	private static final String ACTION_UPDATE_USER_INFO = "com.zensarix.android.sendr.action.UPDATE_USER_INFO";
	private static final String ACTION_SEND_MESSAGES = "com.zensarix.android.sendr.action.SEND_MESSAGES";
	private static final String ACTION_DELETE_MESSAGE_DATA = "com.zensarix.android.sendr.action.DELETE_MESSAGE_DATA";
	private static final String ACTION_REGISTER_NOTIFICATION = "com.zensarix.android.sendr.action.REGISTER_NOTIFICATION";
	private static final String ACTION_VERIFY_CODE = "com.zensarix.android.sendr.action.VERIFY_CODE";
	private static final String ACTION_FORGET_PASSWORD_REQUEST = "com.zensarix.android.sendr.action.FORGET_PASSWORD_REQUEST";
	private static final String ACTION_UPDATE_PASSWORD = "com.zensarix.android.sendr.action.UPDATE_PASSWORD";
	private static final String ACTION_THIRD_PARTY_LOGIN = "com.zensarix.android.sendr.action.THIRD_PARTY_LOGIN";
	private static final String ACTION_BLOCK_USER = "com.zensarix.android.sendr.action.BLOCK_USER";
	private static final String ACTION_FLAG_USER = "com.zensarix.android.sendr.action.FLAG_USER";
	private static final String ACTION_STRIPE_PURCHASE = "com.zensarix.android.sendr.action.STRIPE_PURCHASE";
	private static final String ACTION_GOOGLE_PURCHASE = "com.zensarix.android.sendr.action.GOOGLE_PURCHSE";
	private static final String ACTION_INVITE_FRIEND = "com.zensarix.android.sendr.action.INVITE_FRIEND";
	private static final String ACTION_RESEND_VERIFICATION_CODE = "com.zensarix.android.sendr.action.RESEND_VERIFICATION_CODE";
	private static final String ACTION_SUBMIT_SUPPORT_REQUEST = "com.zensarix.android.sendr.action.SUBMIT_SUPPORT_REQUEST";
	
	// url constants

	// The setting sendr.server.url points the app at another server, such as the replacement in stubs/.
	private static final String BASE_URL = System.getProperty("sendr.server.url", "https://www.messaging-app.example/php");

	/**
	 * Every endpoint URL is joined to BASE_URL once, when the class loads, so the property has to
	 * be set before the class is first used.
	 */
	private static final String transact_stripe_url = BASE_URL + "/stripe_transaction.php";
	private static final String login_url = BASE_URL + "/login.php";
	private static final String register_url = BASE_URL + "/register_user.php";
	private static final String server_status_url = BASE_URL
	+ "/server_status.php";
	private static final String get_messages_url = BASE_URL
	+ "/get_messages.php";
	private static final String checkuserid_url = BASE_URL
	+ "/check_userid.php";
	private static final String update_userinfo_url = BASE_URL
	+ "/update_user_info.php";
	private static final String add_message_url = BASE_URL + "/add_message.php";
	private static final String update_message_url = BASE_URL
	+ "/update_message.php";
	private static final String delete_message_url = BASE_URL
	+ "/delete_message.php";
	private static final String notification_url = BASE_URL
	+ "/register_notification.php";
	private static final String verify_code_url = BASE_URL + "/verify_code.php";
	private static final String forget_password_url = BASE_URL
	+ "/forget_password.php";
	private static final String update_password_url = BASE_URL
	+ "/update_password.php";
	private static final String thirdparty_user_login_url = BASE_URL
	+ "/third_party_user_login.php";
	private static final String block_user_url = BASE_URL + "/block_user.php";
	private static final String flag_user_url = BASE_URL + "/flag_user.php";
	private static final String transact_google_url = BASE_URL
	+ "/google_transaction.php";
	private static final String invite_friend_url = BASE_URL
	+ "/invite_friend.php";
	private static final String resend_verification_code_url = BASE_URL
	+ "/resend_verification_code.php";
	private static final String submit_contact_us_url = BASE_URL + "/submit_contact_us.php";


	/**
	 * Every request in this class goes out as POST, including the ones that send no form.
	 */
	private static final String HTTP_REQUEST_POST = "POST";

	// error message types

	private static final int ERROR = 0;

}
