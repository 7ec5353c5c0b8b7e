/*
 * Stand-in for the app's backend (http://market.example/), which can't be had here: a small server
 * on the JDK's com.sun.net.httpserver that answers every path the app calls with the JSON shapes
 * its parsers read. Each instance works on its own copy of stubs/market/seed.json (or the file in
 * -Dmarket.seed): login, registration with e-mailed codes checked per JSESSIONID session (no mail
 * server: codes are printed and kept for lastCode), password recovery, profile, avatar, address and
 * favourite updates, and shop/product/brand queries filtered and paged by what the app sends.
 * Image paths answer placeholder.png from beside the seed file, uploaded avatars their own bytes.
 */
package market;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketServer implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8"), RAW = Charset.forName("ISO-8859-1");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> INTERNAL = Arrays.asList("extends", "photos", "props", "bizScope", "categories", "events", "shopIDs");
    private static final String[] ACCOUNT = {"userName", "emailAddress", "telNum"};

    private final HttpServer server;
    private final JsonObject db;
    private final byte[] placeholder;
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> recovery = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private byte[] upload;
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    private MarketServer(int port) throws IOException {
        File seed = new File(System.getProperty("market.seed", "stubs/market/seed.json"));
        db = new JsonParser().parse(new String(read(new FileInputStream(seed)), UTF8)).getAsJsonObject();
        File png = new File(seed.getAbsoluteFile().getParentFile(), "placeholder.png");
        placeholder = read(new FileInputStream(png.exists() ? png : new File("stubs/market/placeholder.png")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String lastCode(String email) {
        return codes.get(email);
    }

    /** The requests so far, a line each: method, then path and query as sent. */
    public List<String> asked() {
        return asked;
    }

    public static void main(String[] args) throws IOException {
        MarketServer market = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[market] listening on 127.0.0.1:" + market.port());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        asked.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            if ((path.startsWith("resource/") && !path.startsWith("resource/webResource/data/"))
                    || path.startsWith("img/") || path.equals("common/getShopQRCode.do")) {
                out = files.containsKey(path) ? files.get(path) : placeholder;
            } else {
                out = route(path, params(ex), session(ex));
            }
            if (out == null) {
                status = 404;
                out = res("ERROR_NOT_FOUND");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = res("ERROR_SERVER");
        }
        boolean image = out instanceof byte[];
        byte[] body = image ? (byte[]) out : GSON.toJson((JsonElement) out).getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonElement route(String path, JsonObject p, JsonObject session) {
        String loc = s(p, "locale") == null ? "zh" : s(p, "locale");
        JsonObject buyer = find("buyers", "buyID", s(p, p.has("buyerId") ? "buyerId" : p.has("buyID") ? "buyID" : "buyerID"));
        JsonObject shop = find("shops", "shopID", s(p, "shopID"));
        switch (path) {
            case "common/getPropertiesContent.do":
            case "webManager/common/getAllLP.do":
                return res("0", "root", loc(db.getAsJsonObject("i18n"), loc));
            case "webManager/categoryManager/getCategoryAll.do":
                return db.get("categories");
            case "sysRegion/getAllRegions.do":
                return res("0", "root", db.get("regions"));
            case "resource/webResource/data/index_carousel_app.json":
                return db.get("carousel");
            case "resource/webResource/data/index_app.json":
                return db.get("home");
            case "app/appLogin.do": {
                JsonObject b = find("buyers", ACCOUNT[n(p, "accountType", 0)], s(p, "buyerCondition"));
                return b != null && b.get("password").getAsString().equals(s(p, "password")) ? res("0", "root", b) : res("ERROR_75220005");
            }
            case "buyer/checkBuyerRegInfo.do":
                return s(p, "loginCondition") == null || find("buyers", ACCOUNT[n(p, "accountType", 0)], s(p, "loginCondition")) != null
                        ? res("ERROR_EXISTS") : res("0");
            case "common/sendMail.do":
                if (s(p, "toAddress") == null) return res("ERROR_PARAM");
                session.addProperty("mailTo", s(p, "toAddress"));
                session.addProperty("mailCode", mail(s(p, "toAddress")));
                return res("0");
            case "common/checkMailCode.do":
                if (s(p, "code") == null || !s(p, "code").equals(s(session, "mailCode"))) return res("ERROR_CODE");
                session.addProperty("verified", s(session, "mailTo"));
                return res("0");
            case "app/appRegister.do": {
                String name = s(p, "userName"), email = s(p, "emailAddress");
                if (name == null || email == null || s(p, "password") == null) return res("ERROR_PARAM");
                if (find("buyers", "userName", name) != null || find("buyers", "emailAddress", email) != null) return res("ERROR_EXISTS");
                if (!email.equals(s(session, "verified"))) return res("ERROR_CODE");
                JsonObject b = new JsonObject();
                b.addProperty("buyID", nextId("buyers", "buyID"));
                for (String k : new String[]{"userName", "emailAddress", "password"}) b.addProperty(k, s(p, k));
                db.getAsJsonArray("buyers").add(b);
                session.remove("verified");
                return res("0");
            }
            case "appPwd/sendCodeToEmail.do":
                if (find("buyers", "emailAddress", s(p, "emailAddress")) == null) return res("ERROR_NOT_FOUND");
                recovery.put(s(p, "emailAddress"), mail(s(p, "emailAddress")));
                return res("0");
            case "appPwd/recoverPwd.do": {
                JsonObject b = find("buyers", "emailAddress", s(p, "emailAddress"));
                if (b == null || s(p, "pwd") == null || s(p, "checkCode") == null
                        || !s(p, "checkCode").equals(recovery.get(s(p, "emailAddress")))) return res("ERROR_CODE");
                recovery.remove(s(p, "emailAddress"));
                b.addProperty("password", s(p, "pwd"));
                return res("0");
            }
            case "appBuyer/queryBuyerById.do":
                return buyer == null ? res("ERROR_NOT_FOUND") : res("0", "root", buyer);
            case "appBuyer/updateBuyerInfo.do":
                if (buyer == null) return res("ERROR_NOT_FOUND");
                for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!e.getKey().equals("buyID")) buyer.add(e.getKey(), e.getValue());
                return res("0");
            case "appBuyer/uploadMarkAdd.do": {
                if (buyer == null || upload == null) return res("ERROR_PARAM");
                String dir = "resource/userResource/" + s(buyer, "buyID") + "/", file = String.valueOf(s(p, "file"));
                if (s(p, "delPhoto") != null) files.remove(dir + s(p, "delPhoto"));
                String name = "head_" + System.currentTimeMillis() + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".png");
                files.put(dir + name, upload);
                buyer.addProperty("markAdd", name);
                return res("0", "markAdd", name);
            }
            case "appCollection/updateCollectionInfo.do":
                if (buyer == null) return res("ERROR_NOT_FOUND");
                for (String k : new String[]{"collShopIDs", "collProductIDs"}) if (p.has(k)) buyer.add(k, p.get(k));
                return res("0", "buyer", buyer);
            case "buyer/queryBuyerAddInfo.do": {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject a : all("addresses")) {
                    if (buyer != null && s(a, "buyerID").equals(s(buyer, "buyID"))) list.add(isDefault(a) ? 0 : list.size(), a);
                }
                return res("0", "root", list);
            }
            case "buyer/saveBuyerAddInfo.do": {
                if (buyer == null) return res("ERROR_NOT_FOUND");
                JsonObject a = p.deepCopy();
                a.addProperty("addID", nextId("addresses", "addID"));
                a.addProperty("isDefault", find("addresses", "buyerID", s(buyer, "buyID")) == null);
                db.getAsJsonArray("addresses").add(a);
                return res("0");
            }
            case "buyer/updateBuyerAddInfo.do": {
                JsonObject a = find("addresses", "addID", s(p, "addID"));
                if (a == null) return res("ERROR_NOT_FOUND");
                if (isDefault(p)) for (JsonObject o : all("addresses")) if (s(o, "buyerID").equals(s(a, "buyerID"))) o.addProperty("isDefault", false);
                for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!e.getKey().matches("addID|buyerID")) a.add(e.getKey(), e.getValue());
                return res("0");
            }
            case "buyer/delBuyerAddInfo.do": {
                List<String> ids = ids(s(p, "addIDs"));
                boolean removed = false;
                for (Iterator<JsonElement> it = db.getAsJsonArray("addresses").iterator(); it.hasNext(); ) {
                    JsonObject a = it.next().getAsJsonObject();
                    if (ids.contains(s(a, "addID"))) {
                        it.remove();
                        removed = true;
                        JsonObject next = find("addresses", "buyerID", s(a, "buyerID"));
                        if (isDefault(a) && next != null) next.addProperty("isDefault", true);
                    }
                }
                return res(removed ? "0" : "ERROR_NOT_FOUND");
            }
            case "appShop/queryShopInfo.do": {
                JsonObject found = find("shops", n(p, "type", 0) == 1 ? "shopID" : "domain", s(p, "shopFlag"));
                return found == null ? res("ERROR_NOT_FOUND") : res("0", "root", view("shop", found, loc));
            }
            case "appShop/queryShopsByShopIDs.do":
                return res("0", "root", page(byIds("shops", "shopID", s(p, "shopIDs")), 0, Integer.MAX_VALUE, "shop", loc));
            case "appShop/queryShopByConditions.do":
                return res("0", "root", paged(shops(p), p, "temp", loc, "shopInfos"));
            case "appShop/queryShopByMapConditions.do":
                return res("0", "root", paged(shops(p), p, "shop", loc, "shopInfos"));
            case "appBrand/queryBmShops.do":
            case "appBrand/queryBmShopsByConditions.do":
                return res("0", "root", paged(shops(p), p, "temp", loc, "shopList"));
            case "appShop/queryCategoryByShopID.do": {
                if (shop == null) return res("ERROR_NOT_FOUND");
                JsonArray root = new JsonArray();
                for (JsonElement e : shop.getAsJsonArray("categories")) {
                    JsonObject c = e.getAsJsonObject(), out = new JsonObject();
                    StringBuilder pids = new StringBuilder();
                    for (JsonObject pr : all("products")) {
                        if (s(pr, "shopID").equals(s(shop, "shopID")) && s(pr, "shopCategory").equals(s(c, "id"))) {
                            pids.append(pids.length() > 0 ? "," : "").append(s(pr, "productID"));
                        }
                    }
                    out.addProperty("productIDs", pids.toString());
                    JsonArray names = new JsonArray();
                    for (Map.Entry<String, JsonElement> name : c.getAsJsonObject("names").entrySet()) {
                        JsonObject n = new JsonObject();
                        n.addProperty("locale", name.getKey());
                        n.add("id", c.get("id"));
                        n.add("categoryName", name.getValue());
                        names.add(n);
                    }
                    out.add("categoryFromShopExtends", names);
                    root.add(out);
                }
                return res("0", "root", root);
            }
            case "appShop/queryEventListByShopID.do": {
                if (shop == null) return res("ERROR_NOT_FOUND");
                List<JsonObject> events = new ArrayList<JsonObject>();
                for (JsonElement e : shop.getAsJsonArray("events")) {
                    e.getAsJsonObject().add("shopID", shop.get("shopID"));
                    events.add(e.getAsJsonObject());
                }
                return res("0", "totalCount", events.size(), "root", page(events, n(p, "currentPage", 0), n(p, "pageSize", 20), "event", loc));
            }
            case "appProduct/productInfo.do": {
                JsonObject pr = find("products", "productID", s(p, "productID"));
                if (pr == null) return res("ERROR_NOT_FOUND");
                JsonObject root = new JsonObject();
                root.add("ProductInfo", view("product", pr, loc));
                root.addProperty("IsBuy", String.valueOf(n(pr, "stock", 0) > 0));
                JsonObject template = find("templates", "deliverID", s(pr, "deliverID"));
                if (template != null) root.add("Logistics", template);
                return res("0", "root", root);
            }
            case "appProduct/queryShopProductsByConditions.do":
            case "appProduct/queryProductsByConditions.do":
            case "appProduct/queryCategoryProducts.do":
                return res("0", "root", paged(products(p), p, "product", loc, "productInfos"));
            case "appProduct/queryProductsByProdIDs.do": {
                List<JsonObject> list = byIds("products", "productID", s(p, "prodIDs"));
                int size = n(p, "pageSize", 20);
                return res("0", "totalCount", list.size(), "root", page(list, n(p, "currentPage", 0) * size, size, "product", loc));
            }
            case "appBrand/searchBrand.do":
            case "brand/queryBrandList.do": {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject b : all("brands")) if (has(text(b.get("extends")) + s(b, "domain"), s(p, "keywords"))) list.add(b);
                return res("0", "root", paged(list, p, "brand", loc, "bmList"));
            }
            case "appBrand/brandIndexInfo.do": {
                JsonObject b = find("brands", "domain", s(p, "domain"));
                return b == null ? res("ERROR_NOT_FOUND") : res("0", "bmIndex", view("brand", b, loc));
            }
            default:
                return null;
        }
    }

    private List<JsonObject> shops(JsonObject p) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonObject brand = find("brands", "bmID", s(p, "bmID"));
        String region = s(p, "region") != null ? s(p, "region") : s(p, "regionPath");
        for (JsonObject shop : all("shops")) {
            if (s(p, "bmID") != null && (brand == null || !brand.getAsJsonArray("shopIDs").contains(shop.get("shopID")))) continue;
            if (s(p, "bizScope") != null && !shop.getAsJsonArray("bizScope").contains(new JsonPrimitive(s(p, "bizScope")))) continue;
            if (s(p, "x_min") != null && (s(shop, "map_center_X") == null
                    || !between(shop, "map_center_X", p, "x_min", "x_max") || !between(shop, "map_center_Y", p, "y_min", "y_max"))) continue;
            if (within(s(shop, "regionPath"), region) && has(text(shop.get("extends")) + s(shop, "domain"), s(p, "keywords"))) out.add(shop);
        }
        return out;
    }

    private List<JsonObject> products(JsonObject p) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        String category = s(p, "categoryID");
        for (JsonObject pr : all("products")) {
            if (s(p, "shopId") != null && !s(p, "shopId").equals(s(pr, "shopID"))) continue;
            if (category != null) {
                List<String> path = categoryPath(db.getAsJsonArray("categories"), s(pr, "categoryID"));
                int lv = n(p, "lv", 0);
                if (path == null || (lv == 0 ? !path.contains(category) : path.size() < lv || !path.get(lv - 1).equals(category))) continue;
            }
            JsonObject shop = find("shops", "shopID", s(pr, "shopID"));
            if (within(s(shop, "regionPath"), s(p, "region")) && has(text(pr.get("extends")), s(p, "keywords"))) out.add(pr);
        }
        return out;
    }

    private List<String> categoryPath(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject c = e.getAsJsonObject();
            List<String> sub = c.has("subs") ? categoryPath(c.getAsJsonArray("subs"), id) : null;
            if (sub != null || s(c, "categoryID").equals(id)) {
                List<String> path = new ArrayList<String>();
                path.add(s(c, "categoryID"));
                if (sub != null) path.addAll(sub);
                return path;
            }
        }
        return null;
    }

    private JsonObject view(String kind, JsonObject r, String loc) {
        JsonObject o = new JsonObject(), text = loc(r.getAsJsonObject("extends"), loc);
        for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        if (r.has("photos")) {
            StringBuilder names = new StringBuilder(), types = new StringBuilder();
            for (Map.Entry<String, JsonElement> t : r.getAsJsonObject("photos").entrySet()) {
                for (JsonElement name : t.getValue().getAsJsonArray()) {
                    names.append(names.length() > 0 ? "," : "").append(name.getAsString());
                    types.append(types.length() > 0 ? "," : "").append(t.getKey());
                }
            }
            o.addProperty("photoName", names.toString());
            o.addProperty("photoType", types.toString());
        }
        String regionPath = s(r, "regionPath");
        if (kind.equals("shop")) {
            o.addProperty("region", regionPath.substring(regionPath.lastIndexOf('/') + 1));
            o.add("shopExtends", list(text));
        } else if (kind.equals("temp")) {
            for (Map.Entry<String, JsonElement> e : text.entrySet()) o.add(e.getKey(), e.getValue());
            o.add("photo1", r.getAsJsonObject("photos").getAsJsonArray("1").get(0));
            o.add("regionPath", GSON.toJsonTree(regionPath.split("/")));
        } else if (kind.equals("product")) {
            JsonArray keys = new JsonArray(), values = new JsonArray(), groups = new JsonArray();
            if (r.has("props")) {
                for (JsonElement e : r.getAsJsonArray("props")) {
                    keys.add(e.getAsJsonObject().get("key"));
                    values.add(e.getAsJsonObject().get("values"));
                }
                groups.add(keys);
                o.addProperty("propKey", groups.toString());
                o.addProperty("propValue", values.toString());
            }
            o.addProperty("regionPath", s(find("shops", "shopID", s(r, "shopID")), "regionPath"));
            o.add("productInfoExtends", list(text));
        } else if (kind.equals("event")) {
            o.add("eventFromShopExtends", list(text));
        } else {
            for (Map.Entry<String, JsonElement> e : text.entrySet()) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject paged(List<JsonObject> list, JsonObject p, String kind, String loc, String key) {
        JsonObject root = new JsonObject();
        root.addProperty("totalCount", list.size());
        root.add(key, page(list, n(p, "start", 0), n(p, "limit", 20), kind, loc));
        return root;
    }

    private JsonArray page(List<JsonObject> list, int from, int size, String kind, String loc) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < list.size() && i - from < size; i++) a.add(view(kind, list.get(i), loc));
        return a;
    }

    private List<JsonObject> byIds(String table, String key, String idList) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : ids(idList)) {
            JsonObject o = find(table, key, id);
            if (o != null && !out.contains(o)) out.add(o);
        }
        return out;
    }

    private String mail(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, code);
        System.out.println("[market] mail to " + email + ": your code is " + code);
        return code;
    }

    private JsonObject session(HttpExchange ex) {
        String id = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String c : cookies == null ? new ArrayList<String>() : cookies) {
            Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(c);
            if (m.find()) id = m.group(1);
        }
        if (id == null || !sessions.containsKey(id)) {
            id = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
            sessions.put(id, new JsonObject());
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        }
        return sessions.get(id);
    }

    private JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        upload = null;
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), text = new String(body, UTF8).trim();
        if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, RAW).split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find()) continue;
                byte[] value = part.substring(head + 4, part.lastIndexOf("\r\n")).getBytes(RAW);
                boolean isFile = file.find() && file.start() < head;
                if (isFile) upload = value;
                p.addProperty(name.group(1), isFile ? file.group(1) : new String(value, UTF8));
            }
        } else if (text.startsWith("{")) {
            merge(text, p);
        } else {
            form(text, p);
        }
        if (s(p, "conditionStr") != null && s(p, "conditionStr").startsWith("{")) merge(s(p, "conditionStr"), p);
        return p;
    }

    private static void form(String s, JsonObject p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void merge(String json, JsonObject p) {
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(json).getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : db.getAsJsonArray(table)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject o : all(table)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    private long nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : all(table)) max = Math.max(max, o.get(key).getAsLong());
        return max + 1;
    }

    private static JsonObject res(String resMsg, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("resMsg", resMsg);
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject loc(JsonObject texts, String loc) {
        if (texts == null) return new JsonObject();
        return texts.has(loc) ? texts.getAsJsonObject(loc) : texts.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    private static JsonArray list(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static String text(JsonElement e) {
        StringBuilder sb = new StringBuilder();
        if (e != null && e.isJsonPrimitive()) sb.append(e.getAsString()).append('\n');
        if (e != null && e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) sb.append(text(c));
        if (e != null && e.isJsonObject()) for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) sb.append(text(c.getValue()));
        return sb.toString();
    }

    private static boolean has(String text, String keyword) {
        return keyword == null || text.toLowerCase().contains(keyword.toLowerCase());
    }

    private static boolean within(String path, String region) {
        return region == null || (path != null && Arrays.asList(path.split("/")).containsAll(Arrays.asList(region.split("/"))));
    }

    private static boolean between(JsonObject o, String key, JsonObject p, String min, String max) {
        double v = o.get(key).getAsDouble();
        return v >= p.get(min).getAsDouble() && v <= p.get(max).getAsDouble();
    }

    private static boolean isDefault(JsonObject a) {
        return a.has("isDefault") && a.get("isDefault").getAsBoolean();
    }

    private static List<String> ids(String idList) {
        List<String> out = new ArrayList<String>();
        for (String id : String.valueOf(idList).split(",")) if (id.trim().matches("\\d+")) out.add(id.trim());
        return out;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static int n(JsonObject o, String key, int def) {
        return s(o, key) == null ? def : (int) Double.parseDouble(s(o, key));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        in.close();
        return out.toByteArray();
    }
}
