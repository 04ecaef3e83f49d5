/*
 * Stand-in for the app's own server (not shipped; test sources only). Answers the web services of
 * http_client/DIServiceInterface under /api/webservices/, the voice token at
 * /mobileapp/getTwilioToken and the app-version document at /assets/config/appversion.json from
 * the data in StubStore, plus the links its e-mails carry (/verify, /reset) and profile photos
 * (/photos/<user id>), and the real-time socket of the voice and video calls at /socketcluster/
 * (StubSocket), whose video rooms the initiateVideoCall web service makes.
 * The app is pointed here with -Dinterpret.server.url=<getUrl()>. Served by OkHttp's MockWebServer.
 * Start: new StubServer(0).start(), or main with a port (default 8089).
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import stubserver.StubStore.Account;
import stubserver.StubStore.CallRecord;
import stubserver.StubStore.Language;
import stubserver.StubStore.Payment;
import stubserver.StubStore.PaymentMethod;

public class StubServer {

    private static final String WEBSERVICES = "/api/webservices/";
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US).withZone(ZoneOffset.UTC);

    private final MockWebServer http = new MockWebServer();
    private final int port;
    private volatile boolean started;
    private final StubStore store = new StubStore();
    private final StubSocket socket = new StubSocket(store);
    private final Gson gson = new Gson();
    private volatile String minVersionName = "1.0";
    private volatile boolean forceUpdate = false;

    /** port 0: any free port, known after start() */
    public StubServer(int port) {
        this.port = port;
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("Stand-in server listening on " + server.getUrl());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1 only. */
    public StubServer start() {
        try {
            http.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
        store.baseUrl = getUrl();
        return this;
    }

    public void stop() {
        socket.stop();
        try {
            http.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. http://127.0.0.1:8089, the value for -Dinterpret.server.url; known once started */
    public String getUrl() {
        if (!started) throw new IllegalStateException("The stand-in server is not started yet.");
        return "http://127.0.0.1:" + http.getPort();
    }

    public StubStore getStore() {
        return store;
    }

    /**
     * Wall time of one second of a voice or video call (default 1 second), taken when a call is
     * requested and when it is answered: e.g. Duration.ofMillis(10) lets a minute of call pass in
     * 0.6 seconds.
     */
    public void setCallTick(Duration tick) {
        socket.setTick(tick);
    }

    /** Sets what /assets/config/appversion.json reports as the minimum version of the app. */
    public void setAppVersion(String minVersionName, boolean force) {
        this.minVersionName = minVersionName;
        this.forceUpdate = force;
    }

    // ------------------------------------------------------------------ dispatch

    private MockResponse handle(RecordedRequest ex) {
        try {
            URI uri = URI.create(ex.getPath());
            String path = uri.getPath();
            String query = uri.getRawQuery();
            Map<String, List<String>> params = parseForm(query == null ? "" : query);
            if (path.startsWith(WEBSERVICES)) {
                Object reply;
                if (path.equals(WEBSERVICES + "initiateVideoCall")) {
                    // outside the store's lock: the socket takes its own lock first, then the store's
                    Map<String, List<String>> f = readForm(ex);
                    reply = socket.initiateVideoCall(first(f, "clientId"), first(f, "language"));
                } else synchronized (store) {
                    reply = webservice(path.substring(WEBSERVICES.length()), ex);
                }
                if (reply == null) return send(404, "text/plain", "Unknown web service " + path);
                return send(200, "application/json", gson.toJson(reply));
            } else if (path.equals(StubSocket.PATH) && "GET".equals(ex.getMethod())
                    && "websocket".equalsIgnoreCase(ex.getHeader("Upgrade"))) {
                return socket.upgrade();
            } else if (path.equals("/mobileapp/getTwilioToken")) {
                String clientName = first(readForm(ex), "clientname");
                Map<String, Object> r = new LinkedHashMap<>();
                boolean ok = clientName != null && !clientName.isEmpty();
                r.put("error", !ok);
                r.put("message", ok ? "Token generated." : "A client name is required.");
                if (ok) r.put("result", store.issueVoiceToken(clientName));
                return send(200, "application/json", gson.toJson(r));
            } else if (path.equals("/assets/config/appversion.json")) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("minVersionName", minVersionName);
                entry.put("force", forceUpdate);
                return send(200, "application/json", gson.toJson(Map.of("com.garrefen.interpret", entry)));
            } else if (path.equals("/verify")) {
                Account a = store.verify(first(params, "token"));
                if (a == null) return send(404, "text/plain", "This verification link is invalid or has already been used.");
                return send(200, "text/plain", "Thank you, " + a.email + " is verified. You can now log in.");
            } else if (path.equals("/reset")) {
                Account a = store.resetPassword(first(params, "token"));
                if (a == null) return send(404, "text/plain", "This password link is invalid or has already been used.");
                return send(200, "text/plain", "A new password has been e-mailed to " + a.email + ".");
            } else if (path.startsWith("/photos/")) {
                Account a = store.findById(path.substring("/photos/".length()));
                if (a == null || a.photo == null) return send(404, "text/plain", "No photo.");
                return send(200, a.photoType, a.photo);
            } else {
                return send(404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return send(500, "text/plain", "Server error: " + e);
        }
    }

    private Object webservice(String name, RecordedRequest ex) {
        if (name.equals("updateProfile")) return updateProfile(ex);
        Map<String, List<String>> f = readForm(ex);
        switch (name) {
            case "login": return login(f);
            case "register": return register(f);
            case "forgotpassword": return forgotPassword(f);
            case "re_send_verify": return resendVerify(f);
            case "reset_password": return resetPassword(f);
            case "updatePasscode": return updatePasscode(f);
            case "enterpriseAccountRequest": return enterpriseRequest(f);
            case "feedback": return feedback(f);
            case "getAvailableLanguages": return availableLanguages();
            case "getLanguageList": return languageList();
            case "getUserCallHistoryNew": return callHistory(f);
            case "getUserPaymentHistoryNew": return paymentHistory(f);
            case "getCallDetailByTaskSid": return callDetail(f);
            case "payments_methods": return paymentMethods(f);
            case "generateToken": return clientToken();
            case "addCreditByUser": return addCredit(f, first(f, "payment_method_nonce"), false);
            case "paywithexisiting": return addCredit(f, first(f, "customer_token"), true);
            case "saveCreditCardMethod": return saveCard(f);
            case "savePaypalMethod": return savePaypal(f);
            case "payment_delete": return deleteMethod(f);
            case "customer_support": return customerSupport(f);
            case "faq": return faq();
            case "getAutoRechargeOption": return autoRechargeOption(f);
            case "changeAutoRechargeOption": return changeAutoRecharge(f);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object login(Map<String, List<String>> f) {
        Account a = store.findByEmail(first(f, "username"));
        if (a == null || a.password.isEmpty() || !a.password.equals(first(f, "password"))) {
            return reply(false, "The e-mail address or password is incorrect.");
        }
        if (!a.verified) {
            Map<String, Object> r = reply(false, "Please verify your e-mail address first: open the link we e-mailed to you.");
            r.put("is_verified", "0");
            return r;
        }
        return userReply(a, "Login successful.");
    }

    private Object register(Map<String, List<String>> f) {
        String email = text(f, "email"), password = first(f, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(false, "Please enter a valid e-mail address.");
        if (password == null || password.isEmpty()) return reply(false, "Please enter a password.");
        if (text(f, "fname").isEmpty() || text(f, "lname").isEmpty()) return reply(false, "Please enter your first and last name.");
        if (store.findByEmail(email) != null) return reply(false, "An account with this e-mail address already exists.");
        Account a = store.createAccount(email, password);
        a.fname = text(f, "fname");
        a.lname = text(f, "lname");
        a.company = text(f, "company");
        a.phone = text(f, "phone_mobile");
        a.languages = list(f, "required_languages_c");
        a.countryName = text(f, "country_name");
        a.countryCode = text(f, "country_code");
        store.sendVerification(a);
        return reply(true, "Thank you for signing up. Please verify your e-mail address with the link we sent to " + a.email + ".");
    }

    private Object forgotPassword(Map<String, List<String>> f) {
        Account a = store.findByEmail(first(f, "email"));
        if (a == null) return reply(false, "No account was found for this e-mail address.");
        store.sendPasswordReset(a);
        return reply(true, "We have e-mailed you a link to reset your password.");
    }

    private Object resendVerify(Map<String, List<String>> f) {
        Account a = store.findByEmail(first(f, "email"));
        if (a == null) return reply(false, "No account was found for this e-mail address.");
        if (a.verified) return reply(false, "This e-mail address is already verified.");
        store.sendVerification(a);
        return reply(true, "We have sent a new verification link to " + a.email + ".");
    }

    private Object resetPassword(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        String password = first(f, "password");
        if (a == null) return reply(false, "Unknown user.");
        if (password == null || password.isEmpty()) return reply(false, "Please enter a password.");
        if (!password.equals(first(f, "confirm_password"))) return reply(false, "The passwords do not match.");
        a.password = password;
        return reply(true, "Your password has been updated.");
    }

    private Object updatePasscode(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "id"));
        String passcode = text(f, "passcode");
        if (a == null) return reply(false, "Unknown user.");
        if (!passcode.matches("\\d{4}")) return reply(false, "The passcode must be 4 digits.");
        a.passcode = passcode;
        return reply(true, "Your passcode has been updated.");
    }

    private Object updateProfile(RecordedRequest ex) {
        Map<String, List<String>> f = new LinkedHashMap<>();
        Map<String, String[]> fileTypes = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseMultipart(ex, f, files, fileTypes);
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        if (f.containsKey("fname")) a.fname = text(f, "fname");
        if (f.containsKey("lname")) a.lname = text(f, "lname");
        if (f.containsKey("company")) a.company = text(f, "company");
        if (f.containsKey("address")) a.street = text(f, "address");
        if (f.containsKey("alt_address")) a.altStreet = text(f, "alt_address");
        if (f.containsKey("city")) a.city = text(f, "city");
        if (f.containsKey("state")) a.state = text(f, "state");
        if (f.containsKey("country")) a.countryName = text(f, "country");
        if (f.containsKey("zip")) a.zip = text(f, "zip");
        if (f.containsKey("phone")) a.phone = text(f, "phone");
        byte[] photo = files.get("userfile");
        if (photo != null && photo.length > 0) {
            a.photo = photo;
            a.photoType = fileTypes.get("userfile")[1];
            a.photoVersion++;
        }
        return userReply(a, "Your profile has been updated.");
    }

    private Object enterpriseRequest(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "contact_id"));
        if (a == null) return reply(false, "Unknown user.");
        a.enterpriseRequest = "Company: " + text(f, "company") + "\nMonthly call volume: " + text(f, "monthly_call_volume")
                + "\nLanguages: " + String.join(", ", list(f, "languages")) + "\nNotes: " + text(f, "notes");
        store.mail(StubStore.SUPPORT_EMAIL, "Enterprise account request from " + a.email, a.enterpriseRequest);
        return reply(true, "Thank you, we will contact you about your enterprise account.");
    }

    private Map<String, Object> userReply(Account a, String message) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", a.id);
        u.put("fname", a.fname);
        u.put("lname", a.lname);
        u.put("email", a.email);
        u.put("phone_mobile", a.phone);
        u.put("company_name_c", a.company);
        u.put("primary_address_street", a.street);
        u.put("alt_address_street", a.altStreet);
        u.put("primary_address_city", a.city);
        u.put("primary_address_state", a.state);
        u.put("primary_address_postalcode", a.zip);
        u.put("primary_address_country", a.countryName);
        u.put("photo_path_c", a.photo == null ? "" : getUrl() + "/photos/" + a.id + "?v=" + a.photoVersion);
        u.put("cstm_account_id_c", a.clientId);
        u.put("passcode_c", a.passcode);
        u.put("sip_username_c", a.sipUsername);
        u.put("facebook_id", a.facebookId);
        u.put("is_verified", a.verified ? "1" : "0");
        u.put("di_enterprise_account_c", a.enterprise);
        u.put("balance", money(a.balance));
        u.put("auto_recharge", a.autoRecharge);
        u.put("auto_recharge_amount", a.rechargeAmount == null ? "" : money(a.rechargeAmount));
        u.put("auto_recharge_trigger_bal", a.triggerBalance == null ? "" : money(a.triggerBalance));
        u.put("opi_rate_c", money(StubStore.STANDARD_RATE));
        u.put("opi_third_party_rate_c", money(StubStore.THIRD_PARTY_RATE));
        List<Map<String, Object>> rates = new ArrayList<>();
        for (Language l : store.languages()) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("name", l.name);
            r.put("normal_call_rate", l.voiceRate);
            r.put("third_party_call_rate", l.thirdPartyRate);
            r.put("opi_call_rate", l.voiceRate);
            r.put("opi_tp_call_rate", l.thirdPartyRate);
            r.put("vri_call_rate", l.videoRate);
            r.put("vri_tp_call_rate", l.videoThirdPartyRate);
            r.put("opi_enabled", l.voice);
            r.put("vri_enabled", l.video);
            rates.add(r);
        }
        u.put("language_call_rate", rates);
        Map<String, Object> r = reply(true, message);
        r.put("response", u);
        r.put("is_verified", a.verified ? "1" : "0");
        return r;
    }

    // ------------------------------------------------------------------ languages, FAQ, support

    private Object availableLanguages() {
        Map<String, Object> lists = new LinkedHashMap<>();
        List<String> voice = new ArrayList<>(), video = new ArrayList<>();
        for (Language l : store.languages()) {
            if (l.voice) voice.add(l.name);
            if (l.video) video.add(l.name);
        }
        lists.put("voice", voice);
        lists.put("video", video);
        Map<String, Object> r = reply(true, "Available languages");
        r.put("response", lists);
        return r;
    }

    private Object languageList() {
        List<String> names = new ArrayList<>();
        for (Language l : store.languages()) names.add(l.name);
        Map<String, Object> r = reply(true, "Languages");
        r.put("result", names);
        return r;
    }

    private Object faq() {
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] qa : store.faq()) items.add(Map.of("question", qa[0], "answer", qa[1]));
        Map<String, Object> r = reply(true, items.isEmpty() ? "No questions yet." : "FAQ");
        r.put("response", items);
        return r;
    }

    private Object customerSupport(Map<String, List<String>> f) {
        String email = text(f, "email"), subject = text(f, "subject"), question = text(f, "questions");
        if (subject.isEmpty() || question.isEmpty()) return reply(false, "Please enter a subject and your question.");
        store.mail(StubStore.SUPPORT_EMAIL, "Support: " + subject,
                "From: " + text(f, "fname") + " " + text(f, "lname") + " <" + email + ">\n" + question);
        return reply(true, "Thank you, our support team will answer you by e-mail.");
    }

    // ------------------------------------------------------------------ calls

    private Object callHistory(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        LocalDate[] days = days(f);
        List<CallRecord> rows = store.callHistory(a, days[0], days[1], list(f, "languages"), list(f, "call_types"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (CallRecord c : page(rows, f)) page.add(callMap(c, false));
        Map<String, Object> r = reply(true, rows.isEmpty() ? "No calls found." : "Call history");
        r.put("response", page);
        r.put("foundRows", String.valueOf(rows.size()));
        return r;
    }

    private Object callDetail(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        CallRecord c = store.findCall(first(f, "task_sid"));
        if (a == null || c == null || !c.userId.equals(a.id)) return reply(false, "The call details are not available.");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("call_detail", callMap(c, true));
        data.put("dayinterpreting_balance_c", money(a.balance));
        Map<String, Object> r = reply(true, "Call details");
        r.put("response", data);
        return r;
    }

    private Object feedback(Map<String, List<String>> f) {
        CallRecord c = store.findCall(first(f, "callid"));
        if (c == null) return reply(false, "Unknown call.");
        if (f.containsKey("serviceRating")) c.serviceRating = first(f, "serviceRating");
        if (f.containsKey("callQualityRating")) c.qualityRating = first(f, "callQualityRating");
        if (f.containsKey("rating_comment")) c.ratingComment = first(f, "rating_comment");
        return reply(true, "Thank you for your feedback.");
    }

    private Map<String, Object> callMap(CallRecord c, boolean detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("calluuid", c.taskSid);
        m.put("reference_number", String.valueOf(c.reference));
        m.put("language", c.language);
        m.put("interpreter_name", c.interpreter);
        m.put(detail ? "opi_type_c" : "opi_type", c.mode);
        m.put("call_type", c.mode);
        m.put("status", c.status);
        m.put("date_entered", DATE_TIME.format(c.start));
        if (detail) m.put("start_date_time", DATE_TIME.format(c.start));
        m.put("duration_hours", String.valueOf(c.seconds / 3600));
        m.put("duration_minutes", String.valueOf(c.seconds % 3600 / 60));
        m.put("duration_seconds", String.valueOf(c.seconds % 60));
        m.put("rate", money(c.charged));
        m.put("call_rate_permin_c", money(c.rate));
        m.put("thirdparty_call_rate_permin_c", money(c.thirdPartyRate));
        m.put("third_party_call", c.thirdPartyNumbers.isEmpty() ? "0" : "1");
        m.put("third_party_number", c.thirdPartyNumbers);
        m.put("third_party_duration_hours", String.valueOf(c.thirdPartySeconds / 3600));
        m.put("third_party_duration_minutes", String.valueOf(c.thirdPartySeconds % 3600 / 60));
        m.put("third_party_duration_seconds", String.valueOf(c.thirdPartySeconds % 60));
        return m;
    }

    // ------------------------------------------------------------------ payments

    private Object paymentHistory(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        LocalDate[] days = days(f);
        List<Payment> rows = store.paymentHistory(a, days[0], days[1], list(f, "recharge_types"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Payment p : page(rows, f)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("transaction_status_c", p.status);
            m.put("date_entered", DATE_TIME.format(p.date));
            m.put("recharge_type_c", p.rechargeType);
            m.put("braintree_transaction_id", p.transactionId == null ? "" : p.transactionId);
            m.put("amount", money(p.amount));
            page.add(m);
        }
        Map<String, Object> r = reply(true, rows.isEmpty() ? "No payments found." : "Payment history");
        r.put("response", page);
        r.put("foundRows", String.valueOf(rows.size()));
        return r;
    }

    private Object clientToken() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", true);
        r.put("token", store.newToken());
        return r;
    }

    /** addCreditByUser (a new payment nonce) and paywithexisiting (a saved method's token). */
    private Object addCredit(Map<String, List<String>> f, String source, boolean saved) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        double amount = number(first(f, "amount"));
        if (!(amount > 0)) return reply(false, "Please enter a valid amount.");
        if (source == null || source.isEmpty() || (saved && store.method(a, source) == null)) {
            return reply(false, "The payment method was not found.");
        }
        Payment p = store.purchase(a, amount, source, StubStore.CREDIT_PURCHASE);
        if (p.transactionId == null) return reply(false, "Your payment was declined. Please try another payment method.");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", p.id);
        data.put("balance", money(a.balance));
        Map<String, Object> r = reply(true, "Your credits have been added.");
        r.put("response", data);
        return r;
    }

    private Object paymentMethods(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        List<Map<String, Object>> methods = new ArrayList<>();
        for (PaymentMethod m : a.methods) methods.add(methodMap(m));
        Map<String, Object> r = reply(true, "Payment Methods");
        r.put("response", methods);
        return r;
    }

    private Object saveCard(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        PaymentMethod m = store.saveCard(a, text(f, "ccno"), text(f, "expMo"), text(f, "expYr"));
        if (m == null) return reply(false, "The card number or expiry date is not valid.");
        Map<String, Object> r = reply(true, "Your card has been saved.");
        r.put("response", methodMap(m));
        return r;
    }

    private Object savePaypal(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        if (text(f, "nonce").isEmpty()) return reply(false, "The PayPal account could not be linked.");
        Map<String, Object> r = reply(true, "Your PayPal account has been saved.");
        r.put("response", methodMap(store.savePaypal(a)));
        return r;
    }

    private Object deleteMethod(Map<String, List<String>> f) {
        return store.removeMethod(first(f, "customer_token"))
                ? reply(true, "The payment method has been removed.")
                : reply(false, "The payment method was not found.");
    }

    private static Map<String, Object> methodMap(PaymentMethod m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("token", m.token);
        r.put("type", m.type);
        r.put("cardType", m.cardType);
        r.put("email", m.email);
        r.put("maskedNumber", m.maskedNumber);
        r.put("expirationDate", m.expirationDate);
        return r;
    }

    private Object autoRechargeOption(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "user_id"));
        if (a == null) return reply(false, "Unknown user.");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("card_token", a.autoRechargeToken);
        data.put("auto_recharge_amount", a.rechargeAmount == null ? "" : money(a.rechargeAmount));
        data.put("auto_recharge_option", a.autoRecharge);
        data.put("auto_recharge_trigger_bal", a.triggerBalance == null ? "" : money(a.triggerBalance));
        Map<String, Object> r = reply(true, "Auto-recharge settings");
        r.put("response", data);
        return r;
    }

    private Object changeAutoRecharge(Map<String, List<String>> f) {
        Account a = store.findById(first(f, "contact_id"));
        if (a == null) return reply(false, "Unknown user.");
        String option = text(f, "auto_recharge_option");
        double trigger = number(first(f, "balance_fall_below")), amount = number(first(f, "recharge_amount"));
        if (!option.equals("yes") && !option.equals("no")) return reply(false, "Unknown auto-recharge option.");
        if (option.equals("yes")) {
            if (!(trigger > 0) || !(amount > 0)) return reply(false, "Please choose the balance and the recharge amount.");
            String token = a.autoRechargeToken;
            if (!text(f, "card_no").isEmpty()) {
                PaymentMethod m = store.saveCard(a, text(f, "card_no"), text(f, "exp_month"), text(f, "exp_year"));
                if (m == null) return reply(false, "The card number or expiry date is not valid.");
                token = m.token;
            } else if (!text(f, "card_token").isEmpty()) {
                if (store.method(a, text(f, "card_token")) == null) return reply(false, "The card was not found.");
                token = text(f, "card_token");
            }
            if (token.isEmpty()) return reply(false, "Please choose a card for auto-recharge.");
            a.autoRechargeToken = token;
        }
        a.autoRecharge = option;
        if (trigger > 0) a.triggerBalance = trigger;
        if (amount > 0) a.rechargeAmount = amount;
        return reply(true, "Your auto-recharge settings have been saved.");
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> reply(boolean status, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** page_no counts from 0, per_page rows each (all rows when per_page is missing). */
    private static <T> List<T> page(List<T> rows, Map<String, List<String>> f) {
        double pageNo = number(first(f, "page_no"));
        int page = pageNo >= 0 ? (int) pageNo : 0;
        double perPage = number(first(f, "per_page"));
        int size = perPage >= 1 ? (int) perPage : Math.max(rows.size(), 1);
        int from = (int) Math.min((long) page * size, rows.size());
        return rows.subList(from, Math.min(from + size, rows.size()));
    }

    /**
     * start_date / end_date as epoch seconds (what the app sends) or yyyy-MM-dd; only a start
     * date means that one day.
     */
    private static LocalDate[] days(Map<String, List<String>> f) {
        LocalDate from = day(first(f, "start_date")), to = day(first(f, "end_date"));
        return new LocalDate[]{from, to != null ? to : from};
    }

    private static LocalDate day(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        value = value.trim();
        if (value.matches("\\d+")) return Instant.ofEpochSecond(Long.parseLong(value)).atZone(ZoneId.systemDefault()).toLocalDate();
        return LocalDate.parse(value.substring(0, Math.min(10, value.length())));
    }

    private static String first(Map<String, List<String>> f, String key) {
        List<String> v = f.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String text(Map<String, List<String>> f, String key) {
        String v = first(f, key);
        return v == null ? "" : v.trim();
    }

    private static final Pattern INDEXED = Pattern.compile("(.+)\\[(\\d*)]");

    /** Values sent as name, name[] or name[0], name[1], ... in index order. */
    private static List<String> list(Map<String, List<String>> f, String name) {
        TreeMap<Integer, List<String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : f.entrySet()) {
            Matcher m = INDEXED.matcher(e.getKey());
            if (e.getKey().equals(name) || (m.matches() && m.group(1).equals(name))) {
                int index = m.matches() && !m.group(2).isEmpty() ? Integer.parseInt(m.group(2)) : -1;
                byIndex.computeIfAbsent(index, k -> new ArrayList<>()).addAll(e.getValue());
            }
        }
        List<String> out = new ArrayList<>();
        for (List<String> v : byIndex.values()) {
            for (String s : v) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static Map<String, List<String>> readForm(RecordedRequest ex) {
        return parseForm(ex.getBody().readUtf8());
    }

    private static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> f = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            f.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return f;
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?\\bname=\"([^\"]*)\"(?:[^\\r\\n]*?\\bfilename=\"([^\"]*)\")?");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    /** Text parts go to texts; file parts to files, with {file name, content type} in fileTypes. */
    private static void parseMultipart(RecordedRequest ex, Map<String, List<String>> texts, Map<String, byte[]> files,
                                       Map<String, String[]> fileTypes) {
        String type = ex.getHeader("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!b.find()) return;
        // ISO-8859-1 maps bytes one to one, so the file bytes survive the round trip
        String body = ex.getBody().readString(StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            Matcher n = PART_NAME.matcher(headers);
            if (!n.find()) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (n.group(2) != null) {
                Matcher t = PART_TYPE.matcher(headers);
                files.put(n.group(1), bytes);
                fileTypes.put(n.group(1), new String[]{n.group(2), t.find() ? t.group(1).trim() : "application/octet-stream"});
            } else {
                texts.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static MockResponse send(int code, String type, String body) {
        return send(code, type.startsWith("text/") || type.equals("application/json") ? type + "; charset=utf-8" : type,
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static MockResponse send(int code, String type, byte[] body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(new Buffer().write(body));
    }
}
