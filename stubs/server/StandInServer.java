// Stand-in of the app's server (for tests and local runs): HTTP on 127.0.0.1, every operation at POST /<name>.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务端替身: 状态在 {@link #store}, 从 seed.json 载入; 回复的字段名即 app 的 bean 字段名.
 */
public class StandInServer {

    private static final String EXPIRED = "登录已失效,请重新登录";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** 需要 token 的操作 */
    private static final Set<String> NEED_TOKEN = new HashSet<>(Arrays.asList(
            "taskList", "taskUpdateStatus", "taskDetail", "getSkipByUrl", "uplodeFeedbackImg",
            "saveFeedback", "saveFeedbackStatus", "getPersonIntegral", "changePsw", "getPhoneInfo",
            "updatePsw", "updatePersonState", "uplode", "accountList", "accountByType", "accountAdd",
            "accountDelete", "editPhoneNumCode", "changePhoneNum", "appProblemFeedback"));
    /** 回复的 status 是字符串的操作 (ResetPswBean, PhoneCodeBean) */
    private static final Set<String> TEXT_STATUS = new HashSet<>(Arrays.asList("updatePsw", "editPhoneNumCode"));
    /** updatePersonState 可设的资料字段 */
    private static final String[] PERSON_FIELDS = {"personState", "birth", "classes", "gender", "identityCard",
            "major", "name", "nation", "politics", "position", "speciality", "unit"};

    /** 状态: 测试可读改, 改时先 synchronized (store) */
    public final Store store;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private ExecutorService pool;

