// Stands in for the Cynoro cloud server (REST, websocket, static files): the in-memory state and its rules —
// accounts, captchas, tokens, families and rooms, products, devices, shares, scenes, provisioning and Zigbee pairing.
// Every reply the server gives is computed here from this state and the request.
package cn.com.cynoro.host;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class CloudState {
    static final int CAPTCHA_REGISTER = 1, CAPTCHA_FORGET_PWD = 2;   // ui.login.constants.CaptchaType
    static final int ACTIVE_BOUND = 1, ACTIVE_FAILED = 2;            // DeviceActiveState BoundSuccess / BoundFailed
    static final String ROLE_OWNER = "1";                            // FamilyRoleType.Owner
    static final long CAPTCHA_TTL = 10 * 60_000L, CONNECT_TOKEN_TTL = 10 * 60_000L;

    /** A refused request: BaseResponse code and message (English|Chinese). */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** Pushes to the websocket side. */
    interface Events {
        void online(Device d);
        void reported(Device d, Map<String, Object> changed);
        void zigbee(Device gateway, String messageType, Map<String, Object> properties);
    }

    static final class Product {
        final String id, name, category, subCategory, networkConfigModel, childNetwork, switchName;
        final int tag, panelType;   // panelType 1 = React Native bundle, 2 = H5 page
        final Map<String, Object> defaults;
        int panelVersion = 1;
        Product(String id, String name, String category, String subCategory, String model, String childNetwork,
                int tag, int panelType, String switchName, Object... defaults) {
            this.id = id; this.name = name; this.category = category; this.subCategory = subCategory;
            this.networkConfigModel = model; this.childNetwork = childNetwork; this.tag = tag; this.panelType = panelType;
            this.switchName = switchName; this.defaults = map(defaults);
        }
    }

    static final class Account {
        String id, name, country, passwordHash, nickname, headImage = "", loginType = "account", openId;
        String temperatureUnit = "C";
        int unread;
        boolean alexaLinked;
    }

    static final class Room { String id, familyId, name; }

    static final class Family {
        String id, ownerId, name, address = "", city = "", latitude = "", longitude = "";
        final List<Room> rooms = new ArrayList<>();
        final Set<String> ignoredRecommendations = new HashSet<>();
        final Map<String, String> members = new LinkedHashMap<>();   // account id -> roleId (2 admin, 3 ordinary)
    }

    static final class Device {
        String id, deviceId, productId, name, familyId, roomId, ownerId, mac, parentDeviceId;
        boolean online;
        int sort;
        long created;
        final Map<String, Object> props = new LinkedHashMap<>();
    }

    static final class Share {
        String id, fromUserId, fromFamilyId, toUserId, remarks = "";
        final List<String> userDeviceIds = new ArrayList<>();
    }

    static final class Scene {
        String id, familyId, name, recommendId, andOr = "or";
        boolean auto, on = true, showHome = true;
        long created;
        List<Map<String, Object>> tasks = new ArrayList<>(), conditions = new ArrayList<>();
    }

    static final class ConnectToken {
        String token, userId, familyId, deviceId, userDeviceId;
        long expires;
        int state;
    }

    private static final class Captcha { String code; int type; long expires; }

    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, String> rnModules = new LinkedHashMap<>();   // module id -> version name
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Family> families = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, Scene> scenes = new LinkedHashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, String> userTokens = new HashMap<>();        // token -> account id
    private final Map<String, Long> openTokens = new HashMap<>();          // websocket token -> expiry
    private final Map<String, Captcha> captchas = new HashMap<>();         // account#type -> captcha
    private final Map<String, String> lastCaptcha = new HashMap<>();       // account -> last code sent
    private final Map<String, ConnectToken> connectTokens = new HashMap<>();
    private final Map<String, List<String[]>> zigbeeNearby = new HashMap<>();   // gateway deviceId -> {productId, deviceId}
    private final Map<String, Set<String>> zigbeeFound = new HashMap<>();       // gateway deviceId -> child deviceIds
    private final Set<String> permitJoin = new HashSet<>();
    private final Map<String, String> alexaStates = new HashMap<>();    // state of a link started by getUrl -> code Amazon gave for it
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;
    String latestAppVersion = "1.0.0", latestAppNotes = "Faster device control|设备控制更快";
    int latestAppUpdateType = 0;
    Events events;

    CloudState() { reset(); }

    synchronized void reset() {
        accounts.clear(); families.clear(); devices.clear(); shares.clear(); scenes.clear(); feedback.clear();
        userTokens.clear(); openTokens.clear(); captchas.clear(); lastCaptcha.clear(); connectTokens.clear();
        zigbeeNearby.clear(); zigbeeFound.clear(); permitJoin.clear(); alexaStates.clear(); products.clear();
        rnModules.clear();
        seq = 1000;
        latestAppVersion = "1.0.0"; // the app's own version: no update until one is published
        latestAppUpdateType = 0;
        String light = "Lighting|照明", electric = "Electrical|电工", gateways = "Gateways & sensors|网关与传感器";
        addProduct(new Product("cynoro_light", "Smart light|智能灯", light, "Lights|灯具", "SmartConfig,AP,BLE", null,
                101, 1, "powerstate", "powerstate", 1L, "Bright", 80L, "Scene", 0L, "SceneClolor", "#FFFFFF"));
        addProduct(new Product("cynoro_plug", "Smart plug|智能插座", electric, "Sockets|插座", "SmartConfig,AP", null,
                102, 1, "powerstate", "powerstate", 0L));
        addProduct(new Product("cynoro_gateway", "Zigbee gateway|Zigbee 网关", gateways, "Gateways|网关", "SmartConfig,AP",
                "zigbee", 103, 1, null, "gatewayStatus", 1L));
        addProduct(new Product("cynoro_zb_door", "Door sensor|门磁传感器", gateways, "Sensors|传感器", "zigbee", null,
                201, 2, null, "doorstate", 0L, "battery", 100L));
        addProduct(new Product("cynoro_zb_switch", "Zigbee switch|Zigbee 开关", electric, "Switches|开关", "zigbee", null,
                202, 2, "powerstate", "powerstate", 0L));
        addProduct(new Product("cynoro_ble_light", "Bluetooth lamp|蓝牙台灯", light, "Lights|灯具", "BlueTooth", null,
                301, 1, "powerstate", "powerstate", 0L, "Bright", 50L));
        rnModules.put("uagw_app_home_and_settings", "1.0.3");
        rnModules.put("uagw_app_smart_and_scene", "1.0.2");
    }

    synchronized void addProduct(Product p) { products.put(p.id, p); }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** "English|中文" -> the half for the request's language. */
    static String loc(String pair, boolean zh) {
        if (pair == null) return null;
        int i = pair.indexOf('|');
        return i < 0 ? pair : zh ? pair.substring(i + 1) : pair.substring(0, i);
    }

    static ApiError error(int code, String pair, boolean zh) { return new ApiError(code, loc(pair, zh)); }

    /** Values compared and written as text: 1, 1L, 1.0 and "1" are the same value. */
    static String norm(Object v) {
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
        }
        return String.valueOf(v);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String hash(String password) { return md5(("cynoro:" + password).getBytes(StandardCharsets.UTF_8)); }

    private String nextId() { return Long.toString(++seq); }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis)); }

    /** Incoming values take the type of the product's default (the app sends "1" for powerstate). */
    private Object coerce(Product p, String key, Object v) {
        Object def = p == null ? null : p.defaults.get(key);
        if (v instanceof Number || (def instanceof Number && v instanceof String)) {
            try {
                double d = Double.parseDouble(norm(v));
                return d == Math.rint(d) ? (Object) (long) d : (Object) d;
            } catch (NumberFormatException e) { return v; }
        }
        return v;
    }

    // ---------------------------------------------------------------- accounts

    synchronized Account accountByToken(String token) {
        String id = token == null ? null : userTokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    synchronized Account accountByName(String name) {
        for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    private Account findAccount(String name, String country) {
        for (Account a : accounts.values())
            if (a.name.equalsIgnoreCase(name) && (country.isEmpty() || country.equalsIgnoreCase(a.country))) return a;
        return null;
    }

    synchronized String issueUserToken(Account a) {
        String token = randomHex(16);
        userTokens.put(token, a.id);
        return token;
    }

    synchronized String sendCaptcha(String userName, int type, boolean zh) {
        if (userName.isEmpty()) throw error(400, "Please enter a phone number or email|请输入手机号或邮箱", zh);
        if (type != CAPTCHA_REGISTER && type != CAPTCHA_FORGET_PWD) throw error(400, "Unknown captcha type|未知的验证码类型", zh);
        if (type == CAPTCHA_FORGET_PWD && accountByName(userName) == null)
            throw error(1002, "This account is not registered|该账号未注册", zh);
        Captcha c = new Captcha();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.type = type;
        c.expires = System.currentTimeMillis() + CAPTCHA_TTL;
        captchas.put(userName.toLowerCase(Locale.ROOT) + "#" + type, c);
        lastCaptcha.put(userName.toLowerCase(Locale.ROOT), c.code);
        return c.code;
    }

    synchronized String lastCaptcha(String account) { return lastCaptcha.get(account.toLowerCase(Locale.ROOT)); }

    synchronized void checkCaptcha(String userName, String code, int type, boolean consume, boolean zh) {
        String key = userName.toLowerCase(Locale.ROOT) + "#" + type;
        Captcha c = captchas.get(key);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code))
            throw error(1004, "Wrong or expired verification code|验证码错误或已过期", zh);
        if (consume) captchas.remove(key);
    }

    /** Register (type 1) or set a new password (type 2), both behind the captcha sent to the account. */
    synchronized Account setPassword(String userName, String password, String code, int type, String country, boolean zh) {
        if (password.length() < 6 || password.length() > 20 || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*"))
            throw error(400, "Password must be 6-20 letters and digits|密码须为6-20位字母和数字组合", zh);
        checkCaptcha(userName, code, type, false, zh);
        Account a = findAccount(userName, country);
        if (type == CAPTCHA_REGISTER) {
            if (a != null) throw error(1001, "This account is already registered|该账号已注册", zh);
            a = createAccount(userName, country, password, zh);
        } else {
            if (a == null) throw error(1002, "This account is not registered|该账号未注册", zh);
            a.passwordHash = hash(password);
            String accountId = a.id;
            userTokens.values().removeIf(accountId::equals);
        }
        checkCaptcha(userName, code, type, true, zh);
        return a;
    }

    synchronized Account createAccount(String userName, String country, String password, boolean zh) {
        Account a = new Account();
        a.id = nextId();
        a.name = userName;
        a.country = country;
        a.nickname = userName.contains("@") ? userName.substring(0, userName.indexOf('@')) : userName;
        a.passwordHash = password == null ? null : hash(password);
        accounts.put(a.id, a);
        Family f = createFamily(a, loc("My Home|我的家", zh));
        for (String r : new String[]{"Living room|客厅", "Bedroom|卧室", "Kitchen|厨房"}) room(f, loc(r, zh));
        return a;
    }

    synchronized Family createFamily(Account owner, String name) {
        Family f = new Family();
        f.id = nextId();
        f.ownerId = owner.id;
        f.name = name;
        families.put(f.id, f);
        return f;
    }

    synchronized Room room(Family f, String name) {
        for (Room r : f.rooms) if (r.name.equalsIgnoreCase(name)) return r;
        Room r = new Room();
        r.id = nextId();
        r.familyId = f.id;
        r.name = name;
        f.rooms.add(r);
        return r;
    }

    synchronized Account login(String userName, String password, String country, boolean zh) {
        Account a = findAccount(userName, country);
        if (a == null) throw error(1002, "This account is not registered|该账号未注册", zh);
        if (a.passwordHash == null || !a.passwordHash.equals(hash(password)))
            throw error(1003, "Wrong account or password|账号或密码错误", zh);
        return a;
    }

    synchronized Account loginThirdParty(String country, String loginType, String nickname, String openId, String headImage, boolean zh) {
        if (openId.isEmpty() || loginType.isEmpty()) throw error(400, "Authorization failed|授权失败", zh);
        for (Account a : accounts.values()) if (loginType.equals(a.loginType) && openId.equals(a.openId)) return a;
        Account a = createAccount(loginType + "_" + openId, country, null, zh);
        a.loginType = loginType;
        a.openId = openId;
        if (!nickname.isEmpty()) a.nickname = nickname;
        a.headImage = headImage;
        return a;
    }

    Map<String, Object> loginResp(Account a, String token) {
        boolean phone = a.name.matches("\\+?\\d{5,}");
        return map("id", a.id, "username", a.name, "token", token, "mobile", phone ? a.name : "",
                "email", a.name.contains("@") ? a.name : "", "nickname", a.nickname, "headImage", a.headImage,
                "temperatureUnit", a.temperatureUnit, "loginType", a.loginType, "countryId", a.country);
    }

    static List<Map<String, Object>> countries(boolean zh) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] all = {{"CN", "China|中国"}, {"US", "United States|美国"}, {"GB", "United Kingdom|英国"},
                {"DE", "Germany|德国"}, {"JP", "Japan|日本"}};
        for (String[] c : all) list.add(map("countryRegion", loc(c[1], zh), "code", c[0]));
        return list;
    }

    // ---------------------------------------------------------------- websocket tokens

    synchronized String issueOpenToken(long expiresMillis) {
        String token = randomHex(16);
        openTokens.put(token, System.currentTimeMillis() + Math.max(60_000L, Math.min(expiresMillis, 24 * 3600_000L)));
        return token;
    }

    synchronized boolean socketTokenValid(String token) {
        Long exp = openTokens.get(token);
        return (exp != null && exp > System.currentTimeMillis()) || userTokens.containsKey(token);
    }

    // ---------------------------------------------------------------- families and homepage

    synchronized Family family(Account a, String familyId, boolean zh) {
        Family f = families.get(familyId);
        if (f == null || !(f.ownerId.equals(a.id) || f.members.containsKey(a.id))) throw error(2001, "Family not found|家庭不存在", zh);
        return f;
    }

    /** The account's families: its own ones and those it is a member of. */
    synchronized List<Map<String, Object>> familyList(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Family f : families.values()) if (f.ownerId.equals(a.id) || f.members.containsKey(a.id)) list.add(familyInfo(f, a));
        return list;
    }

    Map<String, Object> familyInfo(Family f, Account a) {
        List<Map<String, Object>> rooms = new ArrayList<>();
        for (Room r : f.rooms) rooms.add(map("familyId", f.id, "roomName", r.name, "id", r.id));
        return map("familyName", f.name, "familyAddress", f.address, "id", f.id, "userId", f.ownerId, "roomVoList", rooms,
                "city", f.city, "latitude", f.latitude, "longitude", f.longitude, "roleId", f.ownerId.equals(a.id) ? ROLE_OWNER : f.members.get(a.id));
    }

    synchronized void setFamilyAddress(Account a, String familyId, String address, String city, String lat, String lng, boolean zh) {
        Family f = family(a, familyId, zh);
        if (address.isEmpty() && city.isEmpty()) throw error(400, "Please choose a location|请选择位置", zh);
        f.address = address; f.city = city; f.latitude = lat; f.longitude = lng;
    }

    synchronized Map<String, Object> homePage(Account a, String familyId, String roomId, boolean zh) {
        Family f = family(a, familyId, zh);
        List<Map<String, Object>> own = new ArrayList<>(), shared = new ArrayList<>();
        for (Device d : sortedDevices(f.id))
            if (roomId.isEmpty() || roomId.equals(d.roomId)) own.add(homeDevice(d, null, zh));
        for (Share s : shares.values())
            if (s.toUserId.equals(a.id))
                for (String id : s.userDeviceIds) if (devices.containsKey(id)) shared.add(homeDevice(devices.get(id), s, zh));
        List<Map<String, Object>> rec = recommendations(f, zh);
        return map("deviceVoList", own, "deviceShareVoList", shared, "recommendScene", !rec.isEmpty(), "recommendSceneList", rec);
    }

    private List<Device> sortedDevices(String familyId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if (familyId.equals(d.familyId)) list.add(d);
        list.sort((x, y) -> x.sort != y.sort ? Integer.compare(x.sort, y.sort) : Long.compare(x.created, y.created));
        return list;
    }

    String roomName(Device d) {
        Family f = families.get(d.familyId);
        if (f != null) for (Room r : f.rooms) if (r.id.equals(d.roomId)) return r.name;
        return "";
    }

    /** HomeDevice as the app's entity reads it. */
    synchronized Map<String, Object> homeDevice(Device d, Share share, boolean zh) {
        Product p = products.get(d.productId);
        Device parent = d.parentDeviceId == null ? null : deviceByDeviceId(d.parentDeviceId);
        Object power = p.switchName == null ? null : d.props.get(p.switchName);
        return map("id", d.id, "deviceId", d.deviceId, "deviceIcon", CloudServer.imageUrl(p.id), "deviceName", d.name,
                "onLineState", d.online ? 1 : 0, "familyId", d.familyId, "productId", d.productId, "roomId", d.roomId == null ? "" : d.roomId,
                "roomName", roomName(d), "userId", d.ownerId, "networkConfigModel", p.networkConfigModel, "mac", p.networkConfigModel.equals("BlueTooth") ? d.mac : "", // a MAC only for Bluetooth-direct devices (the app drives those over BLE)
                "sort", d.sort, "powerState", norm(power).equals("1") ? 1 : 0,
                "metaMap", p.switchName == null ? null : map("powerSwitch", map("name", p.switchName, "open", "1", "close", "0")),
                "childrenNetworkType", parent != null ? "zigbee" : null,
                "deviceClassify", p.childNetwork != null ? "gateway" : parent != null ? "zigbeeChild" : "device",
                "parentDeviceId", d.parentDeviceId, "parentProductId", parent == null ? null : parent.productId,
                "gatewayDeviceId", d.parentDeviceId, "gatewayProductId", parent == null ? null : parent.productId,
                "networkType", parent != null ? "zigbee" : p.networkConfigModel.equals("BlueTooth") ? "ble" : "wifi",
                "upgradeState", "0", "deviceType", 0, "shareId", share == null ? null : share.id,
                "isUpdating", false, "isPowerOn", power != null && norm(power).equals("1"),
                "productName", loc(p.name, zh), "properties", new LinkedHashMap<>(d.props));
    }

    // ---------------------------------------------------------------- devices

    synchronized Device deviceByDeviceId(String deviceId) {
        for (Device d : devices.values()) if (d.deviceId.equals(deviceId)) return d;
        return null;
    }

    synchronized Device ownDevice(Account a, String familyId, String id, boolean zh) {
        Device d = devices.get(id);
        if (d == null) d = deviceByDeviceId(id);
        if (d == null || !d.ownerId.equals(a.id) || (!familyId.isEmpty() && !familyId.equals(d.familyId)))
            throw error(2002, "Device not found|设备不存在", zh);
        return d;
    }

    /** Owned or shared with the account. */
    synchronized Device reachableDevice(Account a, String deviceId, boolean zh) {
        Device d = deviceByDeviceId(deviceId);
        if (d == null) d = devices.get(deviceId);
        if (d != null && d.ownerId.equals(a.id)) return d;
        if (d != null) for (Share s : shares.values()) if (s.toUserId.equals(a.id) && s.userDeviceIds.contains(d.id)) return d;
        throw error(2002, "Device not found|设备不存在", zh);
    }

    Product product(String productId, boolean zh) {
        Product p = products.get(productId);
        if (p == null) throw error(2004, "Unknown product|未知产品", zh);
        return p;
    }

    /** Binds a physical device to a family of the account (new, or moved within the same account). */
    synchronized Device bind(Account a, Family f, String productId, String deviceId, String mac, String parentDeviceId, boolean zh) {
        Product p = product(productId, zh);
        if (deviceId.isEmpty() || deviceId.equals("null")) throw error(400, "Missing device id|缺少设备ID", zh);
        Device d = deviceByDeviceId(deviceId);
        if (d != null && !d.ownerId.equals(a.id)) throw error(2006, "The device is bound to another account|设备已被其他账号绑定", zh);
        if (d == null) {
            d = new Device();
            d.id = nextId();
            d.deviceId = deviceId;
            d.productId = p.id;
            d.name = loc(p.name, zh);
            d.ownerId = a.id;
            d.created = System.nanoTime();
            d.props.putAll(p.defaults);
            d.mac = mac == null || mac.isEmpty() ? macOf(deviceId) : mac;
            d.sort = sortedDevices(f.id).size();
            devices.put(d.id, d);
            if (p.childNetwork != null && !zigbeeNearby.containsKey(deviceId)) {
                zigbeeNearby(deviceId, "cynoro_zb_door", deviceId + "-zb01");
                zigbeeNearby(deviceId, "cynoro_zb_switch", deviceId + "-zb02");
            }
        }
        d.familyId = f.id;
        d.parentDeviceId = parentDeviceId;
        if (!d.online) setOnline(d, true);
        return d;
    }

    static String macOf(String deviceId) {
        String h = md5(deviceId.getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT);
        return h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":" + h.substring(6, 8) + ":" + h.substring(8, 10) + ":" + h.substring(10, 12);
    }

    synchronized void setOnline(Device d, boolean online) {
        if (d.online == online) return;
        d.online = online;
        if (events != null) events.online(d);
        if (!online && permitJoin.contains(d.deviceId) && events != null)
            events.zigbee(d, "zigbee/gateway/status", map("gatewayStatus", 0L));
        for (Device child : new ArrayList<>(devices.values()))
            if (d.deviceId.equals(child.parentDeviceId) && !online) setOnline(child, false);
    }

    synchronized void removeDevice(Device d) {
        devices.remove(d.id);
        for (Share s : shares.values()) s.userDeviceIds.remove(d.id);
        for (Device child : new ArrayList<>(devices.values())) if (d.deviceId.equals(child.parentDeviceId)) removeDevice(child);
        permitJoin.remove(d.deviceId);
    }

    /** Writes properties as the device reports them; pushes REPORT_PROPERTY and runs matching automations. */
    synchronized Map<String, Object> setProperties(Device d, Map<String, Object> props, int depth) {
        Product p = products.get(d.productId);
        Map<String, Object> changed = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getKey().equals("onlinestate")) continue;
            Object v = coerce(p, e.getKey(), e.getValue());
            if (!Objects.equals(norm(v), norm(d.props.get(e.getKey())))) changed.put(e.getKey(), v);
            d.props.put(e.getKey(), v);
        }
        if (events != null) events.reported(d, props.isEmpty() ? changed : coerceAll(p, props));
        if (!changed.isEmpty() && depth < 3) runAutomations(d, changed.keySet(), depth);
        return changed;
    }

    private Map<String, Object> coerceAll(Product p, Map<String, Object> props) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : props.entrySet())
            if (e.getKey() != null && e.getValue() != null && !e.getKey().equals("onlinestate")) m.put(e.getKey(), coerce(p, e.getKey(), e.getValue()));
        return m;
    }

    synchronized void addFeedback(Map<String, Object> item) { feedback.add(item); }

    synchronized List<Map<String, Object>> categories(boolean zh) {
        Map<String, Map<String, List<Map<String, Object>>>> tree = new LinkedHashMap<>();
        for (Product p : products.values())
            tree.computeIfAbsent(p.category, k -> new LinkedHashMap<>()).computeIfAbsent(p.subCategory, k -> new ArrayList<>())
                    .add(map("cateIcon", CloudServer.imageUrl(p.id), "cateName", loc(p.name, zh), "level", 3,
                            "networkConfigModel", p.networkConfigModel, "productId", p.id));
        List<Map<String, Object>> top = new ArrayList<>();
        tree.forEach((cat, subs) -> {
            List<Map<String, Object>> second = new ArrayList<>();
            subs.forEach((sub, items) -> second.add(map("cateIcon", CloudServer.imageUrl("category"), "cateName", loc(sub, zh),
                    "level", 2, "subCateNameList", items)));
            top.add(map("cateIcon", CloudServer.imageUrl("category"), "cateName", loc(cat, zh), "level", 1, "subCateNameList", second));
        });
        return top;
    }

    // ---------------------------------------------------------------- provisioning

    synchronized String connectToken(Account a, Family f) {
        ConnectToken t = new ConnectToken();
        t.token = randomHex(12);
        t.userId = a.id;
        t.familyId = f.id;
        t.expires = System.currentTimeMillis() + CONNECT_TOKEN_TTL;
        connectTokens.put(t.token, t);
        return t.token;
    }

    /** Called by a provisioned device with the token the app gave it. */
    synchronized boolean activate(String token, String productId, String deviceId) {
        ConnectToken t = connectTokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) return false;
        t.deviceId = deviceId;
        try {
            Account a = accounts.get(t.userId);
            Device d = bind(a, families.get(t.familyId), productId, deviceId, null, null, false);
            t.userDeviceId = d.id;
            t.state = ACTIVE_BOUND;
            return true;
        } catch (ApiError | NullPointerException e) {
            t.state = ACTIVE_FAILED;
            return false;
        }
    }

    synchronized Map<String, Object> activeState(String token, String deviceId, boolean zh) {
        ConnectToken t = connectTokens.get(token);
        if (t == null) throw error(2005, "Invalid device connect token|配网令牌无效", zh);
        boolean sameDevice = deviceId.isEmpty() || deviceId.equals("null") || deviceId.equals(t.deviceId);
        if (t.state == 0 || !sameDevice) {
            if (t.expires < System.currentTimeMillis()) return map("activeState", ACTIVE_FAILED, "deviceId", deviceId);
            return map("deviceId", deviceId);
        }
        Device d = t.userDeviceId == null ? null : devices.get(t.userDeviceId);
        Product p = products.get(d == null ? "" : d.productId);
        return map("activeState", t.state, "id", d == null ? null : d.id, "deviceId", t.deviceId,
                "productId", d == null ? null : d.productId, "deviceIcon", p == null ? null : CloudServer.imageUrl(p.id),
                "deviceName", d == null ? null : d.name, "productName", p == null ? null : loc(p.name, zh));
    }

    // ---------------------------------------------------------------- zigbee

    synchronized void zigbeeNearby(String gatewayDeviceId, String productId, String childDeviceId) {
        zigbeeNearby.computeIfAbsent(gatewayDeviceId, k -> new ArrayList<>()).add(new String[]{productId, childDeviceId});
        Device gw = deviceByDeviceId(gatewayDeviceId);
        if (gw != null && permitJoin.contains(gatewayDeviceId)) discover(gw);
    }

    synchronized void zigbeeSwitch(Device gw, boolean on, boolean zh) {
        if (products.get(gw.productId).childNetwork == null) throw error(400, "Not a gateway|不是网关设备", zh);
        if (!gw.online) throw error(2003, "The gateway is offline|网关已离线", zh);
        if (!on) {
            permitJoin.remove(gw.deviceId); // children that joined meanwhile stay on the gateway's network
            return;
        }
        permitJoin.add(gw.deviceId);
        if (events != null) events.zigbee(gw, "zigbee/gateway/status", map("gatewayStatus", 1L));
        discover(gw);
    }

    private void discover(Device gw) {
        Set<String> found = zigbeeFound.computeIfAbsent(gw.deviceId, k -> new HashSet<>());
        for (String[] c : zigbeeNearby.getOrDefault(gw.deviceId, List.of())) {
            Device bound = deviceByDeviceId(c[1]);
            if ((bound != null && bound.ownerId.equals(gw.ownerId)) || !found.add(c[1])) continue;
            if (events != null) {
                Map<String, Object> info = zigbeeInfo(gw, c[0], c[1], false);
                info.put("gatewayStatus", 1L);
                events.zigbee(gw, "zigbee/gateway/report", info);
            }
        }
    }

    synchronized List<Map<String, Object>> zigbeeFound(Device gw, boolean zh) {
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> found = zigbeeFound.getOrDefault(gw.deviceId, Set.of());
        for (String[] c : zigbeeNearby.getOrDefault(gw.deviceId, List.of())) {
            Device bound = deviceByDeviceId(c[1]);
            if (found.contains(c[1]) && (bound == null || !bound.ownerId.equals(gw.ownerId))) list.add(zigbeeInfo(gw, c[0], c[1], zh));
        }
        return list;
    }

    private Map<String, Object> zigbeeInfo(Device gw, String productId, String deviceId, boolean zh) {
        Product p = products.get(productId);
        return map("photoUrl", CloudServer.imageUrl(productId), "productId", productId, "deviceId", deviceId,
                "deviceName", loc(p.name, zh), "productName", loc(p.name, zh), "mac", macOf(deviceId), "gatewayStatus", 1,
                "id", "", "roomId", "", "roomName", "", "parentDeviceId", gw.deviceId);
    }

    synchronized boolean zigbeeCandidate(Device gw, String deviceId) {
        if (!zigbeeFound.getOrDefault(gw.deviceId, Set.of()).contains(deviceId)) {
            Device d = deviceByDeviceId(deviceId);
            return d != null && gw.deviceId.equals(d.parentDeviceId);
        }
        return true;
    }

    synchronized String zigbeeProduct(Device gw, String deviceId) {
        for (String[] c : zigbeeNearby.getOrDefault(gw.deviceId, List.of())) if (c[1].equals(deviceId)) return c[0];
        Device d = deviceByDeviceId(deviceId);
        return d == null ? null : d.productId;
    }

    // ---------------------------------------------------------------- shares

    synchronized String share(String fromAccount, String deviceId, String toAccount) {
        Account from = accountByName(fromAccount), to = accountByName(toAccount);
        Device d = deviceByDeviceId(deviceId);
        if (from == null || to == null || d == null || !d.ownerId.equals(from.id) || from == to)
            throw new IllegalArgumentException("cannot share " + deviceId + " from " + fromAccount + " to " + toAccount);
        for (Share s : shares.values())
            if (s.fromFamilyId.equals(d.familyId) && s.toUserId.equals(to.id)) {
                if (!s.userDeviceIds.contains(d.id)) s.userDeviceIds.add(d.id);
                return s.id;
            }
        Share s = new Share();
        s.id = nextId();
        s.fromUserId = from.id;
        s.fromFamilyId = d.familyId;
        s.toUserId = to.id;
        s.userDeviceIds.add(d.id);
        shares.put(s.id, s);
        return s.id;
    }

    synchronized List<Map<String, Object>> receivedShares(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Share s : shares.values()) {
            if (!s.toUserId.equals(a.id)) continue;
            Family from = families.get(s.fromFamilyId);
            String fromName = from == null ? "" : from.name;
            List<Map<String, Object>> items = new ArrayList<>();
            for (String id : s.userDeviceIds) {
                Device d = devices.get(id);
                if (d != null) items.add(map("deviceIcon", CloudServer.imageUrl(d.productId), "deviceName", d.name,
                        "familyId", s.fromFamilyId, "fromFamilyName", fromName, "offLineRemind", 0, "onLineState", d.online ? 1 : 0,
                        "shareId", s.id, "shareTo", a.name, "userDeviceId", d.id));
            }
            list.add(map("id", s.id, "fromFamilyName", fromName, "deviceShareVoList", items, "familyId", s.fromFamilyId,
                    "remarks", s.remarks, "fromShare", accounts.get(s.fromUserId).name));
        }
        return list;
    }

    // ---------------------------------------------------------------- scenes

    synchronized Scene addScene(Family f, String name, boolean auto, List<Map<String, Object>> tasks,
                                List<Map<String, Object>> conditions, String andOr, String recommendId) {
        Scene s = new Scene();
        s.id = nextId();
        s.familyId = f.id;
        s.name = name;
        s.auto = auto;
        s.tasks = tasks;
        s.conditions = conditions;
        s.andOr = andOr;
        s.recommendId = recommendId;
        s.created = System.currentTimeMillis();
        scenes.put(s.id, s);
        return s;
    }

    static Map<String, Object> task(Device d, Object... props) {
        return map("taskType", "device", "deviceId", d.deviceId, "productId", d.productId, "deviceName", d.name,
                "properties", map(props), "taskDesc", d.name + ": " + String.join(", ", describe(map(props))));
    }

    private static List<String> describe(Map<String, Object> props) {
        List<String> l = new ArrayList<>();
        props.forEach((k, v) -> l.add(k + "=" + norm(v)));
        return l;
    }

    static Map<String, Object> condition(Device d, String property, Object value) {
        return map("conditionType", "device", "deviceId", d.deviceId, "productId", d.productId, "deviceName", d.name,
                "property", property, "operator", "eq", "value", value, "conditionDesc", d.name + ": " + property + "=" + value);
    }

    synchronized Scene scene(Account a, String id, boolean auto, boolean zh) {
        Scene s = scenes.get(id);
        Family f = s == null ? null : families.get(s.familyId);
        if (s == null || s.auto != auto || f == null || !f.ownerId.equals(a.id)) throw error(3001, "Scene not found|场景不存在", zh);
        return s;
    }

    synchronized List<Map<String, Object>> sceneList(Family f, boolean auto) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Scene s : scenes.values()) if (s.familyId.equals(f.id) && s.auto == auto) list.add(sceneJson(s));
        return list;
    }

    Map<String, Object> sceneJson(Scene s) {
        List<String> actions = new ArrayList<>(), conds = new ArrayList<>(), taskIcons = new ArrayList<>(), condIcons = new ArrayList<>();
        for (Map<String, Object> t : s.tasks) { actions.add((String) t.get("taskDesc")); taskIcons.add(CloudServer.imageUrl((String) t.get("productId"))); }
        for (Map<String, Object> c : s.conditions) { conds.add((String) c.get("conditionDesc")); condIcons.add(CloudServer.imageUrl((String) c.get("productId"))); }
        Map<String, Object> m = map("id", s.id, "executeName", s.name, "templateTitle", s.name, "familyId", s.familyId,
                "createTime", time(s.created), "taskDTOList", s.tasks, "conditionDTOList", s.conditions,
                "recommendSceneId", s.recommendId, "showFirstPage", s.showHome, "action", String.join("; ", actions));
        if (s.auto) {
            m.putAll(map("onOff", s.on ? 1 : 0, "condition", String.join("; ", conds), "conditionIconList", condIcons,
                    "taskIconList", taskIcons, "conditionAndOr", s.andOr, "sceneType", "2"));
        } else {
            m.putAll(map("showHomePage", s.showHome ? 1 : 0, "taskCount", s.tasks.size(), "sceneType", "3", "hotKey", false));
        }
        return m;
    }

    /** Runs a scene's device tasks; returns {executed, skipped}. */
    synchronized int[] execute(Scene s, int depth) {
        int done = 0, skipped = 0;
        for (Map<String, Object> t : s.tasks) {
            Device d = deviceByDeviceId(String.valueOf(t.get("deviceId")));
            Object props = t.get("properties");
            if (d == null || !d.online || !s.familyId.equals(d.familyId) || !(props instanceof Map)) { skipped++; continue; }
            @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) props;
            setProperties(d, p, depth + 1);
            done++;
        }
        return new int[]{done, skipped};
    }

    private void runAutomations(Device d, Set<String> changedKeys, int depth) {
        for (Scene s : new ArrayList<>(scenes.values())) {
            if (!s.auto || !s.on || !s.familyId.equals(d.familyId)) continue;
            boolean triggered = false;
            for (Map<String, Object> c : s.conditions)
                triggered |= d.deviceId.equals(c.get("deviceId")) && changedKeys.contains(String.valueOf(c.get("property")));
            if (!triggered) continue;
            boolean all = true, any = false;
            for (Map<String, Object> c : s.conditions) {
                Device cd = deviceByDeviceId(String.valueOf(c.get("deviceId")));
                boolean ok = cd != null && norm(cd.props.get(String.valueOf(c.get("property")))).equals(norm(c.get("value")));
                all &= ok;
                any |= ok;
            }
            if ("and".equalsIgnoreCase(s.andOr) ? all : any) execute(s, depth);
        }
    }

    /** Scene templates the family's devices allow, minus ignored and adopted ones. */
    synchronized List<Map<String, Object>> recommendations(Family f, boolean zh) {
        List<Device> switchable = new ArrayList<>(), lights = new ArrayList<>(), doors = new ArrayList<>();
        for (Device d : sortedDevices(f.id)) {
            Product p = products.get(d.productId);
            if (p.switchName != null) switchable.add(d);
            if (d.props.containsKey("Bright")) lights.add(d);
            if (d.props.containsKey("doorstate")) doors.add(d);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        if (!switchable.isEmpty()) {
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (Device d : switchable) tasks.add(task(d, products.get(d.productId).switchName, 0L));
            addRecommendation(list, f, "rec_leave_home", loc("Leave home|离家模式", zh), tasks, List.of(), "or");
        }
        if (!lights.isEmpty()) {
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (Device d : lights) tasks.add(task(d, "powerstate", 1L, "Bright", 10L));
            addRecommendation(list, f, "rec_good_night", loc("Good night|晚安模式", zh), tasks, List.of(), "or");
        }
        if (!lights.isEmpty() && !doors.isEmpty()) {
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (Device d : lights) tasks.add(task(d, "powerstate", 1L));
            addRecommendation(list, f, "rec_door_light", loc("Light on when the door opens|开门亮灯", zh), tasks,
                    List.of(condition(doors.get(0), "doorstate", 1L)), "or");
        }
        return list;
    }

    private void addRecommendation(List<Map<String, Object>> list, Family f, String id, String title,
                                   List<Map<String, Object>> tasks, List<Map<String, Object>> conditions, String andOr) {
        if (f.ignoredRecommendations.contains(id)) return;
        for (Scene s : scenes.values()) if (s.familyId.equals(f.id) && id.equals(s.recommendId)) return;
        list.add(map("id", id, "recommendSceneId", id, "templateTitle", title, "executeName", title, "familyId", f.id,
                "conditionAndOr", andOr, "conditionDTOList", conditions, "taskDTOList", tasks, "hotKey", conditions.isEmpty(), "onOff", 1,
                "showFirstPage", true, "showHomePage", 1, "bgUrl", CloudServer.imageUrl("scene_" + id), "textTheme", "#333333"));
    }

    // ---------------------------------------------------------------- alexa

    synchronized String alexaState() {
        String s = randomHex(8);
        alexaStates.put(s, "");
        return s;
    }

    /** The user allowed the link on Amazon's page: the code Amazon sends back to the app with the state (null: no such link). */
    synchronized String alexaCode(String state) {
        if (!alexaStates.containsKey(state)) return null;
        String code = randomHex(6);
        alexaStates.put(state, code);
        return code;
    }

    /** The app hands back the code and state it got: valid once, for the code last given to that state. */
    synchronized boolean alexaStateValid(String state, String code) {
        boolean ok = !code.isEmpty() && code.equals(alexaStates.get(state));
        if (ok) alexaStates.remove(state);
        return ok;
    }
}
