/*
 * Stand-in for the real-time socket of the app's own server (not shipped; test sources only): the
 * SocketCluster frames that stubs/io/github/sac/Socket speaks, at /socketcluster/, and behind them
 * the server side of the voice call of services/DICallService. A stand-in interpreter for the
 * language (or customer care for a language not offered) answers one tick after the request; every
 * tick is one second of call, charged through StubStore and reported on the caller's channel (its
 * sip username); third parties are dialled and hung up; the call is recorded when it ends.
 * Also the video call of services/DICallServiceVideo: rooms made by the initiateVideoCall web
 * service, which a stand-in interpreter joins one tick after the caller (customer care when the
 * language has no video), guests admitted by meeting id and password up to the caller's guest
 * limit, charged per second at the language's video rates; every party hears on its own channel
 * (its sip) who joins and leaves.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import stubserver.StubStore.Account;
import stubserver.StubStore.CallRecord;
import stubserver.StubStore.Language;
import stubserver.StubStore.Payment;

final class StubSocket {

    static final String PATH = "/socketcluster/";
    private static final String INITIATED = "initiated", RINGING = "ringing", IN_PROGRESS = "in-progress", COMPLETED = "completed";

    private final StubStore store;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub call ticks");
        t.setDaemon(true);
        return t;
    });
    private final List<Connection> connections = new ArrayList<>();
    private final Map<String, Call> calls = new LinkedHashMap<>(); // by task sid
    private final Map<String, Room> rooms = new LinkedHashMap<>(); // by room sid
    private final List<Object[]> outbox = new ArrayList<>(); // {channel, data}, sent after the reply
    private volatile long tickNanos = TimeUnit.SECONDS.toNanos(1);

    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static final class Call {
        String taskSid, reservationSid, sip, interpreter;
        Connection owner;
        boolean customerCare, answered, open = true;
        ScheduledFuture<?> timer;
        final List<Leg> legs = new ArrayList<>();
    }

    private static final class Room {
        String sid, name, taskSid, meetingId, password, language, ownerSip;
        int guestLimit;
        boolean open = true, answered, customerCare;
        ScheduledFuture<?> timer;
        final Map<String, Map<String, Object>> present = new LinkedHashMap<>(); // by sip: what the app reads
        final Map<String, Connection> sockets = new LinkedHashMap<>(); // by sip of the party
        final Map<String, String> guests = new LinkedHashMap<>(); // admitted guests: sip -> name
    }

    private static final class Leg {
        String number, callSid, status = INITIATED;
        int seconds;
    }

    StubSocket(StubStore store) {
        this.store = store;
    }

    void setTick(Duration tick) {
        tickNanos = Math.max(1, tick.toNanos());
    }

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new Connection());
    }

    void stop() {
        timer.shutdownNow();
    }

    // ------------------------------------------------------------------ frames

    private final class Connection extends WebSocketListener {
        final String id = store.newToken();
        final Set<String> channels = new HashSet<>();
        WebSocket ws;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (StubSocket.this) {
                ws = webSocket;
                connections.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frame(this, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            closed(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed(this);
        }
    }

    /** {"event":..,"data":..,"cid":n} in; {"rid":n,..} back, then what the event published. */
    private synchronized void frame(Connection c, String text) {
        // This stub only answers a client's "#1" with "#2" and never sends pings of its own,
        // unlike a SocketCluster server, which sends "#1" every ping interval and expects "#2"
        // back.
        if ("#1".equals(text)) {
            c.ws.send("#2");
            return;
        }
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String event = string(frame, "event");
        JsonElement data = frame.get("data");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("rid", frame.get("cid"));
        switch (event) {
            case "#handshake":
                reply.put("data", Map.of("id", c.id, "isAuthenticated", false, "pingTimeout", 20000));
                break;
            case "#subscribe":
                c.channels.add(string(object(data), "channel"));
                break;
            case "#unsubscribe":
                c.channels.remove(data != null && data.isJsonPrimitive() ? data.getAsString() : string(object(data), "channel"));
                break;
            case "#publish":
                JsonObject published = object(object(data).get("data"));
                if ("callHangup".equals(string(published, "type"))) {
                    videoHangup(string(published, "room_sid"), string(published, "participantSip"));
                } else {
                    publish(string(object(data), "channel"), object(data).get("data"));
                }
                break;
            default:
                Object error = null, result = null;
                try {
                    result = call(c, event, object(data));
                } catch (RuntimeException e) {
                    outbox.clear();
                    error = e instanceof Refused ? e.getMessage() : "Server error: " + e;
                }
                reply.put("error", error);
                reply.put("data", result);
        }
        if (frame.has("cid")) c.ws.send(gson.toJson(reply));
        flush();
    }

    private synchronized void closed(Connection c) {
        connections.remove(c);
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.open && call.owner == c) finish(call);
        }
        for (Room room : rooms.values()) {
            for (Map.Entry<String, Connection> party : new ArrayList<>(room.sockets.entrySet())) {
                if (!room.open || party.getValue() != c) continue;
                if (party.getKey().equals(room.ownerSip)) finishRoom(room);
                else leave(room, party.getKey(), "thirdPartyHangupComplete");
            }
        }
        flush();
    }

    /** Queues {"event":"#publish","data":{"channel":..,"data":..}} for the channel's subscribers. */
    private void publish(String channel, Object data) {
        outbox.add(new Object[]{channel, data});
    }

    private void flush() {
        for (Object[] message : outbox) {
            Map<String, Object> channelData = new LinkedHashMap<>();
            channelData.put("channel", message[0]);
            channelData.put("data", message[1]);
            String frame = gson.toJson(Map.of("event", "#publish", "data", channelData));
            for (Connection c : connections) {
                if (c.channels.contains((String) message[0])) c.ws.send(frame);
            }
        }
        outbox.clear();
    }

    // ------------------------------------------------------------------ the voice call

    private Object call(Connection c, String event, JsonObject d) {
        switch (event) {
            case "checkCallProgress":
                return null;
            case "voiceCallRequest":
                return request(c, d);
            case "callHangup":
                return hangup(d);
            case "addThirdParty":
                return addThirdParty(d);
            case "removeThirdParty":
                return d.has("room_sid") ? removeGuest(d) : removeThirdParty(d);
            case "join":
                return join(d);
            case "checkConnectedParticipant":
                return connected(c, d);
            case "dialCustomerCare":
                Room care = openRoom(string(d, "room_sid"));
                care.customerCare = true;
                care.timer = timer.schedule(() -> answerRoom(care), tickNanos, TimeUnit.NANOSECONDS);
                return null;
            case "generateInviteLink":
                return inviteLink(openRoom(string(d, "room_sid")));
            case "sendEmailInvite":
                return emailInvite(d);
            default:
                throw new Refused("Unknown event " + event);
        }
    }

    /** {"sip","clientId","language","callId"}: the call is answered one tick later. */
    private Object request(Connection c, JsonObject d) {
        Account a = store.findById(string(d, "clientId"));
        if (a == null) throw new Refused("Unknown user.");
        String sip = string(d, "sip").isEmpty() ? a.sipUsername : string(d, "sip");
        for (Call open : calls.values()) {
            if (open.open && open.sip.equals(sip)) return Map.of("TaskSid", open.taskSid);
        }
        if (!a.enterprise && a.balance <= 0) throw new Refused("Your balance is too low for a call.");
        Language l = store.language(string(d, "language"));
        Call call = new Call();
        call.customerCare = l == null || !l.voice;
        call.interpreter = call.customerCare ? "Customer care" : "Interpreter (" + l.name + ")";
        synchronized (store) {
            CallRecord r = store.addCall(a.id, string(d, "language"), "audio");
            r.interpreter = call.interpreter;
            call.taskSid = r.taskSid;
        }
        call.reservationSid = "WR" + store.newToken();
        call.sip = sip;
        call.owner = c;
        calls.put(call.taskSid, call);
        call.timer = timer.schedule(() -> answer(call), tickNanos, TimeUnit.NANOSECONDS);
        return Map.of("TaskSid", call.taskSid);
    }

    private synchronized void answer(Call call) {
        if (!call.open) return;
        call.answered = true;
        Map<String, Object> m = new LinkedHashMap<>();
        if (call.customerCare) {
            m.put("call_action", "customerCareAnswered");
            m.put("taskSid", call.taskSid);
            m.put("status", "answered");
        } else {
            Map<String, Object> reservation = new LinkedHashMap<>();
            reservation.put("int_full_name", call.interpreter);
            reservation.put("TaskSid", call.taskSid);
            reservation.put("ReservationSid", call.reservationSid);
            m.put("call_action", "reservationAccepted");
            m.put("TaskSid", call.taskSid);
            m.put("ReservationSid", call.reservationSid);
            m.put("reservation_data", reservation);
        }
        publish(call.sip, m);
        call.timer = timer.scheduleAtFixedRate(() -> tick(call), tickNanos, tickNanos, TimeUnit.NANOSECONDS);
        flush();
    }

    /** One second of call: charge it, move the third parties on, report time and credits. */
    private synchronized void tick(Call call) {
        if (!call.open) return;
        try {
            Second second = chargeSecond(call.taskSid, () -> {
                store.charge(call.taskSid, 1, 0, null);
                for (Leg leg : call.legs) {
                    if (!leg.status.equals(IN_PROGRESS)) continue;
                    leg.seconds++;
                    store.charge(call.taskSid, 0, 1, leg.number);
                }
            });
            for (Leg leg : call.legs) {
                if (leg.status.equals(INITIATED)) legStatus(call, leg, RINGING);
                else if (leg.status.equals(RINGING)) legStatus(call, leg, IN_PROGRESS);
            }
            Map<String, Object> m = creditReport("callStatus", second);
            m.put("total_call_duration", second.call.seconds + second.call.thirdPartySeconds);
            m.put("call_usable_balance", second.balance);
            publish(call.sip, m);
            if (second.endsCall()) finish(call);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        flush();
    }

    /** {"taskSid"}: ends the call; {"sip"}: cancels that sip's call. */
    private Object hangup(JsonObject d) {
        String taskSid = string(d, "taskSid");
        if (!taskSid.isEmpty()) {
            Call call = calls.get(taskSid);
            if (call == null) throw new Refused("Unknown call.");
            if (call.open) finish(call);
            return null;
        }
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.open && call.sip.equals(string(d, "sip"))) finish(call);
        }
        return null;
    }

    /** Before anyone answered: cancelled, nothing charged. Afterwards: ended and recorded. */
    private void finish(Call call) {
        call.open = false;
        if (call.timer != null) call.timer.cancel(false);
        if (!call.answered) {
            store.cancelCall(call.taskSid);
            return;
        }
        for (Leg leg : call.legs) {
            if (!leg.status.equals(COMPLETED)) legStatus(call, leg, COMPLETED);
        }
        store.endCall(call.taskSid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("call_action", "callEnded");
        m.put("TaskSid", call.taskSid);
        publish(call.sip, m);
    }


    /** {"taskSid","third_party_number"}: dials the number; its status moves on tick by tick. */
    private Object addThirdParty(JsonObject d) {
        Call call = openCall(string(d, "taskSid"));
        String number = string(d, "third_party_number");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("TaskSid", call.taskSid);
        // A dialable number: E.164 has at most 15 digits, the shortest in use have 7.
        if (!number.replaceAll("[\\s().-]", "").matches("\\+?\\d{7,15}")) {
            m.put("status", "failed");
            m.put("getMessage", number.trim().isEmpty() ? "Please enter a phone number." : number + " is not a valid phone number.");
            return m;
        }
        Leg leg = new Leg();
        leg.number = number;
        leg.callSid = "CA" + store.newToken();
        call.legs.add(leg);
        legStatus(call, leg, INITIATED);
        m.put("status", "success");
        m.put("getMessage", "Calling " + number);
        m.put("third_party_callSid", leg.callSid);
        return m;
    }

    /** {"taskSid","thirdPartyCallId"}: hangs up that third party; it is charged no more. */
    private Object removeThirdParty(JsonObject d) {
        Call call = openCall(string(d, "taskSid"));
        Leg leg = leg(call, string(d, "thirdPartyCallId"));
        if (!leg.status.equals(COMPLETED)) legStatus(call, leg, COMPLETED);
        return null;
    }

    private void legStatus(Call call, Leg leg, String status) {
        leg.status = status;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("third_party_number", leg.number);
        data.put("third_party_callSid", leg.callSid);
        data.put("third_party_callStatus", status);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("call_action", "thirdPartyStatus");
        m.put("TaskSid", call.taskSid);
        m.put("third_party_data", data);
        publish(call.sip, m);
    }

    private Call openCall(String taskSid) {
        Call call = calls.get(taskSid);
        if (call == null || !call.open || !call.answered) throw new Refused("The call is not in progress.");
        return call;
    }

    private static Leg leg(Call call, String callSid) {
        for (Leg leg : call.legs) {
            if (leg.callSid.equals(callSid)) return leg;
        }
        throw new Refused("Unknown third party call.");
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ------------------------------------------------------------------ the video call

    /** The initiateVideoCall web service: {"clientId","language"}; a room for the caller. */
    synchronized Map<String, Object> initiateVideoCall(String clientId, String language) {
        Account a = store.findById(clientId);
        if (a == null || (!a.enterprise && a.balance <= 0)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", false);
            m.put("reason", a == null ? "Unknown user." : "Your balance is too low for a call.");
            return m;
        }
        Room room = new Room();
        synchronized (store) {
            room.taskSid = store.addCall(a.id, language, "video").taskSid;
            room.language = store.findCall(room.taskSid).language;
        }
        room.sid = "RM" + store.newToken();
        room.name = "room" + store.newToken();
        room.ownerSip = a.sipUsername;
        room.guestLimit = a.guestLimit;
        room.meetingId = String.valueOf(100000000 + (int) (Math.random() * 900000000));
        room.password = store.newToken().substring(0, 6);
        room.present.put(a.sipUsername, party("thirdParty", a.sipUsername, (a.fname + " " + a.lname).trim(), null));
        rooms.put(room.sid, room);
        return roomReply(room, a.sipUsername);
    }

    private Map<String, Object> roomReply(Room room, String sip) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        m.put("accessToken", store.newToken());
        m.put("room_name", room.name);
        m.put("room_sid", room.sid);
        if (sip.equals(room.ownerSip)) m.put("task_sid", room.taskSid);
        m.put("guestLimit", room.guestLimit);
        m.put("language", room.language);
        m.put("client_sip", sip);
        return m;
    }

    private static Map<String, Object> party(String type, String sip, String name, String interpreter) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sip", sip);
        if (name != null) data.put("name", name);
        if (interpreter != null) data.put("interpreter_full_name", interpreter);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("participantType", type);
        m.put("data", data);
        return m;
    }

    /** {"id","password","name"}: admits a guest to the call of that meeting, up to its guest limit. */
    private Object join(JsonObject d) {
        String id = string(d, "id").replaceAll("\\s", "");
        for (Room room : rooms.values()) {
            if (!room.open || !room.meetingId.equals(id) || !room.password.equals(string(d, "password"))) continue;
            if (room.guests.size() >= room.guestLimit) {
                throw new Refused("This meeting has reached its limit of " + room.guestLimit + " guests.");
            }
            String sip = "guest" + store.newToken();
            room.guests.put(sip, string(d, "name"));
            return roomReply(room, sip);
        }
        throw new Refused("The meeting id or password is incorrect.");
    }

    /**
     * {"room_sid","participantSip"}: the party is in the room; @return who else is. The others hear
     * of a guest; an interpreter comes one tick after the caller.
     */
    private Object connected(Connection c, JsonObject d) {
        Room room = openRoom(string(d, "room_sid"));
        String sip = string(d, "participantSip");
        if (!sip.equals(room.ownerSip) && !room.guests.containsKey(sip)) throw new Refused("Not admitted to this call.");
        List<Object> others = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> p : room.present.entrySet()) {
            if (!p.getKey().equals(sip)) others.add(p.getValue());
        }
        room.sockets.put(sip, c);
        if (sip.equals(room.ownerSip)) {
            if (room.timer == null) room.timer = timer.schedule(() -> answerRoom(room), tickNanos, TimeUnit.NANOSECONDS);
        } else if (!room.present.containsKey(sip)) {
            room.present.put(sip, party("thirdParty", sip, room.guests.get(sip), null));
            publishRoom(room, "videoCallData", room.present.get(sip), true);
        }
        return others;
    }

    /** The interpreter of the language joins, or the task times out when it has no video. */
    private synchronized void answerRoom(Room room) {
        if (!room.open || room.answered) return;
        Language l = store.language(room.language);
        if (!room.customerCare && (l == null || !l.video)) {
            publish(room.ownerSip, Map.of("type", "videoTaskTimeout"));
        } else {
            room.answered = true;
            String name = room.customerCare ? "Customer care" : "Interpreter (" + room.language + ")";
            synchronized (store) {
                store.findCall(room.taskSid).interpreter = name;
            }
            String sip = "interpreter" + store.newToken();
            room.present.put(sip, party("INTERPRETER", sip, null, name));
            publishRoom(room, "videoCallData", room.present.get(sip), true);
            Account a = store.findById(store.findCall(room.taskSid).userId);
            if ("yes".equals(a.autoRecharge)) {
                publish(room.ownerSip, Map.of("type", "autoRechargeEnabledMessage", "call_show_message_client",
                        "Your balance is recharged automatically when it falls below its limit."));
            }
            room.timer = timer.scheduleAtFixedRate(() -> tickRoom(room), tickNanos, tickNanos, TimeUnit.NANOSECONDS);
        }
        flush();
    }

    /** One second of the video call: charge it (each guest as a third party), report it to the caller. */
    private synchronized void tickRoom(Room room) {
        if (!room.open) return;
        try {
            Second second = chargeSecond(room.taskSid, () -> store.charge(room.taskSid, 1, room.present.size() - 2, null));
            publish(room.ownerSip, creditReport("callCheckThreeMinuteWarning", second));
            if (second.endsCall()) finishRoom(room);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        flush();
    }

    /** A charged second of a call: its record, the caller, the auto-recharge it set off (or null), the balance after it. */
    private static final class Second {
        CallRecord call;
        Account caller;
        Payment recharge;
        double balance;

        /** The caller's credit has run out (enterprise users are billed later). */
        boolean endsCall() {
            return !caller.enterprise && balance <= 0;
        }
    }

    /** Runs the charges of one second of the call taskSid, and reads what they left. */
    private Second chargeSecond(String taskSid, Runnable charges) {
        Second second = new Second();
        synchronized (store) {
            second.call = store.findCall(taskSid);
            second.caller = store.findById(second.call.userId);
            int payments = second.caller.payments.size();
            charges.run();
            if (second.caller.payments.size() > payments) second.recharge = second.caller.payments.get(second.caller.payments.size() - 1);
            second.balance = Math.round(second.caller.balance * 100) / 100.0;
        }
        return second;
    }

    /**
     * The caller's report of a charged second: time, balance, the credit warnings, and the outcome
     * of an auto-recharge that the second set off (then of that type instead of type).
     */
    private static Map<String, Object> creditReport(String type, Second second) {
        CallRecord r = second.call;
        Account a = second.caller;
        Payment recharge = second.recharge;
        double balance = second.balance;
        boolean warning = !a.enterprise && balance < 3 * r.rate;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", recharge == null ? type
                : recharge.transactionId != null ? "autoRechargeSuccessMessage" : "autoRechargeFailedMessage");
        m.put("normal_call_duration", r.seconds);
        m.put("remaining_balance", balance);
        m.put("call_show_warning", warning);
        m.put("call_show_message_client", recharge == null ? (warning ? "Your credit is running out!" : "")
                : recharge.transactionId != null ? "Auto Recharge Success" : "Auto Recharge Failed!");
        m.put("low_balance_warning", !a.enterprise && balance < r.rate);
        return m;
    }

    /** The caller's hang-up ends the call for everyone (cancelled before the interpreter came); a guest's, the guest's part. */
    private void videoHangup(String roomSid, String sip) {
        Room room = rooms.get(roomSid);
        if (room == null || !room.open) return;
        if (sip.equals(room.ownerSip)) finishRoom(room);
        else leave(room, sip, "thirdPartyHangupComplete");
    }

    private void finishRoom(Room room) {
        room.open = false;
        if (room.timer != null) room.timer.cancel(false);
        if (room.answered) store.endCall(room.taskSid);
        else store.cancelCall(room.taskSid);
        publishRoom(room, "callAutoHangupProcessing", Map.of(), false);
        publishRoom(room, "callAutoHangupDone", Map.of(), false);
    }

    /** {"room_sid","participantSip"}: the caller takes a guest off the call. */
    private Object removeGuest(JsonObject d) {
        Room room = openRoom(string(d, "room_sid"));
        String sip = string(d, "participantSip");
        if (!room.guests.containsKey(sip)) throw new Refused("Unknown guest.");
        leave(room, sip, "thirdPartyDropped");
        return null;
    }

    /** Everyone, the leaving guest too, hears of it (type thirdPartyHangupComplete or thirdPartyDropped). */
    private void leave(Room room, String sip, String type) {
        Map<String, Object> p = room.present.get(sip);
        if (p != null) publishRoom(room, type, p, false);
        room.present.remove(sip);
        room.sockets.remove(sip);
        room.guests.remove(sip);
    }

    private void publishRoom(Room room, String type, Map<String, Object> party, boolean status) {
        Map<String, Object> m = new LinkedHashMap<>(party);
        m.put("type", type);
        if (status) m.put("status", true);
        for (String sip : room.sockets.keySet()) publish(sip, m);
    }

    private Map<String, Object> inviteLink(Room room) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("link", store.baseUrl + "/meeting/" + room.meetingId);
        m.put("password", room.password);
        return m;
    }

    /** {"room_sid","email"}: mails the invite link and password. */
    private Object emailInvite(JsonObject d) {
        Room room = openRoom(string(d, "room_sid"));
        String email = string(d, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("Please enter a valid e-mail address.");
        Map<String, Object> link = inviteLink(room);
        store.mail(email, "Invitation to a video call", "You are invited to a video call with an interpreter.\nJoin: "
                + link.get("link") + "\nMeeting id: " + room.meetingId + "\nPassword: " + room.password);
        return null;
    }

    private Room openRoom(String sid) {
        Room room = rooms.get(sid);
        if (room == null || !room.open) throw new Refused("The call has ended.");
        return room;
    }
}
