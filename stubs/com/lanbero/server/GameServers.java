/*
 * Serves the SDK's user, pay, notice and log calls from in-memory maps, so every account, token,
 * verify code and order is gone once the process ends. An order turns paid only through markPaid,
 * never through a real Alipay or WeChat Pay payment.
 */
package com.lanbero.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for the game's servers (user center, pay center, notice and log servers), which can't be
 * had here: one HTTP server on the loopback address and a free port, answering the paths that the
 * SDK calls in the {meta: {errCode, errMsg}, data} shape. It keeps the accounts, tokens, verify
 * codes and orders that it was sent, and records every request. Its admin side, for a run or a test:
 * verifyCode (the code it "sent" by SMS), markPaid (the payment of an order) and publishNotice.
 */
public class GameServers {

    /** The user center's error codes (the SDK's Consts.META_CODE_SERVER_* among them). */
    public static final int PARAMS_ERROR = 10000;
    public static final int TOKEN_INVALID = 10002;
    public static final int USER_NOT_EXIST = 10004;
    public static final int VERIFY_CODE_ERROR = 10013;
    public static final int PASSWORD_ERROR = 10016;
    public static final int USER_EXIST = 10024;
    public static final int ORDER_NOT_EXIST = 10030;

    private static final String UCENTER = "/ucenter-app-server/api/v1/login";
    private static final String PAY = "/pay-app-server/api/v1/order";

    /**
     * One request as it arrived: the query, and the body or query parameters as a map.
     */
    public static class Request {
        public final String path;
        public final String query;
        public final Map<String, Object> params;

        Request(String path, String query, Map<String, Object> params) {
            this.path = path;
            this.query = query;
            this.params = params;
        }
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final ObjectMapper mMapper = new ObjectMapper();
    private final SecureRandom mRandom = new SecureRandom();
    private final AtomicInteger mOrderSeq = new AtomicInteger();
    private final HttpServer mServer;
    private final List<Request> mReceived = new CopyOnWriteArrayList<>();
    /** Users by account: an account name, a mobile number, "visitor:" + device id or "we:" + code. */
    private final Map<String, Map<String, Object>> mUsers = new HashMap<>();
    private final Map<String, Map<String, Object>> mTokens = new HashMap<>();
    private final Map<String, String> mVerifyCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> mOrders = new HashMap<>();
    private final Map<String, Map<String, Object>> mNotices = new HashMap<>();

    private GameServers() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public static GameServers start() throws IOException {
        return new GameServers();
    }

