// Stands in for the app's backend server (every Cmd endpoint, the image upload and the version file): in memory, on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small working replacement of the app's backend: accounts, SMS codes, habits, sign-ins,
 * dynamics, comments, likes, goals, uploads and the version file, all kept in memory.
 * <p>
 * Start: {@code new BackendServer().start(0)} (0 = a free port; the seed of {@link Seed} is loaded
 * then), and point the app at {@link #url()} with the system property "sm.server". From a shell:
 * {@code java -cp <classes>:<gson.jar> backend.BackendServer 0}. Every POST at .../&lt;group&gt;/&lt;name&gt;
 * is answered {"code":0,"message":"成功","data":...}; a refusal has a nonzero code and a Chinese
 * message (1001 unknown openid, -1 search found nothing, 1 anything else); an unknown endpoint gets HTTP 404.
 * SMS codes are printed to System.out.
 * <p>
 * Store API for tests (all synchronized; the records are the live objects, so a test may also set
 * their public fields, e.g. {@code habit(id).ruleTypes = "3"}):
 * <ul>
 * <li>seed: {@link #addUser}, {@link #addHabit}, {@link #join}, {@link #addSignIn}, {@link #addDynamic},
 *     {@link #addComment}, {@link #addGoal}, {@link #setNow}, {@link #setCurrentVersion};</li>
 * <li>read: {@link #users}, {@link #user}, {@link #habits}, {@link #habit}, {@link #habitNamed}, {@link #joined},
 *     {@link #signIns}, {@link #dynamics}, {@link #dynamic}, {@link #comments}, {@link #goals}, {@link #goal},
 *     {@link #goalMember}, {@link #uploads}, {@link #userLogs}, {@link #smsCode}.</li>
 * </ul>
 * Ids are numeric strings from one counter, so a USER_ID, an ACCOUNT_ID and a habit id never collide.
 */
public class BackendServer {

    /** A user account. {@code userId} is USER_ID (the app's openid), {@code accountId} is ACCOUNT_ID. */
    public static class User {
        public int id;
        public String userId, accountId, sessionId;
        /** null when no phone is bound */
        public String phone, password;
        /** the WeChat code that made or was bound to this account; null when no WeChat is bound */
        public String wxCode;
        public String nickname, sex = "0", signature = "", icon = "", msgPushSwitch = "1";
        /** last CmdUserCollectPushToken: token, manufacturer, model, osVer */
        public String pushToken, pushManufacturer, pushModel, pushOsVer;
    }

    /** A habit: a repertory habit ({@code creatorId} null) or one a user created. */
    public static class Habit {
        public String id, name, desc = "", icon = "";
        /** repertory category 0-4 */
        public int types;
        /** "1" normal, "2" recommended */
        public String state = "1";
        /** 1 public, 3 private (only its creator sees it) */
        public int publicState = 1;
        /** "2" any time of the day, "3" only between startTime and endTime ("HH:mm") */
        public String ruleTypes = "2", startTime = "", endTime = "";
        public String creatorId;
        public boolean deleted;
    }

    /** A user's membership of a habit, with its reminder and sign plan. */
    public static class Joined {
        public String userId, habitId;
        public LocalDate joinDate;
        /** "1" on, "2" off */
        public String remindState = "2", remindTime = "", remindType = "2", formId = "";
        public String signWeek = "1,2,3,4,5,6,7", signStart = "", signEnd = "";
        public int signDateState;
    }

    public static class SignIn {
        public String userId, habitId;
        public LocalDateTime time;
    }

    public static class Dynamic {
        public String id, habitId, userId, content, address;
        public List<String> imgs = new ArrayList<>();
        /** "1" private (only the author sees it), "2" public */
        public String state = "2";
        /** the type the app sent with it (its authority, 1 or 2) */
        public int type;
        public LocalDateTime addTime;
        /** USER_IDs that like it, in order */
        public Set<String> likes = new LinkedHashSet<>();
    }

    public static class Comment {
        public String id, dynamicId, habitId, userId, content;
        /** for a reply: the comment replied to and its author's USER_ID; null on a top-level comment */
        public String replyToCommentId, replyToUserId;
        public LocalDateTime addTime;
    }

    /** A goal (challenge) made of habits. */
    public static class Goal {
        public String id, name, remark = "";
        /** days to sign in to each of its habits */
        public int days;
        public List<String> habitIds = new ArrayList<>();
        public LocalDateTime addTime;
    }

    /** A user's membership of a goal, with its reminder. */
    public static class GoalMember {
        public String userId, goalId;
        public LocalDate joinDate;
        public int remindState = 2, remindType;
        public String remindTime = "", formId = "";
    }

    public static class Upload {
        public String name, guid, fileName, contentType;
        public byte[] bytes;
    }

    public static class SmsCode {
        public String phone, mobileRefe, code;
    }

    final Gson gson = new Gson();
    final List<User> users = new ArrayList<>();
    final List<Habit> habits = new ArrayList<>();
    final List<Joined> joined = new ArrayList<>();
    final List<SignIn> signIns = new ArrayList<>();
    final List<Dynamic> dynamics = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Goal> goals = new ArrayList<>();
    final List<GoalMember> goalMembers = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    final List<SmsCode> smsCodes = new ArrayList<>();
    final List<JsonObject> userLogs = new ArrayList<>();
    final List<String> icons = new ArrayList<>();
    /** what GET serves, by path: icons, uploads, the apk */
    final Map<String, Upload> files = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 10001;
    private LocalDateTime fixedNow;
    private String currentVersion = "1.0.0", versionIntro = "";
    private boolean forceUpdate;
    private HttpServer http;
    private String url;

    // ---------------------------------------------------------------- lifecycle

    /** Starts listening on 127.0.0.1:port (0 = a free port); returns this. */
    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        if (users.isEmpty()) {
            Seed.fill(this);
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;" once started. */
    public synchronized String url() {
        return url;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + server.url() + " (the app's setting: -Dsm.server=" + server.url()
                + "); demo logins 13800138000 / 123456 and 13900139000 / 123456");
    }

    // ---------------------------------------------------------------- seed

    /** Adds a phone account; returns its USER_ID. */
    public synchronized String addUser(String phone, String password, String nickname) {
        User u = newUser();
        u.phone = phone;
        u.password = password;
        u.nickname = nickname;
        return u.userId;
    }

    /** Adds a repertory habit in category types (0-4), recommended or not; returns its id. */
    public synchronized String addHabit(String name, int types, boolean recommended) {
        Habit h = new Habit();
        h.id = nextId();
        h.name = name;
        h.types = types;
        h.state = recommended ? "2" : "1";
        h.icon = icons.isEmpty() ? "" : icons.get(habits.size() % icons.size());
        habits.add(h);
        return h.id;
    }

    /** Makes userId a member of habitId since date (today when null); returns the membership. */
    public synchronized Joined join(String userId, String habitId, LocalDate date) {
        Joined j = joined(userId, habitId);
        if (j == null) {
            j = new Joined();
            j.userId = userId;
            j.habitId = habitId;
            j.joinDate = date != null ? date : today();
            joined.add(j);
        }
        return j;
    }

    /** Records a sign-in of userId to habitId on date (at noon). */
    public synchronized void addSignIn(String userId, String habitId, LocalDate date) {
        SignIn s = new SignIn();
        s.userId = userId;
        s.habitId = habitId;
        s.time = date.atTime(12, 0);
        signIns.add(s);
    }

    /** Adds a dynamic (public or private) by userId to habitId; returns its id. */
    public synchronized String addDynamic(String userId, String habitId, String content, boolean isPublic) {
        Dynamic d = new Dynamic();
        d.id = nextId();
        d.userId = userId;
        d.habitId = habitId;
        d.content = content;
        d.address = "";
        d.state = isPublic ? "2" : "1";
        d.addTime = now();
        dynamics.add(d);
        return d.id;
    }

    /** Adds a top-level comment by userId on dynamicId; returns its id. */
    public synchronized String addComment(String userId, String dynamicId, String content) {
        Dynamic d = dynamic(dynamicId);
        return newComment(userId, dynamicId, d == null ? null : d.habitId, content, null).id;
    }

    /** Adds a goal: sign in to each of the habits on days days; returns its id. */
    public synchronized String addGoal(String name, String remark, int days, String... habitIds) {
        Goal g = new Goal();
        g.id = nextId();
        g.name = name;
        g.remark = remark;
        g.days = days;
        g.habitIds.addAll(List.of(habitIds));
        g.addTime = now();
        goals.add(g);
        return g.id;
    }

    /** Fixes the server's clock (null = the real clock); sign-ins, "today" and time windows follow it. */
    public synchronized void setNow(LocalDateTime now) {
        fixedNow = now;
    }

    /**
     * Sets the version the update check offers. The app sends its installed version name; the
     * default current version is "1.0.0" (no update). A higher one is answered with its intro (left
     * out when null), force flag and an apk url that this server serves.
     */
    public synchronized void setCurrentVersion(String version, String intro, boolean force) {
        currentVersion = version;
        versionIntro = intro;
        forceUpdate = force;
    }

    // ---------------------------------------------------------------- read

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    /** The user with this USER_ID, ACCOUNT_ID, phone or WeChat code; null if none. */
    public synchronized User user(String key) {
        return first(users, u -> key != null && (key.equals(u.userId) || key.equals(u.accountId) || key.equals(u.phone) || key.equals(u.wxCode)));
    }

    /** Every habit, repertory and created, deleted ones included. */
    public synchronized List<Habit> habits() {
        return new ArrayList<>(habits);
    }

    public synchronized Habit habit(String id) {
        return first(habits, h -> h.id.equals(id));
    }

    /** The newest habit of this name that is not deleted; null if none. */
    public synchronized Habit habitNamed(String name) {
        List<Habit> list = all(habits, h -> h.name.equals(name) && !h.deleted);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** userId's membership of habitId (reminder and sign plan included); null when not joined. */
    public synchronized Joined joined(String userId, String habitId) {
        return first(joined, j -> j.userId.equals(userId) && j.habitId.equals(habitId));
    }

    /** The habits userId has joined, oldest first. */
    public synchronized List<Joined> joined(String userId) {
        return all(joined, j -> j.userId.equals(userId));
    }

    public synchronized List<SignIn> signIns(String userId, String habitId) {
        return all(signIns, s -> s.userId.equals(userId) && s.habitId.equals(habitId));
    }

    /** The dynamics of a habit (null = all habits), oldest first; likes are in each Dynamic. */
    public synchronized List<Dynamic> dynamics(String habitId) {
        return all(dynamics, d -> habitId == null || habitId.equals(d.habitId));
    }

    public synchronized Dynamic dynamic(String id) {
        return first(dynamics, d -> d.id.equals(id));
    }

    /** Comments and replies on a dynamic, oldest first. */
    public synchronized List<Comment> comments(String dynamicId) {
        return all(comments, c -> c.dynamicId.equals(dynamicId));
    }

    public synchronized List<Goal> goals() {
        return new ArrayList<>(goals);
    }

    public synchronized Goal goal(String id) {
        return first(goals, g -> g.id.equals(id));
    }

    /** userId's membership of goalId (its reminder included); null when not joined. */
    public synchronized GoalMember goalMember(String userId, String goalId) {
        return first(goalMembers, m -> m.userId.equals(userId) && m.goalId.equals(goalId));
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The bodies of CmdUserLog requests received, oldest first. */
    public synchronized List<JsonObject> userLogs() {
        return new ArrayList<>(userLogs);
    }

    /** The last unused SMS code issued to phone for mobileRefe ("1" login/register, "2" password, "3" change phone, "4" bind phone); null if none. */
    public synchronized String smsCode(String phone, String mobileRefe) {
        List<SmsCode> list = all(smsCodes, c -> c.phone.equals(phone) && c.mobileRefe.equals(mobileRefe));
        return list.isEmpty() ? null : list.get(list.size() - 1).code;
    }

    static <T> T first(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    static <T> List<T> all(List<T> list, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (T t : list) {
            if (test.test(t)) {
                found.add(t);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- internals

    synchronized String nextId() {
        return String.valueOf(nextId++);
    }

    synchronized LocalDateTime now() {
        return fixedNow != null ? fixedNow : LocalDateTime.now();
    }

    LocalDate today() {
        return now().toLocalDate();
    }

    User newUser() {
        User u = new User();
        u.id = nextId++;
        u.userId = String.valueOf(u.id);
        u.accountId = nextId();
        u.sessionId = nextId();
        users.add(u);
        return u;
    }

    Comment newComment(String userId, String dynamicId, String habitId, String content, Comment replyTo) {
        Comment c = new Comment();
        c.id = nextId();
        c.userId = userId;
        c.dynamicId = dynamicId;
        c.habitId = habitId;
        c.content = content;
        if (replyTo != null) {
            c.replyToCommentId = replyTo.id;
            c.replyToUserId = replyTo.userId;
        }
        c.addTime = now();
        comments.add(c);
        return c;
    }

    // ---------------------------------------------------------------- HTTP

    /** A refused request: answered with a nonzero code and a Chinese message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Fail fail(String message) {
        return new Fail(1, message);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Upload file;
            synchronized (this) {
                file = files.get(path);
            }
            if ("GET".equals(ex.getRequestMethod())) {
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, file.bytes);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object data;
                if (path.endsWith("/repertory/img_upload")) {
                    data = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8);
                    JsonElement json = text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                    String[] parts = path.split("/");
                    String name = parts.length < 2 ? path : parts[parts.length - 2] + "/" + parts[parts.length - 1];
                    synchronized (this) {
                        data = dispatch(name, json.getAsJsonObject());
                    }
                }
                reply.put("code", 0);
                reply.put("message", "成功");
                reply.put("data", data);
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.put("code", 400);
                reply.put("message", "请求参数错误");
            }
            int status = reply.get("code").equals(404) ? 404 : 200;
            send(ex, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String name, JsonObject p) {
        switch (name) {
            // accounts
            case "account/login": return login(p);
            case "account/wx_login": return wxLogin(p);
            case "account/bind_wx": return bindWx(p);
            case "account/bind_phone": return bindPhone(p);
            case "account/register": return register(p);
            case "account/get_user_phone": return getPhone(p);
            case "account/sms_send": return smsSend(p);
            case "account/sms_verify": return smsVerify(p);
            case "account/changePassword": return changePassword(p);
            case "store/update_userinfo": return updateUserInfo(p);
            case "store/user_center": return userCenter(p);
            case "AppVersion/version_update": return versionUpdate(p);
            case "user/collect_push_token": return pushToken(p);
            case "WxUserLog/user_log": return userLog(p);
            // habits
            case "user/my_habit": return myHabits(p);
            case "user/add_habit": return addHabit(p);
            case "user/quit_habit": return quitHabit(p);
            case "user/del_habit": return delHabit(p);
            case "user/create_habit": return saveHabit(p, null);
            case "user/alter_habit": return saveHabit(p, ownHabit(p));
            case "user/user_habit_info": return userHabitInfo(p);
            case "sign/remind": return remind(p);
            case "sign/update_user_habit": return updateUserHabit(p);
            case "sign/act": return signAct(p);
            case "sign/score": return signScore(p);
            case "repertory/habit_info": return habitInfo(p);
            case "repertory/habit_list": return habitList(p);
            case "repertory/search": return search(p);
            case "repertory/habit_icon": return habitIcons(p);
            // dynamics and comments
            case "dynamic/list": return dynamicList(p);
            case "dynamic/pub": return dynamicPub(p);
            case "dynamic/like": return dynamicLike(p);
            case "dynamic/set_state": return dynamicSetState(p);
            case "dynamic/delete": return dynamicDelete(p);
            case "comment/act": return commentAct(p, null);
            case "comment/reply": return commentAct(p, comment(str(p, "comment_id")));
            case "comment/delete": return commentDelete(p);
            // goals
            case "Challenge/challenge_info": return challengeInfo(p);
            case "challenge/remind": return challengeRemind(p);
            case "Challenge/challenge_list": return challengeList(p, 0);
            case "Challenge/my_challenge_list": return challengeList(p, 1);
            case "Challenge/finish_challenge_list": return challengeList(p, 2);
            case "user/add_challenge": return addChallenge(p);
            case "user/quit_challenge": return quitChallenge(p);
            default: throw new Fail(404, "接口不存在：" + name);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(JsonObject p) {
        User u = user(str(p, "login_account"));
        if (u == null || u.phone == null) {
            throw fail("该手机号未注册");
        }
        if (!u.password.equals(str(p, "password"))) {
            throw fail("密码错误");
        }
        return Map.of("userInfo", userInfo(u));
    }

    private Object wxLogin(JsonObject p) {
        String code = str(p, "code");
        if (code.isEmpty()) {
            throw fail("微信授权失败");
        }
        User u = userByWx(code);
        if (u == null) {
            u = newUser();
            u.wxCode = code;
            u.nickname = "微信用户" + u.userId;
        }
        return Map.of("userInfo", userInfo(u));
    }

    private Object bindWx(JsonObject p) {
        User me = me(p);
        String code = str(p, "code");
        User other = userByWx(code);
        if (code.isEmpty() || (other != null && other != me)) {
            throw fail(code.isEmpty() ? "微信授权失败" : "该微信已绑定其他账号");
        }
        me.wxCode = code;
        return Map.of("userInfo", userInfo(me));
    }

    private Object bindPhone(JsonObject p) {
        User me = me(p);
        String phone = str(p, "phone");
        User other = user(phone);
        if (other != null && other != me) {
            throw fail("该手机号已绑定其他账号");
        }
        useCode(phone, "4", str(p, "verify_code"));
        me.phone = phone;
        me.password = str(p, "password");
        return Map.of();
    }

    private Object register(JsonObject p) {
        String phone = str(p, "login_account");
        useCode(phone, "1", str(p, "verify_code"));
        User u = user(phone);
        if (u == null) {
            u = newUser();
            u.phone = phone;
            u.nickname = str(p, "nick_name");
        }
        u.password = str(p, "password");
        return Map.of("userInfo", userInfo(u));
    }

    private Object getPhone(JsonObject p) {
        User u = user(str(p, "account_id"));
        if (u == null || !u.sessionId.equals(str(p, "session_id"))) {
            throw fail("登录已过期，请重新登录");
        }
        return Map.of("PHONE", u.phone == null ? "" : u.phone);
    }

    private Object smsSend(JsonObject p) {
        String phone = str(p, "phone"), refe = str(p, "mobile_refe");
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        if (refe.equals("2") && user(phone) == null) {
            throw fail("该手机号未注册");
        }
        SmsCode c = new SmsCode();
        c.phone = phone;
        c.mobileRefe = refe;
        c.code = String.format("%04d", random.nextInt(10000));
        smsCodes.add(c);
        System.out.println("[backend] SMS code for " + phone + " (mobile_refe " + refe + "): " + c.code);
        return Map.of("PHONE", phone);
    }

    private Object smsVerify(JsonObject p) {
        checkCode(str(p, "phone"), str(p, "mobile_refe"), str(p, "verify_code"));
        return Map.of();
    }

    private Object changePassword(JsonObject p) {
        String phone = str(p, "phone");
        User u = user(phone);
        if (u == null) {
            throw fail("该手机号未注册");
        }
        useCode(phone, "2", str(p, "verify_code"));
        u.password = str(p, "password");
        return Map.of();
    }

    private Object updateUserInfo(JsonObject p) {
        User me = me(p);
        me.sex = p.has("sex") ? str(p, "sex") : me.sex;
        me.signature = p.has("signature") ? str(p, "signature") : me.signature;
        me.nickname = p.has("nick_name") ? str(p, "nick_name") : me.nickname;
        me.icon = p.has("icon") ? str(p, "icon") : me.icon;
        me.msgPushSwitch = p.has("msg_push_switch") ? str(p, "msg_push_switch") : me.msgPushSwitch;
        return Map.of();
    }

    private Object userCenter(JsonObject p) {
        return Map.of("userInfo", userInfo(me(p)));
    }

    private Object versionUpdate(JsonObject p) {
        if (compareVersions(currentVersion, str(p, "version")) <= 0) {
            return Map.of();
        }
        String path = "/download/" + currentVersion + ".apk";
        if (!files.containsKey(path)) {
            files.put(path, file(path, "application/vnd.android.package-archive", apk()));
        }
        return map("version", currentVersion, "intro", versionIntro, "url", url + path, "forceFlag", forceUpdate ? 1 : 0);
    }

    private Object pushToken(JsonObject p) {
        User me = me(p);
        me.pushToken = str(p, "token");
        me.pushManufacturer = str(p, "manufacturer");
        me.pushModel = str(p, "model");
        me.pushOsVer = str(p, "osVer");
        return Map.of();
    }

    private Object userLog(JsonObject p) {
        userLogs.add(p);
        return Map.of();
    }

    Map<String, Object> userInfo(User u) {
        return map("ID", u.id, "ACCOUNT_ID", u.accountId, "USER_ID", u.userId, "NICK_NAME", u.nickname,
                "SEX", u.sex, "SIGNATURE", u.signature, "ICON", u.icon, "IS_BIND_WX", flag(u.wxCode != null),
                "IS_BIND_PHONE", flag(u.phone != null), "MSG_PUSH_SWITCH", u.msgPushSwitch, "SESSION_ID", u.sessionId);
    }

    private User userByWx(String code) {
        return first(users, u -> code.equals(u.wxCode));
    }

    /** The user named by openid (USER_ID or ACCOUNT_ID). */
    private User me(JsonObject p) {
        String id = str(p, "openid");
        User u = first(users, x -> id.equals(x.userId) || id.equals(x.accountId));
        if (u == null) {
            throw new Fail(1001, "用户不存在，请重新登录");
        }
        return u;
    }

    private void checkCode(String phone, String refe, String code) {
        if (code.isEmpty() || !code.equals(smsCode(phone, refe))) {
            throw fail("验证码错误或已失效");
        }
    }

    /** Checks the code and uses it up. */
    private void useCode(String phone, String refe, String code) {
        checkCode(phone, refe, code);
        smsCodes.removeIf(c -> c.phone.equals(phone) && c.mobileRefe.equals(refe));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** A small apk (a zip with a manifest entry) for the update download. */
    private byte[] apk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionName=\"" + currentVersion + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- habits

    private Object myHabits(JsonObject p) {
        User me = me(p);
        Goal goal = num(p, "challenge_id") == 0 ? null : goal(str(p, "challenge_id"));
        List<Map<String, Object>> cards = new ArrayList<>();
        int toSign = 0;
        for (Joined j : joined(me.userId)) {
            Habit h = habit(j.habitId);
            if (h.deleted || (goal != null && !goal.habitIds.contains(h.id))) {
                continue;
            }
            int state = signState(me.userId, h);
            toSign += state == 0 ? 1 : 0;
            cards.add(map("HABIT_ID", h.id, "USER_ID", me.userId, "STATE", state, "JOIN", "1",
                    "FINISH_RATE", rate(signDays(me.userId, h.id), daysSince(j.joinDate)),
                    "SING_TYPE", state == 0 && inWindow(h) ? 1 : 0, "DAYS", String.valueOf(signDays(me.userId, h.id)),
                    "SING_TIP", state == 1 ? "今日已打卡" : rule(h), "REMIND_STATE", j.remindState, "REMIND_TYPE", j.remindType,
                    "REMIND_TIME", j.remindTime, "HABIT", map("NAME", h.name, "ICON", h.icon, "HABIT_TYPES", String.valueOf(h.types),
                            "CHALLENGES_PERSON", members(h.id), "SIGN_TIMES", signIns(me.userId, h.id).size(), "DESC", h.desc,
                            "RULE_TYPES", h.ruleTypes, "RULE_START_TIME", h.startTime, "RULE_END_TIME", h.endTime,
                            "USER_ID", h.creatorId == null ? "" : h.creatorId, "EDITABLE", me.userId.equals(h.creatorId) ? 1 : 0)));
        }
        Map<String, Object> data = page(cards, p);
        data.put("toSignCount", toSign);
        return data;
    }

    private Object addHabit(JsonObject p) {
        User me = me(p);
        Habit h = visibleHabit(p, me);
        if (joined(me.userId, h.id) != null) {
            throw fail("你已经加入了这个习惯");
        }
        join(me.userId, h.id, null);
        return Map.of();
    }

    private Object quitHabit(JsonObject p) {
        joined.remove(membership(p));
        return Map.of();
    }

    private Object delHabit(JsonObject p) {
        Habit h = ownHabit(p);
        h.deleted = true;
        joined.removeIf(j -> j.habitId.equals(h.id));
        return Map.of();
    }

    /** create_habit (h null) and alter_habit. */
    private Object saveHabit(JsonObject p, Habit h) {
        User me = me(p);
        if (str(p, "name").trim().isEmpty()) {
            throw fail("习惯名称不能为空");
        }
        if (h == null) {
            h = new Habit();
            h.id = nextId();
            h.creatorId = me.userId;
            habits.add(h);
            join(me.userId, h.id, null);
        }
        h.name = str(p, "name");
        h.desc = str(p, "desc");
        h.icon = str(p, "icon_url");
        h.publicState = num(p, "state");
        h.ruleTypes = String.valueOf(num(p, "rule_types"));
        h.startTime = str(p, "start_time");
        h.endTime = str(p, "end_time");
        return Map.of("ID", h.id);
    }

    private Object userHabitInfo(JsonObject p) {
        User me = me(p);
        Habit h = visibleHabit(p, me);
        String target = p.has("target_user") ? str(p, "target_user") : me.userId;
        Joined j = joined(target, h.id);
        if (j == null) {
            throw fail("还没有加入这个习惯");
        }
        int state = signState(target, h);
        return map("HABIT", map("NAME", h.name, "ICON", h.icon, "CHALLENGES_PERSON", members(h.id), "HABIT_TYPES", String.valueOf(h.types),
                        "DESC", h.desc, "SIGN_TIMES", signIns(target, h.id).size(), "CHECK", 1, "EDITABLE", target.equals(h.creatorId) ? 1 : 0,
                        "RULE_TYPES", h.ruleTypes, "RULE_START_TIME", h.startTime, "RULE_END_TIME", h.endTime,
                        "PUBLIC_STATE", h.publicState, "USER_ID", h.creatorId == null ? "" : h.creatorId),
                "DAYS", String.valueOf(signDays(target, h.id)), "FINISH_RATE", rate(signDays(target, h.id), daysSince(j.joinDate)),
                "JOIN", "1", "REMIND_TIME", j.remindTime, "REMIND_STATE", j.remindState, "SIGN_WEEK", j.signWeek,
                "SING_TYPE", state == 0 && inWindow(h) ? 1 : 0, "SIGN_DATE_STATE", String.valueOf(j.signDateState),
                "SIGN_START", j.signStart, "SIGN_END", j.signEnd, "STATE", state, "HABIT_ID", h.id, "USER_ID", target,
                "REMIND_TYPE", j.remindType);
    }

    private Object remind(JsonObject p) {
        Joined j = membership(p);
        j.remindState = String.valueOf(num(p, "remind_state"));
        j.remindTime = str(p, "remind_time");
        j.remindType = String.valueOf(num(p, "remind_type"));
        j.formId = str(p, "form_id");
        return Map.of();
    }

    private Object updateUserHabit(JsonObject p) {
        Joined j = membership(p);
        j.signWeek = str(p, "sign_week");
        j.signDateState = num(p, "sign_date_state");
        j.signStart = str(p, "sign_start");
        j.signEnd = str(p, "sign_end");
        return Map.of();
    }

    private Object signAct(JsonObject p) {
        Joined j = membership(p);
        Habit h = habit(j.habitId);
        String reason = "";
        if (signedOn(j.userId, h.id, today())) {
            reason = "今天已经打过卡了";
        } else if (!inWindow(h)) {
            reason = "不在打卡时间内（" + h.startTime + "-" + h.endTime + "）";
        } else {
            SignIn s = new SignIn();
            s.userId = j.userId;
            s.habitId = h.id;
            s.time = now();
            signIns.add(s);
        }
        return Map.of("FAIL_REASON", reason, "DAYS", String.valueOf(signDays(j.userId, h.id)));
    }

    private static final int[] LEVEL_DAYS = {0, 7, 21, 66, 100};
    private static final String[] LEVEL_TITLES = {"初来乍到", "渐入佳境", "小有所成", "坚持不懈", "习惯达人"};

    private Object signScore(JsonObject p) {
        Joined j = membership(p);
        int insist = signDays(j.userId, j.habitId);
        long elapsed = daysSince(j.joinDate) - 1;
        int before = insist - (signedOn(j.userId, j.habitId, today()) ? 1 : 0);
        int level = 1;
        while (level < 5 && insist >= LEVEL_DAYS[level]) {
            level++;
        }
        String levelRate = level == 5 ? "1.00" : String.format(Locale.US, "%.2f",
                (insist - LEVEL_DAYS[level - 1]) / (double) (LEVEL_DAYS[level] - LEVEL_DAYS[level - 1]));
        String tip = level == 5 ? "已达到最高等级" : "再坚持" + (LEVEL_DAYS[level] - insist) + "天升到Lv" + (level + 1);
        int over = all(joined, o -> o.habitId.equals(j.habitId) && !o.userId.equals(j.userId) && signDays(o.userId, j.habitId) < insist).size();
        Set<LocalDate> dynamicDays = new HashSet<>();
        LocalDateTime last = null;
        for (Dynamic d : dynamics) {
            if (d.habitId.equals(j.habitId) && d.userId.equals(j.userId)) {
                dynamicDays.add(d.addTime.toLocalDate());
            }
        }
        for (SignIn s : signIns(j.userId, j.habitId)) {
            last = last == null || s.time.isAfter(last) ? s.time : last;
        }
        return map("TITLE", LEVEL_TITLES[level - 1], "HABIT_RATE", rate(insist, elapsed + 1), "LEVEL_RATE", levelRate,
                "LEVEL", level, "ADD_TIME", j.joinDate.toString(), "UPDATE_TIME", last == null ? "" : last.toLocalDate().toString(),
                "DYNAMIC_DAY", String.valueOf(dynamicDays.size()), "OVER_NUM", String.valueOf(over), "INSIST", String.valueOf(insist),
                "LEVEL_TIP", tip, "SUSPEND", (int) Math.max(0, elapsed - before));
    }

    private Object habitInfo(JsonObject p) {
        User me = userOrNull(p);
        Habit h = visibleHabit(p, me);
        String uid = me == null ? "" : me.userId;
        return map("ID", h.id, "ICON", h.icon, "NAME", h.name, "DESC", h.desc, "JOIN", joined(uid, h.id) != null ? 1 : 0,
                "STATE", signedOn(uid, h.id, today()) ? 1 : 0, "RULE", rule(h), "PUBLIC_STATE", h.publicState,
                "START_TIME", h.startTime, "END_TIME", h.endTime, "CHECK", 1, "EDITABLE", uid.equals(h.creatorId) ? 1 : 0,
                "RULE_TYPES", h.ruleTypes);
    }

    private Object habitList(JsonObject p) {
        User me = userOrNull(p);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Habit h : all(habits, h -> visible(h, me) && h.types == num(p, "types"))) {
            list.add(habitRow(h, me));
        }
        return page(list, p);
    }

    private Object search(JsonObject p) {
        User me = userOrNull(p);
        String name = str(p, "name").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Habit h : all(habits, h -> visible(h, me) && !name.isEmpty() && h.name.toLowerCase(Locale.ROOT).contains(name))) {
            Map<String, Object> row = habitRow(h, me);
            row.put("TYPES", String.valueOf(h.types));
            list.add(row);
        }
        if (list.isEmpty()) {
            throw new Fail(-1, "没有找到相关习惯");
        }
        return list;
    }

    private Object habitIcons(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < icons.size(); i++) {
            list.add(map("ID", String.valueOf(i + 1), "ICON", icons.get(i)));
        }
        return page(list, p);
    }

    private Map<String, Object> habitRow(Habit h, User me) {
        String uid = me == null ? "" : me.userId;
        return map("ID", h.id, "ICON", h.icon, "NAME", h.name, "EXP", h.desc, "USER_ID", h.creatorId == null ? "" : h.creatorId,
                "CHALLENGES_PERSON", String.valueOf(members(h.id)), "STATE", h.state, "RULE", rule(h),
                "JOIN_STATE", joined(uid, h.id) != null ? 1 : 0, "IS_SELF", uid.equals(h.creatorId) ? 1 : 0);
    }

    /** A habit others may see: a public one, or the viewer's own. */
    private boolean visible(Habit h, User me) {
        return !h.deleted && (h.publicState == 1 || (me != null && me.userId.equals(h.creatorId)));
    }

    private Habit visibleHabit(JsonObject p, User me) {
        Habit h = habit(str(p, "habit_id"));
        if (h == null || !visible(h, me)) {
            throw fail("习惯不存在");
        }
        return h;
    }

    /** A habit the caller created. */
    private Habit ownHabit(JsonObject p) {
        User me = me(p);
        Habit h = visibleHabit(p, me);
        if (!me.userId.equals(h.creatorId)) {
            throw fail("只能修改自己创建的习惯");
        }
        return h;
    }

    /** The caller's membership of habit_id. */
    private Joined membership(JsonObject p) {
        User me = me(p);
        Joined j = joined(me.userId, str(p, "habit_id"));
        if (j == null || habit(j.habitId).deleted) {
            throw fail("你还没有加入这个习惯");
        }
        return j;
    }

    private User userOrNull(JsonObject p) {
        return user(str(p, "openid")) == null ? null : me(p);
    }

    /** 1 signed today; 3 not signed and today's time window is over; 0 not signed yet. */
    private int signState(String userId, Habit h) {
        if (signedOn(userId, h.id, today())) {
            return 1;
        }
        LocalTime end = time(h.endTime);
        return "3".equals(h.ruleTypes) && end != null && now().toLocalTime().isAfter(end) ? 3 : 0;
    }

    private boolean inWindow(Habit h) {
        LocalTime start = time(h.startTime), end = time(h.endTime), t = now().toLocalTime();
        return !"3".equals(h.ruleTypes) || start == null || end == null || (!t.isBefore(start) && !t.isAfter(end));
    }

    private static LocalTime time(String hhmm) {
        try {
            return LocalTime.parse(hhmm);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String rule(Habit h) {
        return "3".equals(h.ruleTypes) ? "每日 " + h.startTime + "-" + h.endTime + " 打卡" : "每日打卡一次";
    }

    private boolean signedOn(String userId, String habitId, LocalDate date) {
        return first(signIns(userId, habitId), s -> s.time.toLocalDate().equals(date)) != null;
    }

    /** The number of days userId signed in to habitId. */
    private int signDays(String userId, String habitId) {
        Set<LocalDate> days = new HashSet<>();
        for (SignIn s : signIns(userId, habitId)) {
            days.add(s.time.toLocalDate());
        }
        return days.size();
    }

    private int members(String habitId) {
        return all(joined, j -> j.habitId.equals(habitId)).size();
    }

    /** Days from date to today, both counted. */
    private long daysSince(LocalDate date) {
        return Math.max(1, ChronoUnit.DAYS.between(date, today()) + 1);
    }

    private static String rate(long part, long whole) {
        return String.format(Locale.US, "%.2f", Math.min(1.0, part / (double) Math.max(1, whole)));
    }

    // ---------------------------------------------------------------- dynamics

    private Object dynamicList(JsonObject p) {
        User me = me(p);
        int type = num(p, "type");
        String habitId = str(p, "habit_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            Dynamic d = dynamics.get(i);
            boolean mine = d.userId.equals(me.userId);
            if ((habitId.isEmpty() || habitId.equals(d.habitId)) && (mine || "2".equals(d.state))
                    && (type != 2 || d.addTime.toLocalDate().equals(today())) && (type != 3 || mine)) {
                list.add(dynamicRow(d, me));
            }
        }
        return page(list, p);
    }

    private Map<String, Object> dynamicRow(Dynamic d, User me) {
        User author = user(d.userId);
        List<Map<String, Object>> commentRows = new ArrayList<>();
        for (Comment c : comments(d.id)) {
            User replied = user(c.replyToUserId);
            commentRows.add(map("NICK_NAME", user(c.userId).nickname, "CONTENT", c.content, "ID", c.id,
                    "REPLYER", replied == null ? "" : replied.nickname, "IS_SELF", c.userId.equals(me.userId) ? 1 : 0,
                    "ADD_TIME", format(c.addTime)));
        }
        List<Map<String, Object>> likeRows = new ArrayList<>();
        for (String id : d.likes) {
            User u = user(id);
            likeRows.add(map("NICK_NAME", u.nickname, "ICON", u.icon, "OPEN_ID", u.userId));
        }
        return map("ID", d.id, "CONTENT", d.content, "IMGS", d.imgs, "ADD_TIME", format(d.addTime), "HABIT_ID", d.habitId,
                "USER_ID", d.userId, "STATE", d.state, "IS_SELF", d.userId.equals(me.userId) ? 1 : 0, "ADDRESS", d.address,
                "COMMENT_NUM", String.valueOf(commentRows.size()), "LIKE_NUM", String.valueOf(d.likes.size()),
                "COMMENT_LIST", commentRows, "LIKE_USERS", likeRows,
                "USER_INFO", map("NICK_NAME", author.nickname, "ICON", author.icon, "INSIST", signDays(author.userId, d.habitId)));
    }

    private Object dynamicPub(JsonObject p) {
        Joined j = membership(p);
        String content = str(p, "content"), imgs = str(p, "imgs");
        List<String> urls = new ArrayList<>();
        if (imgs.startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(imgs).getAsJsonArray()) {
                urls.add(e.getAsString());
            }
        } else if (!imgs.isEmpty()) {
            urls.addAll(List.of(imgs.split(",")));
        }
        if (content.trim().isEmpty() && urls.isEmpty()) {
            throw fail("动态内容不能为空");
        }
        Dynamic d = dynamic(addDynamic(j.userId, j.habitId, content, num(p, "type") != 1));
        d.imgs = urls;
        d.address = str(p, "address");
        d.type = num(p, "type");
        return Map.of("ID", d.id);
    }

    private Object dynamicLike(JsonObject p) {
        User me = me(p);
        Dynamic d = visibleDynamic(str(p, "id"), me);
        if (num(p, "flag") == 1) {
            d.likes.add(me.userId);
        } else {
            d.likes.remove(me.userId);
        }
        return Map.of("LIKE_NUM", String.valueOf(d.likes.size()));
    }

    private Object dynamicSetState(JsonObject p) {
        ownDynamic(p).state = num(p, "flag") == 1 ? "1" : "2";
        return Map.of();
    }

    private Object dynamicDelete(JsonObject p) {
        Dynamic d = ownDynamic(p);
        dynamics.remove(d);
        comments.removeIf(c -> c.dynamicId.equals(d.id));
        return Map.of();
    }

    /** comment/act (replyTo null) and comment/reply. */
    private Object commentAct(JsonObject p, Comment replyTo) {
        User me = me(p);
        Dynamic d = visibleDynamic(str(p, "dynamic_id"), me);
        if (str(p, "content").trim().isEmpty()) {
            throw fail("评论内容不能为空");
        }
        if (p.has("comment_id") && (replyTo == null || !replyTo.dynamicId.equals(d.id))) {
            throw fail("评论不存在");
        }
        return Map.of("ID", newComment(me.userId, d.id, d.habitId, str(p, "content"), replyTo).id);
    }

    private Object commentDelete(JsonObject p) {
        User me = me(p);
        Comment c = comment(str(p, "comment_id"));
        Dynamic d = c == null ? null : dynamic(c.dynamicId);
        if (c == null || !(c.userId.equals(me.userId) || (d != null && d.userId.equals(me.userId)))) {
            throw fail(c == null ? "评论不存在" : "只能删除自己的评论");
        }
        comments.remove(c);
        return Map.of();
    }

    private Comment comment(String id) {
        return first(comments, c -> c.id.equals(id));
    }

    private Dynamic visibleDynamic(String id, User me) {
        Dynamic d = dynamic(id);
        if (d == null || !(d.userId.equals(me.userId) || "2".equals(d.state))) {
            throw fail("动态不存在或已删除");
        }
        return d;
    }

    private Dynamic ownDynamic(JsonObject p) {
        User me = me(p);
        Dynamic d = visibleDynamic(str(p, "id"), me);
        if (!d.userId.equals(me.userId)) {
            throw fail("只能操作自己的动态");
        }
        return d;
    }

    // ---------------------------------------------------------------- goals

    private Object challengeInfo(JsonObject p) {
        User me = me(p);
        Goal g = goalOf(p);
        GoalMember m = goalMember(me.userId, g.id);
        Map<String, Object> row = goalRow(g, me);
        row.put("ADD_TIME", format(g.addTime));
        row.put("KEEP_DAY", m == null ? "0" : String.valueOf(daysSince(m.joinDate)));
        row.put("CHALLENGES", String.valueOf(goalMembers(g.id)));
        row.put("NOW_TIME", format(now()));
        return Map.of("data", row);
    }

    private Object challengeRemind(JsonObject p) {
        GoalMember m = goalMembership(p);
        m.remindState = num(p, "remind_state");
        m.remindTime = str(p, "remind_time");
        m.remindType = num(p, "remind_type");
        m.formId = str(p, "form_id");
        return Map.of();
    }

    /** which: 0 all goals, 1 the caller's goals under way, 2 the caller's finished goals. */
    private Object challengeList(JsonObject p, int which) {
        User me = me(p);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goal g : goals) {
            boolean member = goalMember(me.userId, g.id) != null, done = member && finished(me.userId, g);
            if (which == 0 || (which == 1 && member && !done) || (which == 2 && done)) {
                list.add(goalRow(g, me));
            }
        }
        return page(list, p);
    }

    private Object addChallenge(JsonObject p) {
        User me = me(p);
        Goal g = goalOf(p);
        if (goalMember(me.userId, g.id) != null) {
            throw fail("你已经参加了这个目标");
        }
        GoalMember m = new GoalMember();
        m.userId = me.userId;
        m.goalId = g.id;
        m.joinDate = today();
        goalMembers.add(m);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : g.habitIds) {
            join(me.userId, id, null);
            list.add(map("ID", id, "NAME", habit(id).name));
        }
        return map("challenge_name", g.name, "list", list);
    }

    private Object quitChallenge(JsonObject p) {
        goalMembers.remove(goalMembership(p));
        return Map.of();
    }

    private GoalMember goalMembership(JsonObject p) {
        GoalMember m = goalMember(me(p).userId, goalOf(p).id);
        if (m == null) {
            throw fail("你还没有参加这个目标");
        }
        return m;
    }

    private Goal goalOf(JsonObject p) {
        Goal g = goal(str(p, "challenge_id"));
        if (g == null) {
            throw fail("目标不存在");
        }
        return g;
    }

    private Map<String, Object> goalRow(Goal g, User me) {
        GoalMember m = goalMember(me.userId, g.id);
        List<Map<String, Object>> habitRows = new ArrayList<>();
        for (String id : g.habitIds) {
            Habit h = habit(id);
            habitRows.add(map("HABIT", id, "NAME", h.name, "ICON", h.icon, "SIGN", m == null ? 0 : goalSigns(m, id),
                    "DAYS", String.valueOf(g.days)));
        }
        int finishers = all(goalMembers, o -> o.goalId.equals(g.id) && finished(o.userId, g)).size();
        return map("ID", g.id, "NAME", g.name, "REMARK", g.remark, "JOIN", m != null ? 1 : 0,
                "FINISH", finishers, "FINISH_RATE", m == null ? 0 : finishRate(m, g), "HABIT_LIST", habitRows,
                "REMIND_TIME", m == null ? "" : m.remindTime, "REMIND_STATE", m == null ? "2" : String.valueOf(m.remindState));
    }

    /** Days signed in to habitId since joining the goal, at most the goal's days. */
    private int goalSigns(GoalMember m, String habitId) {
        Set<LocalDate> days = new HashSet<>();
        for (SignIn s : signIns(m.userId, habitId)) {
            if (!s.time.toLocalDate().isBefore(m.joinDate)) {
                days.add(s.time.toLocalDate());
            }
        }
        return Math.min(days.size(), goal(m.goalId).days);
    }

    private int finishRate(GoalMember m, Goal g) {
        int done = 0;
        for (String id : g.habitIds) {
            done += goalSigns(m, id);
        }
        return g.habitIds.isEmpty() ? 0 : done * 100 / (g.days * g.habitIds.size());
    }

    private boolean finished(String userId, Goal g) {
        GoalMember m = goalMember(userId, g.id);
        return m != null && finishRate(m, g) >= 100;
    }

    private int goalMembers(String goalId) {
        return all(goalMembers, m -> m.goalId.equals(goalId)).size();
    }

    // ---------------------------------------------------------------- uploads and helpers

    /** Keeps the multipart "img" part under /uploads/ and answers its url. */
    private Object upload(String contentType, byte[] body) {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Upload up = new Upload();
        for (Map.Entry<String, byte[]> part : multipart(body, boundary).entrySet()) {
            String head = part.getKey();
            if (head.contains("name=\"guid\"")) {
                up.guid = new String(part.getValue(), StandardCharsets.UTF_8);
            } else if (head.contains("name=\"img\"")) {
                up.bytes = part.getValue();
                up.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                up.contentType = head.replaceAll("(?s).*Content-Type: *([^\\r\\n]+).*", "$1");
                up.contentType = up.contentType.equals(head) ? "application/octet-stream" : up.contentType.trim();
            }
        }
        if (up.bytes == null) {
            throw fail("上传的图片为空");
        }
        synchronized (this) {
            int dot = up.fileName.lastIndexOf('.');
            up.name = nextId() + (dot >= 0 ? up.fileName.substring(dot) : ".jpg");
            uploads.add(up);
            files.put("/uploads/" + up.name, up);
        }
        return Map.of("src", url + "/uploads/" + up.name);
    }

    /** The parts of a multipart body: each part's header text mapped to its bytes. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                parts.put(head, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One page (1-based) of list, with totalPage and totalRecord. */
    private static Map<String, Object> page(List<?> list, JsonObject p) {
        int size = Math.max(1, num(p, "size") == 0 ? 20 : num(p, "size")), page = Math.max(1, num(p, "page"));
        int from = Math.min(list.size(), (page - 1) * size);
        return map("list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))),
                "totalPage", (list.size() + size - 1) / size, "totalRecord", list.size());
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static String format(LocalDateTime t) {
        return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    Upload file(String path, String type, byte[] bytes) {
        Upload f = new Upload();
        f.name = path.substring(path.lastIndexOf('/') + 1);
        f.contentType = type;
        f.bytes = bytes;
        return f;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
