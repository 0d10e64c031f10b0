// Stand-in for the app's backend: the ubox user service (user/...), the robot and bean services
// (api/...) and ysera (productsApp), all served at the root of one small in-memory HTTP server.
// Seeded from data.json; used by the tests (in-process) and by the README's start command. Not part
// of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Data file: the path in system property "backend.data", else stubs/backend/data.json relative to
 * the working directory. Each started server has its own state, seeded from that file.
 */
public final class Backend {

    // ---- data.json ----
    static class Data { App app; List<Store> stores; List<Account> accounts; }
    static class App { String version, content, apk; boolean forced; }
    static class Store { int id; String store_name, store_address, phone, state; double lat, lng; Coupon coupon; List<Vm> vms; }
    static class Coupon { int id, valid_hour; String title, content, desc, discount, amount_floor, amount_ceiling; }
    static class Vm { int vm_code; String vm_name, vm_type; List<Product> products; }
    static class Product { int productId, price, stock; String shortName, fullName, description; }
    static class Account {
        String user_id, phone, password, nickname = "", avatar = "", ali_user_id;
        int balance; boolean sms_auth; Integer waiter_store;
        transient String pwdMd5; transient PublicKey publicKey; transient boolean robotUser;
    }

    // ---- state ----
    static class Order {
        int id, storeId, deliveryType, payState, bill, billPay;
        String no, userId, payChannel, roomNum, phone, created, updated;
        List<Item> items = new ArrayList<>();
    }
    static class Item { int id, price, payPrice, payState, productState, refundSeq; Vm vm; Product p; String url, refundReason; }
    record Raw(String type, byte[] bytes) {}

    static final int UNPAID = 1001, PAID = 1002, DONE = 1003, REFUNDING = 1004;
    static final int ITEM_UNPAID = 2000, ITEM_PAID = 2002, ITEM_REFUNDING = 2003;
    static final int WAITING = 3001, TAKEN = 3002;
    static final String COFFEE = "8", BUSINESS = "2";

