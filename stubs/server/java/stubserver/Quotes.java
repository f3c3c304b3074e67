/*
 * Stands in for the quote feed (quotes.example), the intraday chart host (api.quotes.example)
 * and the k-line host (fa.163.com). Prices start from stubserver/prices.tsv; at start the class
 * synthesises a price history that ends at those prices (daily bars for years, hour bars for the
 * last weeks, minute bars for the last sessions) and then moves every ware by a random walk once
 * a second during the session (09:00 to 06:00 next day), within the daily limits. Every chart and
 * the quote table are built from this history; the trade engine fills and triggers at its prices.
 */
package stubserver;

import org.json.JSONArray;
import stubserver.StubServer.Resp;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.f2;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.r2;

final class Quotes {

    static final int SESSION_MINUTES = 1260;   // 09:00 .. 05:59 next day
    static final int HOURS_PER_SESSION = 21;
    static final int MINUTE_SESSIONS = 5;      // current session and four before it
    static final int HOUR_SESSIONS = 40;
    static final int DAYS = 4600;              // completed sessions synthesised at start
    static final DateTimeFormatter YMDHM = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    /** One OHLC bar; time is yyyyMMdd for days, yyyyMMddHHmm otherwise. */
    static final class Bar {
        long time;
        double o, h, l, c, v, amt;

        Bar(long time, double o) {
            this.time = time;
            this.o = this.h = this.l = this.c = o;
        }

        void add(double price, double vol) {
            c = price;
            h = Math.max(h, price);
            l = Math.min(l, price);
            v += vol;
            amt += vol * price;
        }

        void merge(Bar b) {
            c = b.c;
            h = Math.max(h, b.h);
            l = Math.min(l, b.l);
            v += b.v;
            amt += b.amt;
        }
    }

    /** Minute bars of one session. */
    static final class Sess {
        final LocalDate date;
        final double prevClose;
        final Bar[] min = new Bar[SESSION_MINUTES];
        int lastIdx = -1;

        Sess(LocalDate date, double prevClose) {
            this.date = date;
            this.prevClose = prevClose;
        }
    }

    static final class Ware {
        String code, name;
        int index;
        double margin, fee, vol, limit;
        double last;
        final List<Bar> days = new ArrayList<>();   // completed sessions
        final List<Bar> hours = new ArrayList<>();  // hour bars of completed sessions
        final List<Sess> sessions = new ArrayList<>();

        Sess cur() {
            return sessions.get(sessions.size() - 1);
        }

        double prevClose() {
            return cur().prevClose;
        }

        double limitUp() {
            return r2(prevClose() * (1 + limit));
        }

        double limitDown() {
            return r2(prevClose() * (1 - limit));
        }
    }

    private final Store st;
    final LinkedHashMap<String, Ware> wares = new LinkedHashMap<>();
    LocalDate session;

    Quotes(Store st, String table) {
        this.st = st;
        LocalDateTime now = Store.now();
        session = sessionDate(now);
        int index = 0;
        for (String line : table.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\t");
            Ware w = new Ware();
            w.code = c[0];
            w.name = c[1];
            w.index = ++index;
            w.margin = Double.parseDouble(c[3]);
            w.fee = Double.parseDouble(c[4]);
            w.vol = Double.parseDouble(c[5]);
            w.limit = Double.parseDouble(c[6]);
            synthesise(w, Double.parseDouble(c[2]), now);
            wares.put(w.code, w);
        }
    }

    Ware ware(String code) {
        return code == null ? null : wares.get(code.toUpperCase(Locale.US));
    }

    // ------------------------------------------------------------ session clock

    /** The session a moment belongs to: sessions run 09:00 to 06:00 next day, named by their start. */
    static LocalDate sessionDate(LocalDateTime t) {
        return t.getHour() >= 9 ? t.toLocalDate() : t.toLocalDate().minusDays(1);
    }

    /** Minute of the session (0..1259), or -1 while the market is closed (06:00 to 09:00). */
    static int minuteIndex(LocalDateTime t) {
        int h = t.getHour();
        if (h >= 6 && h < 9) return -1;
        int m = (h >= 9 ? h - 9 : h + 15) * 60 + t.getMinute();
        return Math.min(m, SESSION_MINUTES - 1);
    }