    /**
     * The base URL to give the SDK (the gamesdk.host system property).
     */
    public String baseUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<Request> received(String path) {
        List<Request> requests = new ArrayList<>();
        for (Request request : mReceived) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    public synchronized String verifyCode(String account, String type) {
        return mVerifyCodes.get(account + ":" + type);
    }

    public synchronized void markPaid(String orderId) {
        mOrders.get(orderId).put("success", true);
    }

    public synchronized void publishNotice(String gameId, int tp, String title, String content) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("tp", tp);
        notice.put("title", title);
        notice.put("content", content);
        mNotices.put(gameId + ":" + tp, notice);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, Object> params = "GET".equals(exchange.getRequestMethod())
                ? parseQuery(query) : parseBody(exchange.getRequestBody());
        mReceived.add(new Request(path, query, params));
        Map<String, Object> meta = new LinkedHashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        try {
            Object data = answer(path, params);
            meta.put("errCode", 0);
            meta.put("errMsg", "ok");
            reply.put("data", data);
        } catch (Failure failure) {
            meta.put("errCode", failure.code);
            meta.put("errMsg", failure.getMessage());
            status = failure.code == 404 ? 404 : 200;
        }
        reply.put("meta", meta);
        byte[] bytes = mMapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(String path, Map<String, Object> p) throws Failure {
        switch (path) {
            case "/ucenter-app-server/api/v2/login":
                return login(p);
            case UCENTER + "/token": {
                Map<String, Object> user = mTokens.get(str(p, "token"));
                if (user == null) {
                    throw new Failure(TOKEN_INVALID, "token invalid");
                }
                return loginAnswer(user, false);
            }
            case UCENTER + "/verify/code": {
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mVerifyCodes.put(required(p, "accountNum") + ":" + required(p, "verifyCodeTp"), code);
                return new HashMap<>();
            }
            case UCENTER + "/account/number/register":
                return register(p);
            case UCENTER + "/account/number/resetPass": {
                Map<String, Object> user = userById(required(p, "uniqueId"));
                checkPassword(user, str(p, "accountOldPassword"));
                user.put("password", required(p, "accountNewPassword"));
                return new HashMap<>();
            }
            case UCENTER + "/account/number/getbackPass": {
                String account = required(p, "accountNum");
                Map<String, Object> user = existingUser(account);
                useCode(account, required(p, "verifyCodeTp"), str(p, "verifyCode"));
                user.put("password", required(p, "accountPassword"));
                return new HashMap<>();
            }
            case PAY + "/basic": {
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("orderId", "order-" + mOrderSeq.incrementAndGet());
                order.put("goodsId", required(p, "goodsId"));
                order.put("ext", p.get("ext"));
                order.put("gameId", p.get("gameId"));
                order.put("uniqueId", p.get("uniqueId"));
                mOrders.put((String) order.get("orderId"), order);
                order.put("success", false);
                return answerOf(order, "orderId", "goodsId", "ext");
            }
            case PAY + "/pay": {
                Map<String, Object> order = order(p);
                String platType = required(p, "platType");
                order.put("platType", platType);
                Map<String, Object> answer = answerOf(order, "orderId", "platType");
                // The Alipay SDK expects a signed order string, and WeChat Pay expects a prepay
                // id, nonce, timestamp and signature. Here aliPayInfo carries only the order id,
                // and wxPayInfo only the order id and platform, so neither can start a real
                // payment.
                if ("aliPay".equals(platType)) {
                    answer.put("aliPayInfo", "orderId=" + order.get("orderId"));
                } else {
                    answer.put("wxPayInfo", answerOf(order, "orderId", "platType"));
                }
                return answer;
            }
            case PAY + "/status": {
                return answerOf(order(p), "orderId", "success");
            }
            case "/capi/v1/notice/app":
                return mNotices.get(required(p, "gameId") + ":" + required(p, "tp"));
            case "/htlog/api/v1/log":
            case "/wxlog/api/v1/log/app/promptly":
                return new HashMap<>();
            default:
                throw new Failure(404, "no such path " + path);
        }
    }

    private Map<String, Object> login(Map<String, Object> p) throws Failure {
        String tp = required(p, "tp");
        switch (tp) {
            case "app-visitor":
            case "app-we": {
                // WeChat isn't here to exchange a sign-in code: the code stands for the WeChat account.
                String account = tp.equals("app-we") ? "we:" + required(p, "code") : "visitor:" + required(p, "deviceId");
                boolean isNew = !mUsers.containsKey(account);
                Map<String, Object> user = isNew ? newUser(account, tp.substring(4), p) : mUsers.get(account);
                return loginAnswer(user, isNew);
            }
            case "app-pwd": {
                Map<String, Object> user = existingUser(required(p, "accountNum"));
                checkPassword(user, str(p, "accountPassword"));
                return loginAnswer(user, false);
            }
            case "app-mobile": {
                String mobile = required(p, "mobile");
                useCode(mobile, "login", str(p, "smsCode"));
                boolean isNew = !mUsers.containsKey(mobile);
                Map<String, Object> user = isNew ? newUser(mobile, "mobile", p) : mUsers.get(mobile);
                return loginAnswer(user, isNew);
            }
            default:
                throw new Failure(PARAMS_ERROR, "unsupported tp " + tp);
        }
    }

    private Map<String, Object> register(Map<String, Object> p) throws Failure {
        String account = required(p, "accountNum");
        String password = required(p, "accountPassword");
        if (mUsers.containsKey(account)) {
            throw new Failure(USER_EXIST, "account exists");
        }
        if (p.get("verifyCode") != null || account.matches("1[3-9]\\d{9}")) {
            useCode(account, "register", str(p, "verifyCode"));
        }
        Map<String, Object> user = newUser(account, "account", p);
        user.put("password", password);
        return Boolean.TRUE.equals(p.get("isAutoLogin")) ? loginAnswer(user, true) : new HashMap<>();
    }

    private Map<String, Object> newUser(String account, String platform, Map<String, Object> p) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uniqueId", UUID.randomUUID().toString().replace("-", ""));
        user.put("userName", account);
        user.put("loginPlatform", platform);
        user.put("deviceId", p.get("deviceId"));
        user.put("channel", p.get("channel"));
        mUsers.put(account, user);
        return user;
    }

    private Map<String, Object> loginAnswer(Map<String, Object> user, boolean isNew) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userInfo", answerOf(user, "uniqueId", "userName", "loginPlatform", "deviceId"));
        answer.put("token", token);
        answer.put("needLogin", false);
        answer.put("isNewUser", isNew);
        return answer;
    }

    private Map<String, Object> existingUser(String account) throws Failure {
        Map<String, Object> user = mUsers.get(account);
        if (user == null) {
            throw new Failure(USER_NOT_EXIST, "user does not exist");
        }
        return user;
    }

    private Map<String, Object> userById(String uniqueId) throws Failure {
        for (Map<String, Object> user : mUsers.values()) {
            if (uniqueId.equals(user.get("uniqueId"))) {
                return user;
            }
        }
        throw new Failure(USER_NOT_EXIST, "user does not exist");
    }

    private void checkPassword(Map<String, Object> user, String password) throws Failure {
        if (password == null || !password.equals(user.get("password"))) {
            throw new Failure(PASSWORD_ERROR, "wrong password");
        }
    }

    /**
     * A verify code is good once, for the account and type that it was sent for.
     */
    private void useCode(String account, String type, String code) throws Failure {
        if (code == null || !code.equals(mVerifyCodes.get(account + ":" + type))) {
            throw new Failure(VERIFY_CODE_ERROR, "wrong verify code");
        }
        mVerifyCodes.remove(account + ":" + type);
    }

    private Map<String, Object> order(Map<String, Object> p) throws Failure {
        Map<String, Object> order = mOrders.get(str(p, "orderId"));
        if (order == null) {
            throw new Failure(ORDER_NOT_EXIST, "no such order");
        }
        return order;
    }

    private static Map<String, Object> answerOf(Map<String, Object> from, String... keys) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String key : keys) {
            answer.put(key, from.get(key));
        }
        return answer;
    }

    private static String str(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static String required(Map<String, Object> p, String key) throws Failure {
        String value = str(p, key);
        if (value == null || value.isEmpty()) {
            throw new Failure(PARAMS_ERROR, key + " is empty");
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString(StandardCharsets.UTF_8.name());
        if (text.trim().startsWith("{")) {
            return mMapper.readValue(text, Map.class);
        }
        return parseQuery(text);
    }

    private static Map<String, Object> parseQuery(String query) throws IOException {
        Map<String, Object> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8");
            params.put(key, value);
        }
        return params;
    }
}
