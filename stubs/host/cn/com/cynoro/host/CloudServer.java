// Stands in for the Cynoro cloud server (REST, websocket, static files) on 127.0.0.1, in the same JVM as the app:
// REST under /api/ (the paths of the app's Api interfaces; BaseResponse {code, message, data}, code 0 = success),
// the websocket token at /open/token, the device websocket at /ws, H5 pages under /h5/, and under /static/ the RN
// bundles and device panels (zips built on the fly), the app's APK, and product, weather, guide and
// scene images (one solid shape each).
// Built on okhttp3 MockWebServer with a Dispatcher; the state lives in CloudState, the websocket in CloudSocket.
package cn.com.cynoro.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import cn.com.cynoro.host.CloudState.Account;
import cn.com.cynoro.host.CloudState.ApiError;
import cn.com.cynoro.host.CloudState.Device;
import cn.com.cynoro.host.CloudState.Family;
import cn.com.cynoro.host.CloudState.Product;
import cn.com.cynoro.host.CloudState.Scene;

import static cn.com.cynoro.host.CloudState.error;
import static cn.com.cynoro.host.CloudState.loc;
import static cn.com.cynoro.host.CloudState.map;

public final class CloudServer {
    public static final String PRODUCT_LIGHT = "cynoro_light", PRODUCT_PLUG = "cynoro_plug", PRODUCT_GATEWAY = "cynoro_gateway",
            PRODUCT_ZB_DOOR = "cynoro_zb_door", PRODUCT_ZB_SWITCH = "cynoro_zb_switch", PRODUCT_BLE_LAMP = "cynoro_ble_light";
    public static final String DEMO_ACCOUNT = "demo@cynoro.com", FRIEND_ACCOUNT = "friend@cynoro.com", DEMO_PASSWORD = "Cynoro123";
    public static final String SETTINGS_FILE = "src/main/assets/cynoro_config.json";

    /** Told of every property write that reaches a device over the websocket (device stand-ins follow their commands). */
    public interface WriteListener { void onWrite(String deviceId, Map<String, Object> properties); }

    private interface Handler { Object run(Req q) throws Exception; }

    private static final class Route {
        final boolean auth; final Handler handler;
        Route(boolean auth, Handler handler) { this.auth = auth; this.handler = handler; }
    }

    /** One REST request: its parameters from query, form or JSON body, the caller's account and language. */
    private static final class Req {
        final RecordedRequest raw; final JsonObject p = new JsonObject(); final boolean zh; Account user;

