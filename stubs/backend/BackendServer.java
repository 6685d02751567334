// Stands in for the app's backend server (every Cmd endpoint, the image upload and the version file): in memory, on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's backend: accounts, SMS codes, habits, sign-ins,
 * dynamics, comments, likes, goals, uploads and the version file, all kept in memory.
 * <p>
 * Start: {@code new BackendServer().start(0)} (0 = a free port), then point the app at {@link #url()}
 * with the system property "sm.server". From a shell: {@code java -cp classes:gson.jar backend.BackendServer 0}.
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
 * Seed data (repertory habits in the 5 categories, icons, a goal, a demo user 13800138000 / 123456): {@link Seed}.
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
        /** "1" normal, "2" recommended (repertory); a created habit keeps the state the app sent (1 public / 3 private) */
        public String state = "1";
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
        public String remindState = "2", remindTime = "", formId = "";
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
    private int nextId = 10001;
    private LocalDateTime fixedNow;
    private String currentVersion = "1.0.0", versionIntro = "";
    private boolean forceUpdate;
    private HttpServer http;
    private String url;

    public BackendServer() {
        Seed.fill(this);
    }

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
        System.out.println("backend listening on " + server.url() + "  (java -Dsm.server=" + server.url() + " ...)");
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

    /** Adds a goal made of the given habits; returns its id. */
    public synchronized String addGoal(String name, String remark, String... habitIds) {
        Goal g = new Goal();
        g.id = nextId();
        g.name = name;
        g.remark = remark;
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
     * Sets the version the update check offers. The app sends "1.0.0"; the default current version
     * is "1.0.0" (no update). A higher one is answered with its intro, force flag and an apk url
     * that this server serves.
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
        if (key == null) {
            return null;
        }
        for (User u : users) {
            if (key.equals(u.userId) || key.equals(u.accountId) || key.equals(u.phone) || key.equals(u.wxCode)) {
                return u;
            }
        }
        return null;
    }

    /** Every habit, repertory and created, deleted ones included. */
    public synchronized List<Habit> habits() {
        return new ArrayList<>(habits);
    }

    public synchronized Habit habit(String id) {
        for (Habit h : habits) {
            if (h.id.equals(id)) {
                return h;
            }
        }
        return null;
    }

    /** The last habit of this name (not deleted); null if none. */
    public synchronized Habit habitNamed(String name) {
        Habit found = null;
        for (Habit h : habits) {
            if (h.name.equals(name) && !h.deleted) {
                found = h;
            }
        }
        return found;
    }

    /** userId's membership of habitId (reminder and sign plan included); null when not joined. */
    public synchronized Joined joined(String userId, String habitId) {
        for (Joined j : joined) {
            if (j.userId.equals(userId) && j.habitId.equals(habitId)) {
                return j;
            }
        }
        return null;
    }

    /** The habits userId has joined, oldest first. */
    public synchronized List<Joined> joined(String userId) {
        List<Joined> list = new ArrayList<>();
        for (Joined j : joined) {
            if (j.userId.equals(userId)) {
                list.add(j);
            }
        }
        return list;
    }

    public synchronized List<SignIn> signIns(String userId, String habitId) {
        List<SignIn> list = new ArrayList<>();
        for (SignIn s : signIns) {
            if (s.userId.equals(userId) && s.habitId.equals(habitId)) {
                list.add(s);
            }
        }
        return list;
    }

    /** The dynamics of a habit (null = all habits), oldest first; likes are in each Dynamic. */
    public synchronized List<Dynamic> dynamics(String habitId) {
        List<Dynamic> list = new ArrayList<>();
        for (Dynamic d : dynamics) {
            if (habitId == null || habitId.equals(d.habitId)) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized Dynamic dynamic(String id) {
        for (Dynamic d : dynamics) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Comments and replies on a dynamic, oldest first. */
    public synchronized List<Comment> comments(String dynamicId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.dynamicId.equals(dynamicId)) {
                list.add(c);
            }
        }
        return list;
    }

    public synchronized List<Goal> goals() {
        return new ArrayList<>(goals);
    }

    public synchronized Goal goal(String id) {
        for (Goal g : goals) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** userId's membership of goalId (its reminder included); null when not joined. */
    public synchronized GoalMember goalMember(String userId, String goalId) {
        for (GoalMember m : goalMembers) {
            if (m.userId.equals(userId) && m.goalId.equals(goalId)) {
                return m;
            }
        }
        return null;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The bodies of CmdUserLog requests received, oldest first. */
    public synchronized List<JsonObject> userLogs() {
        return new ArrayList<>(userLogs);
    }

    /** The last SMS code issued to phone for mobileRefe ("1" login/register, "2" password, "3" change phone, "4" bind phone) and not used yet; null if none. */
    public synchronized String smsCode(String phone, String mobileRefe) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            SmsCode c = smsCodes.get(i);
            if (c.phone.equals(phone) && c.mobileRefe.equals(mobileRefe)) {
                return c.code;
            }
        }
        return null;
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

    private void handle(HttpExchange ex) throws IOException {
        try {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
