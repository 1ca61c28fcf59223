/*
 * Serves an app's backend, S3 object store and store catalogue over HTTP on the loopback address,
 * from a JSON seed file read once and in-memory maps that tests may read and fill directly. handle
 * routes each request: every PUT goes to the object store, the /play paths and login need no key,
 * /im paths need an imToken header that registerRongCloud handed out, and all other paths need an
 * authKey header matching an account, which login sets anew on each sign-in. So login must come
 * first, then registerRongCloud before IM. Answers are wrapped as code, msg and, on success, data.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend, its S3 storage and the store's catalogue: one HTTP server on
 * the loopback address, with its state in memory while it runs and its seed data in seed.json.
 * Run: java stubserver.StubServer [port] [seed file]; tests start it in-process.
 */
public class StubServer {
    private static final Gson GSON = new Gson();

    /** The data file's contents, read at every request. */
    public final JsonObject seed;
    private final HttpServer http;
    /** Accounts by userId; each an object with the fields the app's UserBean reads. */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Coins and VIP state by userId. */
    public final Map<String, Long> coins = new ConcurrentHashMap<>();
    public final Map<String, Integer> hearts = new ConcurrentHashMap<>();
    /** S3 objects by path, "/bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    public int cloudConfigFetches;
    /** IM: userIds by IM token, every message sent, and how many of them each connected user has received. */
    public final Map<String, String> imTokens = new ConcurrentHashMap<>();
    public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> received = new ConcurrentHashMap<>();
    /** The store's purchases, in the order tests added them; and the purchase tokens already credited. */
    public final List<JsonObject> purchases = new CopyOnWriteArrayList<>();
    public final Map<String, String> credited = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    /** The babies each user liked, and where each user's feed has got to. */
    public final Map<String, List<String>> likes = new ConcurrentHashMap<>();
    private final Map<String, Integer> feedCursors = new ConcurrentHashMap<>();
    /** Video calls by chat id: caller, callee and state (ringing, connected, refused, joined). */
    public final Map<String, JsonObject> chats = new ConcurrentHashMap<>();
    private final byte[] playKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    public StubServer(int port, String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app is pointed at. */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? args[1] : "stubs/stubserver/seed.json").start();
        System.out.println("stand-in server at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            // Any PUT is stored with no Authorization or signature check, unlike S3, which rejects
            // unsigned or wrongly signed requests. There is no object GET route either, so a GET
            // for "/bucket/key" gets 401 or 404 here, where S3 would return the stored bytes.
            if ("PUT".equals(ex.getRequestMethod())) {
                putObject(ex, path, body);
                return;
            }
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            if (path.equals("/play/skus")) {
                send(ex, 200, skus());
                return;
            }
            if (path.equals("/play/buy")) {
                JsonObject bought = null;
                synchronized (purchases) {
                    for (JsonObject p : purchases) {
                        if (bought == null && !p.has("delivered") && p.get("sku").getAsString().equals(params.get("sku"))) bought = p;
                    }
                    if (bought != null) bought.addProperty("delivered", true);
                }
                send(ex, bought == null ? 404 : 200, bought == null ? error(1, "user cancelled") : bought);
                return;
            }
            if (path.equals("/play/purchases")) {
                JsonArray owned = new JsonArray();
                for (JsonObject p : purchases) if (p.has("delivered")) owned.add(p);
                send(ex, 200, owned);
                return;
            }
            if (path.equals("/ma/config/cloudConfig")) {
                cloudConfigFetches++;
                send(ex, 200, ok(seed.get("cloudConfig").toString()));
                return;
            }
            if (path.equals("/ma/user/login")) {
                send(ex, 200, login(params.get("userId"), params.get("password")));
                return;
            }
            if (path.startsWith("/im/")) {
                String uid = imTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("imToken")));
                send(ex, uid == null ? 401 : 200, uid == null ? error(401, "not connected") : im(path, params, uid));
                return;
            }
            JsonObject user = null;
            for (JsonObject account : accounts.values()) {
                if (account.get("authKey").getAsString().equals(ex.getRequestHeaders().getFirst("authKey"))) user = account;
            }
            if (user == null) {
                send(ex, 401, error(401, "not signed in"));
                return;
            }
            if (path.startsWith("/ma/chat/")) {
                send(ex, 200, chat(path, params, user.get("userId").getAsString()));
                return;
            }
            send(ex, 200, answer(path, params, user));
        } catch (RuntimeException e) {
            send(ex, 500, error(500, String.valueOf(e)));
        }
    }

    private JsonElement answer(String path, Map<String, String> params, JsonObject user) throws IOException {
        String uid = user.get("userId").getAsString();
        switch (path) {
            case "/ma/user":
                // The PATCH of updateUser carries the new fields; the POST of getUser none.
                if (params.containsKey("nickName")) {
                    user.addProperty("nickName", params.get("nickName"));
                    user.addProperty("avatar", params.get("avatar"));
                }
                return ok(user);
            case "/ma/user/feedback": {
                JsonObject entry = new JsonObject();
                entry.addProperty("userId", uid);
                entry.addProperty("email", params.get("email"));
                entry.addProperty("content", params.get("content"));
                feedback.add(entry);
                return ok(null);
            }
            case "/ma/user/userInfo":
                return userInfo(params.get("userId"));
            case "/ma/user/coinLeft": {
                JsonObject balance = new JsonObject();
                balance.addProperty("balance", coins.getOrDefault(uid, 0L));
                return ok(balance);
            }
            case "/ma/user/paid": {
                JsonObject paid = new JsonObject();
                paid.addProperty("paid", coins.containsKey(uid));
                paid.addProperty("available", coins.getOrDefault(uid, 0L) > 0);
                paid.addProperty("isVip", user.has("vip") && user.get("vip").getAsBoolean());
                return ok(paid);
            }
            case "/ma/user/heart":
                hearts.merge(uid, 1, Integer::sum);
                return ok(null);
            case "/ma/config/common":
                return ok(seed.get("common"));
            case "/ma/baby/list":
                return ok(babies(false));
            case "/ma/user/nearby":
                return ok(babies(true));
            case "/ma/user/chatBabys": {
                JsonArray list = new JsonArray();
                for (JsonElement baby : babies(false)) {
                    if (!history(uid, baby.getAsJsonObject().get("userId").getAsString()).isEmpty()) list.add(baby);
                }
                return ok(list);
            }
            case "/ma/user/registerRongCloud": {
                String token = "im-" + UUID.randomUUID();
                imTokens.put(token, uid);
                user.addProperty("rongCloudTk", token);
                return ok(user);
            }
            case "/ma/user/feed": {
                // The next two babies of the data file for this user, round and round.
                JsonArray babies = seed.getAsJsonArray("babies");
                JsonArray page = new JsonArray();
                int at = feedCursors.getOrDefault(uid, 0);
                for (int i = 0; i < 2; i++) {
                    JsonObject b = babies.get((at + i) % babies.size()).getAsJsonObject();
                    JsonObject card = new JsonObject();
                    card.addProperty("id", b.get("userId").getAsLong());
                    card.add("name", b.get("nickName"));
                    card.addProperty("avatar", b.get("avatar").getAsString().split(",")[0]);
                    page.add(card);
                }
                feedCursors.put(uid, (at + 2) % babies.size());
                return ok(page);
            }
            case "/ma/match/like":
                likes.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(params.get("babyId"));
                return ok(null);
            case "/ma/user/likeMeList": {
                JsonArray list = new JsonArray();
                for (JsonElement baby : seed.getAsJsonArray("babies")) {
                    if (baby.getAsJsonObject().get("likesMe").getAsBoolean()) list.add(baby);
                }
                return ok(list);
            }
            case "/ma/pay/currency/list":
                return ok(products(params.get("payType")));
            case "/ma/pay/currency/payScene":
                return ok(products(params.get("payScene")));
            case "/ma/pay/google":
                return verifyPurchase(uid, params.get("originalJson"), params.get("signature"));
            case "/ma/user/recList": {
                JsonArray list = new JsonArray();
                for (JsonElement baby : seed.getAsJsonArray("babies")) {
                    JsonObject rec = new JsonObject();
                    rec.add("userId", baby.getAsJsonObject().get("userId"));
                    rec.add("nickname", baby.getAsJsonObject().get("nickName"));
                    rec.addProperty("avatar", baby.getAsJsonObject().get("avatar").getAsString().split(",")[0]);
                    list.add(rec);
                }
                return ok(list);
            }
            case "/ma/user/rec":
                return ok(null);
            case "/ma/user/getS3SessionToken":
                return s3Token();
            default:
                return error(404, "no such path " + path);
        }
    }

    /** chat/call and chat/accept answer a result of their own, the others an ApiResponse. */
    private JsonElement chat(String path, Map<String, String> params, String uid) {
        JsonObject chat = chats.get(String.valueOf(params.get("chatId")));
        switch (path) {
            case "/ma/chat/call": {
                JsonObject baby = baby(params.get("toId"));
                String status = baby == null ? null : baby.get("onlineStatus").getAsString();
                if (coins.getOrDefault(uid, 0L) <= 0) return error(4, "no coins");
                if (status == null || status.equals("offline")) return error(1, "offline");
                if (status.equals("busy")) return error(2, "busy");
                JsonObject info = new JsonObject();
                info.addProperty("chatId", newChat(uid, params.get("toId")));
                info.addProperty("status", status);
                info.addProperty("immediate", 0);
                info.addProperty("elapsed", 0);
                JsonObject result = error(0, "ok");
                result.add("info", info);
                return result;
            }
            case "/ma/chat/accept": {
                if (chat == null || !chat.get("callee").getAsString().equals(uid)) return error(1, "no such call");
                if (coins.getOrDefault(uid, 0L) <= 0) return error(2, "no coins");
                chat.addProperty("state", "connected");
                JsonObject info = new JsonObject();
                info.add("chatId", chat.get("chatId"));
                info.addProperty("elapsed", 0);
                JsonObject result = error(0, "ok");
                result.add("info", info);
                return result;
            }
            case "/ma/chat/refuse":
            case "/ma/chat/join":
                if (chat == null) return error(1, "no such call");
                chat.addProperty("state", path.endsWith("refuse") ? "refused" : "joined");
                return ok(null);
            default:
                return error(404, "no such path " + path);
        }
    }

    private String newChat(String caller, String callee) {
        JsonObject chat = new JsonObject();
        chat.addProperty("chatId", "chat-" + UUID.randomUUID());
        chat.addProperty("caller", caller);
        chat.addProperty("callee", callee);
        chat.addProperty("state", "ringing");
        chats.put(chat.get("chatId").getAsString(), chat);
        return chat.get("chatId").getAsString();
    }

    /** A test's own call: another user sends a VIDEO_CHAT message (3010 invite, 3011 accept, 3012 reject) over IM. */
    public void callMessage(String from, String to, String subType, String body) {
        JsonObject message = new JsonObject();
        message.addProperty("mSenderName", "VIDEO_CHAT");
        message.addProperty("mSubType", subType);
        message.addProperty("mBody", body);
        imSend(from, to, "MG:CustomMsg", message.toString());
    }

    /** A test's own call: a baby invites a user to a call; the chat id it returns is the one to accept. */
    public String invite(String from, String to) {
        String chatId = newChat(from, to);
        JsonObject body = new JsonObject();
        body.addProperty("chatId", chatId);
        body.addProperty("userId", Long.parseLong(from));
        callMessage(from, to, "3010", body.toString());
        return chatId;
    }

    /** The babies of the data file, as the lists or, for nearby, as NearbyUser rows. */
    private JsonArray babies(boolean nearby) {
        JsonArray list = new JsonArray();
        for (JsonElement baby : seed.getAsJsonArray("babies")) {
            JsonObject b = baby.getAsJsonObject().deepCopy();
            if (nearby) b.add("userStatus", b.remove("onlineStatus"));
            list.add(b);
        }
        return list;
    }

    /** The IM part: the app's IM client connects with the token that registerRongCloud gave. */
    private JsonElement im(String path, Map<String, String> params, String uid) {
        switch (path) {
            case "/im/connect": {
                JsonObject answer = new JsonObject();
                answer.addProperty("userId", uid);
                received.putIfAbsent(uid, 0);
                return answer;
            }
            case "/im/send":
                return imSend(uid, params.get("targetId"), params.get("objectName"), params.get("content"));
            case "/im/receive": {
                JsonArray list = new JsonArray();
                synchronized (received) {
                    for (int i = received.getOrDefault(uid, 0); i < messages.size(); i++) {
                        JsonObject m = messages.get(i);
                        if (m.get("to").getAsString().equals(uid)) list.add(seen(m, m.get("from").getAsString()));
                    }
                    received.put(uid, messages.size());
                }
                return list;
            }
            case "/im/history": {
                List<JsonObject> history = history(uid, params.get("targetId"));
                JsonArray list = new JsonArray();
                history.subList(Math.max(0, history.size() - Integer.parseInt(params.get("count"))), history.size()).forEach(list::add);
                return list;
            }
            case "/im/conversation":
                return conversation(uid, params.get("targetId"));
            case "/im/conversations": {
                java.util.Set<String> peers = new java.util.LinkedHashSet<>();
                for (JsonObject m : messages) {
                    if (m.get("from").getAsString().equals(uid)) peers.add(m.get("to").getAsString());
                    if (m.get("to").getAsString().equals(uid)) peers.add(m.get("from").getAsString());
                }
                JsonArray list = new JsonArray();
                for (String peer : peers) list.add(conversation(uid, peer));
                return list;
            }
            default:
                return error(404, "no such path " + path);
        }
    }

    /** Stores a message from one user to another; tests call it to play the other user's side. */
    public JsonObject imSend(String from, String to, String objectName, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("objectName", objectName);
        m.addProperty("content", content);
        m.addProperty("sentTime", System.currentTimeMillis());
        synchronized (received) {
            messages.add(m);
        }
        return m;
    }

    /** The messages between two users, oldest first, each as the side of uid sees it. */
    private List<JsonObject> history(String uid, String peer) {
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject m : messages) {
            boolean out = m.get("from").getAsString().equals(uid) && m.get("to").getAsString().equals(peer);
            if (out || m.get("from").getAsString().equals(peer) && m.get("to").getAsString().equals(uid)) list.add(seen(m, peer));
        }
        return list;
    }

    private static JsonObject seen(JsonObject m, String peer) {
        JsonObject seen = m.deepCopy();
        seen.addProperty("targetId", peer);
        seen.addProperty("senderUserId", m.get("from").getAsString());
        return seen;
    }

    private JsonElement conversation(String uid, String peer) {
        List<JsonObject> history = history(uid, peer);
        if (history.isEmpty()) return com.google.gson.JsonNull.INSTANCE;
        JsonObject c = new JsonObject();
        c.addProperty("targetId", peer);
        c.add("latest", history.get(history.size() - 1));
        c.add("sentTime", history.get(history.size() - 1).get("sentTime"));
        return c;
    }

    private JsonElement login(String userId, String password) {
        JsonObject account = userId == null || userId.isEmpty() ? null : accounts.get(userId);
        if (account == null && userId != null && !userId.isEmpty()) return error(1, "no such account");
        if (account == null) {
            account = new JsonObject();
            String id = String.valueOf(10000000 + accounts.size() + 1);
            account.addProperty("userId", id);
            account.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
            account.addProperty("nickName", "User" + id);
            account.addProperty("userType", "USER");
            accounts.put(id, account);
        } else if (!account.get("password").getAsString().equals(password)) {
            return error(1, "wrong password");
        }
        account.addProperty("authKey", UUID.randomUUID().toString());
        return ok(account);
    }

    private JsonElement userInfo(String userId) {
        if (accounts.containsKey(userId)) return ok(accounts.get(userId));
        JsonObject b = baby(userId);
        if (b == null) return error(404, "no such user");
        JsonObject info = new JsonObject();
        info.add("userId", b.get("userId"));
        info.add("nickName", b.get("nickName"));
        info.addProperty("avatar", b.get("avatar").getAsString().split(",")[0]);
        info.addProperty("userType", "BABY");
        return ok(info);
    }

    /** The baby of the data file with this id, or null. */
    private JsonObject baby(String userId) {
        for (JsonElement baby : seed.getAsJsonArray("babies")) {
            if (baby.getAsJsonObject().get("userId").getAsString().equals(userId)) return baby.getAsJsonObject();
        }
        return null;
    }

    /** The S3 credentials, joined with ":::" and AES-encrypted as the app's AesCipher expects. */
    private JsonElement s3Token() {
        JsonObject s3 = seed.getAsJsonObject("s3");
        String plain = String.join(":::", s3.get("bucket").getAsString(), "AKSTUB" + UUID.randomUUID().toString().substring(0, 8),
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), s3.get("region").getAsString(),
                s3.get("expireSecond").getAsString(), s3.get("productionName").getAsString(), url().replaceAll("/$", ""));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(seed.get("s3TokenKey").getAsString()), "AES"));
            JsonObject token = new JsonObject();
            token.addProperty("result", Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
            return token;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void putObject(HttpExchange ex, String path, byte[] bytes) throws IOException {
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (sha != null && sha.startsWith("STREAMING-")) bytes = unchunk(bytes);
        // The bucket in the path need not exist; any path is accepted, unlike S3, which answers
        // NoSuchBucket for a bucket that was never created.
        objects.put(path, bytes);
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
            ex.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /** The payload of an aws-chunked body: "size;chunk-signature=...\r\n" then size bytes and "\r\n", to size 0. */
    private static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int eol = at;
            while (body[eol] != '\r') eol++;
            int size = Integer.parseInt(new String(body, at, eol - at, StandardCharsets.US_ASCII).split(";")[0], 16);
            if (size == 0) return out.toByteArray();
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
    }

    /** The products of the data file offered in a scene (or pay type). */
    private JsonArray products(String scene) {
        JsonArray list = new JsonArray();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            for (JsonElement s : product.getAsJsonArray("scenes")) {
                if (s.getAsString().equals(scene)) list.add(product);
            }
        }
        return list;
    }

    /** A test's own call: the store will deliver a purchase of this product to the next purchase flow for it. */
    public JsonObject addPurchase(String sku) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", "GPA." + UUID.randomUUID());
        json.addProperty("productId", sku);
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseToken", UUID.randomUUID().toString());
        json.addProperty("purchaseState", 1);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("sku", sku);
        purchase.addProperty("originalJson", json.toString());
        purchase.addProperty("signature", sign(json.toString()));
        purchases.add(purchase);
        return purchase;
    }

    /** Credits a store purchase's coins to the user once per purchase token; a bad signature credits nothing. */
    private JsonElement verifyPurchase(String uid, String originalJson, String signature) {
        if (originalJson == null || !sign(originalJson).equals(signature)) return error(2, "bad signature");
        JsonObject json = JsonParser.parseString(originalJson).getAsJsonObject();
        if (credited.putIfAbsent(json.get("purchaseToken").getAsString(), uid) != null) return error(3, "already credited");
        for (JsonElement p : seed.getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            if (product.get("productId").equals(json.get("productId"))) {
                long bonus = product.has("bonusCoins") ? product.get("bonusCoins").getAsLong() : 0;
                coins.merge(uid, product.get("coins").getAsLong() + bonus, Long::sum);
            }
        }
        return ok(null);
    }

    /**
     * Purchases are signed with HMAC-SHA256 under a key made at random each run, so a signature
     * from one server run never verifies in another. Google Play instead signs purchase data with
     * an RSA key whose public half the app holds, so a check made with that public key never
     * accepts these signatures.
     */
    private String sign(String data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(playKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement skus() {
        JsonArray list = new JsonArray();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            JsonObject sku = new JsonObject();
            sku.add("sku", p.getAsJsonObject().get("productId"));
            sku.add("micros", p.getAsJsonObject().get("micros"));
            sku.add("currency", p.getAsJsonObject().get("currency"));
            list.add(sku);
        }
        return list;
    }

    private static JsonObject ok(Object data) {
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.addProperty("msg", "ok");
        response.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return response;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        return response;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
