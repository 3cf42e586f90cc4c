// Stands in for the Cynoro cloud server (REST, websocket, static files): the device-message websocket at /ws.
// Clients send {type:"sub"|"unsub", topic, id, parameter}; "/device/{pids}/{dids}/**" subscribes to ONLINE, OFFLINE and
// REPORT_PROPERTY of those devices, "/zigbee/{pid}/{did}/message" to a gateway's pairing reports, and a "sub" to
// "/device-message-sender/{pid}/{did}" with parameter.messageType WRITE_PROPERTY / READ_PROPERTY is a command.
// Replies have the shape {payload:{deviceId, productId, messageType, properties, ...}, requestId, topic, type:"result"}.
package cn.com.cynoro.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class CloudSocket implements CloudState.Events {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final CloudState state;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    final List<CloudServer.WriteListener> writeListeners = new CopyOnWriteArrayList<>();

    CloudSocket(CloudState state) { this.state = state; }

    private static final class Sub {
        final String id, kind;          // kind: device | zigbee
        final Set<String> deviceIds;
        Sub(String id, String kind, Set<String> deviceIds) { this.id = id; this.kind = kind; this.deviceIds = deviceIds; }
        boolean matches(String kind, String deviceId) { return this.kind.equals(kind) && (deviceIds.contains("*") || deviceIds.contains(deviceId)); }
    }

    WebSocketListener newSession() { return new Session(); }

    int sessionCount() { return sessions.size(); }

    int subscriptionCount() { int n = 0; for (Session s : sessions) n += s.subs.size(); return n; }

    void closeAll() {
        for (Session s : sessions) if (s.ws != null) s.ws.close(1001, "server shutdown");
        sessions.clear();
    }

    private final class Session extends WebSocketListener {
        volatile WebSocket ws;
        final Map<String, Sub> subs = new ConcurrentHashMap<>();

        @Override public void onOpen(WebSocket webSocket, Response response) { ws = webSocket; sessions.add(this); }
        @Override public void onClosing(WebSocket webSocket, int code, String reason) { webSocket.close(1000, null); sessions.remove(this); }
        @Override public void onClosed(WebSocket webSocket, int code, String reason) { sessions.remove(this); }
        @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) { sessions.remove(this); }

        @Override public void onMessage(WebSocket webSocket, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                send(webSocket, reply(null, null, "error", CloudState.map("messageType", "ERROR", "message", "bad json")));
                return;
            }
            String type = str(msg, "type"), id = str(msg, "id"), topic = str(msg, "topic");
            if (type.equals("ping")) { send(webSocket, CloudState.map("type", "pong", "requestId", id)); return; }
            if (type.equals("unsub")) { subs.remove(id); return; }
            if (!type.equals("sub")) {
                send(webSocket, reply(id, topic, "error", CloudState.map("messageType", "ERROR", "message", "unknown type " + type)));
                return;
            }
            String[] seg = topic.split("/");   // "", kind, pids, dids, ...
            if (topic.startsWith("/device-message-sender/") && seg.length >= 4) {
                command(webSocket, id, topic, seg[3], msg.has("parameter") && msg.get("parameter").isJsonObject()
                        ? msg.getAsJsonObject("parameter") : new JsonObject());
            } else if (topic.startsWith("/device/") && seg.length >= 4) {
                subs.put(id, new Sub(id, "device", new HashSet<>(Arrays.asList(seg[3].split(",")))));
            } else if (topic.startsWith("/zigbee/") && seg.length >= 4) {
                subs.put(id, new Sub(id, "zigbee", new HashSet<>(Arrays.asList(seg[3].split(",")))));
            } else {
                send(webSocket, reply(id, topic, "error", CloudState.map("messageType", "ERROR", "message", "unsupported topic " + topic)));
            }
        }
    }

    /** WRITE_PROPERTY / READ_PROPERTY sent to one device: answered to the sender, reported to every subscriber. */
    private void command(WebSocket ws, String id, String topic, String deviceId, JsonObject parameter) {
        String messageType = parameter.has("messageType") ? str(parameter, "messageType") : "WRITE_PROPERTY";
        Map<String, Object> props = new LinkedHashMap<>();
        JsonElement p = parameter.get("properties");
        if (p != null && p.isJsonPrimitive()) {
            try { p = JsonParser.parseString(p.getAsString()); } catch (RuntimeException e) { p = null; }
        }
        if (p != null && p.isJsonObject()) for (Map.Entry<String, JsonElement> e : p.getAsJsonObject().entrySet())
            if (!e.getValue().isJsonNull()) props.put(e.getKey(), CloudServer.plain(e.getValue()));
        CloudState.Device d = state.deviceByDeviceId(deviceId);
        String reply = messageType.equals("READ_PROPERTY") ? "READ_PROPERTY_REPLY" : "WRITE_PROPERTY_REPLY";
        if (d == null || !d.online) {
            send(ws, reply(id, topic, "result", CloudState.map("deviceId", deviceId, "messageType", reply, "success", false,
                    "code", d == null ? "UNKNOWN_DEVICE" : "CLIENT_OFFLINE", "message", d == null ? "device not found" : "device offline",
                    "timestamp", System.currentTimeMillis())));
            return;
        }
        Map<String, Object> result;
        if (reply.equals("READ_PROPERTY_REPLY")) {
            synchronized (state) { result = new LinkedHashMap<>(d.props); }
        } else {
            state.setProperties(d, props, 0);
            synchronized (state) { result = new LinkedHashMap<>(d.props); }
            for (CloudServer.WriteListener l : writeListeners) l.onWrite(deviceId, props);
        }
        send(ws, reply(id, topic, "result", CloudState.map("deviceId", deviceId, "productId", d.productId, "messageType", reply,
                "success", true, "properties", result, "timestamp", System.currentTimeMillis())));
    }

    // ---------------------------------------------------------------- pushes from the state

    @Override public void online(CloudState.Device d) {
        String type = d.online ? "ONLINE" : "OFFLINE";
        push("device", d.deviceId, "/device/" + d.productId + "/" + d.deviceId + "/" + type.toLowerCase(),
                CloudState.map("deviceId", d.deviceId, "productId", d.productId, "messageType", type, "timestamp", System.currentTimeMillis()));
    }

    @Override public void reported(CloudState.Device d, Map<String, Object> changed) {
        Object power = d.props.get("powerstate");
        push("device", d.deviceId, "/device/" + d.productId + "/" + d.deviceId + "/message/property/report",
                CloudState.map("deviceId", d.deviceId, "productId", d.productId, "messageType", "REPORT_PROPERTY",
                        "properties", new LinkedHashMap<>(changed), "powerstate", power == null ? null : CloudState.norm(power),
                        "timestamp", System.currentTimeMillis()));
    }

    @Override public void zigbee(CloudState.Device gw, String messageType, Map<String, Object> properties) {
        push("zigbee", gw.deviceId, "/zigbee/" + gw.productId + "/" + gw.deviceId + "/message",
                CloudState.map("deviceId", gw.deviceId, "productId", gw.productId, "messageType", messageType,
                        "properties", properties, "timestamp", System.currentTimeMillis()));
    }

    private void push(String kind, String deviceId, String topic, Map<String, Object> payload) {
        for (Session s : sessions)
            for (Sub sub : s.subs.values())
                if (sub.matches(kind, deviceId) && s.ws != null) send(s.ws, reply(sub.id, topic, "result", payload));
    }

    private static Map<String, Object> reply(String requestId, String topic, String type, Map<String, Object> payload) {
        return CloudState.map("payload", payload, "requestId", requestId, "topic", topic, "type", type);
    }

    private static void send(WebSocket ws, Object message) { ws.send(GSON.toJson(message)); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
