/*
 * Stands in for the content and community routes of service.example (slider, news, analyst,
 * comments, calendar, information, beginners, activities, countdown, live flag, version check,
 * show-bill posts with comments, replies, likes and viewers), app/startpic of
 * api.appserver.example, the web pages the app opens (portal.example and the other page hosts),
 * and the images and files it loads. Read-only content comes from stubserver/content.json or is
 * derived from the price history; everything users create is stored in the Store.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.Store.Bill;
import stubserver.Store.Comment;
import stubserver.Store.Member;
import stubserver.Store.News;
import stubserver.Store.Reply;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.err;
import static stubserver.StubServer.f2;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

final class Content {

    static final int POST_INTERVAL_SECONDS = 5;
    private static final Map<String, byte[]> images = new HashMap<>();

    private final Store st;

    Content(Store st) {
        this.st = st;
    }

    // ================================================================ seeding

    /** Seeds the read-only content and the demo community from content.json and the price history. */
    static void seed(Store st) {
        JSONObject s = st.seed;
        long now = Store.nowSec();
        Accounts acc = new Accounts(st);
        JSONArray ms = s.optJSONArray("members");
        List<Member> demo = new ArrayList<>();
        for (int i = 0; i < ms.length(); i++) {
            JSONObject o = ms.optJSONObject(i);
            Member m = acc.create(o.optString("mobile"), o.optString("pass"));
            m.nickname = o.optString("nickname");
            m.certification = o.optString("certification", "0");
            m.pic = "/img/avatar_" + (i + 1) + ".png";
            demo.add(m);
        }
        // news: fixed items, then a daily market review per past session
        JSONArray ns = s.optJSONArray("news");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject o = ns.optJSONObject(i);
            addNews(st, o.optInt("ntype"), o.optString("title"), o.optString("roundup"), o.optString("author"),
                    o.optString("body"), now - o.optLong("ago") * 3600);
        }
        JSONArray authors = s.optJSONArray("analystAuthors");
        Quotes.Ware ag = st.quotes.ware("AG");
        for (int k = 1; k <= 24; k++) {
            Quotes.Bar d = ag.days.get(ag.days.size() - k);
            Quotes.Bar before = ag.days.get(ag.days.size() - k - 1);
            LocalDate date = LocalDate.parse(String.valueOf(d.time), Store.YMD);
            double pct = (d.c - before.c) / before.c * 100;
            StringBuilder body = new StringBuilder();
            for (String code : new String[]{"AG", "PD", "PT", "IN", "PRNDO", "DY2O3"}) {
                Quotes.Ware w = st.quotes.ware(code);
                Quotes.Bar b = w.days.get(w.days.size() - k);
                Quotes.Bar p = w.days.get(w.days.size() - k - 1);
                body.append(w.name).append(w.code).append(" 开盘 ").append(f2(b.o)).append(",最高 ").append(f2(b.h))
                        .append(",最低 ").append(f2(b.l)).append(",收盘 ").append(f2(b.c)).append(",涨跌 ")
                        .append(f2((b.c - p.c) / p.c * 100)).append("%。\n");
            }
            addNews(st, 3, date.format(DateTimeFormatter.ofPattern("MM月dd日")) + " 南交所收市点评",
                    "白银收于 " + f2(d.c) + ",涨跌 " + f2(pct) + "%,成交 " + (long) d.v + " 手。",
                    authors.optString(k % authors.length()), body.toString(),
                    Store.epoch(date.plusDays(1).atTime(6, 30)));
        }
        st.news.sort(new java.util.Comparator<News>() {
            @Override
            public int compare(News a, News b) {
                return Long.compare(b.addtime, a.addtime);
            }
        });
        // demo posts with comments and replies
        JSONArray bs = s.optJSONArray("bills");
        for (int i = 0; i < bs.length(); i++) {
            JSONObject o = bs.optJSONObject(i);
            Bill b = new Bill();
            b.bid = st.nextId();
            b.author = demo.get(o.optInt("by"));
            b.text = o.optString("text");
            b.top = o.optString("top", "0");
            b.addtime = now - o.optLong("ago") * 3600;
            for (int k = 0; k < o.optInt("pics"); k++) b.pics.add("/img/bill_" + b.bid + "_" + k + ".png");
            b.hits = 10 + i * 7;
            st.bills.add(0, b);
        }
        JSONArray cs = s.optJSONArray("comments");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject o = cs.optJSONObject(i);
            Bill b = st.bills.get(st.bills.size() - 1 - o.optInt("bill"));
            Comment c = addComment(st, b, demo.get(o.optInt("by")), o.optString("info"));
            JSONArray rs = o.optJSONArray("replies");
            for (int k = 0; k < rs.length(); k++) {
                JSONObject r = rs.optJSONObject(k);
                addReply(st, c, demo.get(r.optInt("by")), c.author, r.optString("text"), c.info);
            }
        }
    }

    private static void addNews(Store st, int ntype, String title, String roundup, String author, String body, long at) {
        News n = new News();
        n.id = st.nextId();
        n.ntype = ntype;
        n.title = title;
        n.roundup = roundup;
        n.author = author;
        n.body = body;
        n.addtime = at;
        st.news.add(n);
    }

    static Comment addComment(Store st, Bill b, Member author, String info) {
        Comment c = new Comment();
        c.id = st.nextId();
        c.bill = b;
        c.author = author;
        c.info = info;
        c.addtime = Store.nowSec();
        b.comments.add(c);
        st.comments.put(c.id, c);
        if (author != b.author) {
            Reply r = new Reply();
            r.id = c.id;
            r.comment = c;
            r.sender = author;
            r.receiver = b.author;
            r.content = info;
            r.parentText = b.text;
            r.addtime = c.addtime;
            st.replyNotice(r);
        }
        return c;
    }

    static Reply addReply(Store st, Comment c, Member sender, Member receiver, String text, String parentText) {
        Reply r = new Reply();
        r.id = st.nextId();
        r.comment = c;
        r.sender = sender;
        r.receiver = receiver;
        r.content = text;
        r.parentText = parentText;
        r.addtime = Store.nowSec();
        c.replies.add(r);
        if (receiver != sender) st.replyNotice(r);
        return r;
    }

    // ================================================================ routes

    Resp route(String r, Req q) {
        if (r.equals("show") || r.startsWith("show/") || r.equals("helpcenter") || r.equals("jjr")) return webPage(r, q);
        Member viewer = st.memberByToken(q.p("access_token"));
        String base = q.base(st);
        switch (r) {
            case "slider/get":
                return Resp.json(put(ok(), "list", Store.toArray(page(banners(base), q, 6))));
            case "news/get":
                return Resp.json(put(ok(), "newslist", Store.toArray(page(newsList(base), q, 20))));
            case "news/scroll":
                return Resp.json(put(ok(), "list", scroll()));
            case "analyst/show":
                return Resp.json(analyst(q));
            case "comment/list":
                return Resp.json(newsComments(q, base));
            case "comment/add":
                return Resp.json(addNewsComment(viewer, q));
            case "economic/getinfo":
                return Resp.json(put(ok(), "finfo", calendar(q.p("fdate"))));
            case "information/get":
                return Resp.json(put(ok(), "informationlist", Store.toArray(page(information(q.p("lid"), base), q, 20))));
            case "beginners/get":
                return Resp.json(put(ok(), "list", Store.toArray(page(beginners(q.p("catid")), q, 20))));
            case "activity/get":
                return Resp.json(put(ok(), "list", activities(base)));
            case "daojishi/get":
                return Resp.json(put(ok(), "info", countdown(base)));
            case "app/islive":
                return Resp.json(err(0, st.live ? "live" : "unlive"));
            case "app/chkversion":
                return Resp.json(version(q, base));
            case "app/startpic":
                return Resp.json(put(ok(), "res", obj("pic", base + "/img/" + st.seed.optJSONObject("splash").optString("pic") + ".png",
                        "url", "http://portal.example/" + st.seed.optJSONObject("splash").optString("path"))));
            case "showbill/get":
                return Resp.json(put(ok(), "list", bills(null, viewer, q, base)));
            case "showbill/my":
                if (viewer == null) return Resp.json(err(40001, "请先登录"));
                return Resp.json(put(ok(), "list", bills(viewer, viewer, q, base)));
            case "showbill/save":
                return Resp.json(saveBill(viewer, q));
            case "showbill/show1":
                return Resp.json(showBill(viewer, q, base));
            case "views/list":
                return Resp.json(viewers(q, base));
            case "comment/getlist":
                return Resp.json(billComments(q, base));
            case "comment/getSonComment":
                return Resp.json(moreReplies(q, base));
            case "comment/addnew":
                return Resp.json(addBillComment(viewer, q));
            case "likes/add":
                return Resp.json(like(viewer, q));
            default:
                return null;
        }
    }

    /** The page of a list that p and pagesize select (p counts from 1). */
    static <T> List<T> page(List<T> all, Req q, int defSize) {
        int size = Math.max(1, q.pi("pagesize", defSize));
        int from = (Math.max(1, q.pi("p", 1)) - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static String abs(String base, String url) {
        return url != null && url.startsWith("/") ? base + url : (url == null ? "" : url);
    }

    private static String date(long sec) {
        return Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()).toLocalDate().format(Store.DASHED);
    }

    // ---------------------------------------------------------------- home content

    private List<JSONObject> banners(String base) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = st.seed.optJSONArray("banners");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            out.add(obj("id", String.valueOf(i + 1), "title", o.optString("title"),
                    "pic", base + "/img/" + o.optString("pic") + ".png", "url", "http://portal.example/" + o.optString("path")));
        }
        return out;
    }

    private List<JSONObject> newsList(String base) {
        List<JSONObject> out = new ArrayList<>();
        for (News n : st.news) {
            out.add(obj("id", n.id, "ntype", n.ntype, "title", n.title, "roundup", n.roundup, "author", n.author,
                    "replies", String.valueOf(n.comments.size()), "pdate", date(n.addtime),
                    "addtime", String.valueOf(n.addtime), "authorpic", base + "/img/author_" + n.ntype + ".png"));
        }
        return out;
    }

    private JSONArray scroll() {
        JSONArray out = new JSONArray();
        JSONArray a = st.seed.optJSONArray("scroll");
        long now = Store.nowSec();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            out.put(obj("id", String.valueOf(i + 1), "title", o.optString("title"),
                    "showurl", "http://portal.example/?r=show/scroll&id=" + (i + 1), "ntype", String.valueOf(o.optInt("ntype")),
                    "pdate", date(now - i * 3600L), "addtime", String.valueOf(now - i * 3600L)));
        }
        return out;
    }

    private News news(String id) {
        for (News n : st.news) {
            if (n.id.equals(id)) return n;
        }
        return null;
    }

    private JSONObject analyst(Req q) {
        News n = news(q.p("nid"));
        if (n == null) return err(20001, "文章不存在");
        return put(ok(), "result", obj("id", n.id, "title", n.title, "info", n.body, "addtime", String.valueOf(n.addtime),
                "author", n.author));
    }

    private JSONObject newsComments(Req q, String base) {
        News n = news(q.p("nid"));
        if (n == null) return err(20001, "文章不存在");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : n.comments) {
            Member m = st.byId.get(c.optString("uid"));
            list.add(obj("id", c.optString("id"), "uid", c.optString("uid"), "member", m.nickname, "info", c.optString("info"),
                    "addtime", c.optString("addtime"), "pic", abs(base, m.pic)));
        }
        return put(put(ok(), "nums", String.valueOf(list.size())), "clist", Store.toArray(page(list, q, 20)));
    }

    private JSONObject addNewsComment(Member m, Req q) {
        if (m == null) return err(40001, "请先登录");
        News n = news(q.b("itemid"));
        String info = q.b("info").trim();
        if (n == null) return err(20001, "文章不存在");
        if (info.isEmpty()) return err(20002, "评论内容不能为空");
        n.comments.add(obj("id", st.nextId(), "uid", m.id, "info", info, "addtime", String.valueOf(Store.nowSec())));
        return ok();
    }

    /** Calendar entries of a day, derived from the indicator list of content.json and the date. */
    private JSONArray calendar(String fdate) {
        JSONArray out = new JSONArray();
        LocalDate day;
        try {
            day = LocalDate.parse(fdate.trim(), Store.DASHED);
        } catch (RuntimeException e) {
            return out;
        }
        Random r = new Random(day.toEpochDay());
        JSONArray all = st.seed.optJSONArray("economic");
        int count = 3 + r.nextInt(4);
        int hour = 7;
        LocalDateTime now = LocalDateTime.now();
        List<Integer> pick = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) pick.add(i);
        java.util.Collections.shuffle(pick, r);
        for (int i = 0; i < count; i++) {
            JSONObject t = all.optJSONObject(pick.get(i));
            hour = Math.min(23, hour + 1 + r.nextInt(3));
            LocalDateTime at = day.atTime(hour, r.nextBoolean() ? 0 : 30);
            double base = t.optDouble("base"), spread = t.optDouble("spread");
            double prev = base + (r.nextDouble() - 0.5) * spread;
            double pred = base + (r.nextDouble() - 0.5) * spread;
            double act = base + (r.nextDouble() - 0.5) * spread;
            out.put(obj("economic_date", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                    "country", t.optString("country"), "index_name", t.optString("index_name"), "star", t.optString("star"),
                    "previous", f2(prev), "predicted", f2(pred), "actual", at.isAfter(now) ? "" : f2(act),
                    "addtime", at.format(DateTimeFormatter.ofPattern("HH:mm"))));
        }
        return out;
    }

    /** lid 1 财经 and 3 策略 from content.json; lid 2 贵金属: one contract note per ware of the price table. */
    private List<JSONObject> information(String lid, String base) {
        List<JSONObject> out = new ArrayList<>();
        long now = Store.nowSec();
        if ("2".equals(lid)) {
            int i = 0;
            for (Quotes.Ware w : st.quotes.wares.values()) {
                out.add(obj("id", "2" + (100 + ++i), "lid", "2", "title", "[南]" + w.name + w.code + " 合约简介",
                        "roundup", "保证金比例 " + Math.round(w.margin * 100) + "%,手续费 " + f2(w.fee * 1000) + "‰,涨跌停 "
                                + Math.round(w.limit * 100) + "%",
                        "image", i % 3 == 0 ? "" : base + "/img/ware_" + w.code + ".png", "addtime", String.valueOf(now - i * 7200L)));
            }
            return out;
        }
        JSONArray a = st.seed.optJSONObject("information").optJSONArray(lid);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            out.add(obj("id", lid + (100 + i + 1), "lid", lid, "title", o.optString("title"), "roundup", o.optString("roundup"),
                    "image", i % 2 == 0 ? base + "/img/info_" + lid + "_" + i + ".png" : "", "addtime", String.valueOf(now - i * 86400L)));
        }
        return out;
    }

    private List<JSONObject> beginners(String catid) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject cat = st.seed.optJSONObject("beginners").optJSONObject(catid);
        if (cat == null) return out;
        JSONArray t = cat.optJSONArray("titles");
        for (int i = 0; i < t.length(); i++) {
            out.add(obj("id", catid + (100 + i + 1), "catid", catid, "catname", cat.optString("name"), "title", t.optString(i)));
        }
        return out;
    }

    private JSONArray activities(String base) {
        JSONArray out = new JSONArray();
        JSONArray a = st.seed.optJSONArray("activities");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            out.put(obj("id", String.valueOf(i + 1), "title", o.optString("title"),
                    "sdate", today.plusDays(o.optInt("sdays")).format(Store.DASHED),
                    "edate", today.plusDays(o.optInt("edays")).format(Store.DASHED),
                    "thumb", base + "/img/" + o.optString("thumb") + ".png", "url", "/activity/" + (i + 1) + ".html"));
        }
        return out;
    }

    private JSONObject countdown(String base) {
        JSONObject c = st.seed.optJSONObject("countdown");
        long now = Store.nowSec();
        long start = Store.epoch(LocalDate.now().plusDays(c.optInt("days")).atTime(9, 0));
        return obj("id", "1", "title", c.optString("title"), "linkurl", "http://portal.example/activity/2.html",
                "info", c.optString("info"), "pic", base + "/img/" + c.optString("pic") + ".png",
                "stime", String.valueOf(start), "stext", c.optString("stext"), "addtime", String.valueOf(now - 86400),
                "status", "1", "nowtime", String.valueOf(now));
    }

    // ---------------------------------------------------------------- show-bill posts

    private static int posts(Store st, Member m) {
        int n = 0;
        for (Bill b : st.bills) {
            if (b.author == m) n++;
        }
        return n;
    }

    static JSONObject billJson(Store st, Bill b, Member viewer, String base) {
        JSONArray pics = new JSONArray();
        for (String p : b.pics) pics.put(abs(base, p));
        int replies = b.comments.size();
        for (Comment c : b.comments) replies += c.replies.size();
        return obj("bid", b.bid, "id", b.bid, "uid", b.author.id, "member", b.author.nickname, "upic", abs(base, b.author.pic),
                "text", b.text, "info", b.text, "likes", String.valueOf(b.likedBy.size()), "replies", String.valueOf(replies),
                "addtime", String.valueOf(b.addtime), "certification", b.author.certification,
                "iflike", viewer != null && b.likedBy.contains(viewer.id) ? "1" : "0", "hits", String.valueOf(b.hits),
                "level", String.valueOf(Math.min(5, 1 + posts(st, b.author) / 3)), "pic", pics, "top", b.top);
    }

    private JSONArray bills(Member author, Member viewer, Req q, String base) {
        List<JSONObject> all = new ArrayList<>();
        if (author == null) {
            for (Bill b : st.bills) {
                if ("1".equals(b.top)) all.add(billJson(st, b, viewer, base));
            }
        }
        for (Bill b : st.bills) {
            if (author == null ? !"1".equals(b.top) : b.author == author) all.add(billJson(st, b, viewer, base));
        }
        return Store.toArray(page(all, q, 20));
    }

    private Bill bill(String bid) {
        for (Bill b : st.bills) {
            if (b.bid.equals(bid)) return b;
        }
        return null;
    }

    private JSONObject saveBill(Member m, Req q) {
        if (m == null) return err(40001, "请先登录");
        long now = Store.nowSec();
        if (now - m.lastPostAt < POST_INTERVAL_SECONDS) return err(320061, "请勿频繁发送消息");
        String text = q.b("text").trim();
        List<byte[]> imgs = new ArrayList<>();
        for (Part p : q.parts.values()) {
            if (p.filename != null && p.data.length > 0) imgs.add(p.data);
        }
        if ((text.isEmpty() && imgs.isEmpty()) || text.length() > 150 || imgs.size() > 3) {
            return err(320062, "输入的内容有误");
        }
        Bill b = new Bill();
        b.bid = st.nextId();
        b.author = m;
        b.text = text;
        b.addtime = now;
        for (byte[] img : imgs) b.pics.add(st.saveFile(q.base(st), img, ".jpg"));
        st.bills.add(0, b);
        m.lastPostAt = now;
        return put(ok(), "bid", b.bid);
    }

    private JSONObject showBill(Member viewer, Req q, String base) {
        Bill b = bill(q.p("bid"));
        if (b == null) return err(30001, "动态不存在");
        b.hits++;
        if (viewer != null) {
            b.viewers.remove(viewer.id);
            b.viewers.put(viewer.id, Store.nowSec());
        }
        JSONObject res = billJson(st, b, viewer, base);
        put(res, "jmember", b.author.nickname);
        return put(ok(), "res", res);
    }

    private JSONObject viewers(Req q, String base) {
        Bill b = bill(q.p("vid"));
        if (b == null) return err(30001, "动态不存在");
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : b.viewers.entrySet()) {
            Member m = st.byId.get(e.getKey());
            list.add(0, obj("uid", m.id, "addtime", String.valueOf(e.getValue()), "vid", b.bid, "id", b.bid + "-" + m.id,
                    "member", m.nickname, "pic", abs(base, m.pic)));
        }
        return put(put(ok(), "nums", String.valueOf(list.size())), "clist", Store.toArray(page(list, q, 20)));
    }

    private static JSONObject replyJson(Reply r, String base) {
        return obj("id", r.id, "send_id", r.sender.id, "receiver_id", r.receiver.id, "comment_id", r.comment.id,
                "message_id", r.id, "content", r.content, "add_time", String.valueOf(r.addtime),
                "sendMember", r.sender.nickname, "sendPic", abs(base, r.sender.pic),
                "receiverMember", r.receiver.nickname, "receiverPic", abs(base, r.receiver.pic));
    }

    private JSONObject billComments(Req q, String base) {
        Bill b = bill(q.p("id"));
        if (b == null) return err(30001, "动态不存在");
        List<JSONObject> list = new ArrayList<>();
        for (Comment c : b.comments) {
            Object replies = "";
            if (!c.replies.isEmpty()) {
                JSONArray a = new JSONArray();
                for (int i = 0; i < Math.min(3, c.replies.size()); i++) a.put(replyJson(c.replies.get(i), base));
                replies = a;
            }
            list.add(obj("id", c.id, "info", c.info, "uid", c.author.id, "addtime", String.valueOf(c.addtime),
                    "itemid", b.bid, "hasMore", c.replies.size() > 3 ? "1" : "0", "member", c.author.nickname,
                    "pic", abs(base, c.author.pic), "certification", c.author.certification,
                    "level", String.valueOf(Math.min(5, 1 + posts(st, c.author) / 3)), "message", replies));
        }
        return put(put(ok(), "nums", String.valueOf(list.size())), "clist", Store.toArray(page(list, q, 20)));
    }

    /** Page p of a comment's replies: page 1 holds replies 4 to 10 (3 come inline), page n replies 10(n-1)+1 to 10n. */
    private JSONObject moreReplies(Req q, String base) {
        Comment c = st.comments.get(q.p("id"));
        if (c == null) return err(30002, "评论不存在");
        int p = Math.max(1, q.pi("p", 1));
        int from = p == 1 ? 3 : (p - 1) * 10;
        int to = Math.min(c.replies.size(), p * 10);
        JSONArray a = new JSONArray();
        for (int i = from; i < to; i++) a.put(replyJson(c.replies.get(i), base));
        return put(put(ok(), "clist", a), "hasMore", to < c.replies.size() ? "1" : "0");
    }

    private JSONObject addBillComment(Member m, Req q) {
        if (m == null) return err(40001, "请先登录");
        Bill b = bill(q.b("itemid"));
        String info = q.b("info").trim();
        if (b == null) return err(30001, "动态不存在");
        if (info.isEmpty()) return err(30003, "评论内容不能为空");
        String commentId = q.b("commentId", "comment_id", "commentid");
        if (commentId.isEmpty() || "0".equals(commentId)) {
            addComment(st, b, m, info);
            return ok();
        }
        Comment c = st.comments.get(commentId);
        if (c == null || c.bill != b) return err(30002, "评论不存在");
        Member receiver = st.byId.get(q.b("receiverId", "receiver_id", "receiverid"));
        if (receiver == null) receiver = c.author;
        String parent = c.info;
        String messageId = q.b("messageId", "message_id", "messageid");
        for (Reply r : c.replies) {
            if (r.id.equals(messageId)) parent = r.content;
        }
        addReply(st, c, m, receiver, info, parent);
        return ok();
    }

    private JSONObject like(Member m, Req q) {
        if (m == null) return err(40001, "请先登录");
        Bill b = bill(q.b("itemid"));
        if (b == null) return err(30001, "动态不存在");
        if (b.likedBy.contains(m.id)) return err(35010, "你已经点过赞咯!");
        b.likedBy.add(m.id);
        return put(ok(), "likes", String.valueOf(b.likedBy.size()));
    }

    // ================================================================ pages and files

    private Resp webPage(String r, Req q) {
        String id = q.p("id");
        if (r.equals("show") && news(id) != null) {
            News n = news(id);
            return page(n.title, n.author + " " + date(n.addtime) + "\n\n" + n.body);
        }
        if (r.equals("show/information") || r.equals("show/beginners")) {
            List<JSONObject> all = new ArrayList<>();
            for (String k : new String[]{"1", "2", "3"}) all.addAll(information(k, ""));
            for (String k : new String[]{"1", "3", "4"}) all.addAll(beginners(k));
            for (JSONObject o : all) {
                if (o.optString("id").equals(id)) return page(o.optString("title"), o.optString("roundup", o.optString("catname")));
            }
        }
        if (r.equals("show/showbill") && bill(id) != null) {
            Bill b = bill(id);
            return page(b.author.nickname + " 的动态", b.text);
        }
        Map<String, String> titles = new HashMap<>();
        titles.put("helpcenter", "帮助中心");
        titles.put("jjr", "推荐好友");
        titles.put("show/about", "关于我们");
        titles.put("show/xinshoujj", "新手进阶");
        titles.put("show/agreement", "用户注册协议");
        titles.put("show/agreementkh", "交易商开户协议");
        titles.put("show/agreementzst", "资金存管确认书");
        titles.put("show/hbshuoming", "红包说明");
        titles.put("show/depositdemo", "入金说明");
        titles.put("show/rzrhshuoming", "融资融货说明");
        titles.put("show/zyzsshuoming", "止盈止损说明");
        titles.put("show/zichanshuoming", "资产说明");
        titles.put("show/banner", "活动详情");
        titles.put("show/scroll", "公告详情");
        String title = titles.containsKey(r) ? titles.get(r) : "页面";
        return page(title, title + " (stand-in page)");
    }

    Resp page(String title, String body) {
        String esc = body.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
        return Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2><p>" + esc + "</p></body></html>");
    }

    Resp file(Req q) {
        String path = q.path;
        if (path.startsWith("/files/")) {
            byte[] data = st.files.get(path.substring(7));
            if (data != null) return new Resp("image/jpeg", data);
            Resp missing = Resp.text("文件不存在");
            missing.status = 404;
            return missing;
        }
        // Unlike a real image host, which returns the stored picture or an error, this gives any
        // name under /img/ a generated one-colour PNG, so a wrong picture name never shows up as a
        // failed load.
        if (path.startsWith("/img/")) return new Resp("image/png", image(path.substring(5)));
        if (path.equals("/app.apk")) return new Resp("application/vnd.android.package-archive", st.release);
        int n = (int) StubServer.num(path.replaceAll("\\D", ""), 0);
        JSONArray a = st.seed.optJSONArray(path.startsWith("/banner/") ? "banners" : "activities");
        JSONObject act = n >= 1 && n <= a.length() ? a.optJSONObject(n - 1) : null;
        return act == null ? page("活动", "活动不存在") : page(act.optString("title"), act.optString("title") + " 活动详情");
    }

    /**
     * app/chkversion: "1" while the app's version code is the latest release's or newer, else the
     * address of the release's package (served at /app.apk) with its notes, name and size.
     */
    private JSONObject version(Req q, String base) {
        if (StubServer.num(q.p("version"), 0) >= st.releaseCode) {
            return obj("errcode", 0, "errmsg", "1", "tips", "", "vername", "", "size", "");
        }
        return obj("errcode", 0, "errmsg", base + "/app.apk", "tips", st.releaseTips, "vername", st.releaseName,
                "size", String.format(java.util.Locale.US, "%.1fKB", st.release.length / 1024.0));
    }

    /** A plain placeholder picture (PNG, one colour that depends on its name). */
    private static synchronized byte[] image(String name) {
        byte[] png = images.get(name);
        if (png != null) return png;
        int w = 96, h = 64;
        int hash = name.hashCode();
        int rgb = (0x60 + (hash & 0x7f)) << 16 | (0x60 + (hash >> 7 & 0x7f)) << 8 | (0x60 + (hash >> 14 & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // no filter
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h)
                .put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        images.put(name, png = out.toByteArray());
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