    // ---- test hooks (set only by a test's own call; system properties, since each Robolectric
    // sandbox loads its own copy of this class while one server serves them all) ----
    /** "backend.forceUpgrade" = true: every upgrade answer is a forced one. */
    static boolean forceUpgrade() { return Boolean.getBoolean("backend.forceUpgrade"); }
    /** "backend.fail" = "/user/changepasswd": that path answered by a gateway whose server is down. */
    static boolean failing(String path) { return path.equals(System.getProperty("backend.fail")); }
    /** "backend.drop" = a path: its connection is closed with no answer, as when the network goes. */
    static boolean dropping(String path) { return path.equals(System.getProperty("backend.drop")); }
    /** "backend.storesWithoutMachines" = "1001,1002": stores answered as having no machines. */
    static boolean withoutMachines(int store) {
        return Arrays.asList(System.getProperty("backend.storesWithoutMachines", "").split(",")).contains(String.valueOf(store));
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final Map<String, Account> byId = new HashMap<>(), byPhone = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    /** Commands that would go to machines and robots: recorded (and printed) only. */
    final List<String> commands = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis();
    private final String startedAt = now();
    private int nextUserId = 10001, nextOrderId = 1, nextItemId = 1, refundSeq;

    private Backend(String json) {
        data = gson.fromJson(json, Data.class);
        for (Account a : data.accounts) {
            a.pwdMd5 = md5(a.password);
            a.robotUser = true;
            add(a);
            nextUserId = Math.max(nextUserId, Integer.parseInt(a.user_id) + 1);
        }
    }

    public static HttpServer start(int port) {
        try {
            String file = System.getProperty("backend.data", "stubs/backend/data.json");
            Backend b = new Backend(Files.readString(Paths.get(file), UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", b::handle);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final String CAPTCHA = "backend.captcha.";

    /** For tests: the captcha last sent (and printed) to phone for type 1 register, 2 reset, 3 SMS login. */
    public static String captcha(String phone, String type) {
        return System.getProperty(CAPTCHA + phone + "#" + type);
    }

    public static void main(String[] args) {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        if (dropping(ex.getRequestURI().getPath())) {
            ex.close();
            return;
        }
        try {
            Map<String, String> q = new HashMap<>(), form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject json = new JsonObject();
            if (type.contains("json") && !body.isBlank()) {
                json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet())
                    if (e.getValue().isJsonPrimitive()) q.put(e.getKey(), e.getValue().getAsString());
            } else {
                parseForm(body, form);
                q.putAll(form);
            }
            if (failing(ex.getRequestURI().getPath())) {
                status = 502;
                out = new Raw("text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(UTF_8));
            } else out = route(ex.getRequestURI().getPath(), q, form, json, "http://" + ex.getRequestHeaders().getFirst("Host"));
            if (out == null) {
                status = 404;
                out = ybk(404, "no such path: " + ex.getRequestURI().getPath(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ybk(500, "服务异常: " + e, null);
        }
        Raw raw = out instanceof Raw r ? r : new Raw("application/json; charset=utf-8", gson.toJson(out).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(status, raw.bytes().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.bytes());
        }
    }

    private Object route(String path, Map<String, String> q, Map<String, String> form, JsonObject json, String base) throws IOException {
        switch (path) {
            case "/user/getCaptcha": return getCaptcha(q.get("phone"), q.get("type"));
            case "/user/register": return register(q);
            case "/user/login": return login(q.get("phone"), q.get("passwd"));
            case "/user/checkSmsCode": return checkSmsCode(q.get("phone"), q.get("captcha"));
            case "/user/resetPwd": return resetPwd(q);
            case "/user/changepasswd": return changePasswd(q, form);
            case "/user/getUserMoreInfo": return userMoreInfo(q, form);
            case "/api/ybk/ybkUserRegist": return ybkUser(q, true);
            case "/api/ybk/ybkUserLogin": return ybkUser(q, false);
            case "/api/ybk/nearStoreList": return nearStores(q);
            case "/api/storeVms": return storeVms(q.get("store_id"));
            case "/productsApp": return products(q.get("vmcode"), base);
            case "/api/youkaProducts": return youkaProducts(q.get("youka_vm_id"), base);
            case "/api/ybk/emergencyCoupons": return coupons(q.get("store_id"));
            case "/api/ybk/checkStoreState": return storeState(q.get("store_id"));
            case "/api/ybk/getDeliveryBillsNum": return deliveryBills(q.get("store_id"));
            case "/api/ybk/checkBindAliUserId": return checkAli(q.get("user_id"));
            case "/api/ybk/ybkUseBindAliUser": return bindAli(q.get("user_id"), q.get("authCode"));
            case "/api/ybk/createAliOrder": return createOrder(q, json, base);
            case "/api/ybk/myOrders": return myOrders(q, json, null);
            case "/api/ybk/customer/selfPickUp": return myOrders(q, null, q.get("delivery_type"));
            case "/api/ybk/myRefundOrders": return refundOrders(q);
            case "/api/ybk/createRefundApply": return refundApply(q);
            case "/api/ybk/appUpgrade": return appUpgrade(q, base);
            case "/api/ybk/makeYoucoffee": return makeCoffee(q.get("item_id"), q.get("out_trade_no"));
            case "/api/ybk/getYoukaOrderList": return waiterCoffee(q);
            case "/api/ybk/cart/queryCoupon": return waiterIcebox(q);
            case "/api/ybk/cart/steadCoupon": return steadCoupon(q.get("user_id"), q.get("outTradeNo"));
            case "/web/CustomerService": return page("在线客服", customerService());
            case "/web/AboutUs": return page("关于我们", "<p>友吧客 最新版本 " + data.app.version + "</p>");
            case "/web/UserAgreement": return page("用户协议", "<p>使用本服务即表示您同意按门店价格付款，并遵守门店取货规则。</p>");
            default:
                if (path.equals(data.app.apk))
                    return new Raw("application/vnd.android.package-archive", ("stand-in apk " + data.app.version).getBytes(UTF_8));
                if (path.startsWith("/img/") && path.endsWith(".png")) return image(path);
                return null;
        }
    }

    // ---- user service (ubox): {"head": {...}, "data": {...}}, codes 20000..29999 are success ----

    private Object getCaptcha(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}")) return head(10001, "手机号格式错误", "", null);
        boolean known = byPhone.containsKey(phone);
        if ("1".equals(type) && known) return head(10004, "该手机号已注册", "", null);
        if (("2".equals(type) || "3".equals(type)) && !known) return head(10005, "该手机号未注册", "", null);
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return head(10001, "验证码类型错误", "", null);
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(phone + "#" + type, code);
        System.out.println("SMS to " + phone + ": " + code);
        // Robolectric loads this class once per sandbox: the tests read the code from the JVM's properties.
        System.setProperty(CAPTCHA + phone + "#" + type, code);
        return head(20000, "验证码已发送", "", null);
    }

    private boolean takeCaptcha(String phone, String type, String captcha) {
        return captcha != null && captchas.remove(phone + "#" + type, captcha);
    }

    private Object register(Map<String, String> q) {
        String phone = q.get("phone"), pwd = q.get("password");
        if (phone == null || !phone.matches("1\\d{10}") || pwd == null || pwd.isEmpty()) return head(10001, "参数错误", "", null);
        if (byPhone.containsKey(phone)) return head(10004, "该手机号已注册", "", null);
        if (!takeCaptcha(phone, "1", q.get("captcha"))) return head(10003, "验证码错误", "", null);
        Account a = new Account();
        a.user_id = String.valueOf(nextUserId++);
        a.phone = phone;
        a.pwdMd5 = pwd.toLowerCase();
        add(a);
        return head(20000, "注册成功", "", user(a, null));
    }

    private Object login(String phone, String passwd) {
        Account a = byPhone.get(phone);
        if (a == null || passwd == null || !a.pwdMd5.equalsIgnoreCase(passwd)) return head(10002, "账号或密码错误", "", null);
        // A new key pair per login: a device still holding the previous key is refused with 50010.
        KeyPair keys = newKeys();
        a.publicKey = keys.getPublic();
        Map<String, Object> user = user(a, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        return a.sms_auth ? head(20008, "请进行短信身份认证", "", user) : head(20000, "登录成功", "", user);
    }

    private Object checkSmsCode(String phone, String captcha) {
        Account a = byPhone.get(phone);
        if (a == null) return head(10005, "该手机号未注册", "", null);
        if (!takeCaptcha(phone, "3", captcha)) return head(10003, "验证码错误", "", null);
        a.sms_auth = false;
        return head(20000, "认证成功", "", user(a, null));
    }

    private Object resetPwd(Map<String, String> q) {
        Account a = byPhone.get(q.get("phone"));
        String pwd = q.get("password");
        if (a == null) return head(10005, "该手机号未注册", "", null);
        if (pwd == null || pwd.isEmpty()) return head(10001, "参数错误", "", null);
        if (!takeCaptcha(a.phone, "2", q.get("captcha"))) return head(10003, "验证码错误", "", null);
        a.pwdMd5 = pwd.toLowerCase();
        return head(20000, "密码重置成功", "", null);
    }

    private Object changePasswd(Map<String, String> q, Map<String, String> form) {
        Account a = signedUser(q, form);
        if (a == null) return otherDevice();
        String oldPwd = q.get("oldPasswd"), newPwd = q.get("newPasswd");
        if (oldPwd == null || !a.pwdMd5.equalsIgnoreCase(oldPwd)) return head(10002, "旧密码错误", "", null);
        if (newPwd == null || newPwd.isEmpty()) return head(10001, "参数错误", "", null);
        a.pwdMd5 = newPwd.toLowerCase();
        return head(20000, "密码修改成功", "", null);
    }

    private Object userMoreInfo(Map<String, String> q, Map<String, String> form) {
        Account a = signedUser(q, form);
        return a == null ? otherDevice() : head(20000, "成功", yuan(a.balance), user(a, null));
    }

    private Object otherDevice() {
        return head(50010, "您在其它设备登录了,请重新登录", "", null);
    }

    /** The user named by query "u", if the form's sign verifies (see ReqInterceptor / UboxTools.getStrSignValue). */
    private Account signedUser(Map<String, String> q, Map<String, String> form) {
        TreeMap<String, String> signed = new TreeMap<>(form);
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet())
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(uriEncode(e.getValue()));
        Account a = byId.get(q.get("u"));
        return verify(a, text.toString(), sign == null ? null : URLDecoder.decode(sign, UTF_8)) ? a : null;
    }

    private static Map<String, Object> head(int code, String message, String balance, Object data) {
        return map("head", map("ConfigFile", "", "balance", balance, "code", code, "commonflg", "", "lastVersion", "",
                "message", message, "packageUrl", "", "recharge_remind", 0, "status", 0), "data", data);
    }

    private static Map<String, Object> user(Account a, String privateKey) {
        return map("user_id", a.user_id, "phone", a.phone, "nickname", a.nickname, "avatar", a.avatar, "privatekey", privateKey);
    }

    // ---- robot / bean / ysera: {"code", "msg", "rcode", "rmsg", "data"}, 200 is success ----

    private Object ybkUser(Map<String, String> q, boolean register) {
        Account a = byId.get(q.get("user_id"));
        if (a == null || !a.phone.equals(q.get("user_phone"))) return ybk(400, "用户不存在", null);
        if (register) a.robotUser = true;
        else if (!a.robotUser) return ybk(400, "用户未注册", null);
        return ybk(200, register ? "注册成功" : "登录成功", null);
    }

    private Object nearStores(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
        double max = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : Double.MAX_VALUE;
        Map<Store, Double> found = new HashMap<>();
        for (Store s : data.stores) {
            double d = distance(lat, lng, s.lat, s.lng);
            if (d <= max) found.put(s, d);
        }
        List<Store> sorted = new ArrayList<>(found.keySet());
        sorted.sort(Comparator.comparing(found::get));
        if (q.containsKey("page_size"))
            sorted = page(sorted, intOf(q.get("curren_page"), 1) - 1, intOf(q.get("page_size"), 20));
        List<Object> list = new ArrayList<>();
        for (Store s : sorted) list.add(storeBean(s, found.get(s)));
        return ybk(200, "成功", list);
    }

    private Object storeVms(String storeId) {
        Store s = store(storeId);
        return s == null ? ybk(404, "门店不存在", null) : ybk(200, "成功", List.of(storeBean(s, null)));
    }

    private Object products(String vmcode, String base) {
        Vm vm = vm(vmcode);
        if (vm == null) return map("code", 404, "msg", "机器不存在");
        Map<String, Object> pList = new LinkedHashMap<>();
        for (Product p : vm.products) {
            pList.put(String.valueOf(p.productId), map("productId", p.productId, "shortName", p.shortName,
                    "fullName", p.fullName, "description", p.description, "retailPrice", yuan(p.price),
                    "picMap", List.of(imageUrl(base, vm, p)), "num", p.stock));
        }
        return map("code", 200, "msg", "成功", "data", map("pList", pList, "pIds", new ArrayList<>(pList.keySet())));
    }

    private Object youkaProducts(String vmId, String base) {
        Vm vm = vm(vmId);
        if (vm == null || !COFFEE.equals(vm.vm_type)) return map("code", 0, "msg", "咖啡机不存在");
        List<Object> goods = new ArrayList<>();
        for (Product p : vm.products) {
            goods.add(map("goodsname", p.shortName, "goodsno", p.productId, "goodsnum", p.stock,
                    "goodspic", imageUrl(base, vm, p), "goodsprice", String.valueOf(p.price), "goodsdesc", p.description));
        }
        return map("code", 1, "msg", "成功", "goodslist", goods);
    }

    private Object coupons(String storeId) {
        Store s = store(storeId);
        if (s == null) return ybk(404, "门店不存在", null);
        Coupon c = s.coupon;
        if (c == null) return ybk(200, "暂无优惠券", null);
        return ybk(200, "成功", map("amount_ceiling", c.amount_ceiling, "amount_floor", c.amount_floor,
                "content", c.content, "created_at", startedAt, "desc", c.desc, "discount", c.discount, "id", c.id,
                "is_useful", couponUseful(s) ? 1 : 0, "remark", "", "title", c.title, "updated_at", startedAt,
                "valid_hour", c.valid_hour));
    }

    /** A coupon is valid for valid_hour hours from the server's start. */
    private boolean couponUseful(Store s) {
        return s.coupon != null && System.currentTimeMillis() < started + s.coupon.valid_hour * 3_600_000L;
    }

    private Object storeState(String storeId) {
        Store s = store(storeId);
        return s == null ? ybk(404, "门店不存在", null) : ybk(200, "成功", s.state);
    }

    private Object deliveryBills(String storeId) {
        Store s = store(storeId);
        if (s == null) return ybk(404, "门店不存在", null);
        int n = 0;
        for (Order o : orders)
            if (o.storeId == s.id && o.deliveryType == 1 && o.items.stream().anyMatch(i -> i.payState == ITEM_PAID && i.productState == WAITING)) n++;
        return ybk(200, "成功", String.valueOf(n));
    }

    private Object checkAli(String userId) {
        Account a = byId.get(userId);
        return a == null ? ybk(400, "用户不存在", null) : ybk(200, "成功", String.valueOf(a.ali_user_id != null));
    }

    private Object bindAli(String userId, String authCode) {
        Account a = byId.get(userId);
        if (a == null) return ybk(400, "用户不存在", null);
        // Alipay exchanges an auth code for a user id once, through its server. Here any non-empty
        // code is accepted as often as it is sent, and the same code always yields the same id:
        // 2088 followed by twelve digits.
        if (authCode == null || authCode.isEmpty()) return ybk(400, "授权码为空", null);
        // The Alipay user id the auth code stands for (no Alipay here to exchange it).
        a.ali_user_id = String.format("2088%012d", Math.floorMod((long) authCode.hashCode(), 1_000_000_000_000L));
        return ybk(200, "关联成功", "true");
    }

    private Object createOrder(Map<String, String> q, JsonObject json, String base) {
        Account a = byId.get(q.get("user_id"));
        if (a == null) return ybk(400, "用户不存在", null);
        if (!verify(a, String.valueOf(q.get("timestamp")), q.get("sign"))) return ybk(401, "签名校验失败，请重新登录", null);
        String channel = q.get("pay_channel");
        if (!"1".equals(channel) && !"3".equals(channel)) return ybk(400, "不支持的支付方式", null);
        int delivery = intOf(q.get("delivery_type"), 0);
        if (delivery != 1 && delivery != 2) return ybk(400, "配送方式错误", null);
        JsonArray goods = json.has("products_list") ? json.getAsJsonArray("products_list") : new JsonArray();
        if (goods.size() == 0) return ybk(400, "没有商品", null);
        Order o = new Order();
        Store store = null;
        Map<Product, Integer> wanted = new HashMap<>();
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            String vmId = g.has("vm_id") ? g.get("vm_id").getAsString() : "";
            Vm vm = vm(vmId);
            Product p = vm == null ? null : product(vm, intOf(g.has("product_id") ? g.get("product_id").getAsString() : "", -1));
            int count = intOf(g.has("product_count") ? g.get("product_count").getAsString() : "", 0);
            if (p == null || count <= 0) return ybk(400, "商品不存在", null);
            Store s = storeOf(vm);
            if (store != null && store != s) return ybk(400, "商品不属于同一门店", null);
            store = s;
            if (wanted.merge(p, count, Integer::sum) > p.stock) return ybk(400, p.shortName + "库存不足", null);
            int pay = couponUseful(s) ? new BigDecimal(p.price).multiply(new BigDecimal(s.coupon.discount)).setScale(0, RoundingMode.HALF_UP).intValue() : p.price;
            for (int i = 0; i < count; i++) {
                Item it = new Item();
                it.vm = vm;
                it.p = p;
                it.price = p.price;
                it.payPrice = pay;
                it.url = imageUrl(base, vm, p);
                it.productState = WAITING;
                o.items.add(it);
                o.bill += p.price;
                o.billPay += pay;
            }
        }
        if (delivery == 1 && !BUSINESS.equals(store.state)) return ybk(400, "亲,机器人正在休息,建议您选择自取哦~", null);
        boolean wallet = "3".equals(channel);
        if (wallet && a.balance < o.billPay) return ybk(400, "余额不足", null);
        o.id = nextOrderId++;
        o.no = String.format("YBK%s%06d", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), o.id);
        o.userId = a.user_id;
        o.storeId = store.id;
        o.payChannel = channel;
        o.deliveryType = delivery;
        o.roomNum = q.getOrDefault("room_num", "");
        o.phone = q.getOrDefault("receive_phone", "");
        o.created = o.updated = now();
        o.payState = wallet ? PAID : UNPAID;
        for (Item it : o.items) {
            it.id = nextItemId++;
            it.payState = wallet ? ITEM_PAID : ITEM_UNPAID;
        }
        orders.add(o);
        if (!wallet) return ybk(200, "下单成功", alipayOrderString(o, store));
        a.balance -= o.billPay;
        wanted.forEach((p, n) -> p.stock -= n);
        if (delivery == 1) command("delivery order=" + o.no + " store=" + store.id + " room=" + o.roomNum);
        return ybk(200, "支付成功", o.no);
    }

    /** The order string the Alipay SDK's PayTask is given for an unpaid order. */
    private String alipayOrderString(Order o, Store s) {
        // Alipay's PayTask takes an order string signed on the server, with fields such as app_id,
        // method, biz_content and sign. This one holds only the order number, amount, subject and
        // timestamp, and is not signed.
        return "out_trade_no=" + o.no + "&total_amount=" + yuan(o.billPay)
                + "&subject=" + URLEncoder.encode(s.store_name, UTF_8) + "&timestamp=" + URLEncoder.encode(o.created, UTF_8);
    }

    private Object myOrders(Map<String, String> q, JsonObject json, String deliveryType) {
        List<Integer> states = new ArrayList<>();
        if (json != null && json.has("pay_state") && json.get("pay_state").isJsonArray())
            for (JsonElement e : json.getAsJsonArray("pay_state")) states.add(e.getAsInt());
        List<Object> list = new ArrayList<>();
        int page = intOf(q.get("pageOffset"), 1);
        for (Order o : page(userOrders(q.get("user_id")).stream()
                .filter(o -> states.isEmpty() || states.contains(o.payState))
                .filter(o -> deliveryType == null || String.valueOf(o.deliveryType).equals(deliveryType))
                .toList(), page - 1, intOf(q.get("pageSize"), 20)))
            list.add(orderMap(o));
        return ybk(200, "成功", map("current_page", page, "data", list));
    }

    private Object refundOrders(Map<String, String> q) {
        List<Item> items = new ArrayList<>();
        Map<Item, Order> orderOf = new HashMap<>();
        for (Order o : userOrders(q.get("user_id")))
            for (Item it : o.items)
                if (it.refundReason != null) {
                    items.add(it);
                    orderOf.put(it, o);
                }
        items.sort(Comparator.comparingInt((Item it) -> it.refundSeq).reversed());
        List<Object> list = new ArrayList<>();
        for (Item it : page(items, intOf(q.get("pageOffset"), 1) - 1, intOf(q.get("pageSize"), 20)))
            list.add(payItem(orderOf.get(it), it));
        return ybk(200, "成功", list);
    }

    private Object refundApply(Map<String, String> q) {
        Order o = order(q.get("out_trade_no"));
        if (o == null || !o.userId.equals(q.get("user_id"))) return ybk(400, "订单不存在", null);
        Item it = item(o, q.get("pay_item_id"));
        if (it == null || !String.valueOf(it.p.productId).equals(q.get("product_id"))) return ybk(400, "商品不存在", null);
        if (it.payState != ITEM_PAID) return ybk(400, "该商品不可申请退款", null);
        it.payState = ITEM_REFUNDING;
        it.refundReason = q.getOrDefault("refund_reason", "");
        it.refundSeq = ++refundSeq;
        o.payState = REFUNDING;
        o.updated = now();
        return ybk(200, "申请成功", yuan(it.payPrice));
    }

    private Object appUpgrade(Map<String, String> q, String base) {
        App app = data.app;
        return ybk(200, "成功", map("content", app.content, "download_url", base + app.apk,
                "update", (app.forced || forceUpgrade()) && Integer.parseInt(app.version) > intOf(q.get("app_version"), 0),
                "version", app.version));
    }

    private Object makeCoffee(String itemId, String tradeNo) {
        Order o = order(tradeNo);
        Item it = o == null ? null : item(o, itemId);
        if (it == null) return ybk(400, "订单不存在", null);
        if (!COFFEE.equals(it.vm.vm_type)) return ybk(400, "不是咖啡订单", null);
        if (it.payState != ITEM_PAID || it.productState != WAITING) return ybk(400, "该咖啡不可制作", null);
        command("makeYoucoffee order=" + o.no + " vm=" + it.vm.vm_code + " product=" + it.p.productId);
        it.productState = TAKEN;
        settle(o);
        return ybk(200, "制作成功", o.no);
    }

    private Object waiterCoffee(Map<String, String> q) {
        Integer store = waiterStore(q.get("user_id"));
        if (store == null) return ybk(403, "非店员账号", null);
        int page = intOf(q.get("pageOffset"), 0);
        List<Object> list = new ArrayList<>();
        for (Order o : page(storeOrders(store, null, true), page, intOf(q.get("pageSize"), 20))) {
            List<Object> cups = new ArrayList<>();
            for (Item it : o.items) {
                if (!COFFEE.equals(it.vm.vm_type) || it.payState != ITEM_PAID) continue;
                cups.add(map("bill_id", o.id, "id", it.id, "item_pay_state", it.payState, "product_id", it.p.productId,
                        "product_name", it.p.shortName, "product_price", yuan(it.payPrice), "product_state", it.productState,
                        "vm_id", String.valueOf(it.vm.vm_code), "vm_type", it.vm.vm_type));
            }
            list.add(map("bill_amount", yuan(o.billPay), "created_at", o.created, "delivery_type", o.deliveryType,
                    "id", o.id, "out_trade_no", o.no, "pay_items_in_youka", cups, "pay_state", o.payState,
                    "receive_phone", o.phone, "room_num", o.roomNum));
        }
        return ybk(200, "成功", map("current_page", page, "data", list));
    }

    private Object waiterIcebox(Map<String, String> q) {
        Integer store = waiterStore(q.get("user_id"));
        if (store == null) return ybk(403, "非店员账号", null);
        List<Object> list = new ArrayList<>();
        for (Order o : page(storeOrders(store, 2, false), intOf(q.get("pageOffset"), 0), intOf(q.get("pageSize"), 20))) {
            List<Item> items = fridgeItems(o);
            Map<String, Map<String, Object>> goods = new LinkedHashMap<>();
            for (Item it : items)
                goods.computeIfAbsent(it.vm.vm_code + "#" + it.p.productId, k -> map("goodsCount", 0, "goodsId", it.p.productId,
                        "goodsName", it.p.shortName, "goodsPrice", yuan(it.payPrice), "vmId", String.valueOf(it.vm.vm_code)))
                        .merge("goodsCount", 1, (x, y) -> (Integer) x + 1);
            String ali = byId.get(o.userId).ali_user_id;
            list.add(map("alipayUserId", ali == null ? "" : ali, "createTime", o.created,
                    "goodsInfos", new ArrayList<>(goods.values()), "id", o.id, "outTradeNo", o.no, "phoneNum", o.phone,
                    "roomNum", o.roomNum, "totalNums", items.size(),
                    "tradeStatus", items.stream().anyMatch(i -> i.productState == WAITING) ? "PAY_FINISH"
                            : items.stream().anyMatch(i -> i.productState == TAKEN) ? "STEAD_PICK" : "PAY_CLOSED",
                    "vmId", String.valueOf(items.get(0).vm.vm_code)));
        }
        return ybk(200, "成功", list);
    }

    private Object steadCoupon(String userId, String tradeNo) {
        Integer store = waiterStore(userId);
        if (store == null) return ybk(403, "非店员账号", null);
        Order o = order(tradeNo);
        if (o == null || o.storeId != store) return ybk(400, "订单不存在", null);
        List<Map<String, String>> out = new ArrayList<>();
        for (Item it : fridgeItems(o)) {
            if (it.productState != WAITING) continue;
            command("steadCoupon order=" + o.no + " vm=" + it.vm.vm_code + " product=" + it.p.productId);
            it.productState = TAKEN;
            out.add(Map.of("vmId", String.valueOf(it.vm.vm_code), "goodsId", String.valueOf(it.p.productId), "goodsName", it.p.shortName));
        }
        if (out.isEmpty()) return ybk(400, "订单不可代取", null);
        settle(o);
        return ybk(200, "取货成功", out);
    }

    private static Map<String, Object> ybk(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "rcode", code, "rmsg", msg, "data", data);
    }

    // ---- orders ----

    private Map<String, Object> orderMap(Order o) {
        List<Object> items = new ArrayList<>();
        for (Item it : o.items) items.add(payItem(o, it));
        return map("bill_amount", yuan(o.bill), "bill_pay_amount", yuan(o.billPay), "created_at", o.created,
                "updated_at", o.updated, "id", o.id, "delivery_type", o.deliveryType, "room_num", o.roomNum,
                "receive_phone", o.phone, "out_trade_no", o.no, "pay_items", items, "pay_state", o.payState,
                "pay_channel", o.payChannel);
    }

    private Map<String, Object> payItem(Order o, Item it) {
        return map("bill_amount", yuan(o.billPay), "bill_id", o.id, "created_at", o.created,
                "delivery_type", o.deliveryType, "id", it.id, "item_pay_state", it.payState, "out_trade_no", o.no,
                "product_id", it.p.productId, "product_name", it.p.shortName, "product_price", yuan(it.price),
                "product_pay_price", yuan(it.payPrice), "product_state", it.productState, "product_url", it.url,
                "room_num", o.roomNum, "updated_at", o.updated, "vm_id", String.valueOf(it.vm.vm_code),
                "vm_type", it.vm.vm_type, "refund_reason", it.refundReason);
    }

    /** A paid order whose items are all made or picked up is done. */
    private void settle(Order o) {
        o.updated = now();
        if (o.payState == PAID && o.items.stream().noneMatch(i -> i.payState == ITEM_PAID && i.productState == WAITING)) o.payState = DONE;
    }

    private List<Order> userOrders(String userId) {
        return orders.stream().filter(o -> o.userId.equals(userId)).sorted(Comparator.comparingInt((Order o) -> o.id).reversed()).toList();
    }

    /** Paid orders of a store, newest first, that hold coffee items (coffee) or fridge items (not coffee). */
    private List<Order> storeOrders(int store, Integer deliveryType, boolean coffee) {
        return orders.stream().filter(o -> o.storeId == store && (deliveryType == null || o.deliveryType == deliveryType))
                .filter(o -> o.items.stream().anyMatch(i -> i.payState == ITEM_PAID && COFFEE.equals(i.vm.vm_type) == coffee))
                .sorted(Comparator.comparingInt((Order o) -> o.id).reversed()).toList();
    }

    private static List<Item> fridgeItems(Order o) {
        return o.items.stream().filter(i -> i.payState == ITEM_PAID && !COFFEE.equals(i.vm.vm_type)).toList();
    }

    private Integer waiterStore(String userId) {
        Account a = byId.get(userId);
        return a == null ? null : a.waiter_store;
    }

    private Order order(String no) {
        return orders.stream().filter(o -> o.no.equals(no)).findFirst().orElse(null);
    }

    private static Item item(Order o, String id) {
        return o.items.stream().filter(i -> String.valueOf(i.id).equals(id)).findFirst().orElse(null);
    }

    // ---- stores ----

    private Map<String, Object> storeBean(Store s, Double distance) {
        List<Object> nodes = new ArrayList<>();
        if (!withoutMachines(s.id))
            for (Vm vm : s.vms) nodes.add(map("store_id", s.id, "vm_code", vm.vm_code, "vm_name", vm.vm_name, "vm_type", vm.vm_type));
        return map("id", s.id, "store_name", s.store_name, "store_address", s.store_address, "phone", s.phone,
                "lat", s.lat, "lng", s.lng, "nodes", nodes,
                "distance", distance == null ? "" : distance < 1000 ? Math.round(distance) + "m" : String.format("%.1fkm", distance / 1000));
    }

    private Store store(String id) {
        return data.stores.stream().filter(s -> String.valueOf(s.id).equals(id)).findFirst().orElse(null);
    }

    private Store storeOf(Vm vm) {
        return data.stores.stream().filter(s -> s.vms.contains(vm)).findFirst().orElse(null);
    }

    private Vm vm(String code) {
        for (Store s : data.stores)
            for (Vm vm : s.vms)
                if (String.valueOf(vm.vm_code).equals(code)) return vm;
        return null;
    }

    private static Product product(Vm vm, int id) {
        return vm.products.stream().filter(p -> p.productId == id).findFirst().orElse(null);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    // ---- pages, images ----

    private String customerService() {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Store s : data.stores) sb.append("<li>").append(s.store_name).append("：").append(s.phone).append("</li>");
        return sb.append("</ul>").toString();
    }

    private static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    private static String imageUrl(String base, Vm vm, Product p) {
        return base + "/img/" + vm.vm_code + "_" + p.productId + ".png";
    }

    /** A product picture: one solid colour per product. */
    private static Raw image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw("image/png", out.toByteArray());
    }

    // ---- helpers ----

    private void command(String c) {
        commands.add(c);
        System.out.println("Machine command: " + c);
    }

    private void add(Account a) {
        byId.put(a.user_id, a);
        byPhone.put(a.phone, a);
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA1withRSA over the lowercase hex MD5 of the text, as util/UboxTools signs. */
    private static boolean verify(Account a, String text, String sign) {
        if (a == null || a.publicKey == null || sign == null || sign.isEmpty()) return false;
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(a.publicKey);
            s.update(md5(text).getBytes(UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encoding as android.net.Uri.encode does it: letters, digits and _-!.~'()* stay. */
    static String uriEncode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "_-!.~'()*".indexOf(c) >= 0) sb.append(c);
            else sb.append('%').append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    /** A JSON object from key, value pairs; Gson leaves out the null values. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        if (size <= 0) size = 20;
        int from = index * size;
        return index < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