    /**
     * 在 127.0.0.1:port 上建好服务 (种子状态), start() 后开始应答
     */
    public StandInServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** 最近发给该手机号的验证码, 没有时为 null */
    public String lastCode(String phone) {
        synchronized (store) {
            Store.Code c = store.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StandInServer(port).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------- HTTP

    /** 一个请求的表单字段和文件 */
    private static class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        /** 字段值, 没有时为 "" */
        String f(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }
    }

    private static class Part {
        String filename;
        byte[] bytes;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            byte[] bytes;
            synchronized (store) {
                bytes = store.served.get(name);
            }
            if (bytes == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = URLConnection.guessContentTypeFromName(name);
                type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type;
                send(ex, 200, type, bytes);
            }
            return;
        }
        Object reply = null;
        if ("POST".equals(ex.getRequestMethod())) {
            Req req = parse(ex);
            String op = path.substring(1);
            String token = ex.getRequestHeaders().getFirst("token");
            synchronized (store) {
                try {
                    reply = call(op, req, token);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = reply(TEXT_STATUS.contains(op) ? "0" : 0, e.toString());
                }
            }
        }
        if (reply == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Req req = new Req();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, param(type, "boundary"), req);
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                String name = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                req.fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** 头部里的参数值 (如 boundary=..., name="..."), 没有时为 null */
    private static String param(String header, String name) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.toLowerCase().startsWith(name + "=")) {
                String v = item.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    /**
     * multipart/form-data: 各部分以 "--boundary" 分隔, 头部和内容之间空一行; 有 filename 的是文件
     */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // 第一个分隔符前没有 CRLF: 在内容前补上再找
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(data, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(data, delimiter, headerEnd + blank.length);
            if (next < 0) {
                break;
            }
            String name = null;
            String filename = null;
            for (String line : new String(data, start + 2, headerEnd - start - 2, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                }
            }
            byte[] content = Arrays.copyOfRange(data, headerEnd + blank.length, next);
            if (name != null && filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.bytes = content;
                req.files.put(name, part);
            } else if (name != null) {
                req.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- operations

    private Object call(String op, Req r, String token) throws Exception {
        if (NEED_TOKEN.contains(op) && (token == null || !store.tokens.containsKey(token))) {
            return reply(TEXT_STATUS.contains(op) ? "-2" : -2, EXPIRED);
        }
        switch (op) {
            case "login":
                return login(r);
            case "getCheckNum":
                if (store.personByPhone(r.f("phone")) == null) {
                    return reply(0, "该手机号未注册");
                }
                store.sendCode(r.f("phone"), null);
                return reply(1, "发送成功");
            case "getForgetPswGetCode":
                return forgetPswGetCode(r);
            case "erifySMSCode":
                return store.checkCode(r.f("phone"), r.f("id"), r.f("code")) ? reply(1, "验证成功") : reply(0, "验证码错误");
            case "forgetPswReset":
                return forgetPswReset(r);
            case "version":
                return version();
            case "taskList":
                return taskList(r);
            case "taskUpdateStatus":
                return taskUpdateStatus(r);
            case "taskDetail":
                return taskDetail(r);
            case "getSkipByUrl":
                return skipByUrl(r);
            case "uplodeFeedbackImg":
                return uploadFeedbackImg(r);
            case "saveFeedback":
                return saveFeedback(r);
            case "saveFeedbackStatus":
                return saveFeedbackStatus(r);
            case "getPersonIntegral":
                return personIntegral(r);
            case "changePsw":
                return changePsw(r);
            case "getPhoneInfo":
                return phoneInfo(r);
            case "updatePsw":
                return updatePsw(r);
            case "updatePersonState":
                return updatePersonState(r);
            case "uplode":
                return uploadHead(r);
            case "accountList":
            case "accountByType":
                return accounts(r, "accountByType".equals(op));
            case "accountAdd":
                return accountAdd(r);
            case "accountDelete":
                return accountDelete(r);
            case "editPhoneNumCode":
                return editPhoneNumCode(r);
            case "changePhoneNum":
                return changePhoneNum(r);
            case "appProblemFeedback":
                return problemFeedback(r);
            default:
                return null;
        }
    }

    /** { status, message } */
    private static Map<String, Object> reply(Object status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    /** BaseBean: { status, message, data } */
    private static Map<String, Object> reply(int status, String message, Object data) {
        Map<String, Object> m = reply(status, message);
        m.put("data", data);
        return m;
    }

    /** 服务端文件的完整地址 */
    private String url(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    /** 保存上传的文件, 返回其地址 */
    private String keep(Part part) {
        String name = store.newId() + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        store.served.put(name, part.bytes);
        return url(name);
    }

    private Object login(Req r) {
        Store.Person p = store.personByPhone(r.f("phone"));
        if (p == null) {
            return loginReply("3", "该手机号未注册", 0, null, null);
        }
        boolean codeOk = store.checkCode(p.phone, null, r.f("verifyCode"));
        if (p.failures >= 3) {
            // 密码错误 3 次后只能用验证码登录
            if (!codeOk) {
                return loginReply("2", "密码错误次数过多,请通过手机验证码登录", 3, p, null);
            }
        } else {
            if (!p.smsVerified && !codeOk) {
                return loginReply("1", "初次登录请通过手机验证码验证", p.failures, p, null);
            }
            if (!p.password.equals(r.f("password"))) {
                p.failures++;
                return loginReply("2", p.failures >= 3 ? "密码错误3次,请通过手机验证码登录" : "密码错误", p.failures, p, null);
            }
        }
        p.failures = 0;
        p.smsVerified = true;
        // 每人一个有效 token
        store.tokens.values().removeAll(Collections.singleton(p.profile.personInfoId));
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, p.profile.personInfoId);
        return loginReply("4", "登录成功", 0, p, token);
    }

    private Object loginReply(String state, String message, int frequency, Store.Person p, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("loginState", state);
        info.put("loginMessage", message);
        info.put("frequency", frequency);
        if (p != null) {
            info.put("id", p.profile.personInfoId);
        }
        if (token != null) {
            info.put("loginEntity", p.profile);
        }
        Map<String, Object> m = reply(token != null ? 1 : 0, message, info);
        m.put("token", token != null ? token : "");
        return m;
    }

    private Object forgetPswGetCode(Req r) {
        Store.Person p = store.personByPhone(r.f("phone"));
        if (p == null) {
            return reply("-1", "该手机号未注册");
        }
        Store.Code c = store.sendCode(p.phone, r.f("id"));
        Map<String, Object> m = reply("1", "发送成功");
        m.put("success", "OK");
        m.put("id", c.id);
        m.put("phoneId", p.phone);
        m.put("personInfoId", p.profile.personInfoId);
        return m;
    }

    private Object forgetPswReset(Req r) {
        Store.Person p = store.personByPhone(r.f("phone"));
        if (!store.checkCode(r.f("phone"), r.f("id"), r.f("code")) || p == null) {
            return reply(0, "验证码错误");
        }
        if (r.f("password").isEmpty()) {
            return reply(0, "请输入新密码");
        }
        p.password = r.f("password");
        p.pswTime = System.currentTimeMillis();
        p.failures = 0;
        p.smsVerified = true;
        return reply(1, "密码重置成功");
    }

    private Object version() {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("appVersion", store.version.appVersion);
        v.put("appDwurl", url(store.version.file));
        v.put("appPubdate", store.version.appPubdate);
        v.put("appLogout", store.version.appLogout);
        return reply(1, "OK", v);
    }

    // ---------------------------------------------------------------- tasks

    private Object taskList(Req r) throws Exception {
        List<Store.Task> list = new ArrayList<>();
        for (Store.Task t : store.tasks) {
            if (t.personInfoId.equals(r.f("personinfoId")) && !"2".equals(t.persontaskStatus)) {
                list.add(t);
            }
        }
        final Map<Store.Task, Long> times = new HashMap<>();
        for (Store.Task t : list) {
            times.put(t, Store.millis(t.acceptanceTime));
        }
        // 新的在前
        Collections.sort(list, new Comparator<Store.Task>() {
            @Override
            public int compare(Store.Task a, Store.Task b) {
                return times.get(b).compareTo(times.get(a));
            }
        });
        int size = Integer.parseInt(r.f("pageSize"));
        int from = (Integer.parseInt(r.f("pageIndex")) - 1) * size;
        List<Map<String, String>> page = new ArrayList<>();
        for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
            Store.Task t = list.get(i);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("taskId", t.taskId);
            item.put("persontaskrelId", t.persontaskrelId);
            item.put("taskTitle", t.taskTitle);
            item.put("persontaskStatus", t.persontaskStatus);
            item.put("contentWay", t.contentWay);
            item.put("organName", t.organName);
            item.put("acceptanceTime", String.valueOf(times.get(t)));
            item.put("endTime", String.valueOf(Store.millis(t.endTime)));
            page.add(item);
        }
        return reply(1, "OK", page);
    }

    private Object taskUpdateStatus(Req r) {
        Store.Task t = store.task(r.f("taskId"), r.f("personinfoId"));
        if (t == null) {
            return reply(0, "任务不存在");
        }
        t.persontaskStatus = r.f("persontaskStatus");
        return reply(1, "OK");
    }

    private Object taskDetail(Req r) {
        Store.Task t = store.task(r.f("taskId"), null);
        if (t == null) {
            return reply(0, "任务不存在", null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("taskTitle", t.taskTitle);
        result.addProperty("taskRequest", t.taskRequest);
        result.addProperty("taskUrl", t.taskUrl);
        result.addProperty("startTime", t.startTime);
        result.addProperty("endTime", t.endTime);
        result.addProperty("disposalName", t.disposalName);
        result.addProperty("disposalTime", t.disposalTime);
        JsonArray files = new JsonArray();
        for (Store.TaskFile f : t.files) {
            JsonObject file = new JsonObject();
            file.addProperty("fileName", f.fileName);
            file.addProperty("fileUrl", url(f.file));
            file.addProperty("fileType", f.fileType);
            files.add(file);
        }
        result.add("fileInfoEntityList", files);
        JsonObject data = new JsonObject();
        data.add("result", result);
        return reply(1, "OK", gson.toJson(data));
    }

    private Object skipByUrl(Req r) throws Exception {
        String link = r.f("taskUrl").trim();
        URI uri;
        try {
            uri = new URI(link);
        } catch (URISyntaxException e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null
                || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
            return reply(0, "不是有效的链接", null);
        }
        String host = uri.getHost().toLowerCase();
        Map<String, String> scheme = new LinkedHashMap<>();
        scheme.put("analyseState", "0");
        for (Map.Entry<String, String> e : store.schemes.entrySet()) {
            if (host.equals(e.getKey()) || host.endsWith("." + e.getKey())) {
                scheme.put("analyseState", "1");
                scheme.put("scheme", e.getValue().replace("{url}", URLEncoder.encode(link, "UTF-8")));
                break;
            }
        }
        return reply(1, "OK", scheme);
    }

    private Object uploadFeedbackImg(Req r) {
        Part file = r.files.get("file");
        if (file == null) {
            return reply(0, "没有上传文件", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("image", keep(file));
        return reply(1, "OK", data);
    }

    private Object saveFeedback(Req r) {
        List<JsonObject> list = new ArrayList<>();
        List<Store.Task> owners = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.f("taskFeedBackListJson")).getAsJsonArray()) {
                JsonObject feedback = e.getAsJsonObject();
                Store.Task t = store.taskByRel(text(feedback, "personTaskRelId"));
                if (t == null) {
                    return reply(0, "任务不存在", null);
                }
                list.add(feedback);
                owners.add(t);
            }
        } catch (RuntimeException e) {
            return reply(0, "反馈信息格式错误", null);
        }
        Map<String, String> saved = null;
        for (int i = 0; i < list.size(); i++) {
            JsonObject feedback = list.get(i);
            String now = Store.now();
            feedback.addProperty("feedbackId", store.newId());
            feedback.addProperty("feedTime", now);
            owners.get(i).feedbacks.add(feedback);
            saved = new LinkedHashMap<>();
            saved.put("feedbackId", text(feedback, "feedbackId"));
            saved.put("feedbackDesc", text(feedback, "feedbackDesc"));
            saved.put("feedTime", now);
            saved.put("personTaskRelId", text(feedback, "personTaskRelId"));
            saved.put("attachListJson", feedback.has("attachList") ? feedback.get("attachList").toString() : "[]");
            saved.put("taskFeedBackListJson", r.f("taskFeedBackListJson"));
            saved.put("accountId", text(feedback, "accountInfoId"));
            saved.put("accountName", text(feedback, "accountName"));
            saved.put("accounType", text(feedback, "accounType"));
            saved.put("subTime", now);
        }
        return reply(1, "OK", saved);
    }

    /** JSON 对象的文本字段, 没有时为 "" */
    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Object saveFeedbackStatus(Req r) throws Exception {
        Store.Task t = store.taskByRel(r.f("persontaskrelId"));
        if (t == null) {
            return reply(0, "任务不存在", null);
        }
        Store.millis(r.f("finshTime"));
        t.persontaskStatus = r.f("persontaskStatus");
        t.feedbackState = r.f("feedbackState");
        t.finshTime = r.f("finshTime");
        return reply(1, "OK", null);
    }

    private Object personIntegral(Req r) throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar done = Calendar.getInstance();
        int all = 0;
        int year = 0;
        int month = 0;
        for (Store.Task t : store.tasks) {
            if (t.personInfoId.equals(r.f("personOrganId")) && "2".equals(t.persontaskStatus) && t.finshTime != null) {
                done.setTimeInMillis(Store.millis(t.finshTime));
                all += t.score;
                if (done.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    year += t.score;
                    if (done.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                        month += t.score;
                    }
                }
            }
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("totalIntegral", String.valueOf(all));
        data.put("yearIntegral", String.valueOf(year));
        data.put("monthIntegral", String.valueOf(month));
        return reply(1, "OK", data);
    }

    // ---------------------------------------------------------------- people and accounts

    private Object changePsw(Req r) {
        Store.Person p = store.person(r.f("personInfoId"));
        if (p == null) {
            return reply(0, "人员不存在", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("passwordState", System.currentTimeMillis() - p.pswTime > 90 * DAY ? "1" : "0");
        return reply(1, "OK", data);
    }

    private Object phoneInfo(Req r) {
        Map<String, String> info = new LinkedHashMap<>(r.fields);
        info.put("time", Store.now());
        store.phoneInfos.add(info);
        return reply(1, "OK");
    }

    private Object updatePsw(Req r) {
        Store.Person p = store.person(r.f("personInfoId"));
        if (p == null || !p.password.equals(r.f("phoneCode"))) {
            return reply("0", "原密码错误");
        }
        p.password = r.f("newPhoneCode");
        p.pswTime = System.currentTimeMillis();
        return reply("1", "修改成功");
    }

    private Object updatePersonState(Req r) throws Exception {
        Store.Person p = store.person(r.f("personInfoId"));
        if (p == null) {
            return reply(0, "人员不存在", null);
        }
        for (String field : PERSON_FIELDS) {
            if (r.fields.containsKey(field)) {
                Store.Profile.class.getField(field).set(p.profile, r.fields.get(field));
            }
        }
        return reply(1, "OK", null);
    }

    private Object uploadHead(Req r) {
        Store.Person p = store.person(r.f("personInfoId"));
        Part file = r.files.get("file");
        if (p == null || file == null) {
            return reply(0, "没有上传文件", null);
        }
        p.profile.imageAddress = keep(file);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("imageAddress", p.profile.imageAddress);
        return reply(1, "OK", data);
    }

    private Object accounts(Req r, boolean byType) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Store.Account a : store.accounts) {
            if (a.personInfoId.equals(r.f("personInfoId")) && (!byType || a.accountTypeCode.equals(r.f("accountTypeCode")))) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("accountInfoId", a.accountInfoId);
                item.put("accountTypeCode", a.accountTypeCode);
                item.put("account", a.account);
                list.add(item);
            }
        }
        return reply(1, "OK", list);
    }

    private Object accountAdd(Req r) {
        if (store.person(r.f("personInfoId")) == null || r.f("account").isEmpty() || r.f("accountTypeCode").isEmpty()) {
            return reply(0, "账号信息不完整", null);
        }
        Store.Account a = new Store.Account();
        a.accountInfoId = store.newId();
        a.personInfoId = r.f("personInfoId");
        a.accountTypeCode = r.f("accountTypeCode");
        a.account = r.f("account");
        a.password = r.f("password");
        a.createTime = r.f("createTime");
        a.organCode = r.f("organCode");
        store.accounts.add(a);
        return reply(1, "添加成功", null);
    }

    private Object accountDelete(Req r) {
        for (Store.Account a : store.accounts) {
            if (a.accountInfoId.equals(r.f("accountInfoId"))) {
                store.accounts.remove(a);
                return reply(1, "删除成功", null);
            }
        }
        return reply(0, "账号不存在", null);
    }

    private Object editPhoneNumCode(Req r) {
        Map<String, Object> m;
        if (store.personByPhone(r.f("phone")) != null) {
            m = reply("0", "该手机号已被使用");
            m.put("success", "该手机号已被使用");
        } else {
            Store.Code c = store.sendCode(r.f("phone"), null);
            m = reply("1", "发送成功");
            m.put("success", "OK");
            m.put("id", c.id);
        }
        return m;
    }

    private Object changePhoneNum(Req r) {
        Store.Person p = store.person(r.f("personInfoId"));
        if (p == null || !p.phone.equals(r.f("oldMobileNum"))) {
            return reply(0, "原手机号不正确");
        }
        if (store.personByPhone(r.f("mobileNum")) != null) {
            return reply(0, "该手机号已被使用");
        }
        p.phone = r.f("mobileNum");
        return reply(1, "修改成功");
    }

    private Object problemFeedback(Req r) {
        if (r.f("errorMgs").trim().isEmpty()) {
            return reply(0, "请输入反馈内容");
        }
        store.problems.add(new LinkedHashMap<>(r.fields));
        return reply(1, "INSERT_SUCCESS");
    }
}
