/*
 * Builds and sends one form-encoded POST request to a server URL and parses the reply into a
 * JSONObject. Each instance is fixed to one OPERATION_TYPE when it is constructed. makeHttpRequest
 * uses that type to choose which keys it copies from the supplied ContentValues into the request
 * body, then adds a language code taken from the stored Context. After writing the body,
 * makeHttpRequest passes the connection to getHttpResult, which reads the whole response as UTF-8
 * text and returns the parsed object, or null on any read or parse failure.
 */
package com.zensarix.android.sendr;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * Used only to look up the language code that is appended to every POST body.
     */
    private Context mContext;

    /**
     * Selects the request shape in makeHttpRequest; each value has its own branch there that lists
     * the exact form keys sent.
     */
    public enum OPERATION_TYPE {
        OPERATION_SERVER_STATUS,
        OPERATION_LOGIN,
        OPERATION_REGISTER,
        OPERATION_CHECK_USER,
        OPERATION_ADD_MESSAGE,
        OPERATION_GET_MESSAGES,
        OPERATION_UPDATE_MESSAGE,
        OPERATION_DELETE_MESSAGE,
        OPERATION_UPDATE_USER_INFO,
        OPERATION_REGISTER_NOTIFICATION,
        OPERATION_VERIFY_CODE,
        OPERATION_FORGET_PASSWORD_REQUEST,
        OPERATION_UPDATE_PASSWORD,
        OPERATION_THIRD_PARTY_LOGIN,
        OPERATION_FLAG_USER,
        OPERATION_BLOCK_USER,
        OPERATION_STRIPE_PURCHASE,
        OPERATION_INVITE_FRIEND,
        OPERATION_GOOGLE_PURCHASE,
        OPERATION_RESEND_VERIFICATION_CODE,
        OPERATION_SUBMIT_SUPPORT_REQUEST,
    }

    /**
     * Set once by the constructor and never changed, so one instance always builds the same kind
     * of request; create a new parser to send a different operation.
     */
    private OPERATION_TYPE mOperationType;

    public JSONParser(Context context, OPERATION_TYPE opt) {
        mContext = context;
        mOperationType = opt;
    }
    /**
     * Static, so every instance and thread shares it; within this class it is written only on the
     * missing-picture path of OPERATION_ADD_MESSAGE, where it is set to null and returned.
     */
    static JSONObject jObj = null;
    static String json = "";

    /**
     * Returns the parsed server reply, or null when the picture file cannot be read, the operation
     * type is null, or the response cannot be obtained or parsed. Only the exact, case-sensitive
     * string "POST" builds and sends a request; for any other method con stays null, and the
     * catch-all in getHttpResult turns the resulting exception into a null result.
     */
    public JSONObject makeHttpRequest(String url, String method, ContentValues params) {

        HttpURLConnection con = null;
        try {

            // check for request method
            if("POST".equals(method)){
                // request method is POST
                Map<String, Object> param_map = new LinkedHashMap<>();

                // The LinkedHashMap keeps insertion order, so fields appear in the body in the
                // order they are put below, with languagecode always last. A key missing from
                // params gives a null value, which String.valueOf later sends as the text "null".
                // OPERATION_SERVER_STATUS sends only languagecode.
                if(mOperationType == OPERATION_TYPE.OPERATION_SERVER_STATUS) {
                    // do nothing
                } else if(mOperationType == OPERATION_TYPE.OPERATION_LOGIN) {
                    // user_email address
                    param_map.put("email", params.getAsString("email"));
                    // user password
                    param_map.put("password", params.getAsString("password"));
                    // buildnumber
                    param_map.put("buildnumber", params.getAsString("buildnumber"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_REGISTER) {
                    // user_email address / phone number
                    param_map.put("email", params.getAsString("email"));
                    // user name
                    param_map.put("username", params.getAsString("username"));
                    // user password
                    param_map.put("password", params.getAsString("password"));
                    // user country code
                    param_map.put("countrycode", params.getAsString("countrycode"));
                    // is phone number
                    boolean isphonenumber = params.getAsBoolean("isphonenumber");
                    // getAsBoolean returns a Boolean, so a missing isphonenumber key gives null,
                    // and auto-unboxing then throws NullPointerException; none of the catches in
                    // this method handle that, so the caller must always supply the key. The flag
                    // goes out as "1" or "0".
                    if(isphonenumber) {
                        // yes
                        param_map.put("isphonenumber", "1");
                    } else {
                        // no
                        param_map.put("isphonenumber", "0");
                    }
                } else if(mOperationType == OPERATION_TYPE.OPERATION_CHECK_USER) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_GET_MESSAGES) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                    // is incoming
                    param_map.put("is_incoming", params.getAsString("is_incoming"));
                    // token
                    param_map.put("token", params.getAsString("token"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_UPDATE_MESSAGE) {
                    // message id
                    param_map.put("messageid", params.getAsString("messageid"));
                    // receive time
                    param_map.put("receivetime", params.getAsString("receivetime"));
                    // open time
                    param_map.put("opentime", params.getAsString("opentime"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_DELETE_MESSAGE) {
                    // message id
                    param_map.put("messageid", params.getAsString("messageid"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_ADD_MESSAGE) {
                    // has picture
                    boolean hasPicture  = params.getAsBoolean("haspicture");
                    // has message
                    boolean hasMessage = params.getAsBoolean("hasmessage");


                    // sender id
                    param_map.put("senderid", params.getAsString("senderid"));
                    // sender name
                    param_map.put("sendername", params.getAsString("sendername"));
                    // receiver id
                    param_map.put("receiverid", params.getAsString("receiverid"));
                    // receiver name
                    param_map.put("receivername", params.getAsString("receivername"));
                    // message text
                    param_map.put("message", params.getAsString("message"));
                    // display time
                    param_map.put("displaytime", params.getAsString("displaytime"));
                    // send time
                    param_map.put("sendtime", params.getAsString("sendtime"));
                    // token
                    param_map.put("token", params.getAsString("token"));
                    // has picture according to flag
                    if(hasPicture) {
                        // picture file name
                        String fileName   = params.getAsString("picturepath");
                        // read the picture file
                        SendrImageReader imageReader = new SendrImageReader();
                        // The haspicture and hasmessage Booleans read above must be present for
                        // the same unboxing reason. A null buffer from readImage aborts the whole
                        // request before any connection is opened, and null is returned.
                        final byte[] buffer = imageReader.readImage(fileName);
                        if(buffer == null) {
                            jObj = null;
                            return jObj;
                        }
                        // Base64.DEFAULT inserts line breaks, and URLEncoder below turns those,
                        // along with '+', '/' and '=', into percent escapes; standard form
                        // decoding on the receiving side restores them before the Base64 decode.
                        param_map.put("picturedata", Base64.encodeToString(buffer, Base64.DEFAULT));
                        // picture flag
                        param_map.put("haspicture", "1");
                    } else {
                        // picture data
                        param_map.put("picturedata", "");
                        // picture flag
                        param_map.put("haspicture", "0");
                    }
                    // has message according to flag
                    if(hasMessage) {
                        // message flag
                        param_map.put("hasmessage", "1");
                    } else {
                        // message flag
                        param_map.put("hasmessage", "0");
                    }
                } else if(mOperationType == OPERATION_TYPE.OPERATION_UPDATE_USER_INFO) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                    // user name
                    param_map.put("username", params.getAsString("username"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_REGISTER_NOTIFICATION) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                    // server type
                    param_map.put("servertype", params.getAsString("servertype"));
                    // token
                    param_map.put("token", params.getAsString("token"));
                    // baidu channel id
                    param_map.put("baiduchannelid", params.getAsString("baiduchannelid"));
                    // baidu user id
                    param_map.put("baiduuserid", params.getAsString("baiduuserid"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_VERIFY_CODE) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                    // email address
                    param_map.put("email", params.getAsString("email"));
                    // verification type
                    param_map.put("verificationtype", params.getAsString("verificationtype"));
                    // verification code
                    param_map.put("verificationcode", params.getAsString("verificationcode"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_FORGET_PASSWORD_REQUEST) {
                    // email address
                    param_map.put("email", params.getAsString("email"));
                } else if(mOperationType == OPERATION_TYPE.OPERATION_UPDATE_PASSWORD) {
                    // email address
                    param_map.put("email", params.getAsString("email"));
                    // password
                    param_map.put("password", params.getAsString("password"));
                    // verification code
                    param_map.put("verificationcode", params.getAsString("verificationcode"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_THIRD_PARTY_LOGIN) {
                    // email address
                    param_map.put("email", params.getAsString("email"));
                    // username
                    param_map.put("username", params.getAsString("username"));
                    // password
                    param_map.put("password", params.getAsString("password"));
                    // country code
                    param_map.put("countrycode", params.getAsString("countrycode"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_BLOCK_USER) {
                    // blocker
                    param_map.put("blocker", params.getAsString("blocker"));
                    // blocked
                    param_map.put("blocked", params.getAsString("blocked"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_FLAG_USER) {
                    // flager
                    param_map.put("flager", params.getAsString("flager"));
                    // flaged
                    param_map.put("flaged", params.getAsString("flaged"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_STRIPE_PURCHASE) {
                    // userid
                    param_map.put("userid", params.getAsString("userid"));
                    // token
                    param_map.put("token", params.getAsString("token"));
                    // amount
                    param_map.put("amount", params.getAsString("amount"));
                    // renew time
                    param_map.put("renewtime", params.getAsString("renewtime"));
                    // email address
                    param_map.put("emailaddress", params.getAsString("emailaddress"));
                    // description
                    param_map.put("description", params.getAsString("description"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_INVITE_FRIEND) {
                    // userid
                    param_map.put("userid", params.getAsString("userid"));
                    // email address
                    param_map.put("emailaddress", params.getAsString("emailaddress"));
                    // username
                    param_map.put("username", params.getAsString("username"));
                    // friend email address
                    param_map.put("friendemailaddress", params.getAsString("friendemailaddress"));
                    // country code
                    param_map.put("countrycode", params.getAsString("countrycode"));
                    // is phone number
                    boolean isphonenumber = params.getAsBoolean("isphonenumber");
                    // Same encoding as in OPERATION_REGISTER: a required Boolean sent as "1" or
                    // "0".
                    if(isphonenumber) {
                        // yes
                        param_map.put("isphonenumber", "1");
                    } else {
                        // no
                        param_map.put("isphonenumber", "0");
                    }
                } else if (mOperationType == OPERATION_TYPE.OPERATION_GOOGLE_PURCHASE) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                    // order id
                    param_map.put("orderid", params.getAsString("orderid"));
                    // purchase time
                    param_map.put("purchasetime", params.getAsString("purchasetime"));
                    // purchase state
                    param_map.put("purchasestate", params.getAsString("purchasestate"));
                    // amount
                    param_map.put("amount", params.getAsString("amount"));
                    // product id
                    param_map.put("productid", params.getAsString("productid"));
                    // renew time
                    param_map.put("renewtime", params.getAsString("renewtime"));
                    // purchase token
                    param_map.put("purchasetoken", params.getAsString("purchasetoken"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_RESEND_VERIFICATION_CODE) {
                    // user id
                    param_map.put("userid", params.getAsString("userid"));
                } else if (mOperationType == OPERATION_TYPE.OPERATION_SUBMIT_SUPPORT_REQUEST) {
                    // userid
                    param_map.put("userid", params.getAsString("userid"));
                    // user name
                    param_map.put("username", params.getAsString("username"));
                    // email address
                    param_map.put("emailaddress", params.getAsString("emailaddress"));
                    // message
                    param_map.put("message", params.getAsString("message"));
                } else {
                    // Every OPERATION_TYPE value has a branch above, so this is reached only when
                    // the constructor was given a null operation type; no connection is opened.
                    return null;
                }
                // add language code
                param_map.put("languagecode", Defines.getLanguageCode(mContext));
                // Create url post string
                StringBuilder postData = new StringBuilder();
                // Builds key=value pairs joined by '&', URL-encoding each side as UTF-8; the
                // separator is skipped before the first pair. Example: key "msg" with value "a
                // b&c" becomes msg=a+b%26c.
                for (Map.Entry<String, Object> param : param_map.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                // Create byte array from post string
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                // Define URL
                URL requestUrl = new URL(url);
                // Get URL connection
                con = (HttpURLConnection) requestUrl.openConnection();
                // Output must be enabled before getOutputStream is used to send the body; input is
                // enabled so that getHttpResult can read the reply.
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // After URL encoding the body is plain ASCII, so its byte count equals its
                // character count. The fixed length becomes Content-Length and must equal exactly
                // the bytes written below.
                con.setFixedLengthStreamingMode(postDataBytes.length);
                con.setUseCaches(false);
                // Write failures are only printed here, and execution still continues to
                // getHttpResult, whose result decides what the caller sees.
                try{
                    // Write data
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    // Send post data
                    wr.write(postDataBytes);
                    wr.flush();
                    wr.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding failures and IO errors from opening the connection are printed, not
            // rethrown. con may then be null or not connected, and getHttpResult returns null
            // whenever it cannot read.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on every path that did not return early, including after a caught exception.
        return getHttpResult(con);
    }

    /**
     * Reads the full response body as UTF-8 text, line by line, and parses it as one JSON object.
     * Every failure, from opening the stream to parsing, is logged and yields null, so nothing is
     * thrown to the caller. The connection must already be set up and, for a POST, have its body
     * sent.
     */
    public JSONObject getHttpResult(HttpURLConnection conn) {
        // Response object
        JSONObject jsonObj = null;
        // Read the response and parse it to a JSON object
        try {
            // Create string builder for the response
            StringBuilder sb = new StringBuilder();
            // Create reader for the response stream
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            String inputStr;
            // readLine strips line terminators, so each line is joined again with "\n"; JSONObject
            // treats the newlines as whitespace, so the text still parses.
            while((inputStr = inputStream.readLine()) != null) {
                sb.append(inputStr + "\n");
            }
            String jsonString = sb.toString();
            try {
                // The top level must be a JSON object; a JSON array or plain text raises
                // JSONException, and the method returns null.
                jsonObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        } catch (FileNotFoundException e) {
            // HttpURLConnection.getInputStream throws FileNotFoundException when the server
            // answers not-found. This catch and the ConnectException catch handle subclasses of
            // IOException and must stay before the general Exception catch, or the code will not
            // compile.
            Log.e("Buffer Error", "File not found exception: " + e.toString());
        } catch (ConnectException e) {
            // ConnectException means no connection to the server could be made.
            Log.e("Buffer Error", "Server not reachable exception: " + e.toString());
        } catch (Exception e) {
            // Catches everything else, including a null conn, so the method always returns instead
            // of throwing.
            Log.e("Buffer Error", "Other exception " + e.toString());
        }
        // Return JSON Object
        return jsonObj;
    }
}
