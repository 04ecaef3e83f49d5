/*
 * Stand-in for the data kept by the app's own server (not shipped; test sources only): accounts,
 * the languages offered with their per-minute rates, FAQ entries, calls, payments and the e-mails
 * the server would send. Everything lives in memory; StubServer answers the app from it.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class StubStore {

    public static final String CREDIT_PURCHASE = "Credit Purchase";
    public static final String AUTO_RECHARGE = "Auto Recharge";
    /** Standard rates of an account, per minute. */
    public static final double STANDARD_RATE = 1.50, THIRD_PARTY_RATE = 0.25;
    public static final String SUPPORT_EMAIL = "support@interpret.example";

    public static final class Language {
        public final String name, code;
        public final boolean voice, video;
        public final double voiceRate, thirdPartyRate, videoRate, videoThirdPartyRate;

        Language(String name, String code, boolean voice, boolean video, double voiceRate, double videoRate) {
            this.name = name;
            this.code = code;
            this.voice = voice;
            this.video = video;
            this.voiceRate = voiceRate;
            this.thirdPartyRate = THIRD_PARTY_RATE;
            this.videoRate = videoRate;
            this.videoThirdPartyRate = 0.50;
        }
    }

    public static final class PaymentMethod {
        public String token, type, cardType, maskedNumber, expirationDate, email;
    }

    public static final class Payment {
        public String id, rechargeType, status, transactionId;
        public Instant date;
        public double amount;
    }

    public static final class CallRecord {
        public String id, taskSid, userId, language, mode, status = "In Progress";
        public String thirdPartyNumbers = "", serviceRating, qualityRating, ratingComment, interpreter = "";
        public int reference, seconds, thirdPartySeconds;
        public double rate, thirdPartyRate, charged;
        public Instant start;
        boolean rechargeDeclined;
    }

    public static final class Mail {
        public final String to, subject, body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    public static final class Account {
        public String id, clientId, email, password = "", fname = "", lname = "", company = "", phone = "";
        public String countryName = "", countryCode = "", street = "", altStreet = "", city = "", state = "", zip = "";
        public String passcode = "", facebookId, enterpriseRequest, sipUsername;
        public List<String> languages = new ArrayList<>();
        public boolean verified, enterprise;
        public byte[] photo;
        public String photoType;
        public int photoVersion;
        public double balance;
        public String autoRecharge = "no", autoRechargeToken = "";
        /** How many guests the account's video calls may have. */
        public int guestLimit = 3;
        public Double triggerBalance, rechargeAmount;
        public final List<PaymentMethod> methods = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();
        public final List<CallRecord> calls = new ArrayList<>();
        String verifyToken, resetToken;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Language> languages = List.of(
            new Language("Spanish", "es", true, true, 1.50, 2.50),
            new Language("French", "fr", true, true, 1.50, 2.50),
            new Language("German", "de", true, false, 1.75, 2.50),
            new Language("Arabic", "ar", true, true, 1.95, 2.95),
            new Language("Chinese", "zh", true, true, 1.95, 2.95),
            new Language("Russian", "ru", true, false, 1.75, 2.50),
            new Language("Portuguese", "pt", true, false, 1.50, 2.50),
            new Language("Vietnamese", "vi", true, false, 1.95, 2.95),
            new Language("Korean", "ko", true, false, 1.95, 2.95));
    private final List<String[]> faq = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, CallRecord> callsByTaskSid = new LinkedHashMap<>();
    private final Map<String, String> voiceTokens = new LinkedHashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private Clock clock = Clock.systemUTC();
    private int nextClientId = 100001, nextReference = 500001, nextId = 1;
    String baseUrl = "";

    public StubStore() {
        faq.add(new String[]{"How are calls charged?",
                "Each call is charged per minute at the rate of its language, from your prepaid balance. "
                        + "A third party added to a call is charged at the third-party rate."});
        faq.add(new String[]{"How do I add credits?",
                "Open Credits, enter the amount and pay with a card, PayPal or a saved payment method."});
        faq.add(new String[]{"What is auto-recharge?",
                "When your balance falls below the amount you chose, the card you picked is charged "
                        + "with the recharge amount and the credits are added to your balance."});
        faq.add(new String[]{"Which languages are offered?",
                "Voice calls: " + names(true) + ". Video calls: " + names(false) + "."});
        faq.add(new String[]{"How do I reset my password?",
                "Tap Forgot password on the login screen; we e-mail you a link that sets a new password."});
    }

    private String names(boolean voice) {
        return languages.stream().filter(l -> voice ? l.voice : l.video).map(l -> l.name)
                .collect(Collectors.joining(", "));
    }

    // ------------------------------------------------------------------ reference data

    public List<Language> languages() {
        return languages;
    }

    public synchronized Language language(String name) {
        for (Language l : languages) {
            if (l.name.equalsIgnoreCase(name)) return l;
        }
        return null;
    }

    public synchronized List<String[]> faq() {
        return new ArrayList<>(faq);
    }

    public synchronized void addFaq(String question, String answer) {
        faq.add(new String[]{question, answer});
    }

    // ------------------------------------------------------------------ time and mail

    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    public synchronized Instant now() {
        return clock.instant();
    }

    /** What the server would have e-mailed, oldest first. */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    synchronized void mail(String to, String subject, String body) {
        mails.add(new Mail(to, subject, body));
        System.out.println("[stub server mail] to: " + to + " | " + subject + "\n" + body);
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ------------------------------------------------------------------ accounts

    public synchronized Account findById(String id) {
        return id == null ? null : accounts.get(id);
    }

    public synchronized Account findByEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    public synchronized Collection<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Creates an unverified account with a zero balance; the caller checks the e-mail is free. */
    synchronized Account createAccount(String email, String password) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.clientId = String.valueOf(nextClientId++);
        a.sipUsername = "client" + a.clientId;
        a.email = email.trim();
        a.password = password;
        accounts.put(a.id, a);
        return a;
    }

    /** Mails a new verification link (replacing any earlier one). */
    synchronized void sendVerification(Account a) {
        a.verifyToken = newToken();
        mail(a.email, "Verify your e-mail address",
                "Hello " + a.fname + ",\nplease verify your e-mail address by opening this link:\n"
                        + baseUrl + "/verify?token=" + a.verifyToken);
    }

    /** @return the account the link verified, or null for an unknown token */
    public synchronized Account verify(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.verifyToken)) {
                a.verified = true;
                a.verifyToken = null;
                return a;
            }
        }
        return null;
    }

    synchronized void sendPasswordReset(Account a) {
        a.resetToken = newToken();
        mail(a.email, "Reset your password",
                "Hello " + a.fname + ",\nto get a new password, open this link:\n"
                        + baseUrl + "/reset?token=" + a.resetToken);
    }

    /** Sets a new random password for the account of the link and mails it. */
    synchronized Account resetPassword(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.resetToken)) {
                a.resetToken = null;
                a.password = newToken().substring(0, 10);
                mail(a.email, "Your new password", "Hello " + a.fname + ",\nyour new password is: " + a.password);
                return a;
            }
        }
        return null;
    }

    /** Marks an account as an enterprise account (done by staff after an upgrade request). */
    public synchronized void setEnterprise(String userId, boolean enterprise) {
        findById(userId).enterprise = enterprise;
    }

    // ------------------------------------------------------------------ payments

    /**
     * Charges amount to source through StubBilling and records the payment; a paid charge adds
     * the credits to the balance.
     */
    public synchronized Payment purchase(Account a, double amount, String source, String rechargeType) {
        Payment p = new Payment();
        p.id = String.valueOf(nextId++);
        p.date = now();
        p.amount = amount;
        p.rechargeType = rechargeType;
        p.transactionId = StubBilling.charge(source, amount);
        p.status = p.transactionId != null ? "Success" : "Failed";
        if (p.transactionId != null) {
            a.balance += amount;
        }
        a.payments.add(p);
        return p;
    }

    public synchronized PaymentMethod method(Account a, String token) {
        for (PaymentMethod m : a.methods) {
            if (m.token.equals(token)) return m;
        }
        return null;
    }

    /** @return the saved card, or null when the number or expiry is not valid */
    synchronized PaymentMethod saveCard(Account a, String number, String expMonth, String expYear) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        int month, year;
        try {
            month = Integer.parseInt(expMonth.trim());
            year = Integer.parseInt(expYear.trim());
        } catch (RuntimeException e) {
            return null;
        }
        if (year < 100) year += 2000;
        if (!digits.matches("\\d{12,19}") || !luhn(digits) || month < 1 || month > 12
                || YearMonth.of(year, month).isBefore(YearMonth.from(now().atZone(ZoneId.systemDefault())))) {
            return null;
        }
        PaymentMethod m = new PaymentMethod();
        m.token = newToken();
        m.type = "credit_card";
        m.cardType = digits.startsWith("4") ? "Visa" : digits.matches("(5[1-5]|2[2-7]).*") ? "MasterCard"
                : digits.matches("3[47].*") ? "American Express" : digits.matches("(6011|65).*") ? "Discover" : "Card";
        m.maskedNumber = "************" + digits.substring(digits.length() - 4);
        m.expirationDate = String.format(Locale.US, "%02d/%d", month, year);
        a.methods.add(m);
        return m;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    synchronized PaymentMethod savePaypal(Account a) {
        PaymentMethod m = new PaymentMethod();
        m.token = newToken();
        m.type = "paypal";
        m.email = a.email;
        a.methods.add(m);
        return m;
    }

    /** Removes a saved method of any account; @return false when no account has it. */
    synchronized boolean removeMethod(String token) {
        for (Account a : accounts.values()) {
            PaymentMethod m = method(a, token);
            if (m != null) {
                a.methods.remove(m);
                if (a.autoRechargeToken.equals(token)) a.autoRechargeToken = "";
                return true;
            }
        }
        return false;
    }

    /**
     * Recharges with the auto-recharge card once the balance has fallen below the trigger.
     * @return the payment, or null when none was due
     */
    private Payment autoRecharge(Account a) {
        if ("yes".equals(a.autoRecharge) && a.triggerBalance != null && a.rechargeAmount != null
                && a.balance < a.triggerBalance && !a.autoRechargeToken.isEmpty()) {
            return purchase(a, a.rechargeAmount, a.autoRechargeToken, AUTO_RECHARGE);
        }
        return null;
    }

    // ------------------------------------------------------------------ calls

    /**
     * Starts a call record for the user; mode is "audio" or "video". A language that is not offered
     * (a call routed to customer care) is charged at the account's standard rates.
     */
    public synchronized CallRecord addCall(String userId, String languageName, String mode) {
        Account a = findById(userId);
        Language l = language(languageName);
        if (l == null) l = new Language(languageName == null ? "" : languageName, "", true, true, STANDARD_RATE, STANDARD_RATE);
        CallRecord c = new CallRecord();
        c.id = String.valueOf(nextId++);
        c.taskSid = "WT" + newToken();
        c.userId = a.id;
        c.language = l.name;
        c.mode = mode;
        c.reference = nextReference++;
        c.start = now();
        boolean video = "video".equals(mode);
        c.rate = video ? l.videoRate : l.voiceRate;
        c.thirdPartyRate = video ? l.videoThirdPartyRate : l.thirdPartyRate;
        a.calls.add(c);
        callsByTaskSid.put(c.taskSid, c);
        return c;
    }

    /**
     * Adds talk time to a call (and to its third-party leg, whose number is recorded once) and
     * takes its cost from the balance, which does not go below zero (enterprise accounts are billed
     * to their company, not their balance); then auto-recharges if due, but not again in a call
     * where it was declined. The call's running total is rounded to the cent, so second-by-second
     * charges add up to the per-minute rates. @return the new balance
     */
    public synchronized double charge(String taskSid, int seconds, int thirdPartySeconds, String thirdPartyNumber) {
        CallRecord c = callsByTaskSid.get(taskSid);
        Account a = findById(c.userId);
        double before = cents(c);
        c.seconds += seconds;
        c.thirdPartySeconds += thirdPartySeconds;
        double cost = cents(c) - before;
        if (thirdPartyNumber != null && !thirdPartyNumber.isEmpty()
                && !Arrays.asList(c.thirdPartyNumbers.split(",")).contains(thirdPartyNumber)) {
            c.thirdPartyNumbers = c.thirdPartyNumbers.isEmpty() ? thirdPartyNumber : c.thirdPartyNumbers + "," + thirdPartyNumber;
        }
        c.charged = cents(c);
        if (!a.enterprise) {
            a.balance = Math.max(0, Math.round((a.balance - cost) * 100) / 100.0);
            Payment p = c.rechargeDeclined ? null : autoRecharge(a);
            if (p != null && p.transactionId == null) c.rechargeDeclined = true;
        }
        return a.balance;
    }

    private static double cents(CallRecord c) {
        return Math.round((c.rate * c.seconds + c.thirdPartyRate * c.thirdPartySeconds) / 60.0 * 100) / 100.0;
    }

    public synchronized void endCall(String taskSid) {
        callsByTaskSid.get(taskSid).status = "Completed";
    }

    /** A call hung up before anyone answered: nothing is charged. */
    public synchronized void cancelCall(String taskSid) {
        callsByTaskSid.get(taskSid).status = "Cancelled";
    }

    public synchronized CallRecord findCall(String taskSid) {
        return taskSid == null ? null : callsByTaskSid.get(taskSid);
    }

    /** Issues a voice-service access token for a client name. */
    public synchronized String issueVoiceToken(String clientName) {
        String token = newToken();
        voiceTokens.put(token, clientName);
        return token;
    }

    /** @return the client name a voice token was issued to, or null */
    public synchronized String voiceTokenOwner(String token) {
        return voiceTokens.get(token);
    }

    // ------------------------------------------------------------------ history queries

    /** Calls of the account between the two days (inclusive, either may be null), newest first. */
    public synchronized List<CallRecord> callHistory(Account a, LocalDate from, LocalDate to,
                                                     Collection<String> languages, Collection<String> modes) {
        return a.calls.stream()
                .filter(c -> inDays(c.start, from, to))
                .filter(c -> languages.isEmpty() || languages.stream().anyMatch(c.language::equalsIgnoreCase))
                .filter(c -> modes.isEmpty() || modes.stream().anyMatch(c.mode::equalsIgnoreCase))
                .sorted(Comparator.comparing((CallRecord c) -> c.start).reversed())
                .collect(Collectors.toList());
    }

    /** Payments of the account between the two days (inclusive), of the given types, newest first. */
    public synchronized List<Payment> paymentHistory(Account a, LocalDate from, LocalDate to, Collection<String> types) {
        return a.payments.stream()
                .filter(p -> inDays(p.date, from, to))
                .filter(p -> types.isEmpty() || types.stream().anyMatch(p.rechargeType::equalsIgnoreCase))
                .sorted(Comparator.comparing((Payment p) -> p.date).reversed())
                .collect(Collectors.toList());
    }

    private static boolean inDays(Instant when, LocalDate from, LocalDate to) {
        LocalDate day = when.atZone(ZoneId.systemDefault()).toLocalDate();
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }
}
