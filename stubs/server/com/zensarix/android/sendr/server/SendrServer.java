/*
 * SendrServer: a stand-in replacement for the Sendr app's server. It serves the 21 *.php
 * endpoints that SendrIntentService calls over HTTP on this machine (127.0.0.1),
 * keeping all state in memory while it runs. No mail or SMS can be sent, so verification codes and
 * invitations are appended to an outbox that tests can read.
 */
package com.zensarix.android.sendr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendrServer {

    // Settings, read by the endpoints on every request.
    public volatile int freeMonthlyMessageLimit = 10;
    public volatile boolean playDistribution = false;
    public volatile boolean production = true;
    public volatile double twoDaysPrice = 0.99, thirtyDaysPrice = 4.99, nintyDaysPrice = 11.99, oneYearPrice = 39.99;
    /** Lower-case country codes refused at registration and for phone-number codes. */
    public final Set<String> unsupportedCountries = ConcurrentHashMap.newKeySet();

    private static final class Account {
        long id;
        String email;
        boolean isPhoneNumber;
        String countryCode;
        String username;
        String password;
        int status;                 // 0 pending, 1 active
        int registrationCode;       // 0 = none pending
        int resetCode;              // 0 = none pending
        String sessionToken;        // null = never logged in
        int serverType;
        String pushToken = "", baiduChannelId = "", baiduUserId = "";
        long renewTime;             // seconds, 0 = never a member
        final Set<Long> blocked = new HashSet<>();
        final Set<Long> flagged = new HashSet<>();
        int countMonth;             // month index the monthly counts belong to
        int monthText, monthPic, totalText, totalPic;
    }

    private static final class Message {
        long id, senderId, receiverId, displayTime, sendTime, receiveTime, openTime;
        String senderName, receiverName, text, pictureData;
        int hasPicture, hasMessage;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final List<String> supportRequests = new ArrayList<>();
    private final List<String> purchases = new ArrayList<>();
    private long nextUserId = 10001;
    private long nextMessageId = 1;
    private volatile boolean printOutbox;

    /** Binds 127.0.0.1:port (0 picks a free port); call start() to serve. */
    public SendrServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sendr-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/php";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SendrServer server = new SendrServer(port);
        server.printOutbox = true;
        server.start();
        System.out.println("Sendr server replacement: " + server.getBaseUrl());
    }

    // ---- records readable by tests ----

    /** Texts sent to an e-mail address or phone number, oldest first. */
    public synchronized List<String> outbox(String address) {
        return new ArrayList<>(outbox.getOrDefault(key(address), List.of()));
    }

    /** Support requests, each "userid|emailaddress|message". */
    public synchronized List<String> supportRequests() {
        return new ArrayList<>(supportRequests);
    }

    public synchronized boolean isFlagged(long flaggerId, long flaggedId) {
        Account a = accounts.get(flaggerId);
        return a != null && a.flagged.contains(flaggedId);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> reply = null;
            if (name.endsWith(".php")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = handle(name.substring(0, name.length() - 4), parseForm(body));
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(k), decode(v));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Runs one endpoint; null for an unknown name. */
    private synchronized Map<String, Object> handle(String name, Map<String, String> f) {
        switch (name) {
            case "server_status": return reply(1, 0);
            case "register_user": return registerUser(f);
            case "verify_code": return verifyCode(f);
            case "resend_verification_code": return resendVerificationCode(f);
            case "forget_password": return forgetPassword(f);
            case "update_password": return updatePassword(f);
            case "login": return login(f);
            case "third_party_user_login": return thirdPartyUserLogin(f);
            case "check_userid": return checkUserId(f);
            case "update_user_info": return updateUserInfo(f);
            case "add_message": return addMessage(f);
            case "get_messages": return getMessages(f);
            case "update_message": return updateMessage(f);
            case "delete_message": return deleteMessage(f);
            case "register_notification": return registerNotification(f);
            case "block_user": return blockUser(f);
            case "flag_user": return flagUser(f);
            case "invite_friend": return inviteFriend(f);
            case "submit_contact_us": return submitContactUs(f);
            case "stripe_transaction": return stripeTransaction(f);
            case "google_transaction": return googleTransaction(f);
            default: return null;
        }
    }

    // ---- accounts ----

    private Map<String, Object> registerUser(Map<String, String> f) {
        String email = text(f, "email");
        if (accountsByEmail.containsKey(key(email))) return withUser(reply(0, 1), "", 0);
        String country = text(f, "countrycode");
        if (unsupported(country)) return withUser(reply(0, 5), "", 0);
        Account a = newAccount(email, text(f, "username"), text(f, "password"), country,
                num(f, "isphonenumber") == 1);
        a.registrationCode = newCode();
        sendCode(a.email, "verification", a.registrationCode);
        return withUser(reply(1, 0), a.username, a.id);
    }

    private Map<String, Object> verifyCode(Map<String, String> f) {
        long type = num(f, "verificationtype");
        long code = num(f, "verificationcode");
        if (type == 0) {
            Account a = accounts.get(num(f, "userid"));
            if (a != null && a.registrationCode != 0 && a.registrationCode == code) {
                a.status = 1;
                a.registrationCode = 0;
                return reply(1, 0);
            }
        } else if (type == 1) {
            Account a = accountsByEmail.get(key(text(f, "email")));
            if (a != null && a.resetCode != 0 && a.resetCode == code) return reply(1, 0);
        }
        return reply(0, 2);
    }

    private Map<String, Object> resendVerificationCode(Map<String, String> f) {
        Account a = accounts.get(num(f, "userid"));
        if (a == null) return reply(0, 1);
        if (a.isPhoneNumber && unsupported(a.countryCode)) return reply(0, 3);
        if (a.status == 0) {
            a.registrationCode = newCode();
            sendCode(a.email, "verification", a.registrationCode);
        } else if (a.resetCode != 0) {
            a.resetCode = newCode();
            sendCode(a.email, "password reset", a.resetCode);
        } else {
            return reply(0, 2);     // nothing is waiting for a code
        }
        return reply(1, 0);
    }

    private Map<String, Object> forgetPassword(Map<String, String> f) {
        Account a = accountsByEmail.get(key(text(f, "email")));
        if (a == null) return withUser(reply(0, 1), "", 0);
        if (a.isPhoneNumber && unsupported(a.countryCode)) return withUser(reply(0, 3), "", 0);
        a.resetCode = newCode();
        sendCode(a.email, "password reset", a.resetCode);
        return withUser(reply(1, 0), a.username, a.id);
    }

    private Map<String, Object> updatePassword(Map<String, String> f) {
        Account a = accountsByEmail.get(key(text(f, "email")));
        if (a == null || a.resetCode == 0 || a.resetCode != num(f, "verificationcode")) return reply(0, 2);
        a.password = text(f, "password");
        a.resetCode = 0;
        return reply(1, 0);
    }

    private Map<String, Object> login(Map<String, String> f) {
        Account a = accountsByEmail.get(key(text(f, "email")));
        if (a == null) return reply(0, 1);
        if (!a.password.equals(text(f, "password"))) return reply(0, 2);
        a.sessionToken = newToken();
        rollMonth(a);
        boolean member = isMember(a);
        Map<String, Object> r = withUser(reply(1, 0), a.username, a.id);
        r.put("account_status", a.status);
        r.put("is_phone_number", a.isPhoneNumber ? 1 : 0);
        r.put("country_code", a.countryCode);
        r.put("server_type", a.serverType);
        r.put("token", a.pushToken);
        r.put("baiduchannelid", a.baiduChannelId);
        r.put("baiduuserid", a.baiduUserId);
        r.put("message_count", a.monthText);
        r.put("pic_message_count", a.monthPic);
        r.put("total_message_count", a.totalText);
        r.put("total_pic_message_count", a.totalPic);
        r.put("free_monthly_message_limit", freeMonthlyMessageLimit);
        r.put("member", member ? 1 : 0);
        r.put("session_token", a.sessionToken);
        r.put("renewtime", member ? a.renewTime : nextMonthStart());
        r.put("two_days_membership_price", twoDaysPrice);
        r.put("thirty_days_membership_price", thirtyDaysPrice);
        r.put("ninty_days_membership_price", nintyDaysPrice);
        r.put("one_year_membership_price", oneYearPrice);
        r.put("play_distribution", playDistribution ? 1 : 0);
        r.put("production", production ? 1 : 0);
        return r;
    }

    private Map<String, Object> thirdPartyUserLogin(Map<String, String> f) {
        String email = text(f, "email");
        Account a = accountsByEmail.get(key(email));
        if (a != null) return withUser(reply(1, 1), a.username, a.id);
        a = newAccount(email, text(f, "username"), text(f, "password"), text(f, "countrycode"), false);
        a.status = 1;
        return withUser(reply(1, 0), a.username, a.id);
    }

    private Map<String, Object> checkUserId(Map<String, String> f) {
        Account a = accounts.get(num(f, "userid"));
        Map<String, Object> r = new LinkedHashMap<>();
        boolean ok = a != null && a.status == 1;
        r.put("status", ok ? 1 : 0);
        r.put("username", ok ? a.username : "");
        return r;
    }

    private Map<String, Object> updateUserInfo(Map<String, String> f) {
        Account a = accounts.get(num(f, "userid"));
        if (a != null) a.username = text(f, "username");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", a != null ? 1 : 0);
        r.put("username", a != null ? a.username : "");
        return r;
    }

    // ---- messages ----

    private Map<String, Object> addMessage(Map<String, String> f) {
        Account sender = accounts.get(num(f, "senderid"));
        if (!hasSession(sender, text(f, "token"))) return reply(0, 1000);
        Account receiver = accounts.get(num(f, "receiverid"));
        if (receiver == null) return reply(0, 2);
        if (receiver.blocked.contains(sender.id)) return reply(0, 3);
        rollMonth(sender);
        if (!isMember(sender) && sender.monthText + sender.monthPic >= freeMonthlyMessageLimit) {
            return reply(0, 1001);
        }
        Message m = new Message();
        m.id = nextMessageId++;
        m.senderId = sender.id;
        m.senderName = text(f, "sendername");
        m.receiverId = receiver.id;
        m.receiverName = text(f, "receivername");
        m.hasMessage = num(f, "hasmessage") == 1 ? 1 : 0;
        m.text = text(f, "message");
        m.hasPicture = num(f, "haspicture") == 1 ? 1 : 0;
        m.pictureData = text(f, "picturedata");
        m.displayTime = num(f, "displaytime");
        m.sendTime = num(f, "sendtime");
        messages.put(m.id, m);
        if (m.hasPicture == 1) {
            sender.monthPic++;
            sender.totalPic++;
        } else {
            sender.monthText++;
            sender.totalText++;
        }
        Map<String, Object> r = reply(1, 0);
        r.put("message_id", m.id);
        return r;
    }

    private Map<String, Object> getMessages(Map<String, String> f) {
        long userId = num(f, "userid");
        if (!hasSession(accounts.get(userId), text(f, "token"))) return reply(0, 1000);
        boolean incoming = num(f, "is_incoming") == 1;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", 1);
        r.put("count", 0);
        int i = 0;
        for (Message m : messages.values()) {
            if (incoming && m.receiverId == userId && m.receiveTime == 0) {
                r.put("id" + i, m.id);
                r.put("senderid" + i, m.senderId);
                r.put("sendername" + i, m.senderName);
                r.put("receiverid" + i, m.receiverId);
                r.put("receivername" + i, m.receiverName);
                r.put("sendtime" + i, m.sendTime);
                r.put("haspicture" + i, m.hasPicture);
                if (m.hasPicture == 1) r.put("data" + i, m.pictureData);
                r.put("hasmessage" + i, m.hasMessage);
                if (m.hasMessage == 1) r.put("message" + i, m.text);
                r.put("displaytime" + i, m.displayTime);
                i++;
            } else if (!incoming && m.senderId == userId) {
                r.put("id" + i, m.id);
                r.put("receivetime" + i, m.receiveTime);
                r.put("opentime" + i, m.openTime);
                i++;
            }
        }
        r.put("count", i);
        return r;
    }

    private Map<String, Object> updateMessage(Map<String, String> f) {
        Message m = messages.get(num(f, "messageid"));
        if (m == null) return status(0);
        long receiveTime = num(f, "receivetime");
        long openTime = num(f, "opentime");
        if (receiveTime != 0) m.receiveTime = receiveTime;
        if (openTime != 0) m.openTime = openTime;
        return status(1);
    }

    private Map<String, Object> deleteMessage(Map<String, String> f) {
        messages.remove(num(f, "messageid"));
        return status(1);
    }

    // ---- users and records ----

    private Map<String, Object> registerNotification(Map<String, String> f) {
        Account a = accounts.get(num(f, "userid"));
        if (a != null) {
            a.serverType = (int) num(f, "servertype");
            a.pushToken = text(f, "token");
            a.baiduChannelId = text(f, "baiduchannelid");
            a.baiduUserId = text(f, "baiduuserid");
        }
        return status(1);
    }

    private Map<String, Object> blockUser(Map<String, String> f) {
        Account blocker = accounts.get(num(f, "blocker"));
        Account blocked = accounts.get(num(f, "blocked"));
        if (blocker == null || blocked == null) return status(0);
        blocker.blocked.add(blocked.id);
        return status(1);
    }

    private Map<String, Object> flagUser(Map<String, String> f) {
        Account flagger = accounts.get(num(f, "flager"));
        Account flagged = accounts.get(num(f, "flaged"));
        if (flagger == null || flagged == null) return status(0);
        flagger.flagged.add(flagged.id);
        return status(1);
    }

    private Map<String, Object> inviteFriend(Map<String, String> f) {
        String friend = text(f, "friendemailaddress");
        if (friend.isEmpty()) return reply(0, 1);
        long userId = num(f, "userid");
        Account a = accounts.get(userId);
        String name = a != null ? a.username : text(f, "username");
        send(friend, name + " (Sendr id " + userId + ") invites you to Sendr. Install Sendr and add "
                + name + " by the id " + userId + ".");
        return reply(1, 0);
    }

    private Map<String, Object> submitContactUs(Map<String, String> f) {
        String message = text(f, "message");
        if (message.trim().isEmpty()) return withError(reply(0, 1), "The message is empty.");
        supportRequests.add(num(f, "userid") + "|" + text(f, "emailaddress") + "|" + message);
        return withError(reply(1, 0), "");
    }

    private Map<String, Object> stripeTransaction(Map<String, String> f) {
        Account a = accounts.get(num(f, "userid"));
        if (a == null) return withError(reply(0, 2), "No such user.");
        String token = text(f, "token");
        if (token.isEmpty()) return withError(reply(0, 1), "No payment was made: the card token is missing.");
        long renewTime = num(f, "renewtime") / 1000;
        purchases.add("stripe|" + a.id + "|" + dec(f, "amount") + "|" + token + "|" + renewTime);
        a.renewTime = renewTime;
        return withError(reply(1, 0), "");
    }

    private Map<String, Object> googleTransaction(Map<String, String> f) {
        Account a = accounts.get(num(f, "userid"));
        if (a == null) return withError(reply(0, 2), "No such user.");
        String token = text(f, "purchasetoken");
        if (num(f, "purchasestate") != 0) return withError(reply(0, 1), "No payment was made: the purchase is not completed.");
        if (token.isEmpty()) return withError(reply(0, 1), "No payment was made: the purchase token is missing.");
        long renewTime = num(f, "renewtime") / 1000;
        purchases.add("google|" + a.id + "|" + text(f, "orderid") + "|" + text(f, "productid") + "|"
                + dec(f, "amount") + "|" + token + "|" + renewTime);
        a.renewTime = renewTime;
        return withError(reply(1, 0), "");
    }

    // ---- helpers ----

    private Account newAccount(String email, String username, String password, String country, boolean isPhone) {
        Account a = new Account();
        a.id = nextUserId++;
        a.email = email;
        a.username = username;
        a.password = password;
        a.countryCode = country;
        a.isPhoneNumber = isPhone;
        a.countMonth = monthIndex();
        accounts.put(a.id, a);
        accountsByEmail.put(key(email), a);
        return a;
    }

    private boolean hasSession(Account a, String token) {
        return a != null && a.sessionToken != null && a.sessionToken.equals(token);
    }

    private boolean isMember(Account a) {
        return a.renewTime > System.currentTimeMillis() / 1000;
    }

    private boolean unsupported(String country) {
        return unsupportedCountries.contains(country.toLowerCase(Locale.ROOT));
    }

    /** Resets the monthly counts when the calendar month (UTC) has changed. */
    private static void rollMonth(Account a) {
        int month = monthIndex();
        if (a.countMonth != month) {
            a.countMonth = month;
            a.monthText = 0;
            a.monthPic = 0;
        }
    }

    private static int monthIndex() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return today.getYear() * 12 + today.getMonthValue() - 1;
    }

    private static long nextMonthStart() {
        return LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1)
                .atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    private int newCode() {
        return 1000 + random.nextInt(9000);
    }

    private String newToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(Character.forDigit(random.nextInt(16), 16));
        return b.toString();
    }

    private void sendCode(String address, String kind, int code) {
        send(address, "Your Sendr " + kind + " code is " + code);
    }

    private void send(String address, String text) {
        outbox.computeIfAbsent(key(address), k -> new ArrayList<>()).add(text);
        if (printOutbox) System.out.println("outbox " + address + ": " + text);
    }

    /** Addresses and phone numbers are matched trimmed and case-insensitively. */
    private static String key(String address) {
        return address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
    }

    /** A form value; a missing one or the text "null" gives "". */
    private static String text(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null || v.equals("null") ? "" : v;
    }

    /** A whole number; anything unparsable gives 0. */
    private static long num(Map<String, String> f, String name) {
        String v = text(f, name).trim();
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return (long) dec(f, name);
        }
    }

    private static double dec(Map<String, String> f, String name) {
        try {
            double d = Double.parseDouble(text(f, name).trim());
            return Double.isFinite(d) ? d : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> reply(int status, int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("code", code);
        return r;
    }

    private static Map<String, Object> status(int status) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        return r;
    }

    private static Map<String, Object> withUser(Map<String, Object> r, String username, long userId) {
        r.put("username", username);
        r.put("userid", userId);
        return r;
    }

    private static Map<String, Object> withError(Map<String, Object> r, String message) {
        r.put("error_message", message);
        return r;
    }

    // ---- JSON ----

    private static String json(Map<String, Object> map) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (b.length() > 1) b.append(',');
            quote(b, e.getKey());
            b.append(':');
            Object v = e.getValue();
            if (v instanceof Number) b.append(v);
            else quote(b, String.valueOf(v));
        }
        return b.append('}').toString();
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }
}
