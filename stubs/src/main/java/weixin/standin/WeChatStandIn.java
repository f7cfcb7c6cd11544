/*
 * Stand-in for the WeChat servers: the enterprise API (qyapi.weixin.qq.com), the official
 * account API (api.weixin.qq.com) and the OAuth page a browser follows (open.weixin.qq.com).
 * It is not WeChat: a small in-memory HTTPS server holding real state (accounts and their
 * secrets, issued tokens and OAuth codes, departments, users, tags, followers, menus, messages
 * received) and answering only the endpoints that weixin-java 2.9.0 and the project's own
 * utils call, with WeChat's JSON shapes and its errcode/errmsg errors.
 *
 * A run reaches it by two flags on the java command line (not set from code):
 *   -Djdk.net.hosts.file=stubs/target/wechat/hosts          (the three hosts -> 127.0.0.1)
 *   -Djavax.net.ssl.trustStore=stubs/target/wechat/wechat.p12 (trusts its self-signed key)
 * Both files are made by stubs/pom.xml at build time. The server listens on 127.0.0.1:443 and
 * reads its key from the same PKCS12, the trust store named above (password "changeit").
 */
package weixin.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;

public final class WeChatStandIn {
    public static final String STORE_PASSWORD = "changeit";
    static final String QY = "qyapi.weixin.qq.com", MP = "api.weixin.qq.com", OPEN = "open.weixin.qq.com";
    static final int TTL = 7200;

    private final HttpsServer server;
    private final Map<String, Corp> corps = new LinkedHashMap<>();
    private final Map<String, Official> officials = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private long msgSeq = 1000;

    /** Starts the stand-in on 127.0.0.1:443 with a fresh, empty state. */
    public static WeChatStandIn start() throws IOException, GeneralSecurityException {
        return new WeChatStandIn();
    }

