// Stand-in for the SocketCluster Java client (io.github.sac), which is not served here: a small client
// over okhttp3's WebSocket speaking the SocketCluster frames. Out: {"event":..,"data":..,"cid":n}
// ("#handshake" first on open; "#subscribe" {"channel":name}, "#unsubscribe" name, "#publish"
// {"channel":name,"data":..}). In: replies {"rid":n,"error":..,"data":..} go to the emit's Ack,
// {"event":"#publish","data":{"channel":..,"data":..}} to that channel's listener, ping "#1" is
// answered "#2". Acks and listeners run on OkHttp's reader thread. When the system property
// interpret.server.url is set, the socket connects to that host and port (the path stays), like the
// app's HTTP clients.
package io.github.sac;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Socket {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final AtomicLong cids = new AtomicLong();
    private final Map<Long, Object[]> acks = new ConcurrentHashMap<>(); // cid -> {name, Ack}
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final List<String> pending = new ArrayList<>(); // frames sent before the socket opened
    private WebSocket webSocket;
    private boolean open;

    public Socket(String url) {
        this.url = url;
    }

    public synchronized void connect() {
        if (webSocket != null) return;
        Request request = new Request.Builder().url(pointedUrl(url)).build();
        webSocket = CLIENT.newWebSocket(request, new FrameListener());
    }

    public void disconnect() {
        WebSocket ws;
        synchronized (this) {
            ws = webSocket;
            webSocket = null;
            open = false;
            pending.clear();
        }
        if (ws != null) ws.close(1000, null);
        failPendingAcks("Socket disconnected");
    }

    public Socket emit(String event, Object data) {
        return emit(event, data, null);
    }

    public Socket emit(String event, Object data, Ack ack) {
        send(event, data, event, ack);
        return this;
    }

    public Channel createChannel(String name) {
        Channel channel = new Channel(name);
        channels.put(name, channel);
        return channel;
    }

    public class Channel {
        private final String name;
        private Emitter.Listener listener;

        Channel(String name) {
            this.name = name;
        }

        public void subscribe() {
            send("#subscribe", channelData(null, false), name, null);
        }

        public void unsubscribe() {
            send("#unsubscribe", name, name, null);
        }

        public void publish(Object data, Ack ack) {
            send("#publish", channelData(data, true), name, ack);
        }

        public void onMessage(Emitter.Listener listener) {
            this.listener = listener;
        }

        private JSONObject channelData(Object data, boolean withData) {
            JSONObject object = new JSONObject();
            try {
                object.put("channel", name);
                if (withData) object.put("data", wrap(data));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return object;
        }
    }

    private void send(String event, Object data, String ackName, Ack ack) {
        long cid = cids.incrementAndGet();
        JSONObject frame = new JSONObject();
        try {
            frame.put("event", event);
            frame.put("data", wrap(data));
            frame.put("cid", cid);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (ack != null) acks.put(cid, new Object[]{ackName, ack});
        WebSocket ws;
        boolean connecting;
        synchronized (this) {
            ws = open ? webSocket : null;
            connecting = ws == null && webSocket != null;
            if (connecting) pending.add(frame.toString());
        }
        if (ws != null) {
            ws.send(frame.toString());
        } else if (!connecting && ack != null) {
            acks.remove(cid);
            ack.call(ackName, "Socket is not connected", null);
        }
    }

    private static Object wrap(Object data) {
        Object wrapped = JSONObject.wrap(data);
        return wrapped == null ? JSONObject.NULL : wrapped;
    }

    private static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    private void failPendingAcks(String error) {
        for (Long cid : new ArrayList<>(acks.keySet())) {
            Object[] entry = acks.remove(cid);
            if (entry != null) ((Ack) entry[1]).call((String) entry[0], error, null);
        }
    }

    private static String pointedUrl(String url) {
        String server = System.getProperty("interpret.server.url");
        if (server == null || server.isEmpty()) return url;
        HttpUrl target = HttpUrl.get(server);
        HttpUrl from = HttpUrl.get(url.replaceFirst("(?i)^ws", "http"));
        return from.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }

    private class FrameListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            JSONObject handshake = new JSONObject();
            try {
                handshake.put("event", "#handshake");
                // In this stub the handshake always carries a null auth token, whereas the
                // SocketCluster client sends the token set through setAuthToken.
                handshake.put("data", new JSONObject().put("authToken", JSONObject.NULL));
                handshake.put("cid", cids.incrementAndGet());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            List<String> frames;
            synchronized (Socket.this) {
                if (webSocket != ws) return;
                ws.send(handshake.toString());
                frames = new ArrayList<>(pending);
                pending.clear();
                open = true;
            }
            for (String frame : frames) ws.send(frame);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            if ("#1".equals(text)) {
                ws.send("#2");
                return;
            }
            JSONObject frame;
            try {
                frame = new JSONObject(text);
            } catch (JSONException e) {
                return;
            }
            // Only ack replies and "#publish" frames are handled in this stub. Any other event the
            // server emits is dropped, whereas the SocketCluster client passes it to listeners
            // registered with on(event, listener).
            if (frame.has("rid")) {
                Object[] entry = acks.remove(frame.optLong("rid"));
                if (entry != null) {
                    ((Ack) entry[1]).call((String) entry[0], unwrap(frame.opt("error")), unwrap(frame.opt("data")));
                }
            } else if ("#publish".equals(frame.optString("event"))) {
                JSONObject data = frame.optJSONObject("data");
                Channel channel = data == null ? null : channels.get(data.optString("channel"));
                if (channel != null && channel.listener != null) {
                    channel.listener.call(channel.name, unwrap(data.opt("data")));
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
            closed(ws, "Socket closed: " + code);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            closed(ws, "Socket failed: " + t);
        }

        private void closed(WebSocket ws, String error) {
            synchronized (Socket.this) {
                if (webSocket != ws) return;
                webSocket = null;
                open = false;
                pending.clear();
            }
            failPendingAcks(error);
        }
    }
}