    static long minuteTime(LocalDate date, int idx) {
        return Long.parseLong(date.atTime(9, 0).plusMinutes(idx).format(YMDHM));
    }

    static long dayTime(LocalDate date) {
        return Long.parseLong(date.format(Store.YMD));
    }

    // ------------------------------------------------------------ history synthesis

    private void synthesise(Ware w, double settle, LocalDateTime now) {
        Random r = new Random(w.code.hashCode() * 31L + session.toEpochDay());
        double sDay = w.vol * Math.sqrt(SESSION_MINUTES);
        double[] close = new double[DAYS];
        close[DAYS - 1] = settle;
        for (int i = DAYS - 1; i > 0; i--) {
            double step = clamp(r.nextGaussian() * sDay, -0.8 * w.limit, 0.8 * w.limit);
            close[i - 1] = close[i] * Math.exp(-step);
        }
        double prev = close[0];
        for (int i = 0; i < DAYS; i++) {
            LocalDate date = session.minusDays(DAYS - i);
            double open = r2(prev * Math.exp(clamp(r.nextGaussian() * sDay * 0.15, -0.2 * w.limit, 0.2 * w.limit)));
            double c = r2(close[i]);
            if (i >= DAYS - (MINUTE_SESSIONS - 1)) {
                Sess s = new Sess(date, prev);
                double[] hp = bridge(r, open, c, HOURS_PER_SESSION, sDay / Math.sqrt(HOURS_PER_SESSION));
                for (int h = 0; h < HOURS_PER_SESSION; h++) {
                    double[] mp = bridge(r, hp[h], hp[h + 1], 60, w.vol);
                    for (int k = 0; k < 60; k++) s.min[h * 60 + k] = minuteBar(r, w, minuteTime(date, h * 60 + k), mp[k], mp[k + 1]);
                }
                s.lastIdx = SESSION_MINUTES - 1;
                w.sessions.add(s);
                w.days.add(dayBar(s));
                w.hours.addAll(hourBars(s));
            } else if (i >= DAYS - HOUR_SESSIONS) {
                double[] hp = bridge(r, open, c, HOURS_PER_SESSION, sDay / Math.sqrt(HOURS_PER_SESSION));
                Bar day = null;
                for (int h = 0; h < HOURS_PER_SESSION; h++) {
                    Bar b = synthBar(r, minuteTime(date, h * 60), hp[h], hp[h + 1], sDay / 4, 60 * 60);
                    w.hours.add(b);
                    if (day == null) {
                        day = new Bar(dayTime(date), b.o);
                        day.h = b.h;
                        day.l = b.l;
                    }
                    day.merge(b);
                }
                w.days.add(day);
            } else {
                w.days.add(synthBar(r, dayTime(date), open, c, sDay, SESSION_MINUTES * 60));
            }
            prev = c;
        }
        // the current session up to now: a free walk from its open
        Sess s = new Sess(session, prev);
        w.sessions.add(s);
        int upTo = minuteIndex(now);
        if (upTo < 0) upTo = SESSION_MINUTES - 1;
        double p = r2(prev * Math.exp(clamp(r.nextGaussian() * sDay * 0.15, -0.2 * w.limit, 0.2 * w.limit)));
        for (int k = 0; k <= upTo; k++) {
            double next = clamp(r2(p * Math.exp(r.nextGaussian() * w.vol)), w.limitDown(), w.limitUp());
            s.min[k] = minuteBar(r, w, minuteTime(session, k), p, next);
            p = next;
        }
        s.lastIdx = upTo;
        w.last = p;
    }

    /** Prices from 'from' to 'to' in n log-normal steps (a Brownian bridge). */
    private static double[] bridge(Random r, double from, double to, int n, double sigma) {
        double[] w = new double[n + 1];
        for (int k = 1; k <= n; k++) w[k] = w[k - 1] + r.nextGaussian() * sigma;
        double target = Math.log(to / from);
        double[] p = new double[n + 1];
        for (int k = 0; k <= n; k++) p[k] = from * Math.exp(w[k] - (k / (double) n) * (w[n] - target));
        p[n] = to;
        return p;
    }

