/*
 * Stands in for the databases behind the app's servers: one in-memory store shared by every
 * route of the stand-in server. It holds the members (login, profile, trade account, funds,
 * positions, orders, deals, stop and condition orders, transfers, fee records, notices), the SMS
 * codes it issues (printed to stdout), the community data (posts, comments, replies, likes,
 * views, @-messages), the files users upload, the content read from stubserver/content.json and
 * the price engine (Quotes). Tests reach it through StubServer.store() and the few public methods
 * at the end of this file.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class Store {

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HHmmss");
    static final DateTimeFormatter DASHED = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // ------------------------------------------------------------ records

    /** A registered member with, once opened, the exchange trade account. */
    public static final class Member {
        public String id;
        public String mobile;
        public String pass;
        public String nickname = "";
        public String pic = "";
        public String email = "";
        public String certification = "0";
        public final Map<String, String> push = new LinkedHashMap<>();
        // trade account (set up by csrpme/zstgetsigncode, zstopenaccount, opensetpwd)
        public String traderId = "";
        public String truename = "";
        public String idcard = "";
        public String bank = "";
        public String bankcardid = "";
        public String firmbankno = "";
        public boolean open;
        public boolean signed;
        public int qytype;
        public String tradePwd;
        public String fundPwd;
        public String tradeToken;
        public double balance;
        public final Map<String, Position> positions = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Deal> deals = new ArrayList<>();
        public final List<CondOrder> conditions = new ArrayList<>();
        public final List<StopOrder> stops = new ArrayList<>();
        public final List<Transfer> transfers = new ArrayList<>();
        public final List<JSONObject> rzFees = new ArrayList<>();
        public final List<JSONObject> rhFees = new ArrayList<>();
        final Map<String, String[]> pendingDeposits = new HashMap<>(); // ORDERNO -> {amount, code}
        final List<RedBag> redbags = new ArrayList<>();
        final Map<Integer, Long> readUpTo = new HashMap<>();             // notice catid -> seq
        long lastPostAt;
    }

    /** Net position in one ware: qty > 0 long lots, qty < 0 short (borrowed goods) lots. */
    public static final class Position {
        public String ware;
        public long qty;
        public double avg;
    }

    public static final class Order {
        public String serial;
        public String ware;
        public String side;       // "B" or "S"
        public double price;      // 0 for a market order
        public long num;
        public long filled;
        public String status;     // A pending, C filled, D cancelled
        public double dealPrice;
        double frozen;
        LocalDate session;
        LocalDateTime time;
    }

    public static final class Deal {
        public String serial;
        public String ware;
        public String side;
        public String befSide;    // side of the position before: the opposite side when closing
        public double price;
        public long num;
        public double fee;
        public double befAvg;
        LocalDate session;
        LocalDateTime time;
    }

    public static final class CondOrder {
        public String billNo;
        public String ware;
        public String side;
        public double price;
        public double touch;
        public String condition;  // A: trigger at or above touch, B: at or below
        public long num;
        public String state = "N"; // N waiting, Y triggered, C cancelled
        public Order order;
        LocalDate session;
        LocalDateTime time;
    }

    public static final class StopOrder {
        public String billNo;
        public String ware;
        public double up;
        public double down;
        public long num;
        public long done;
        public String state = "N"; // N waiting, Y triggered, C cancelled
        LocalDate session;
        LocalDateTime time;
        LocalDateTime cancelTime;
    }

    public static final class Transfer {
        public String no;
        public boolean in;
        public double amount;
        LocalDateTime time;
    }

    static final class RedBag {
        String hid;
        JSONObject data;
    }

    static final class News {
        String id;
        int ntype;
        String title, roundup, author, body;
        long addtime;
        final List<JSONObject> comments = new ArrayList<>();
    }

    static final class Bill {
        String bid;
        Member author;
        String text;
        List<String> pics = new ArrayList<>();
        long addtime;
        String top = "0";
        int hits;
        final List<String> likedBy = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final LinkedHashMap<String, Long> viewers = new LinkedHashMap<>();
    }

    static final class Comment {
        String id;
        Bill bill;
        Member author;
        String info;
        long addtime;
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        String id;
        Comment comment;
        Member sender;
        Member receiver;
        String content;
        String parentText;
        long addtime;
    }

    /** A message-centre entry: catid 1 trade notice, 2 open reminder, 3/4 replies. */
    static final class Notice {
        long seq;
        int catid;
        Member member;  // null: for every member
        String catname;
        String msg;
        Reply reply;    // catid 3/4
        long addtime;
    }

    // ------------------------------------------------------------ state

    final Random rnd = new Random();
    final Quotes quotes;
    final Trading trading;
    String baseUrl = "http://127.0.0.1:8080";
    JSONObject seed;
    boolean live;                                                     // app/islive: a broadcast is on

    int releaseCode;                      // latest app release (0: none published)
    String releaseName = "";
    String releaseTips = "";
    byte[] release = new byte[0];
    final Map<String, Member> byMobile = new LinkedHashMap<>();
    final Map<String, Member> byId = new HashMap<>();
    final Map<String, Member> byToken = new HashMap<>();
    final Map<String, Member> byTrader = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();           // mobile|purpose -> code
    final Map<String, Object[]> signOrders = new HashMap<>();       // ORDERNO -> {member, code}
    final Map<String, byte[]> files = new HashMap<>();
    final List<News> news = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    final Map<String, Comment> comments = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    private long seq = 1000;
    private long noticeSeq;
    boolean pricesHeld; // set by tests: the ticker leaves every price where it is

    Store() {
        try {
            seed = new JSONObject(readResource("stubserver/content.json"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("bad content.json", e);
        }
        quotes = new Quotes(this, readResource("stubserver/prices.tsv"));
        trading = new Trading(this);
        Content.seed(this);
        notice(null, 2, "开市提醒", quotes.session.format(DASHED) + " 交易日已开市,祝您交易愉快");
    }

    /** Called once a second by the server's ticker. */
    synchronized void tick() {
        quotes.tick(now());
    }

    static String readResource(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing resource " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ helpers for the routes

    String nextId() {
        return String.valueOf(++seq);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The session clock: the wall clock, or, when the system property stubserver.now names a local
     * time (2026-12-01T07:30), a clock that starts there when the server class loads and runs on.
     */
    private static final java.time.Duration SHIFT = System.getProperty("stubserver.now") == null
            ? java.time.Duration.ZERO
            : java.time.Duration.between(LocalDateTime.now(), LocalDateTime.parse(System.getProperty("stubserver.now")));

    public static LocalDateTime now() {
        return LocalDateTime.now().plus(SHIFT);
    }

    static long nowSec() {
        return java.time.Instant.now().getEpochSecond();
    }

    static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Generates, remembers and prints a 6-digit code sent to a mobile for a purpose. */
    String sendSms(String mobile, String purpose, String text) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCodes.put(mobile + "|" + purpose, code);
        System.out.println("[stub sms] to " + mobile + " (" + purpose + "): " + text + " 验证码 " + code);
        return code;
    }

    /** Checks a code sent earlier; a matching code is used up. */
    boolean useSms(String mobile, String purpose, String code) {
        String k = mobile + "|" + purpose;
        String expected = smsCodes.get(k);
        if (expected == null || code == null || !expected.equals(code.trim())) return false;
        smsCodes.remove(k);
        return true;
    }

    Member memberByToken(String token) {
        return token == null || token.isEmpty() ? null : byToken.get(token);
    }

    Notice notice(Member m, int catid, String catname, String msg) {
        Notice n = new Notice();
        n.seq = ++noticeSeq;
        n.catid = catid;
        n.member = m;
        n.catname = catname;
        n.msg = msg;
        n.addtime = nowSec();
        notices.add(n);
        return n;
    }

    Notice replyNotice(Reply r) {
        Notice n = notice(null, 3, "", r.content);
        n.reply = r;
        return n;
    }

    /** Notices of one category for a member, oldest first. */
    List<Notice> noticesFor(Member m, int catid) {
        List<Notice> out = new ArrayList<>();
        for (Notice n : notices) {
            if (catid == 3 || catid == 4) {
                if (n.reply == null) continue;
                Member who = catid == 3 ? n.reply.receiver : n.reply.sender;
                if (who == m) out.add(n);
            } else if (n.catid == catid && (n.member == null || n.member == m)) {
                out.add(n);
            }
        }
        return out;
    }

    int unread(Member m, int catid) {
        Long upTo = m.readUpTo.get(catid);
        int count = 0;
        for (Notice n : noticesFor(m, catid)) {
            if (upTo == null || n.seq > upTo) count++;
        }
        return count;
    }

    void markRead(Member m, int catid) {
        m.readUpTo.put(catid, noticeSeq);
    }

    /** Stores an uploaded file and returns its absolute address. */
    String saveFile(String base, byte[] data, String ext) {
        String name = nextId() + ext;
        files.put(name, data);
        return base + "/files/" + name;
    }

    // ------------------------------------------------------------ small API for tests

    /** Publishes a release of the app: app/chkversion offers it to older versions, /app.apk serves it. */
    public synchronized void publishRelease(int versionCode, String name, String tips, byte[] apk) {
        releaseCode = versionCode;
        releaseName = name;
        releaseTips = tips;
        release = apk;
    }

    /** The member registered with this mobile, or null. */
    public synchronized Member member(String mobile) {
        return byMobile.get(mobile);
    }

    /** The last unused SMS code sent to a mobile for a purpose (sms vtype, "sign" or "deposit"). */
    public synchronized String lastSmsCode(String mobile, String purpose) {
        return smsCodes.get(mobile + "|" + purpose);
    }

    /** Whether the server holds this login token for the member with this mobile. */
    public synchronized boolean isToken(String token, String mobile) {
        Member m = memberByToken(token);
        return m != null && m.mobile.equals(mobile);
    }

    /** All orders of the member with this mobile, oldest first. */
    public synchronized List<Order> orders(String mobile) {
        Member m = byMobile.get(mobile);
        return m == null ? new ArrayList<Order>() : new ArrayList<>(m.orders);
    }

    /** The current price of a ware. */
    public synchronized double price(String ware) {
        return quotes.ware(ware).last;
    }

    /** Moves a ware to a price (clamped to its daily limits) and runs fills and triggers. */
    public synchronized void setPrice(String ware, double price) {
        quotes.setPrice(ware, price, now());
    }

    /** Holds every price where it is (true) or lets the ticker move them again (false). */
    public synchronized void holdPrices(boolean hold) {
        pricesHeld = hold;
    }

    /** Ends the trading day now and opens the next one (settlement, fees, expiry). */
    public synchronized void nextSession() {
        quotes.rollover(quotes.session.plusDays(1));
    }

    /** Starts or ends the live broadcast that app/islive reports. */
    public synchronized void setLive(boolean on) {
        live = on;
    }

    static JSONArray toArray(List<? extends Object> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }
}