    private WeChatStandIn() throws IOException, GeneralSecurityException {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) throw new IllegalStateException("run with -Djavax.net.ssl.trustStore=.../stubs/target/wechat/wechat.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { ks.load(in, STORE_PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() { server.stop(0); }

    // ---------------------------------------------------------------- Java API: seed and read

    /** A new enterprise account with its corp (contacts) secret and root department 1. */
    public synchronized Corp addCorp(String corpId, String secret) {
        Corp c = new Corp(corpId, secret);
        corps.put(corpId, c);
        return c;
    }

    /** A new official (service or subscription) account. */
    public synchronized Official addOfficialAccount(String appId, String secret) {
        Official o = new Official(appId, secret);
        officials.put(appId, o);
        return o;
    }

    public synchronized Corp corp(String corpId) { return corps.get(corpId); }

    public synchronized Official officialAccount(String appId) { return officials.get(appId); }

    /** Who signs in next through the authorize page of this corp / app (a userid or an openid). */
    public void signIn(String appId, String user) { signIn(appId, user, ""); }

    public synchronized void signIn(String appId, String user, String deviceId) {
        Account a = account(appId);
        if (a == null) throw new IllegalArgumentException("no account " + appId);
        a.signedIn = user;
        a.deviceId = deviceId;
    }

    private Account account(String id) {
        Account a = corps.get(id);
        return a != null ? a : officials.get(id);
    }

    /** What both kinds of account have. */
    public abstract class Account {
        final String id;
        String secret, ticket, signedIn, deviceId;
        final List<JSONObject> messages = new ArrayList<>();

        Account(String id, String secret) { this.id = id; this.secret = secret; }

        /** Messages received for this account (message/send or message/template/send bodies). */
        public List<JSONObject> messages() { synchronized (WeChatStandIn.this) { return new ArrayList<>(messages); } }

        /** The last JS-SDK ticket issued to this account. */
        public String ticket() { synchronized (WeChatStandIn.this) { return ticket; } }
    }

    public final class Corp extends Account {
        final Map<Integer, Agent> agents = new LinkedHashMap<>();
        final Map<Integer, JSONObject> departments = new LinkedHashMap<>();
        final Map<String, JSONObject> users = new LinkedHashMap<>();
        final Map<Integer, JSONObject> tags = new LinkedHashMap<>();

        Corp(String id, String secret) {
            super(id, secret);
            department(1, id, 0);
        }

        /** An app agent with its own secret; seeing the given departments' subtrees (none: all). */
        public Corp agent(int agentId, String agentSecret, int... visibleDepartments) {
            synchronized (WeChatStandIn.this) {
                Agent a = new Agent(agentSecret);
                for (int d : visibleDepartments) a.visible.add(d);
                agents.put(agentId, a);
                return this;
            }
        }

        public Corp department(int id, String name, int parentId) {
            synchronized (WeChatStandIn.this) {
                if (parentId != 0 && !departments.containsKey(parentId)) throw new IllegalArgumentException("no department " + parentId);
                departments.put(id, new JSONObject(true).fluentPut("id", id).fluentPut("name", name)
                        .fluentPut("parentid", parentId).fluentPut("order", departments.size() + 1));
                return this;
            }
        }

        /** A member (followed, enabled); more fields can be put into users().get(userId). */
        public Corp user(String userId, String name, int... departmentIds) {
            synchronized (WeChatStandIn.this) {
                JSONArray ds = new JSONArray();
                for (int d : departmentIds) ds.add(d);
                users.put(userId, new JSONObject(true).fluentPut("userid", userId).fluentPut("name", name)
                        .fluentPut("department", ds).fluentPut("gender", "0").fluentPut("status", 1).fluentPut("enable", 1));
                return this;
            }
        }

        public Corp tag(int tagId, String name, String... userIds) {
            synchronized (WeChatStandIn.this) {
                tags.put(tagId, new JSONObject(true).fluentPut("tagid", tagId).fluentPut("tagname", name)
                        .fluentPut("users", new JSONArray(new ArrayList<>(Arrays.asList(userIds)))));
                return this;
            }
        }

        /** Seeds an agent's menu, e.g. {"button":[...]}. */
        public Corp menu(int agentId, String json) {
            synchronized (WeChatStandIn.this) { agents.get(agentId).menu = JSON.parseObject(json); return this; }
        }

        /** Live map of the members (read it between requests). */
        public Map<String, JSONObject> users() { return users; }

        /** The agent's menu as {"button":[...]}, or null. */
        public JSONObject menu(int agentId) { synchronized (WeChatStandIn.this) { return agents.get(agentId).menu; } }

        /** The openid that convert_to_openid gives for a member. */
        public String openId(String userId) {
            // WeChat assigns openids itself. This stub instead derives one as "o" followed by the
            // name-based UUID, without dashes, of the corp id, a slash and the userid. A member
            // therefore gets the same openid in every run, and convert_to_userid finds the member
            // by recomputing this value for each userid.
            return "o" + UUID.nameUUIDFromBytes((id + "/" + userId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }

        Agent agentBySecret(String s) {
            for (Agent a : agents.values()) if (a.secret.equals(s)) return a;
            return null;
        }

        JSONObject member(Object userId) {
            JSONObject u = userId == null ? null : users.get(userId.toString());
            if (u == null) throw fail(60111, "userid not found");
            return u;
        }

        boolean under(int dept, int top) {
            for (Integer d = dept; d != null && d != 0; d = departments.containsKey(d) ? departments.get(d).getInteger("parentid") : null)
                if (d == top) return true;
            return false;
        }
    }

    static final class Agent {
        final String secret;
        final Set<Integer> visible = new HashSet<>();
        JSONObject menu;

        Agent(String secret) { this.secret = secret; }
    }

    public final class Official extends Account {
        final Map<String, JSONObject> followers = new LinkedHashMap<>();
        final Map<Long, String> tags = new LinkedHashMap<>();
        JSONObject menu;
        int pageSize = 10000;

        Official(String id, String secret) { super(id, secret); }

        /** How many openids one page of the follower list holds (WeChat: 10000). */
        public Official pageSize(int size) { synchronized (WeChatStandIn.this) { pageSize = size; return this; } }

        /** A follower; sex 1 male, 2 female, 0 unknown. Group, tags and remark start empty. */
        public Official follower(String openId, String nickname, int sex, String headImgUrl) {
            synchronized (WeChatStandIn.this) {
                followers.put(openId, new JSONObject(true).fluentPut("subscribe", 1).fluentPut("openid", openId)
                        .fluentPut("nickname", nickname).fluentPut("sex", sex).fluentPut("language", "zh_CN")
                        .fluentPut("city", "").fluentPut("province", "").fluentPut("country", "")
                        .fluentPut("headimgurl", headImgUrl).fluentPut("subscribe_time", System.currentTimeMillis() / 1000)
                        .fluentPut("remark", "").fluentPut("groupid", 0).fluentPut("tagid_list", new JSONArray()));
                return this;
            }
        }

        public Official tag(long tagId, String name, String... openIds) {
            synchronized (WeChatStandIn.this) {
                tags.put(tagId, name);
                for (String o : openIds) followers.get(o).getJSONArray("tagid_list").add(tagId);
                return this;
            }
        }

        /** Seeds the menu, e.g. {"button":[...]}. */
        public Official menu(String json) { synchronized (WeChatStandIn.this) { menu = JSON.parseObject(json); return this; } }

        /** The menu as {"button":[...]}, or null. */
        public JSONObject menu() { synchronized (WeChatStandIn.this) { return menu; } }

        /** A follower: {openid, nickname, sex, headimgurl, groupid, tagid_list, remark, ...}. */
        public JSONObject follower(String openId) { synchronized (WeChatStandIn.this) { return followers.get(openId); } }

        JSONObject fan(Object openId) {
            JSONObject f = openId == null ? null : followers.get(openId.toString());
            if (f == null) throw fail(40003, "invalid openid");
            return f;
        }
    }

    static final class Token {
        final String account, secret;
        final boolean official;
        final long expires;

        Token(String account, String secret, boolean official) {
            this.account = account; this.secret = secret; this.official = official;
            expires = System.currentTimeMillis() + TTL * 1000L;
        }
    }

    static final class Code {
        final String account, user, device, scope;
        final long expires = System.currentTimeMillis() + 300_000;

        Code(String account, String user, String device, String scope) {
            this.account = account; this.user = user; this.device = device; this.scope = scope;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    static Fail fail(int code, String msg) { return new Fail(code, msg); }

    static JSONObject ok() { return new JSONObject(true).fluentPut("errcode", 0).fluentPut("errmsg", "ok"); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // This stub answers every endpoint whatever the HTTP method, so a GET to an endpoint
            // that WeChat serves only by POST is handled like the POST; WeChat refuses such a
            // request with errcode 43002 (require POST method).
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // no keep-alive: pooled connections of the clients would outlive a stopped stand-in
            ex.getResponseHeaders().set("Connection", "close");
            JSONObject answer;
            synchronized (this) {
                if (host.equals(OPEN)) { authorize(ex, path, q); return; }
                try {
                    answer = host.equals(QY) && path.startsWith("/cgi-bin/") ? corpApi(path.substring(9), q, body)
                            : host.equals(MP) ? officialApi(path, q, body) : null;
                } catch (Fail f) {
                    answer = new JSONObject(true).fluentPut("errcode", f.code).fluentPut("errmsg", f.getMessage());
                } catch (RuntimeException e) { // a malformed parameter or body
                    answer = new JSONObject(true).fluentPut("errcode", 40035).fluentPut("errmsg", "invalid parameter: " + e);
                }
            }
            int status = 200;
            if (answer == null) {
                status = 404;
                answer = new JSONObject(true).fluentPut("errcode", 48001).fluentPut("errmsg", "api unauthorized: " + host + path + " is not answered by the stand-in");
            }
            byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static JSONObject body(String body) {
        JSONObject o;
        try { o = JSON.parseObject(body); } catch (RuntimeException e) { throw fail(47001, "data format error"); }
        if (o == null) throw fail(44002, "empty post data");
        return o;
    }

    private static String newId() { return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime()); }

    private Token token(Map<String, String> q, boolean official) {
        String s = q.get("access_token");
        if (s == null || s.isEmpty()) throw fail(41001, "access_token missing");
        Token t = tokens.get(s);
        if (t == null || t.official != official) throw official ? fail(40001, "invalid credential, access_token is invalid or not latest") : fail(40014, "invalid access_token");
        if (t.expires < System.currentTimeMillis()) throw fail(42001, "access_token expired");
        return t;
    }

    private String issue(String account, String secret, boolean official) {
        String s = newId();
        tokens.put(s, new Token(account, secret, official));
        return s;
    }

    private Code takeCode(String code, String account) {
        Code c = code == null ? null : codes.remove(code);
        if (c == null || !c.account.equals(account) || c.expires < System.currentTimeMillis()) throw fail(40029, "invalid code");
        return c;
    }

    /** open.weixin.qq.com/connect/oauth2/authorize: 302 to redirect_uri with code and state. */
    private void authorize(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Account a = account(q.getOrDefault("appid", ""));
        String uri = q.get("redirect_uri"), scope = q.get("scope"), problem = null;
        if (!path.equals("/connect/oauth2/authorize")) problem = "404 not answered by the stand-in: " + path;
        else if (a == null) problem = "400 appid invalid";
        else if (uri == null || uri.isEmpty()) problem = "400 redirect_uri missing";
        else if (!"code".equals(q.get("response_type"))) problem = "400 response_type must be code";
        else if (!Arrays.asList("snsapi_base", "snsapi_userinfo", "snsapi_privateinfo").contains(scope)) problem = "400 scope invalid";
        else if (a.signedIn == null) problem = "403 nobody signed in to " + a.id;
        if (problem != null) {
            byte[] out = problem.substring(4).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(problem.substring(0, 3)), out.length);
            ex.getResponseBody().write(out);
            return;
        }
        // The code goes at once to whoever signIn last named, for every scope and with no page in
        // between. WeChat instead asks the user to agree before it redirects for snsapi_userinfo.
        String code = newId();
        codes.put(code, new Code(a.id, a.signedIn, a.deviceId, scope));
        String to = uri + (uri.contains("?") ? "&" : "?") + "code=" + code + "&state="
                + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Location", to);
        ex.sendResponseHeaders(302, -1);
    }

    // ---------------------------------------------------------------- qyapi.weixin.qq.com/cgi-bin/

    private JSONObject corpApi(String p, Map<String, String> q, String body) {
        if (p.equals("gettoken")) {
            Corp c = corps.get(q.get("corpid"));
            if (c == null) throw fail(40013, "invalid corpid");
            String s = q.getOrDefault("corpsecret", "");
            if (!s.equals(c.secret) && c.agentBySecret(s) == null) throw fail(40001, "invalid credential");
            return ok().fluentPut("access_token", issue(c.id, s, false)).fluentPut("expires_in", TTL);
        }
        Token t = token(q, false);
        Corp c = corps.get(t.account);
        Agent ta = c.agentBySecret(t.secret);
        if (ta == null && !t.secret.equals(c.secret)) throw fail(40014, "invalid access_token");
        switch (p) {
            case "get_jsapi_ticket":
                c.ticket = newId();
                return ok().fluentPut("ticket", c.ticket).fluentPut("expires_in", TTL);
            case "user/getuserinfo": {
                Code code = takeCode(q.get("code"), c.id);
                return ok().fluentPut(c.users.containsKey(code.user) ? "UserId" : "OpenId", code.user).fluentPut("DeviceId", code.device);
            }
            case "user/get":
                return ok().fluentPutAll(c.member(q.get("userid")));
            case "user/convert_to_openid": {
                JSONObject b = body(body);
                c.member(b.get("userid"));
                JSONObject r = ok().fluentPut("openid", c.openId(b.getString("userid")));
                Object agentId = b.get("agentid");
                if (agentId != null && !agentId.toString().isEmpty()) {
                    agent(c, null, agentId);
                    r.put("appid", c.id);
                }
                return r;
            }
            case "user/convert_to_userid": {
                String openId = body(body).getString("openid");
                for (String u : c.users.keySet()) if (c.openId(u).equals(openId)) return ok().fluentPut("userid", u);
                throw fail(40003, "invalid openid");
            }
            // This stub ignores the id parameter, with which WeChat lists only that department and
            // its subtree. The list always holds every department the token's agent may see, or
            // all departments for the contacts secret.
            case "department/list": {
                JSONArray list = new JSONArray();
                for (JSONObject d : c.departments.values())
                    if (visible(c, ta, d.getIntValue("id"))) list.add(d);
                return ok().fluentPut("department", list);
            }
            case "user/list":
            case "user/simplelist": {
                int dept = intParam(q, "department_id", 60003, "department not found");
                if (!c.departments.containsKey(dept)) throw fail(60003, "department not found");
                if (!visible(c, ta, dept)) throw fail(60011, "no privilege to access/modify contact/party/agent");
                boolean children = "1".equals(q.get("fetch_child"));
                JSONArray list = new JSONArray();
                for (JSONObject u : c.users.values()) {
                    boolean in = false;
                    for (Object d : u.getJSONArray("department")) {
                        int di = Integer.parseInt(d.toString());
                        in |= children ? c.under(di, dept) : di == dept;
                    }
                    if (!in) continue;
                    list.add(p.equals("user/list") ? u : new JSONObject(true).fluentPut("userid", u.get("userid"))
                            .fluentPut("name", u.get("name")).fluentPut("department", u.get("department")));
                }
                return ok().fluentPut("userlist", list);
            }
            case "tag/list": {
                JSONArray list = new JSONArray();
                for (JSONObject tag : c.tags.values()) list.add(new JSONObject(true).fluentPut("tagid", tag.get("tagid")).fluentPut("tagname", tag.get("tagname")));
                return ok().fluentPut("taglist", list);
            }
            case "tag/get": {
                JSONObject tag = c.tags.get(intParam(q, "tagid", 40068, "invalid tagid"));
                if (tag == null) throw fail(40068, "invalid tagid");
                JSONArray list = new JSONArray();
                for (Object u : tag.getJSONArray("users"))
                    if (c.users.containsKey(u)) list.add(new JSONObject(true).fluentPut("userid", u).fluentPut("name", c.users.get(u).get("name")));
                // The partylist here is always empty because the tags of this stub hold only
                // userids. WeChat tags can also hold departments, and it lists their ids in
                // partylist.
                return ok().fluentPut("tagname", tag.get("tagname")).fluentPut("userlist", list).fluentPut("partylist", new JSONArray());
            }
            case "user/create":
            case "user/update":
            case "user/delete":
                if (ta != null) throw fail(60011, "no privilege to access/modify contact/party/agent");
                return contacts(c, p, q, body);
            case "menu/get": {
                Agent a = agent(c, ta, q.get("agentid"));
                if (a.menu == null) throw fail(46003, "menu no exist");
                return ok().fluentPut("button", a.menu.get("button"));
            }
            case "menu/create":
                agent(c, ta, q.get("agentid")).menu = menu(body);
                return ok();
            case "message/send":
                return send(c, ta, body(body));
            default:
                return null;
        }
    }

    private JSONObject contacts(Corp c, String p, Map<String, String> q, String body) {
        if (p.equals("user/delete")) {
            remove(c, c.member(q.get("userid")).getString("userid"));
            return ok();
        }
        JSONObject b = body(body);
        String id = b.getString("userid");
        if (id == null || id.isEmpty()) throw fail(41009, "missing userid");
        JSONArray ds = b.getJSONArray("department");
        if (ds != null) for (Object d : ds) if (!c.departments.containsKey(Integer.valueOf(d.toString()))) throw fail(60003, "department not found");
        if (p.equals("user/update")) {
            c.member(id).putAll(b);
            return ok();
        }
        if (c.users.containsKey(id)) throw fail(60102, "userid existed");
        if (b.getString("name") == null || b.getString("name").isEmpty()) throw fail(60112, "invalid username");
        JSONObject u = new JSONObject(true).fluentPut("userid", id).fluentPut("department", new JSONArray(List.of(1)))
                .fluentPut("status", 4).fluentPut("enable", 1);
        u.putAll(b);
        c.users.put(id, u);
        return ok().fluentPut("created", true);
    }

    private static void remove(Corp c, String userId) {
        c.users.remove(userId);
        for (JSONObject tag : c.tags.values()) tag.getJSONArray("users").remove(userId);
    }

    private static boolean visible(Corp c, Agent a, int dept) {
        if (a == null || a.visible.isEmpty()) return true;
        for (int v : a.visible) if (c.under(dept, v)) return true;
        return false;
    }

    private static Agent agent(Corp c, Agent tokenAgent, Object id) {
        Agent a;
        try { a = c.agents.get(Integer.valueOf(String.valueOf(id))); } catch (NumberFormatException e) { a = null; }
        if (a == null) throw fail(40056, "invalid agentid");
        if (tokenAgent != null && tokenAgent != a) throw fail(301002, "not allow operate another agent with this accesstoken.");
        return a;
    }

    private static int intParam(Map<String, String> q, String name, int code, String msg) {
        try { return Integer.parseInt(q.get(name)); } catch (NumberFormatException e) { throw fail(code, msg); }
    }

    private static JSONObject menu(String body) {
        JSONObject b = body(body);
        JSONArray buttons = b.getJSONArray("button");
        if (buttons == null || buttons.isEmpty() || buttons.size() > 3) throw fail(40016, "invalid button size");
        for (Object o : buttons) {
            JSONArray sub = ((JSONObject) o).getJSONArray("sub_button");
            if (sub != null && sub.size() > 5) throw fail(40023, "invalid sub button size");
        }
        return new JSONObject(true).fluentPut("button", buttons);
    }

    private JSONObject send(Corp c, Agent ta, JSONObject b) {
        agent(c, ta, b.get("agentid"));
        if (b.getString("msgtype") == null) throw fail(40008, "invalid message type");
        int[] good = {0};
        String[] bad = {invalid(b.getString("touser"), u -> u.equals("@all") || c.users.containsKey(u), good),
                invalid(b.getString("toparty"), d -> d.matches("\\d+") && c.departments.containsKey(Integer.valueOf(d)), good),
                invalid(b.getString("totag"), t -> t.matches("\\d+") && c.tags.containsKey(Integer.valueOf(t)), good)};
        if (good[0] == 0) throw fail(81013, "user & party & tag all invalid");
        c.messages.add(b);
        return ok().fluentPut("invaliduser", bad[0]).fluentPut("invalidparty", bad[1]).fluentPut("invalidtag", bad[2]);
    }

    /** The entries of an a|b|c list that are not known, joined by |; counts the known ones in good[0]. */
    private static String invalid(String list, java.util.function.Predicate<String> known, int[] good) {
        StringJoiner j = new StringJoiner("|");
        if (list != null) for (String x : list.split("\\|")) if (known.test(x)) good[0]++; else j.add(x);
        return j.toString();
    }

    // ---------------------------------------------------------------- api.weixin.qq.com

    private JSONObject officialApi(String p, Map<String, String> q, String body) {
        if (p.equals("/cgi-bin/token") || p.equals("/sns/oauth2/access_token")) {
            boolean oauth = p.startsWith("/sns");
            if (!(oauth ? "authorization_code" : "client_credential").equals(q.get("grant_type"))) throw fail(40002, "invalid grant_type");
            Official o = officials.get(q.get("appid"));
            if (o == null) throw fail(40013, "invalid appid");
            if (!o.secret.equals(q.get("secret"))) throw fail(40001, "invalid credential, access_token is invalid or not latest");
            // Issuing a token here leaves the account's earlier tokens working until each one's
            // own 7200 seconds run out. WeChat lets the previous token of an official account work
            // for only about five more minutes after a new one is fetched.
            if (!oauth) return new JSONObject(true).fluentPut("access_token", issue(o.id, o.secret, true)).fluentPut("expires_in", TTL);
            Code code = takeCode(q.get("code"), o.id);
            // This stub never stores the access token and refresh token it makes here, so none of
            // its endpoints accepts them. WeChat takes them at sns/userinfo and
            // sns/oauth2/refresh_token, and this stub answers neither endpoint.
            return new JSONObject(true).fluentPut("access_token", newId()).fluentPut("expires_in", TTL)
                    .fluentPut("refresh_token", newId()).fluentPut("openid", code.user).fluentPut("scope", code.scope);
        }
        Token t = token(q, true);
        Official o = officials.get(t.account);
        if (!o.secret.equals(t.secret)) throw fail(40001, "invalid credential, access_token is invalid or not latest");
        switch (p) {
            case "/cgi-bin/ticket/getticket":
                // This stub gives a ticket only for type jsapi. WeChat also issues wx_card tickets
                // from this endpoint, but here any other type gets the 404 reply with errcode
                // 48001 used for unanswered endpoints.
                if (!"jsapi".equals(q.get("type"))) return null;
                o.ticket = newId();
                return ok().fluentPut("ticket", o.ticket).fluentPut("expires_in", TTL);
            case "/cgi-bin/message/template/send": {
                JSONObject b = body(body);
                o.fan(b.get("touser"));
                if (b.getString("template_id") == null || b.getString("template_id").isEmpty()) throw fail(40037, "invalid template_id");
                o.messages.add(b);
                return ok().fluentPut("msgid", ++msgSeq);
            }
            case "/cgi-bin/tags/get": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Long, String> e : o.tags.entrySet()) {
                    int count = 0;
                    for (JSONObject f : o.followers.values()) if (f.getJSONArray("tagid_list").contains(e.getKey())) count++;
                    list.add(new JSONObject(true).fluentPut("id", e.getKey()).fluentPut("name", e.getValue()).fluentPut("count", count));
                }
                return new JSONObject(true).fluentPut("tags", list);
            }
            case "/cgi-bin/user/get": {
                List<String> ids = new ArrayList<>(o.followers.keySet());
                String next = q.get("next_openid");
                int from = next == null || next.isEmpty() ? 0 : ids.indexOf(next) + 1;
                List<String> page = ids.subList(from, Math.min(ids.size(), from + o.pageSize));
                return new JSONObject(true).fluentPut("total", ids.size()).fluentPut("count", page.size())
                        .fluentPut("data", new JSONObject().fluentPut("openid", new JSONArray(new ArrayList<>(page))))
                        .fluentPut("next_openid", page.isEmpty() ? "" : page.get(page.size() - 1));
            }
            case "/cgi-bin/user/info":
                return new JSONObject(true).fluentPutAll(o.fan(q.get("openid")));
            case "/cgi-bin/user/info/updateremark": {
                JSONObject b = body(body);
                String remark = b.getString("remark") == null ? "" : b.getString("remark");
                if (remark.length() > 30) throw fail(45065, "remark too long");
                o.fan(b.get("openid")).put("remark", remark);
                return ok();
            }
            case "/cgi-bin/tags/members/batchtagging":
            case "/cgi-bin/tags/members/batchuntagging": {
                JSONObject b = body(body);
                long tagId = b.getLongValue("tagid");
                if (!o.tags.containsKey(tagId)) throw fail(45159, "invalid tag id");
                JSONArray ids = b.getJSONArray("openid_list");
                if (ids == null || ids.isEmpty() || ids.size() > 50) throw fail(40032, "invalid openid list size");
                List<JSONArray> lists = new ArrayList<>();
                for (Object id : ids) lists.add(o.fan(id).getJSONArray("tagid_list"));
                boolean add = p.endsWith("/batchtagging");
                for (JSONArray l : lists) {
                    if (add && !l.contains(tagId) && l.size() >= 20) throw fail(45059, "fans have too many tags");
                }
                for (JSONArray l : lists) {
                    l.remove(tagId);
                    if (add) l.add(tagId);
                }
                return ok();
            }
            case "/cgi-bin/menu/get":
                if (o.menu == null) throw fail(46003, "menu no exist");
                return new JSONObject(true).fluentPut("menu", o.menu);
            case "/cgi-bin/menu/create":
                o.menu = menu(body);
                return ok();
            default:
                return null;
        }
    }
}
