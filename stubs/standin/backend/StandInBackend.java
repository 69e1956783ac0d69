/*
 * Stand-in for the app's backend, on loopback, for tests and the start command. It speaks the GDP
 * protocol (GdpServer: secure init 7108, logins, heartbeat and the requests the client sends) and
 * the HTTP routes the app calls (/dd/lantu/api/request, downloads under /files/, thumbnails under
 * /api/resource/file). All data lives in memory; push(...) sends a server request (5201, 5202, any
 * op) to connected clients. Defaults: GDP 127.0.0.1:62715, HTTP 127.0.0.1:5000, AES password
 * "PASSWORD_PLACEHOLDER" (the client's). Port 0 picks a free port. Seeded user: id 10001, domain
 * 0.blueprint, mobile 13800000000, password 123456, salt kxsalt, token token-10001.
 * Run: java standin.backend.StandInBackend [gdpPort [httpPort [host]]]
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalderia.blueprint.net.message.NetOpCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInBackend {
    public static final String WEB_APP_ID = "YOUR_APP_ID";

    /** A user account; roleTags: appIdWithDomain -> [{id, name}]. */
    public static class User {
        public String userId, loginUserId, domainId, mobile, password, salt, token;
        public final Map<String, JSONArray> roleTags = new HashMap<>();
    }

    private final String host;
    private int gdpPort, httpPort;
    public String publicBaseUrl;
    public String serverVersion = "stand-in-1";
    public String debugSecretKey = "debug-secret";
    private final GdpServer gdp;
    private HttpServer http;

    // data
    public final List<User> users = Collections.synchronizedList(new ArrayList<User>());
    public final Map<String, User> sessions = Collections.synchronizedMap(new HashMap<String, User>());
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    public final List<JSONObject> apps = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, JSONArray> appSettings = Collections.synchronizedMap(new HashMap<String, JSONArray>());
    private long appsChangedAt;
    private int webAppVersion;
    /** table name ("model&appIdWithDomain") -> change log of {logId, row} / {logId, delete} */
    public final Map<String, List<JSONObject>> tables = Collections.synchronizedMap(new HashMap<String, List<JSONObject>>());
    private long lastLogId;
    /** resource id (and "rid@n" chunk ids) -> {resourceId, fileName, mimeType, size, md5, ...} */
    public final Map<String, JSONObject> resources = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public final List<JSONObject> behaviors = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, JSONObject> deviceTokens = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /** Faults: op codes whose requests the server leaves unanswered (as a server that stopped answering). */
    public final java.util.Set<Integer> unansweredOps = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** the clients' replies to pushes: {op, seq, body} */
    public final List<JSONObject> pushReplies = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public StandInBackend(String host, int gdpPort, int httpPort, String aesPassword) {
        this.host = host;
        this.gdpPort = gdpPort;
        this.httpPort = httpPort;
        this.gdp = new GdpServer(this, aesPassword);
        addUser("10001", "0.blueprint", "13800000000", "123456", "kxsalt", "token-10001");
    }

    public StandInBackend() {
        this("127.0.0.1", 62715, 5000, "PASSWORD_PLACEHOLDER");
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(args.length > 2 ? args[2] : "127.0.0.1",
                args.length > 0 ? Integer.parseInt(args[0]) : 62715, args.length > 1 ? Integer.parseInt(args[1]) : 5000,
                "PASSWORD_PLACEHOLDER");
        backend.start();
        System.out.println("stand-in backend: gdp " + backend.host + ":" + backend.getGdpPort() + ", http " + backend.publicBaseUrl);
    }

    public StandInBackend start() throws IOException {
        gdpPort = gdp.start(host, gdpPort);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/dd/lantu/api/request", this::apiRequest);
        http.createContext("/files/", ex -> sendFile(ex, files.get(ex.getRequestURI().getPath().substring("/files/".length()))));
        http.createContext("/api/resource/file", this::resourceFile);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        httpPort = http.getAddress().getPort();
        if (publicBaseUrl == null) {
            publicBaseUrl = "http://" + host + ":" + httpPort;
        }
        return this;
    }

    public void stop() {
        gdp.stop();
        http.stop(0);
    }

    public int getGdpPort() {
        return gdpPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    // ---------------------------------------------------------------- test API

    public User addUser(String userId, String domainId, String mobile, String password, String salt, String token) {
        User u = new User();
        u.userId = userId;
        u.loginUserId = userId;
        u.domainId = domainId;
        u.mobile = mobile;
        u.password = password;
        u.salt = salt;
        u.token = token;
        users.add(u);
        return u;
    }

    public User user(String userId) {
        synchronized (users) {
            for (User u : users) {
                if (u.userId.equals(userId)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** Publishes a web app version; the zip must hold source/index.html. */
    public synchronized void setWebApp(int version, byte[] zip) {
        webAppVersion = version;
        files.put("webapp/" + version + ".zip", zip);
    }

    /** Adds an SDK app (AppInfo JSON with appId, appIdWithDomain, version ...); zip and icon may be null. */
    public synchronized void addApp(JSONObject appInfo, byte[] zip, byte[] icon) {
        String appId = appInfo.getString("appId");
        if (zip != null) {
            files.put("apps/" + appId + "/" + appInfo.getIntValue("version") + ".zip", zip);
            appInfo.put("filePath", publicBaseUrl + "/files/apps/" + appId + "/" + appInfo.getIntValue("version") + ".zip");
        }
        if (icon != null) {
            files.put("icons/" + appId, icon);
            appInfo.put("icon", publicBaseUrl + "/files/icons/" + appId);
        }
        appsChangedAt = System.currentTimeMillis();
        appInfo.put("updateTime", appsChangedAt);
        apps.add(appInfo);
    }

    public synchronized void putRow(String table, JSONObject row) {
        changeLog(table).add(obj("logId", ++lastLogId, "row", row));
    }

    public synchronized void deleteRow(String table, String guid) {
        changeLog(table).add(obj("logId", ++lastLogId, "delete", guid));
    }

    /** Current rows of a table, from its change log. */
    public synchronized List<JSONObject> rows(String table) {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject change : changeLog(table)) {
            if (change.containsKey("delete")) {
                rows.remove(change.getString("delete"));
            } else {
                rows.put(change.getJSONObject("row").getString("_guid"), change.getJSONObject("row"));
            }
        }
        return new ArrayList<>(rows.values());
    }

    public synchronized JSONObject putResource(String rid, String fileName, String mimeType, byte[] bytes) {
        files.put("res/" + rid, bytes);
        JSONObject info = obj("id", resources.size() + 1L, "resourceId", rid, "fileName", fileName, "mimeType", mimeType, "size", bytes.length,
                "md5", md5Hex(bytes), "filePath", publicBaseUrl + "/files/res/" + rid, "status", 0,
                "createTime", System.currentTimeMillis(), "updateTime", System.currentTimeMillis());
        resources.put(rid, info);
        return info;
    }

    /** Sends a server request with op (5201 sync, 5202 notification, any other) to userId's connections (all if null). */
    public int push(String userId, int op, String json) {
        return gdp.push(userId, op, json);
    }

    public void disconnectAll() {
        gdp.disconnectAll();
    }

    /** Faults: writes bytes as they are (e.g. a broken frame) to userId's connections (all if null). */
    public int sendRaw(String userId, byte[] bytes) {
        return gdp.sendRaw(userId, bytes);
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stand-in] " + line);
    }

    // ---------------------------------------------------------------- GDP requests

    synchronized JSONObject handle(GdpServer.Conn conn, GdpServer.Frame frame) {
        JSONObject body = frame.body.isEmpty() ? new JSONObject() : JSON.parseObject(frame.body);
        int op = frame.op;
        if (op == 7108) {
            conn.initDone = true;
            return obj("stateCode", 0, "stateDesc", "ok", "serverVersion", serverVersion);
        }
        if (!conn.initDone) {
            return state(1, "连接未初始化");
        }
        if (op == 604105 || op == 4101) { // token login; OAuth
            User u = byToken(op == 4101 ? body.getString("authToken") : body.getString("token"));
            if (u == null || (op == 604105 && body.getString("domainUserId") != null && !body.getString("domainUserId").equals(u.userId))) {
                return obj("stateCode", 2, "stateDesc", "登录失败", "error", "token invalid");
            }
            return login(conn, u);
        }
        if (op == NetOpCode.MOBILE_DOMAIN_LOGIN) {
            User u = null;
            synchronized (users) {
                for (User c : users) {
                    if (c.mobile.equals(body.getString("mobile"))) {
                        u = c;
                    }
                }
            }
            String expected = u == null ? null : Base64.getEncoder().encodeToString(
                    md5Hex(md5Hex((u.password + u.salt).getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            String given = body.getString("password");
            if (expected == null || given == null || !expected.equals(given.trim())) {
                return obj("stateCode", 2, "stateDesc", "用户名或密码错误", "error", "bad mobile or password");
            }
            return login(conn, u);
        }
        if (op == NetOpCode.QUERY_APP_INFO_BY_APP_ID) {
            if (!WEB_APP_ID.equals(body.getString("appId")) || webAppVersion == 0) {
                return state(1, "没有该应用");
            }
            JSONObject reply = state(0, "ok");
            reply.put("appInfo", obj("appId", WEB_APP_ID, "version", webAppVersion, "name", "kuaixiao", "domain", "0.blueprint",
                    "filePath", publicBaseUrl + "/files/webapp/" + webAppVersion + ".zip"));
            return reply;
        }
        // everything else needs a valid session
        User u = sessions.get(body.getString("sessionId"));
        if (u == null) {
            return state(104, "会话失效");
        }
        conn.userId = u.userId;
        JSONObject reply = state(0, "ok");
        switch (op) {
            case NetOpCode.DOMAIN_SESSION_TEST:
                return reply;
            case 106199: {
                JSONObject token = body.getJSONObject("userDeviceToken");
                deviceTokens.put(token.getString("userUniId") + "/" + token.getString("deviceId"), token);
                return reply;
            }
            case 2103: {
                List<String> ids = new ArrayList<>();
                if (body.getJSONArray("appIds") != null) {
                    ids.addAll(body.getJSONArray("appIds").toJavaList(String.class));
                }
                JSONArray ctls = body.getJSONArray("appSyncCtls");
                for (int i = 0; ctls != null && i < ctls.size(); i++) {
                    ids.add(ctls.getJSONObject(i).getString("appId"));
                }
                JSONArray list = new JSONArray();
                synchronized (apps) {
                    for (JSONObject app : apps) {
                        if (ids.contains(app.getString("appId")) || ids.contains(app.getString("appIdWithDomain"))) {
                            list.add(app);
                        }
                    }
                }
                reply.put("appInfoList", list);
                return reply;
            }
            case NetOpCode.APP_INFO_SYNCH:
                reply.put("timestamp", appsChangedAt);
                reply.put("hasUpdate", appsChangedAt > body.getLongValue("timestamp") ? 1 : 0);
                reply.put("appInfoList", new JSONArray(new ArrayList<Object>(apps)));
                return reply;
            case NetOpCode.APP_SETTINGS_SYNC: {
                JSONObject settings = new JSONObject();
                for (String id : list(body, "appIdList")) {
                    if (appSettings.containsKey(id)) {
                        settings.put(id, appSettings.get(id));
                    }
                }
                reply.put("appSettings", settings);
                return reply;
            }
            case NetOpCode.USER_ROLE_TAGS: {
                JSONObject tags = new JSONObject();
                for (String id : list(body, "appIdList")) {
                    if (u.roleTags.containsKey(id)) {
                        tags.put(id, u.roleTags.get(id));
                    }
                }
                reply.put("userRoleTags", tags);
                return reply;
            }
            case 4104: {
                List<String> tagList = list(body, "tagList");
                JSONArray ids = new JSONArray();
                synchronized (users) {
                    for (User c : users) {
                        JSONArray roles = c.roleTags.get(body.getString("appId"));
                        for (int i = 0; roles != null && i < roles.size(); i++) {
                            JSONObject role = roles.getJSONObject(i);
                            if ((tagList.contains(role.getString("id")) || tagList.contains(role.getString("name"))) && !ids.contains(c.userId)) {
                                ids.add(c.userId);
                            }
                        }
                    }
                }
                reply.put("userUniIds", ids);
                return reply;
            }
            case NetOpCode.DEBUG_AUTH:
                return debugSecretKey.equals(body.getString("secretKey")) ? reply : state(1, "调试密钥错误");
            case 3103:
                reply.put("data", downSync(body));
                return reply;
            case 3104: {
                List<JSONObject> rows = new ArrayList<>();
                String command = body.getString("command");
                try {
                    JSONObject where = command == null || command.isEmpty() ? null : JSON.parseObject(command);
                    for (JSONObject row : rows(body.getString("collectionName"))) {
                        if (where == null || matches(row, where)) {
                            rows.add(row);
                        }
                    }
                } catch (RuntimeException e) {
                    return state(1, "查询条件错误: " + e.getMessage());
                }
                int offset = Math.min(body.getIntValue("offset"), rows.size());
                int limit = body.getIntValue("limit") > 0 ? body.getIntValue("limit") : rows.size();
                reply.put("result", rows.subList(offset, Math.min(rows.size(), offset + limit)));
                reply.put("total", rows.size());
                return reply;
            }
            case 3112: { // statistics: the request's sql over the server's tables
                long start = System.currentTimeMillis();
                try {
                    reply.put("data", statistics(body.getString("sql")));
                } catch (SQLException e) {
                    return state(1, e.getMessage());
                }
                reply.put("duration", System.currentTimeMillis() - start);
                return reply;
            }
            case 1103: {
                JSONArray infos = new JSONArray();
                for (String id : list(body, "idList")) {
                    infos.add(resources.containsKey(id) ? resources.get(id) : obj("resourceId", id, "status", 1));
                }
                reply.put("dataInfoList", infos);
                return reply;
            }
            case 1101: {
                byte[] chunk = frame.attachment == null ? new byte[0] : frame.attachment;
                if (!md5Hex(chunk).equals(body.getString("md5"))) {
                    return state(1, "分片md5不一致");
                }
                String id = body.getString("resourceId");
                files.put("res/" + id, chunk);
                resources.put(id, obj("resourceId", id, "size", chunk.length, "md5", md5Hex(chunk), "status", 0));
                return reply;
            }
            case 1102: {
                String rid = body.getString("resourceId");
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                for (int n = 1; files.containsKey("res/" + rid + "@" + n); n++) {
                    byte[] chunk = files.get("res/" + rid + "@" + n);
                    whole.write(chunk, 0, chunk.length);
                }
                if (!md5Hex(whole.toByteArray()).equals(body.getString("md5"))) {
                    return state(1, "文件md5不一致");
                }
                JSONObject info = putResource(rid, body.getString("fileName"), body.getString("mimeType"), whole.toByteArray());
                info.put("userUniId", u.userId);
                reply.put("resourceInfo", info);
                return reply;
            }
            case 6101: {
                if (body.getJSONObject("data") != null) {
                    reply.put("data", saveBehavior(body.getJSONObject("data")));
                } else {
                    JSONArray results = new JSONArray();
                    JSONArray datas = body.getJSONArray("datas");
                    for (int i = 0; datas != null && i < datas.size(); i++) {
                        results.add(obj("code", 0, "desc", "ok", "returnContent", saveBehavior(datas.getJSONObject(i))));
                    }
                    reply.put("results", results);
                }
                return reply;
            }
            default:
                log("gdp unsupported op " + op);
                return state(1, "unsupported op " + op);
        }
    }

    private JSONObject login(GdpServer.Conn conn, User u) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, u);
        conn.userId = u.userId;
        return obj("stateCode", 0, "stateDesc", "ok", "sessionId", sessionId, "loginUserId", u.loginUserId, "authToken", u.token);
    }

    private User byToken(String token) {
        synchronized (users) {
            for (User u : users) {
                if (u.token != null && u.token.equals(token)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** 3103: per requested table, the changes after pLogId, at most count rows each. */
    private JSONArray downSync(JSONObject body) {
        int count = body.getIntValue("count") > 0 ? body.getIntValue("count") : 200;
        JSONArray data = new JSONArray();
        JSONArray controls = body.getJSONArray("synControl");
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject ctl = controls.getJSONObject(i);
            long pLogId = ctl.getLongValue("pLogId");
            JSONArray updates = new JSONArray();
            JSONArray deletes = new JSONArray();
            boolean more = false;
            for (JSONObject change : changeLog(ctl.getString("tableName"))) {
                if (change.getLongValue("logId") <= pLogId) {
                    continue;
                }
                if (updates.size() + deletes.size() == count) {
                    more = true;
                    break;
                }
                pLogId = change.getLongValue("logId");
                if (change.containsKey("delete")) {
                    deletes.add(change.getString("delete"));
                } else {
                    updates.add(change.getJSONObject("row"));
                }
            }
            data.add(obj("tableName", ctl.getString("tableName"), "hasData", more, "updates", updates, "deletes", deletes, "pLogId", pLogId));
        }
        return data;
    }

    /** 6101: keeps the record and answers with the row it produced. */
    private JSONObject saveBehavior(JSONObject record) {
        behaviors.add(record);
        JSONObject row = record.getJSONObject("_data") == null ? new JSONObject() : (JSONObject) record.getJSONObject("_data").clone();
        row.put("_guid", record.getString("_guid")); // the client matches the answer to its record by this guid
        row.put("_status", 0);
        return row;
    }

    /** 3104: whether a row meets the client's where tree {l, o, r}; "and"/"or" join two trees. */
    static boolean matches(JSONObject row, JSONObject where) {
        String o = where.getString("o").trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        Object r = where.get("r");
        if (o.equals("and") || o.equals("or")) {
            boolean left = matches(row, where.getJSONObject("l"));
            return o.equals("and") ? left && matches(row, (JSONObject) r) : left || matches(row, (JSONObject) r);
        }
        Object v = row.get(where.getString("l"));
        boolean not = o.startsWith("not ");
        switch (not ? o.substring(4) : o) {
            case "=": case "==": case "is": return compare(v, r) == 0;
            case "!=": case "<>": case "is not": return compare(v, r) != 0;
            case "<": return v != null && compare(v, r) < 0;
            case "<=": return v != null && compare(v, r) <= 0;
            case ">": return v != null && compare(v, r) > 0;
            case ">=": return v != null && compare(v, r) >= 0;
            case "like": // a contains match, as the client's own where builder makes it
                return v != null && v.toString().toLowerCase(Locale.ROOT).contains(String.valueOf(r).toLowerCase(Locale.ROOT)) != not;
            case "glob":
                return v != null && v.toString().matches(String.valueOf(r).replace(".", "\\.").replace("*", ".*").replace("?", ".")) != not;
            case "in":
                for (Object e : (JSONArray) r) {
                    if (v != null && compare(v, e) == 0) {
                        return !not;
                    }
                }
                return v != null && not;
            default:
                throw new IllegalArgumentException("unsupported operator " + o);
        }
    }

    /** Numbers (and numeric text) by value, anything else as text; null is below everything. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        try {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    /** 3112: runs sql over a copy of every table (under its own name, as "model&app") in a new in-memory H2 database. */
    private JSONArray statistics(String sql) throws SQLException {
        try (Connection db = new org.h2.Driver().connect("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties())) {
            for (String table : new ArrayList<>(tables.keySet())) {
                List<JSONObject> rows = rows(table);
                Map<String, String> columns = new LinkedHashMap<>();
                for (JSONObject row : rows) {
                    for (Map.Entry<String, Object> e : row.entrySet()) {
                        String type = e.getValue() instanceof Number ? "decfloat" : e.getValue() instanceof Boolean ? "boolean" : "varchar";
                        columns.merge(e.getKey(), type, (a, b) -> a.equals(b) ? a : "varchar");
                    }
                }
                StringBuilder create = new StringBuilder();
                for (Map.Entry<String, String> c : columns.entrySet()) {
                    create.append(create.length() == 0 ? "" : ", ").append(quote(c.getKey())).append(' ').append(c.getValue());
                }
                db.createStatement().execute("create table " + quote(table) + " (" + create + ")");
                if (columns.isEmpty()) {
                    continue;
                }
                String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
                try (PreparedStatement insert = db.prepareStatement("insert into " + quote(table) + " values (" + marks + ")")) {
                    for (JSONObject row : rows) {
                        int i = 0;
                        for (String column : columns.keySet()) {
                            Object value = row.get(column);
                            insert.setObject(++i, value instanceof JSONObject || value instanceof JSONArray ? JSON.toJSONString(value) : value);
                        }
                        insert.executeUpdate();
                    }
                }
            }
            JSONArray data = new JSONArray();
            try (ResultSet rs = db.createStatement().executeQuery(sql)) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    JSONObject row = new JSONObject(true);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i), rs.getObject(i));
                    }
                    data.add(row);
                }
            }
            return data;
        }
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private List<JSONObject> changeLog(String table) {
        List<JSONObject> changes = tables.get(table);
        if (changes == null) {
            changes = new ArrayList<>();
            tables.put(table, changes);
        }
        return changes;
    }

    private static List<String> list(JSONObject body, String key) {
        JSONArray a = body.getJSONArray(key);
        return a == null ? new ArrayList<String>() : a.toJavaList(String.class);
    }

    // ---------------------------------------------------------------- HTTP

    private void apiRequest(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        log("http " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + text);
        JSONObject reply;
        JSONObject message = text.isEmpty() ? null : JSON.parseObject(text);
        String url = message == null ? null : message.getString("_url");
        if ("/autoLoginByToken".equals(url)) {
            User u = byToken(message.getString("token"));
            if (u == null || (message.getString("domainUserId") != null && !message.getString("domainUserId").equals(u.userId))) {
                reply = state(2, "登录已失效");
            } else {
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, u);
                reply = obj("stateCode", 0, "stateDesc", "ok", "sessionId", sessionId, "token", u.token, "domainUserId", u.userId,
                        "loginUserId", u.loginUserId, "domainId", u.domainId, "loginName", u.mobile, "appId", WEB_APP_ID);
            }
        } else {
            log("http unsupported _url " + url);
            reply = state(1, "unsupported _url " + url);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void resourceFile(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String id = query == null ? "" : query.replaceAll(".*resourceId=([^&]*).*", "$1");
        byte[] data = files.get("res/" + id);
        sendFile(ex, data != null ? data : files.get("res/" + id.replaceAll("_\\d+$", "")));
    }

    /** Answers a download, honouring "Range: bytes=N-" with 206. */
    private void sendFile(HttpExchange ex, byte[] data) throws IOException {
        log("http " + ex.getRequestMethod() + " " + ex.getRequestURI() + (data == null ? " 404" : ""));
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from == 0 ? -1 : data.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, from, data.length - from);
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JSONObject state(int code, String desc) {
        return obj("stateCode", code, "stateDesc", desc);
    }

    static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