        Req(RecordedRequest raw) {
            this.raw = raw;
            String lang = raw.getHeader("language");
            zh = lang != null && lang.startsWith("zh");
            HttpUrl url = raw.getRequestUrl();
            if (url != null) for (String n : url.queryParameterNames()) p.addProperty(n, url.queryParameter(n));
            String body = raw.getBody().clone().readUtf8().trim();
            if (body.startsWith("{")) {
                try { JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue())); }
                catch (RuntimeException ignored) { }
            } else if (body.contains("=")) {
                for (String kv : body.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) p.addProperty(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }

        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        int i(String key, int def) {
            try { return (int) Double.parseDouble(s(key)); } catch (NumberFormatException e) { return def; }
        }

        /** A value that may come as JSON or as JSON text inside a string (the app does both). */
        JsonElement j(String key) {
            JsonElement e = p.get(key);
            if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                try { return JsonParser.parseString(e.getAsString()); } catch (RuntimeException ignored) { return e; }
            }
            return e;
        }
    }

    private static CloudServer instance;
    private static volatile String base = "http://127.0.0.1:18080";

    final CloudState state = new CloudState();
    final CloudSocket socket = new CloudSocket(state);
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String clientId, securityId;
    private MockWebServer server;

    public CloudServer(String clientId, String securityId) {
        this.clientId = clientId;
        this.securityId = securityId;
        state.events = socket;
        routes();
    }

    /** The one server of this JVM, started on the settings file's port (seeded when -Dcynoro.seedDemo=true). */
    public static synchronized CloudServer get() {
        if (instance == null) {
            JsonObject s = settings();
            CloudServer server = new CloudServer(s.has("clientId") ? s.get("clientId").getAsString() : "",
                    s.has("securityId") ? s.get("securityId").getAsString() : "");
            server.start(s.has("port") ? s.get("port").getAsInt() : 18080);
            if (Boolean.getBoolean("cynoro.seedDemo")) server.seedDemoAccount();
            instance = server;
        }
        return instance;
    }

    /** The settings file shipped with the app: -Dcynoro.config, else src/main/assets/, else the classpath. */
    static JsonObject settings() {
        try {
            Path path = Paths.get(System.getProperty("cynoro.config", SETTINGS_FILE));
            if (Files.exists(path)) return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (String name : new String[]{"/assets/cynoro_config.json", "/cynoro_config.json"}) {
                InputStream in = CloudServer.class.getResourceAsStream(name);
                if (in != null) try (in) { return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject(); }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return new JsonObject();
    }

    public synchronized CloudServer start(int port) {
        if (server != null) return this;
        MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return handle(request); }
        });
        try {
            s.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot listen on 127.0.0.1:" + port
                    + " (another server of this JVM or another process holds it)", e);
        }
        server = s;
        base = "http://127.0.0.1:" + s.getPort();
        return this;
    }

    public synchronized void shutdown() {
        socket.closeAll();
        if (server != null) try { server.shutdown(); } catch (IOException ignored) { }
        server = null;
        synchronized (CloudServer.class) { if (instance == this) instance = null; }
    }

    public int port() { return server == null ? -1 : server.getPort(); }

    public String url(String path) { return base + path; }

    static String imageUrl(String name) { return base + "/static/img/" + name + ".png"; }

    // ================================================================ public handles for the launcher and tests

    /** Forgets every account, device and scene (the product catalogue comes back as shipped). */
    public void reset() { state.reset(); files.clear(); }

    /** The verification code last "sent by SMS/e-mail" to the account (null when none). */
    public String lastCaptcha(String account) { return state.lastCaptcha(account); }

    /** Device stand-in: a provisioned device reports to the cloud with the app's connect token. */
    public boolean activateDevice(String token, String productId, String deviceId) { return state.activate(token, productId, deviceId); }

    public boolean setDeviceOnline(String deviceId, boolean online) {
        Device d = state.deviceByDeviceId(deviceId);
        if (d != null) state.setOnline(d, online);
        return d != null;
    }

    /** Device stand-in: the device reports its own properties (REPORT_PROPERTY to subscribers). */
    public boolean reportProperties(String deviceId, Map<String, Object> properties) {
        Device d = state.deviceByDeviceId(deviceId);
        if (d != null) state.setProperties(d, properties, 0);
        return d != null;
    }

    /** The device as the app's HomeDevice reads it (with its "properties"), or null. */
    public Map<String, Object> device(String deviceId) {
        synchronized (state) {
            Device d = state.deviceByDeviceId(deviceId);
            return d == null ? null : state.homeDevice(d, null, false);
        }
    }

    /** The scene (manual or automation) as the scene lists give it, or null. */
    public Map<String, Object> scene(String id) {
        synchronized (state) { Scene s = state.scenes.get(id); return s == null ? null : state.sceneJson(s); }
    }

    /** The family of that name the account sees, as getFamilyList gives it (name, address, city, latitude, longitude, roleId). */
    public Map<String, Object> family(String account, String familyName) {
        synchronized (state) {
            Account a = state.accountByName(account);
            for (Map<String, Object> f : state.familyList(a)) if (familyName.equals(f.get("familyName"))) return f;
            return null;
        }
    }

    public void addWriteListener(WriteListener l) { socket.writeListeners.add(l); }

    public int socketSessions() { return socket.sessionCount(); }

    /** Device subscriptions ("sub" to /device/... or /zigbee/...) held by the open websocket sessions. */
    public int socketSubscriptions() { return socket.subscriptionCount(); }

    /** A network drop: every open connection is cut without a close handshake, then the cloud listens again (same state, same port). */
    public synchronized void dropConnections() {
        int p = port();
        try { server.shutdown(); } catch (IOException ignored) { }
        server = null;
        start(p);
    }

    /** The deviceIds of every bound device. */
    public List<String> deviceIds() {
        synchronized (state) { List<String> ids = new ArrayList<>(); for (Device d : state.devices.values()) ids.add(d.deviceId); return ids; }
    }

    /** Provisioning problems users submitted (devNetworkConfiguration/submit/problem). */
    public List<Map<String, Object>> problems() { synchronized (state) { return new ArrayList<>(state.feedback); } }

    /** A Zigbee device that will join the gateway while it permits joining (zigbeeSwitch on). */
    public void addZigbeeCandidate(String gatewayDeviceId, String productId, String childDeviceId) {
        state.zigbeeNearby(gatewayDeviceId, productId, childDeviceId);
    }

    public String shareDevice(String fromAccount, String deviceId, String toAccount) { return state.share(fromAccount, deviceId, toAccount); }

    /** A manual scene in the first family of the account: one task on the device. */
    public String addManualScene(String account, String name, String deviceId, Map<String, Object> properties) {
        synchronized (state) {
            Account a = state.accountByName(account);
            Device d = state.deviceByDeviceId(deviceId);
            Family f = state.families.get(d.familyId);
            if (a == null || !f.ownerId.equals(a.id)) throw new IllegalArgumentException(deviceId + " is not in a family of " + account);
            Map<String, Object> t = CloudState.task(d);
            t.put("properties", new LinkedHashMap<>(properties));
            List<Map<String, Object>> tasks = new ArrayList<>(List.of(t));
            return state.addScene(f, name, false, tasks, new ArrayList<>(), "or", null).id;
        }
    }

    /** Makes the member account a member (roleId 2 admin, 3 ordinary) of the owner account's first family; returns its id. */
    public String addFamilyMember(String ownerAccount, String memberAccount, String roleId) {
        synchronized (state) {
            Account owner = state.accountByName(ownerAccount), member = state.accountByName(memberAccount);
            Family f = state.families.values().stream().filter(x -> x.ownerId.equals(owner.id)).findFirst().get();
            f.members.put(member.id, roleId);
            return f.id;
        }
    }

    /** The account deletes the families it owns and leaves the others: its family list comes back empty. */
    public void removeFamilies(String account) {
        synchronized (state) {
            Account a = state.accountByName(account);
            state.families.values().removeIf(f -> f.ownerId.equals(a.id));
            state.families.values().forEach(f -> f.members.remove(a.id));
        }
    }

    public void addUnreadMessage(String account) {
        synchronized (state) { Account a = state.accountByName(account); if (a != null) a.unread++; }
    }

    /** A fresh login token for the account (what login would return). */
    public String userToken(String account) {
        Account a = state.accountByName(account);
        return a == null ? null : state.issueUserToken(a);
    }

    public void setLatestApp(String versionName, boolean forced) {
        synchronized (state) { state.latestAppVersion = versionName; state.latestAppUpdateType = forced ? 1 : 0; }
    }

    public void setRnModuleVersion(String module, String versionName) { synchronized (state) { state.rnModules.put(module, versionName); } }

    public void setPanelVersion(String productId, int version) { synchronized (state) { state.products.get(productId).panelVersion = version; } }

    /**
     * demo@cynoro.com / Cynoro123 (country US): "My Home" with a light and a Zigbee gateway with a door sensor in the living
     * room, a plug in the bedroom, two manual scenes and one automation (its manual-scene recommendations dismissed);
     * friend@cynoro.com shares a plug with it; a second family "Office" (address in Shenzhen) with a light in the
     * meeting room and an empty front desk room.
     */
    public String seedDemoAccount() {
        synchronized (state) {
            if (state.accountByName(DEMO_ACCOUNT) != null) return DEMO_ACCOUNT;
            Account a = state.createAccount(DEMO_ACCOUNT, "US", DEMO_PASSWORD, false);
            a.nickname = "Demo";
            Family f = state.families.values().stream().filter(x -> x.ownerId.equals(a.id)).findFirst().get();
            String living = f.rooms.get(0).id, bedroom = f.rooms.get(1).id;
            Device light = state.bind(a, f, PRODUCT_LIGHT, "CYL-0001", null, null, false);
            light.roomId = living;
            light.name = "Living room light";
            Device plug = state.bind(a, f, PRODUCT_PLUG, "CYP-0001", null, null, false);
            plug.roomId = bedroom;
            Device gw = state.bind(a, f, PRODUCT_GATEWAY, "CYG-0001", null, null, false);
            gw.roomId = living;
            Device door = state.bind(a, f, PRODUCT_ZB_DOOR, "CYG-0001-zb01", null, gw.deviceId, false);
            state.zigbeeNearby(gw.deviceId, PRODUCT_ZB_DOOR, "CYG-0001-zb03");   // with zb02: two children to pair
            door.roomId = living;
            state.addScene(f, "Leave home", false, new ArrayList<>(List.of(CloudState.task(light, "powerstate", 0L),
                    CloudState.task(plug, "powerstate", 0L))), new ArrayList<>(), "or", null);
            state.addScene(f, "Movie time", false, new ArrayList<>(List.of(CloudState.task(light, "powerstate", 1L, "Bright", 30L))),
                    new ArrayList<>(), "or", null);
            state.addScene(f, "Door opens, light on", true, new ArrayList<>(List.of(CloudState.task(light, "powerstate", 1L))),
                    new ArrayList<>(List.of(CloudState.condition(door, "doorstate", 1L))), "or", null);
            Account friend = state.createAccount(FRIEND_ACCOUNT, "US", DEMO_PASSWORD, false);
            Family ff = state.families.values().stream().filter(x -> x.ownerId.equals(friend.id)).findFirst().get();
            Device friendPlug = state.bind(friend, ff, PRODUCT_PLUG, "CYP-0002", null, null, false);
            friendPlug.name = "Friend's plug";
            state.share(FRIEND_ACCOUNT, friendPlug.deviceId, DEMO_ACCOUNT);
            f.ignoredRecommendations.addAll(List.of("rec_leave_home", "rec_good_night"));
            Family office = state.createFamily(a, "Office");
            office.address = "南山区粤海街道"; office.city = "深圳市"; office.latitude = "22.514567"; office.longitude = "113.948873";
            Device officeLight = state.bind(a, office, PRODUCT_LIGHT, "CYL-0002", null, null, false);
            officeLight.roomId = state.room(office, "Meeting room").id;
            officeLight.name = "Meeting room light";
            state.room(office, "Front desk");
            return DEMO_ACCOUNT;
        }
    }

    // ================================================================ dispatch

    private MockResponse handle(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url == null ? "/" : url.encodedPath();
        try {
            if (path.startsWith("/ws")) return websocket(url);
            if (path.equals("/open/token")) return openToken(r);
            if (path.startsWith("/h5/")) return h5(path.substring(4), url, r);
            if (path.startsWith("/static/")) return staticFile(path.substring(8));
            if (path.startsWith("/api/")) return api(path.substring(5), r);
            return json(404, map("code", 404, "message", "Not found: " + path));
        } catch (RuntimeException e) {
            return json(500, map("code", 500, "message", e.toString()));
        }
    }

    private MockResponse api(String rel, RecordedRequest raw) {
        Req q = new Req(raw);
        if (rel.startsWith("device/") && (rel.endsWith("/properties/_latest") || rel.endsWith("/_detail"))) return openDevice(rel, raw);
        Route route = routes.get(rel);
        if (route == null) return json(404, map("code", 404, "message", "Unknown API: " + rel));
        if (route.auth) {
            q.user = state.accountByToken(raw.getHeader("token"));
            if (q.user == null) return json(200, map("code", 401, "message", loc("Please log in again|登录已失效，请重新登录", q.zh)));
        }
        try {
            Object data = route.handler.run(q);
            return json(200, map("code", 0, "message", "success", "data", data));
        } catch (ApiError e) {
            return json(200, map("code", e.code, "message", e.getMessage()));
        } catch (Exception e) {
            return json(200, map("code", 500, "message", e.toString()));
        }
    }

    private void on(String path, boolean auth, Handler h) { routes.put(path, new Route(auth, h)); }

    // ================================================================ REST routes

    private void routes() {
        // ---- ui/login/api/LoginServiceApi
        on("appUser/appUser/getCaptcha", false, q -> { state.sendCaptcha(q.s("userName"), q.i("type", 0), q.zh); return null; });
        on("appUser/appUser/checkCaptcha", false, q -> { state.checkCaptcha(q.s("userName"), q.s("code"), q.i("type", 0), false, q.zh); return null; });
        on("appCountry/appCountry/getCountryList", false, q -> CloudState.countries(q.zh));
        on("appUser/appUser/login", false, q -> {
            Account a = state.login(q.s("userName"), q.s("pwd"), q.s("countryId"), q.zh);
            return state.loginResp(a, state.issueUserToken(a));
        });
        on("appUser/appUser/loginByThirdPlatform", false, q -> {
            Account a = state.loginThirdParty(q.s("countryCode"), q.s("loginType"), q.s("nickname"), q.s("openId"), q.s("headImage"), q.zh);
            return state.loginResp(a, state.issueUserToken(a));
        });
        on("appUser/appUser/getUserInfo", true, q -> state.loginResp(q.user, q.raw.getHeader("token")));
        on("appUser/appUser/resetPwd", false, q -> {
            Account a = state.setPassword(q.s("userName"), q.s("password"), q.s("code"), q.i("type", 0), q.s("countryId"), q.zh);
            return map("id", a.id, "username", a.name);
        });

        // ---- ui/home/api/HomeApiService
        on("appFamily/appFamily/getFamilyList", true, q -> state.familyList(q.user));
        on("appFamily/appFamily/setFamilyAddress", true, q -> {
            state.setFamilyAddress(q.user, q.s("familyId"), q.s("familyAddress"), q.s("city"), q.s("latitude"), q.s("longitude"), q.zh);
            return null;
        });
        on("appFamily/appFamily/familyHomePage", true, q -> state.homePage(q.user, q.s("familyId"), q.s("roomId"), q.zh));
        on("weather/weather/getWeatherByLocation", true, this::weather);
        on("userDevice/queryGatewayDevice", true, q -> {
            synchronized (state) {
                Family f = state.family(q.user, q.s("familyId"), q.zh);
                String type = q.s("childrenNetworkType"), roomId = q.s("roomId");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Device d : state.devices.values()) {
                    Product p = state.products.get(d.productId);
                    if (f.id.equals(d.familyId) && p.childNetwork != null && (type.isEmpty() || p.childNetwork.equalsIgnoreCase(type))
                            && (roomId.isEmpty() || roomId.equals(d.roomId))) list.add(state.homeDevice(d, null, q.zh));
                }
                return list;
            }
        });
        on("smartScene/recommendScene/addNotRecommendScene", true, q -> {
            synchronized (state) {
                Family f = state.family(q.user, q.s("familyId"), q.zh);
                JsonElement ids = q.j("recommendSceneIdList");
                if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0)
                    throw error(400, "No recommended scene given|未指定推荐场景", q.zh);
                for (JsonElement e : ids.getAsJsonArray()) f.ignoredRecommendations.add(e.getAsString());
                return null;
            }
        });

        // ---- ui/scene/api/SceneServiceApi (ConfigUtil.sceneBaseUrl)
        on("smartScene/manualScene/getSmartManualList", true, q -> state.sceneList(state.family(q.user, q.s("familyId"), q.zh), false));
        on("smartScene/autoScene/getSmartAutoList", true, q -> state.sceneList(state.family(q.user, q.s("familyId"), q.zh), true));
        on("smartScene/manualScene/executeSmartManualTask", true, q -> {
            Scene s = state.scene(q.user, q.s("id"), false, q.zh);
            int[] r = state.execute(s, 0);
            if (r[0] == 0 && r[1] > 0) throw error(2003, "The scene's devices are offline|场景中的设备已离线", q.zh);
            return map("id", s.id, "executed", r[0], "skipped", r[1], "status", "Success");
        });
        on("smartScene/autoScene/switchSmartAutoOnOff", true, q -> {
            synchronized (state) {
                Scene s = state.scene(q.user, q.s("id"), true, q.zh);
                if (!q.s("familyId").isEmpty() && !q.s("familyId").equals(s.familyId)) throw error(3001, "Scene not found|场景不存在", q.zh);
                s.on = !s.on;
                return map("id", s.id, "onOff", s.on ? 1 : 0);
            }
        });

        // ---- iot/network/ApiService
        on("version/appVersion/appUpgrade", false, q -> {
            synchronized (state) {
                if (compareVersions(q.s("appVersionName"), state.latestAppVersion) >= 0) return null;
                byte[] apk = apk(state.latestAppVersion);
                return map("updateType", state.latestAppUpdateType, "fileLength", (long) apk.length, "versionName", state.latestAppVersion,
                        "content", loc(state.latestAppNotes, q.zh), "fileUrl", url("/static/app/cynoro-" + state.latestAppVersion + ".apk"),
                        "fileMd5Url", CloudState.md5(apk));
            }
        });
        on("appMessageCenter/appMessageCenter/readPointList", true, q -> {
            boolean unread = q.user.unread > 0;
            return map("readPointVo", map("Message", unread, "message", unread));
        });
        on("appTenantConfig/queryOtherConfig", false, q -> map(
                "privacyPolicyCn", url("/h5/AppRn?lang=cn"), "privacyPolicyEn", url("/h5/AppRn?lang=en"),
                "userAgreementCn", url("/h5/AppRn/appRnPolicy?lang=cn"), "userAgreementEn", url("/h5/AppRn/appRnPolicy?lang=en")));
        on("device/zigbee/propertiesModel", true, q -> {
            String id = q.s("deviceId").isEmpty() ? q.s("appGroupId") : q.s("deviceId");
            Product p = id.isEmpty() ? state.product(q.s("productId"), q.zh) : state.products.get(state.reachableDevice(q.user, id, q.zh).productId);
            List<Map<String, Object>> props = new ArrayList<>();
            p.defaults.forEach((k, v) -> props.add(map("id", k, "name", k, "valueType", v instanceof Number ? "int" : "string")));
            return map("data", map("productId", p.id, "properties", props));
        });
        on("device/zigbeeGroupReadProperty", true, q -> {
            Device d = state.reachableDevice(q.user, q.s("deviceId"), q.zh);
            synchronized (state) { return map("data", new LinkedHashMap<>(d.props)); }
        });
        on("device/zigbeeGroupWriteProperty", true, q -> {
            Device d = state.reachableDevice(q.user, q.s("appGroupId"), q.zh);
            if (!d.online) throw error(2003, "The device is offline|设备已离线", q.zh);
            Map<String, Object> props = props(q.j("properties"));
            state.setProperties(d, props, 0);
            for (WriteListener l : socket.writeListeners) l.onWrite(d.deviceId, props);
            return null;
        });

        // ---- ui/rn/api/RnServiceApi
        on("version/appVersionRn/rnUpgrade", false, q -> {
            synchronized (state) {
                String module = q.s("module"), version = state.rnModules.get(module);
                if (version == null || compareVersions(q.s("rnVersionName"), version) >= 0) return null;
                return map("fileUrl", url("/static/rn/" + module + "/" + version + ".zip"), "versionName", version, "type", 1);
            }
        });
        on("devProduct/devProductControlPanelVersion/getLastVersion", false, q -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (state) {
                for (Map.Entry<String, JsonElement> e : q.p.entrySet()) {
                    Product p = state.products.get(e.getKey());
                    String local = e.getValue().isJsonNull() ? "0" : e.getValue().getAsString();
                    if (p != null && compareVersions(local, Integer.toString(p.panelVersion)) < 0) list.add(panel(p, p.panelVersion));
                }
            }
            return list;
        });
        on("devProduct/devProductControlPanelVersion/getProductControlPanelVersion", false, q -> {
            Product p = state.product(q.s("productId"), q.zh);
            int v = q.i("version", p.panelVersion);
            if (v < 1 || v > p.panelVersion) throw error(404, "No such panel version|无此面板版本", q.zh);
            return panel(p, v);
        });

        // ---- ui/config/net/api/ConfigNetApiService
        on("appDeviceCategory/listDeviceCategory", true, q -> state.categories(q.zh));
        on("devNetworkConfiguration/get/networkList", true, q -> networkSteps(state.product(q.s("productId"), q.zh), q.zh));
        on("userDevice/generateDeviceConnectToken", true, q -> state.connectToken(q.user, state.family(q.user, q.s("familyId"), q.zh)));
        on("userDevice/activeStateQuery", true, q -> state.activeState(q.s("deviceConnectToken"), q.s("deviceId"), q.zh));
        on("userDevice/addDevice", true, q -> {
            synchronized (state) {
                Family f = state.family(q.user, q.s("familyId"), q.zh);
                Device d = state.bind(q.user, f, q.s("productId"), q.s("deviceId"), q.s("mac"), null, q.zh);
                return state.homeDevice(d, null, q.zh);
            }
        });
        on("userDevice/delDevice", true, q -> {
            synchronized (state) {
                state.family(q.user, q.s("familyId"), q.zh);
                List<Device> list = new ArrayList<>();
                for (String id : q.s("id").split(",")) if (!id.isBlank()) list.add(state.ownDevice(q.user, q.s("familyId"), id.trim(), q.zh));
                if (list.isEmpty()) throw error(400, "No device chosen|未选择设备", q.zh);
                list.forEach(state::removeDevice);
                return null;
            }
        });
        on("userDevice/modifyDeviceName", true, q -> {
            synchronized (state) {
                Device d = state.ownDevice(q.user, q.s("familyId"), q.s("id"), q.zh);
                String name = q.s("deviceName");
                if (name.isEmpty() || name.length() > 32) throw error(400, "Device name must be 1-32 characters|设备名称须为1-32个字符", q.zh);
                d.name = name;
                return null;
            }
        });
        on("userDevice/modifyDeviceLocation", true, q -> {
            synchronized (state) {
                Family f = state.family(q.user, q.s("familyId"), q.zh);
                Device d = state.ownDevice(q.user, f.id, q.s("id"), q.zh);
                String room = room(f, q.s("roomId"), q.s("roomName"), q.zh);
                if (room == null) throw error(400, "Please choose a room|请选择房间", q.zh);
                d.roomId = room;
                return null;
            }
        });
        on("deviceShareGroup/listDeviceShareGroup", true, q -> state.receivedShares(q.user));
        on("deviceShareGroup/modifyShareRemarks", true, q -> {
            synchronized (state) {
                CloudState.Share s = state.shares.get(q.s("id"));
                if (s == null || !s.toUserId.equals(q.user.id)) throw error(2002, "Share not found|共享不存在", q.zh);
                if (q.s("shareRemarks").length() > 32) throw error(400, "Remarks are too long|备注过长", q.zh);
                s.remarks = q.s("shareRemarks");
                return null;
            }
        });
        on("appUserDeviceSort/modifyUserDeviceSort", true, q -> {
            synchronized (state) {
                String[] ids = q.s("userDeviceIds").split(",");
                List<Device> list = new ArrayList<>();
                for (String id : ids) if (!id.isBlank()) list.add(state.ownDevice(q.user, q.s("familyId"), id.trim(), q.zh));
                for (int i = 0; i < list.size(); i++) list.get(i).sort = i;
                return null;
            }
        });
        on("devProduct/devProduct/getProductInfo", true, q -> {
            JsonElement tags = q.j("productTagList");
            List<Map<String, Object>> list = new ArrayList<>();
            if (tags != null && tags.isJsonArray())
                for (JsonElement t : tags.getAsJsonArray())
                    for (Product p : state.products.values())
                        if (t.getAsString().equals(Integer.toString(p.tag)))
                            list.add(map("name", loc(p.name, q.zh), "photoUrl", imageUrl(p.id), "productTag", Integer.toString(p.tag), "productId", p.id));
            return list;
        });
        on("dict/sDictionaryItem/getItemDetail", false, q -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (q.s("classFiled").equals("app_room.room_name")) {
                list.add(map("id", "1", "value", "zh_CN", "text", "客厅,主卧,次卧,厨房,书房,餐厅,阳台"));
                list.add(map("id", "2", "value", "zh_TW", "text", "客廳,主臥,次臥,廚房,書房,餐廳,陽台"));
                list.add(map("id", "3", "value", "en_US", "text", "Living room,Master bedroom,Second bedroom,Kitchen,Study,Dining room,Balcony"));
            }
            return list;
        });
        on("userDevice/reportProperty", true, q -> {
            JsonElement json = q.j("json");
            if (json == null || !json.isJsonObject()) throw error(400, "Bad property report|属性格式错误", q.zh);
            JsonObject o = json.getAsJsonObject();
            String id = "";
            for (String k : new String[]{"deviceId", "deviceID", "mac"}) if (id.isEmpty() && o.has(k)) id = o.get(k).getAsString();
            Device d = state.deviceByDeviceId(id);
            if (d == null) synchronized (state) { for (Device x : state.devices.values()) if (x.mac.equalsIgnoreCase(id)) d = x; }
            d = state.reachableDevice(q.user, d == null ? id : d.deviceId, q.zh);
            JsonObject src = o.has("properties") && o.get("properties").isJsonObject() ? o.getAsJsonObject("properties") : o;
            Map<String, Object> props = props(src);
            for (String k : new String[]{"deviceId", "deviceID", "mac", "productId", "onlinestate"}) props.remove(k);
            state.setProperties(d, props, 0);
            return null;
        });
        on("userDevice/zigbeeSwitch", true, q -> {
            Device gw = state.ownDevice(q.user, q.s("familyId"), q.s("deviceId"), q.zh);
            state.zigbeeSwitch(gw, q.i("onOff", 0) == 1, q.zh);
            return null;
        });
        on("userDevice/queryZigbeeFindChildrenDevice", true, q -> state.zigbeeFound(state.ownDevice(q.user, "", q.s("deviceId"), q.zh), q.zh));
        on("userDevice/batchAddOrModifyDeviceInfo", true, q -> {
            synchronized (state) {
                Family f = state.family(q.user, q.s("familyId"), q.zh);
                Device gw = state.ownDevice(q.user, f.id, q.s("parentDeviceId"), q.zh);
                JsonElement list = q.j("deviceInfoDTOList");
                if (list == null || !list.isJsonArray()) throw error(400, "No device given|未指定设备", q.zh);
                List<Map<String, Object>> result = new ArrayList<>();
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String deviceId = str(o, "deviceId");
                    if (!state.zigbeeCandidate(gw, deviceId)) throw error(2002, "Device not found|设备不存在", q.zh);
                    String productId = str(o, "productId").isEmpty() ? state.zigbeeProduct(gw, deviceId) : str(o, "productId");
                    Device d = state.bind(q.user, f, productId, deviceId, str(o, "mac"), gw.deviceId, q.zh);
                    if (!str(o, "deviceName").isEmpty()) d.name = str(o, "deviceName");
                    String room = room(f, str(o, "roomId"), str(o, "roomName"), q.zh);
                    if (room != null) d.roomId = room;
                    Product p = state.products.get(d.productId);
                    result.add(map("id", d.id, "familyId", f.id, "roomId", d.roomId, "roomName", state.roomName(d), "deviceId", d.deviceId,
                            "deviceName", d.name, "productId", d.productId, "productName", loc(p.name, q.zh), "deviceIcon", imageUrl(p.id)));
                }
                return result;
            }
        });
        on("devNetworkConfiguration/submit/problem", true, q -> {
            Map<String, Object> item = map("id", state.randomHex(4), "userId", q.user.id, "productId", q.s("productId"),
                    "productModel", q.s("productModel"), "networkType", q.i("networkType", 0), "problemType", q.i("problemType", 0));
            if (q.i("problemType", -1) < 0) throw error(400, "Please choose a problem|请选择问题类型", q.zh);
            state.addFeedback(item);
            return map("id", item.get("id"));
        });

        // ---- ui/alexa/api/AlexaServiceApi
        on("oauthUser/alexa/getUrl", true, q -> {
            String s = state.alexaState();
            return map("alexaAppUrl", url("/h5/alexa/link?mode=app&state=" + s), "lwaFallbackUrl", url("/h5/alexa/link?state=" + s), "state", s);
        });
        on("oauthUser/token", true, q -> {
            if (q.s("code").isEmpty() || !q.s("userId").equals(q.user.id)) throw error(400, "Alexa authorization failed|Alexa 授权失败", q.zh);
            synchronized (state) { q.user.alexaLinked = true; }
            return null;
        });
        on("oauthUser/alexa/auth", true, q -> {
            if (!state.alexaStateValid(q.s("state"), q.s("code"))) throw error(400, "Alexa authorization failed|Alexa 授权失败", q.zh);
            synchronized (state) { q.user.alexaLinked = true; }
            return null;
        });
        on("oauth/authByUser", true, q -> {
            String redirect = q.s("redirect_uri").isEmpty() ? q.s("redirectUri") : q.s("redirect_uri");
            if (redirect.isEmpty()) throw error(400, "Missing redirect address|缺少回调地址", q.zh);
            return state.randomHex(8); // the authorization code the app appends to redirect_uri with the state
        });
    }

    // ================================================================ route helpers

    private Object weather(Req q) {
        String city = q.s("city"), lat = q.s("latitude"), lng = q.s("longitude");
        if (city.isEmpty() && (lat.isEmpty() || lng.isEmpty())) throw error(400, "Location required|需要位置信息", q.zh);
        double latitude = parse(lat, 30);
        int h = Math.abs((city + Math.round(latitude * 10) + "/" + Math.round(parse(lng, 0) * 10) + "/" + (System.currentTimeMillis() / 86_400_000L)).hashCode());
        String[][] conds = {{"Sunny|晴", "Fine"}, {"Hazy|霾", "Haze"}, {"Overcast|阴", "Overcast"}, {"Light rain|小雨", "Rain"}};
        int c = h % conds.length, pm25 = 10 + h % 90;
        long temperature = Math.round(30 - Math.abs(latitude) / 2.5) - (h / 7) % 6;
        String[] cond = c == 3 && temperature <= 0 ? new String[]{"Snow|雪", "Snow"} : conds[c];
        return map("cond", loc(cond[0], q.zh), "temperature", Long.toString(temperature), "pm25", Integer.toString(pm25),
                "airQuality", loc(pm25 < 35 ? "Excellent|优" : pm25 < 75 ? "Good|良" : "Moderate|轻度污染", q.zh),
                "weatherIcon", imageUrl("weather_" + cond[1]), "condEnumValue", cond[1]);
    }

    private static double parse(String s, double def) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    /** Room id to put a device in: the given room of the family, or the room with that name (created when new). */
    private String room(Family f, String roomId, String roomName, boolean zh) {
        if (!roomId.isEmpty()) {
            for (CloudState.Room r : f.rooms) if (r.id.equals(roomId)) return r.id;
            throw error(400, "Room not found|房间不存在", zh);
        }
        return roomName.isEmpty() ? null : state.room(f, roomName).id;
    }

    private static final String[][] WAYS = {
            {"SmartConfig", "1", "Power on the device|给设备通电", "Hold the reset button for 5 s until the light blinks fast|长按复位键5秒直到指示灯快闪",
                    "The light blinks fast|指示灯快闪"},
            {"AP", "2", "Power on the device|给设备通电", "Hold the reset button for 10 s until the light blinks slowly|长按复位键10秒直到指示灯慢闪",
                    "The light blinks slowly|指示灯慢闪"},
            {"BLE", "3", "Turn on Bluetooth on the phone|打开手机蓝牙", "Hold the reset button for 5 s|长按复位键5秒", "The light blinks blue|指示灯蓝色闪烁"},
            {"BlueTooth", "4", "Turn on Bluetooth on the phone|打开手机蓝牙", "Keep the device close to the phone|设备靠近手机", "The device is close to the phone|设备已靠近手机"},
            {"zigbee", "5", "Make sure the gateway is online|确认网关在线", "Hold the pairing button for 5 s|长按配对键5秒", "The light blinks green|指示灯绿色闪烁"}};

    /** DeviceResetWayInfo per networking way the product supports (networkType = DeviceConfigWay). */
    private List<Map<String, Object>> networkSteps(Product p, boolean zh) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String way : p.networkConfigModel.split(","))
            for (String[] w : WAYS)
                if (w[0].equalsIgnoreCase(way.trim())) {
                    List<Map<String, Object>> steps = new ArrayList<>();
                    for (int i = 2; i <= 3; i++)
                        steps.add(map("guideUrl", imageUrl("guide_" + w[0] + "_" + (i - 1)), "imgResId", 0, "copywritingBeaner", loc(w[i], zh)));
                    list.add(map("sortId", Integer.toString(list.size() + 1), "networkType", Integer.parseInt(w[1]),
                            "ensureText", loc(w[4], zh), "list", steps));
                }
        return list;
    }

    private Map<String, Object> panel(Product p, int version) {
        byte[] zip = panelZip(p, version);
        return map("fileName", p.id + "_v" + version + ".zip", "fileSign", CloudState.md5(zip), "productId", p.id,
                "url", url("/static/panel/" + p.id + "/" + version + ".zip"), "version", version, "type", p.panelType);
    }

    private static Map<String, Object> props(JsonElement e) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (e != null && e.isJsonObject())
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (!x.getValue().isJsonNull()) m.put(x.getKey(), plain(x.getValue()));
        return m;
    }

    /** JSON to plain Java values (integral numbers as Long). */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) { double d = p.getAsDouble(); return d == Math.rint(d) ? (Object) (long) d : (Object) d; }
            return p.getAsString();
        }
        if (e.isJsonArray()) { List<Object> l = new ArrayList<>(); for (JsonElement x : e.getAsJsonArray()) l.add(plain(x)); return l; }
        return props(e);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** Dotted versions compared part by part as numbers ("0" = nothing installed). */
    static int compareVersions(String a, String b) {
        String[] x = a.isEmpty() ? new String[]{"0"} : a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? (long) parse(x[i].replaceAll("\\D", ""), 0) : 0, i < y.length ? (long) parse(y[i].replaceAll("\\D", ""), 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    // ================================================================ open API (websocket token, device properties)

    private boolean signed(RecordedRequest r, String body) {
        String ts = r.getHeader("X-Timestamp"), sign = r.getHeader("X-Sign");
        return clientId.equals(r.getHeader("X-Client-Id")) && ts != null && sign != null
                && sign.equalsIgnoreCase(CloudState.md5((body + ts + securityId).getBytes(StandardCharsets.UTF_8)));
    }

    /** POST {expires} signed with X-Sign = md5(body + X-Timestamp + securityId) -> {status, result: token}. */
    private MockResponse openToken(RecordedRequest r) {
        String body = r.getBody().clone().readUtf8();
        if (!signed(r, body)) return json(401, map("status", 401, "message", "bad client id or signature"));
        long expires = 24 * 3600_000L;
        try { expires = JsonParser.parseString(body).getAsJsonObject().get("expires").getAsLong(); } catch (RuntimeException ignored) { }
        return json(200, map("status", 200, "message", "success", "result", state.issueOpenToken(expires)));
    }

    /** GET device/{deviceId}/properties/_latest and device/{deviceId}/_detail, signed like the token request. */
    private MockResponse openDevice(String rel, RecordedRequest r) {
        if (!signed(r, "")) return json(401, map("status", 401, "code", 401, "message", "bad client id or signature"));
        String id = rel.substring("device/".length(), rel.indexOf('/', "device/".length()));
        Object data;
        synchronized (state) {
            Device d = state.deviceByDeviceId(id);
            if (d == null) d = state.devices.get(id);
            if (d == null) return json(404, map("status", 404, "code", 2002, "message", "device not found"));
            Product p = state.products.get(d.productId);
            if (rel.endsWith("/_latest")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, Object> e : d.props.entrySet())
                    list.add(map("property", e.getKey(), "value", e.getValue(), "formatValue", CloudState.norm(e.getValue()),
                            "timestamp", System.currentTimeMillis()));
                data = list;
            } else {
                Map<String, Object> detail = state.homeDevice(d, null, false);
                detail.putAll(map("id", d.deviceId, "name", d.name, "productName", loc(p.name, false), "online", d.online,
                        "state", map("value", d.online ? "online" : "offline", "text", d.online ? "Online" : "Offline"),
                        "createTime", d.created));
                data = detail;
            }
        }
        return json(200, map("status", 200, "code", 0, "message", "success", "result", data, "data", data));
    }

    /** ws://127.0.0.1:port/ws{token}?:X_Access_Token={token} (also /ws/{token} or ?token=). */
    private MockResponse websocket(HttpUrl url) {
        String token = null;
        for (String n : new String[]{":X_Access_Token", "X_Access_Token", "token"}) if (token == null) token = url.queryParameter(n);
        if (token == null) token = url.encodedPath().substring(3).replaceAll("^/+", "");
        if (!state.socketTokenValid(token)) return json(401, map("status", 401, "message", "invalid websocket token"));
        return new MockResponse().withWebSocketUpgrade(socket.newSession());
    }

    // ================================================================ H5 pages

    /** path -> {title, text}, each "English|中文". */
    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put("AppRn", new String[]{"Privacy Policy|隐私政策",
                "We collect your account, family and device data only to run your smart home.|我们仅为运行您的智能家居而收集账号、家庭和设备数据。"});
        PAGES.put("AppRn/appRnPolicy", new String[]{"User Agreement|用户协议",
                "By using Cynoro you agree to use your devices lawfully and keep your account safe.|使用 Cynoro 即表示您同意合法使用设备并妥善保管账号。"});
        PAGES.put("AppRn/appRnCode", new String[]{"Can't receive the verification code?|收不到验证码？",
                "Check the account you entered, wait one minute and request a new code.|请检查输入的账号，等待一分钟后重新获取验证码。"});
        PAGES.put("Problem", new String[]{"Feedback|意见与反馈", "Common problems:|常见问题："});
        PAGES.put("ProblemDetails/1", new String[]{"The device cannot connect to Wi-Fi|设备无法连接 Wi-Fi",
                "Use a 2.4 GHz network and keep the device near the router.|请使用 2.4GHz 网络，并让设备靠近路由器。"});
        PAGES.put("ProblemDetails/2", new String[]{"The device shows offline|设备显示离线",
                "Check the device's power and your router, then pull down to refresh.|请检查设备电源和路由器，然后下拉刷新。"});
        PAGES.put("ProblemDetails/9", new String[]{"Router settings for gateway devices|网关设备的路由器设置",
                "Turn off AP isolation and allow multicast on the router.|请在路由器上关闭 AP 隔离并允许组播。"});
        PAGES.put("alexa/link", new String[]{"Link with Alexa|关联 Alexa", "Allow Alexa to control your Cynoro devices.|允许 Alexa 控制您的 Cynoro 设备。"});
    }

    private MockResponse h5(String page, HttpUrl url, RecordedRequest r) {
        String lang = url.queryParameter("lang"), accept = r.getHeader("Accept-Language");
        boolean zh = lang != null ? lang.startsWith("cn") || lang.startsWith("zh") : accept != null && accept.startsWith("zh");
        String[] content = PAGES.get(page.replaceAll("/+$", ""));
        if (content == null) return html(404, loc("Page not found|页面不存在", zh), "");
        String title = loc(content[0], zh);
        StringBuilder body = new StringBuilder("<p>").append(loc(content[1], zh)).append("</p>");
        if (page.equals("Problem"))
            for (Map.Entry<String, String[]> e : PAGES.entrySet())
                if (e.getKey().startsWith("ProblemDetails/"))
                    body.append("<p><a href=\"").append(url("/h5/" + e.getKey())).append("\">").append(loc(e.getValue()[0], zh)).append("</a></p>");
        if (page.equals("alexa/link")) {
            String st = String.valueOf(url.queryParameter("state")), code = state.alexaCode(st);
            if (code == null) return html(400, loc("Link expired, please start again|链接已失效，请重新开始", zh), "");
            body.append("<p><a href=\"cynoro://alexa?code=").append(code).append("&state=").append(st)
                    .append("\">").append(loc("Allow|允许", zh)).append("</a></p>");
        }
        return html(200, title, body.toString());
    }

    private static MockResponse html(int status, String title, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + body + "</body></html>");
    }

    // ================================================================ static files

    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    // One solid shape per image name, hues spread in the order the names are first asked for: scene_* a light banner
    // under dark text, guide_* a step card, weather_* a disc, product and category icons a larger disc; transparent
    // around the shape.
    static byte[] png(String name) {
        return PNGS.computeIfAbsent(name, n -> {
            boolean scene = n.startsWith("scene_"), guide = n.startsWith("guide_");
            int w = scene || guide ? 320 : n.startsWith("weather_") ? 80 : 96, h = scene ? 100 : guide ? 200 : w;
            double hue = PNGS.size() * 0.6180339887;
            int rgb = Color.HSBtoRGB((float) (hue - Math.floor(hue)), scene ? 0.25f : 0.6f, scene ? 0.98f : 0.85f);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    double r = scene ? 0 : guide ? 16 : w / 2.0, dx = Math.max(0, Math.abs(x + 0.5 - w / 2.0) - (w / 2.0 - r)),
                            dy = Math.max(0, Math.abs(y + 0.5 - h / 2.0) - (h / 2.0 - r));
                    if (dx * dx + dy * dy <= r * r) img.setRGB(x, y, rgb);
                }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
    }

    private MockResponse staticFile(String rel) {
        String[] seg = rel.split("/");
        byte[] bytes = null;
        String type = "application/zip";
        synchronized (state) {
            if (seg.length == 2 && seg[0].equals("img") && seg[1].endsWith(".png")) { bytes = png(seg[1].replace(".png", "")); type = "image/png"; }
            else if (seg.length == 3 && seg[0].equals("rn") && state.rnModules.containsKey(seg[1]) && seg[2].endsWith(".zip")
                    && compareVersions(seg[2].replace(".zip", ""), state.rnModules.get(seg[1])) <= 0)
                bytes = rnZip(seg[1], seg[2].replace(".zip", ""));
            else if (seg.length == 3 && seg[0].equals("panel") && state.products.containsKey(seg[1]) && seg[2].matches("\\d+\\.zip")
                    && Integer.parseInt(seg[2].replace(".zip", "")) <= state.products.get(seg[1]).panelVersion)
                bytes = panelZip(state.products.get(seg[1]), Integer.parseInt(seg[2].replace(".zip", "")));
            else if (seg.length == 2 && seg[0].equals("app") && seg[1].equals("cynoro-" + state.latestAppVersion + ".apk")) {
                bytes = apk(state.latestAppVersion);
                type = "application/vnd.android.package-archive";
            }
        }
        if (bytes == null) return json(404, map("code", 404, "message", "Not found: /static/" + rel));
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }

    /** RN module zip: index.android.bundle and version.txt at the root (RnUpdateHelper unzips it into <module>/bundle/). */
    private byte[] rnZip(String module, String version) {
        return files.computeIfAbsent("rn/" + module + "/" + version, k -> zip(
                "index.android.bundle", "// Cynoro RN bundle (cloud stand-in) module=" + module + " version=" + version + "\n"
                        + "__cynoroBundle({\"module\":\"" + module + "\",\"version\":\"" + version + "\"});\n",
                "version.txt", version));
    }

    /** Device panel zip: an RN bundle (type 1) or an H5 page index.html (type 2), plus version.txt. */
    private byte[] panelZip(Product p, int version) {
        return files.computeIfAbsent("panel/" + p.id + "/" + version, k -> p.panelType == 1
                ? zip("index.android.bundle", "// Cynoro device panel (cloud stand-in) product=" + p.id + " version=" + version + "\n"
                        + "__cynoroPanel({\"productId\":\"" + p.id + "\",\"component\":\"UAGWAPPDevice\",\"version\":" + version + "});\n",
                "version.txt", Integer.toString(version))
                : zip("index.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + loc(p.name, false)
                        + "</title></head><body><h1>" + loc(p.name, false) + "</h1><p>panel v" + version + "</p></body></html>",
                "version.txt", Integer.toString(version)));
    }

    private byte[] apk(String version) {
        return files.computeIfAbsent("apk/" + version, k -> zip("AndroidManifest.xml",
                "<manifest package=\"cn.com.cynoro.iot\" android:versionName=\"" + version + "\"/>",
                "classes.dex", "cloud stand-in apk " + version, "version.txt", version));
    }

    /** A zip of text entries with fixed times, so the same content always has the same MD5. */
    private static byte[] zip(String... nameAndText) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 0; i + 1 < nameAndText.length; i += 2) {
                ZipEntry e = new ZipEntry(nameAndText[i]);
                e.setTime(315_532_800_000L);
                z.putNextEntry(e);
                z.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    private MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }
}