    private static Bar minuteBar(Random r, Ware w, long time, double o, double c) {
        Bar b = new Bar(time, r2(o));
        b.c = r2(c);
        b.h = r2(Math.max(b.o, b.c) * (1 + Math.abs(r.nextGaussian()) * w.vol * 0.3));
        b.l = r2(Math.min(b.o, b.c) * (1 - Math.abs(r.nextGaussian()) * w.vol * 0.3));
        b.v = r.nextInt(120);
        b.amt = b.v * (b.o + b.c) / 2;
        return b;
    }

    private static Bar synthBar(Random r, long time, double o, double c, double sigma, int volume) {
        Bar b = new Bar(time, r2(o));
        b.c = r2(c);
        b.h = r2(Math.max(b.o, b.c) * (1 + Math.abs(r.nextGaussian()) * sigma * 0.4));
        b.l = r2(Math.min(b.o, b.c) * (1 - Math.abs(r.nextGaussian()) * sigma * 0.4));
        b.v = volume / 2 + r.nextInt(volume);
        b.amt = b.v * (b.o + b.c) / 2;
        return b;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // ------------------------------------------------------------ live ticks

    void tick(LocalDateTime now) {
        LocalDate sd = sessionDate(now);
        if (sd.isAfter(session)) rollover(sd);
        int idx = minuteIndex(now);
        if (idx < 0 || st.pricesHeld) return; // market closed (or held by a test): prices rest
        for (Ware w : wares.values()) {
            double step = st.rnd.nextGaussian() * w.vol / Math.sqrt(60);
            double p = clamp(r2(w.last * Math.exp(step)), w.limitDown(), w.limitUp());
            apply(w, idx, p, st.rnd.nextInt(3));
        }
        st.trading.onPrices();
    }

    void setPrice(String code, double price, LocalDateTime now) {
        Ware w = ware(code);
        if (w == null) throw new IllegalArgumentException("unknown ware " + code);
        apply(w, minuteIndex(now), clamp(r2(price), w.limitDown(), w.limitUp()), 0);
        st.trading.onPrices();
    }

    /** Puts a trade at a price into the minute bar idx (or the latest minute), filling gaps flat. */
    void apply(Ware w, int idx, double price, double vol) {
        Sess s = w.cur();
        idx = Math.max(idx, s.lastIdx);
        for (int k = s.lastIdx + 1; k <= idx; k++) {
            s.min[k] = new Bar(minuteTime(s.date, k), w.last);
        }
        s.lastIdx = idx;
        s.min[idx].add(price, vol);
        w.last = price;
    }

    /** Adds the lots the members trade to the volume of the current minute. */
    void traded(Ware w, long lots) {
        Sess s = w.cur();
        if (s.lastIdx >= 0) s.min[s.lastIdx].add(w.last, lots);
    }

    /** Ends the current session and opens the one of newDate at the last prices. */
    void rollover(LocalDate newDate) {
        LocalDate old = session;
        for (Ware w : wares.values()) {
            Sess done = w.cur();
            apply(w, SESSION_MINUTES - 1, w.last, 0); // minutes without trades up to the close
            w.days.add(dayBar(done));
            w.hours.addAll(hourBars(done));
            while (w.hours.size() > HOUR_SESSIONS * HOURS_PER_SESSION) w.hours.remove(0);
            Sess s = new Sess(newDate, w.last);
            s.min[0] = new Bar(minuteTime(newDate, 0), w.last); // opening print, so every session has a row
            s.lastIdx = 0;
            w.sessions.add(s);
            while (w.sessions.size() > MINUTE_SESSIONS) w.sessions.remove(0);
        }
        session = newDate;
        st.trading.rollover(old);
        st.notice(null, 2, "开市提醒", newDate.format(Store.DASHED) + " 交易日已开市,祝您交易愉快");
    }

    // ------------------------------------------------------------ derived bars

    static Bar dayBar(Sess s) {
        Bar d = null;
        for (int k = 0; k <= s.lastIdx; k++) {
            Bar b = s.min[k];
            if (d == null) {
                d = new Bar(dayTime(s.date), b.o);
                d.h = b.h;
                d.l = b.l;
            }
            d.merge(b);
        }
        return d == null ? new Bar(dayTime(s.date), s.prevClose) : d;
    }

    static List<Bar> hourBars(Sess s) {
        List<Bar> out = new ArrayList<>();
        Bar cur = null;
        for (int k = 0; k <= s.lastIdx; k++) {
            Bar b = s.min[k];
            if (k % 60 == 0 || cur == null) {
                cur = new Bar(minuteTime(s.date, k - k % 60), b.o);
                cur.h = b.h;
                cur.l = b.l;
                out.add(cur);
            }
            cur.merge(b);
        }
        return out;
    }

    private static Bar copy(Bar b) {
        Bar c = new Bar(b.time, b.o);
        c.h = b.h;
        c.l = b.l;
        c.c = b.c;
        c.v = b.v;
        c.amt = b.amt;
        return c;
    }

    // ------------------------------------------------------------ quote table (quotes.example)

    Resp quoteTable() {
        JSONArray list = new JSONArray();
        LocalDateTime now = Store.now();
        for (Ware w : wares.values()) list.put(quoteRow(w, now));
        return Resp.json(obj("list", list));
    }

    private JSONArray quoteRow(Ware w, LocalDateTime now) {
        Bar d = dayBar(w.cur());
        double pc = w.prevClose();
        double chg = w.last - pc;
        String[] row = new String[40];
        java.util.Arrays.fill(row, "0");
        row[0] = String.valueOf(w.index);
        row[1] = "90";
        row[4] = w.code;
        row[5] = f2(d.o);
        row[6] = f2(w.last);
        row[7] = f2(chg);
        row[8] = f2(chg / pc * 100);
        row[9] = f2(d.h);
        row[10] = f2(d.l);
        row[12] = String.valueOf((long) d.v);
        row[14] = f2(pc);
        row[19] = f2(w.last);
        row[35] = f2(d.amt);
        row[37] = now.format(Store.YMD);
        row[38] = now.format(Store.HMS);
        JSONArray a = new JSONArray();
        for (String s : row) a.put(s);
        return a;
    }

    // ------------------------------------------------------------ intraday chart (api.quotes.example)

    /** /k/K/getMF/goodsid/{code}/type/m/time/090000 */
    Resp minuteChart(String path) {
        String[] seg = path.split("/");
        Ware w = seg.length > 5 ? ware(seg[5]) : null;
        if (w == null) return Resp.json(obj("retCode", "404", "ret", obj("lastClosePrice", 0, "data", new JSONArray())));
        Sess s = w.cur();
        return Resp.json(obj("retCode", "200",
                "ret", obj("lastClosePrice", s.prevClose, "data", minuteRows(s))));
    }

    /** [time, price, avg, change, "pct%", volume] per minute from 09:00. */
    private static JSONArray minuteRows(Sess s) {
        JSONArray rows = new JSONArray();
        double vol = 0, amt = 0;
        for (int k = 0; k <= s.lastIdx; k++) {
            Bar b = s.min[k];
            vol += b.v;
            amt += b.amt;
            double avg = vol > 0 ? amt / vol : b.c;
            double chg = b.c - s.prevClose;
            rows.put(arr(String.valueOf(b.time), f2(b.c), f2(avg), f2(chg),
                    f2(chg / s.prevClose * 100) + "%", String.valueOf((long) b.v)));
        }
        return rows;
    }

    // ------------------------------------------------------------ k-line lists (fa.163.com)

    Resp klines(String path, StubServer.Req q) {
        Ware w = ware(q.p("goodsId"));
        if (w == null) return Resp.json(obj("retCode", "404", "ret", new JSONArray(), "msg", "unknown goodsId"));
        String name = path.substring(path.lastIndexOf('/') + 1);
        int num = q.pi("num", 150);
        switch (name) {
            case "getPreDailyList.do":
                return stringBars(daily(w), num);
            case "getPreWeekList.do":
                return stringBars(group(daily(w), true), num);
            case "getPreMonthList.do":
                return stringBars(group(daily(w), false), num);
            case "getPreHourList.do":
                return stringBars(hourly(w, Math.max(1, q.pi("scope", 1))), num);
            case "getMinDefaultList.do":
                return minuteBars(w, num);
            case "getDay5PriceList.do":
                return fiveDays(w);
            default:
                return Resp.json(obj("retCode", "404", "ret", new JSONArray(), "msg", "unknown list " + name));
        }
    }

    private static List<Bar> daily(Ware w) {
        List<Bar> all = new ArrayList<>(w.days);
        all.add(dayBar(w.cur()));
        return all;
    }

    /** Weeks (ISO) or months of daily bars, each dated by its first session. */
    private static List<Bar> group(List<Bar> days, boolean weeks) {
        List<Bar> out = new ArrayList<>();
        Bar cur = null;
        long key = -1;
        for (Bar d : days) {
            LocalDate date = LocalDate.parse(String.valueOf(d.time), Store.YMD);
            long k = weeks ? date.get(IsoFields.WEEK_BASED_YEAR) * 100L + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : date.getYear() * 100L + date.getMonthValue();
            if (cur == null || k != key) {
                cur = copy(d);
                key = k;
                out.add(cur);
            } else {
                cur.merge(d);
            }
        }
        return out;
    }

    /** Hour bars grouped by scope hours within each session, dated by their first hour. */
    private static List<Bar> hourly(Ware w, int scope) {
        List<Bar> hours = new ArrayList<>(w.hours);
        hours.addAll(hourBars(w.cur()));
        List<Bar> out = new ArrayList<>();
        Bar cur = null;
        int inGroup = 0;
        for (Bar h : hours) {
            boolean sessionStart = String.valueOf(h.time).endsWith("0900");
            if (cur == null || inGroup == scope || sessionStart) {
                cur = copy(h);
                out.add(cur);
                inGroup = 1;
            } else {
                cur.merge(h);
                inGroup++;
            }
        }
        return out;
    }

    /** {"retCode":"200","ret":[[date, open, close, high, low, change%, amount, volume], ...]} */
    private static Resp stringBars(List<Bar> bars, int num) {
        JSONArray ret = new JSONArray();
        int from = Math.max(0, bars.size() - num);
        double prev = from > 0 ? bars.get(from - 1).c : bars.get(0).o;
        for (int i = from; i < bars.size(); i++) {
            Bar b = bars.get(i);
            ret.put(arr(String.valueOf(b.time), f2(b.o), f2(b.c), f2(b.h), f2(b.l),
                    f2((b.c - prev) / prev * 100), f2(b.amt), String.valueOf((long) b.v)));
            prev = b.c;
        }
        return Resp.json(obj("retCode", "200", "ret", ret));
    }

    /** {"retCode":"200","ret":[[open, high, low, close, volume, volume, yyyyMMddHHmm], ...]} numbers, oldest first. */
    private static Resp minuteBars(Ware w, int num) {
        List<Bar> all = new ArrayList<>();
        for (Sess s : w.sessions) {
            for (int k = 0; k <= s.lastIdx; k++) all.add(s.min[k]);
        }
        JSONArray ret = new JSONArray();
        for (int i = Math.max(0, all.size() - num); i < all.size(); i++) {
            Bar b = all.get(i);
            ret.put(arr(r2(b.o), r2(b.h), r2(b.l), r2(b.c), (long) b.v, (long) b.v, b.time));
        }
        return Resp.json(obj("retCode", "200", "ret", ret));
    }

    /** Five sessions, oldest first, each {"data":[minute rows]}. */
    private static Resp fiveDays(Ware w) {
        JSONArray ret = new JSONArray();
        for (Sess s : w.sessions) {
            ret.put(obj("data", minuteRows(s)));
        }
        return Resp.json(obj("retCode", "200", "ret", ret));
    }
}
