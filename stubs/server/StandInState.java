/*
 * Stand-in for the app's backend server (not the real service): its state and its rules.
 * Cities, districts, homebases, car models, cars, restrictions, charge poles, insurance types,
 * grades and the first members come from seed.json; members, tokens, pending reservations, orders,
 * wallets, recharges and uploaded images live in memory. Every answer is computed from that state
 * and the request. The invoke.do methods are named by what follows their two-segment prefix.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StandInState {
    static final long MINUTE = 60_000L, SLOT = 20 * MINUTE, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    static final int BOOKED = 0, ACTIVATED = 1, CANCELLED = 3, FINISHED = 4, NOT_PAID = 8;
    static final String IMAGES = "http://images.example/static/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Car {
        int id, model, outlet, color, battery = -1, status = 1, honks;
        String carNo, number;
        boolean charging, locked = true;
        double lon, lat;
    }

    static class Member {
        int id, sex = 1, vReal, vDrive;
        Integer certifyType, approvalSeconds;
        long licenceAt;
        String mobile, password, nickname, name, email, header, certifyNum, certifyImage, driverNum, driverImage;
        String address, company, person, contact, relation;
        double money, frozen, freeHours, coupons, integral, recharged, spent;
        Map<String, Double> coins = new HashMap<>();
        Quote pending;
    }

    /** A priced booking: the pending reservation of a member, then the terms of its order. */
    static class Quote {
        int car, retOutlet, free;
        JsonObject insurance;
        long start, finish;
        double margin, total;
        List<Line> lines;
    }

    static class Line {
        String name, count;
        double price, total;
        long start, end;
        int amountType;
        double amount;
    }

    static class Order {
        int id, member, car, outlet, status = BOOKED;
        String code;
        Quote terms;
        double frozen;
        Long take, ret;
        List<Line> settled = new ArrayList<>();
    }

    final JsonObject rules, ads, version;
    final Map<Integer, JsonObject> cities = new LinkedHashMap<>(), areas = new LinkedHashMap<>(),
            homebases = new LinkedHashMap<>(), models = new LinkedHashMap<>(), insurance = new LinkedHashMap<>();
    final List<JsonObject> poles = new ArrayList<>(), grades = new ArrayList<>();
    final Map<Integer, Car> cars = new LinkedHashMap<>();
    final List<long[]> restrictions = new ArrayList<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, Object[]> recharges = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int lastOrder = 0, lastUpload = 0;

    StandInState(JsonObject seed) {
        rules = seed.getAsJsonObject("rules");
        ads = seed.getAsJsonObject("ads");
        version = seed.getAsJsonObject("version");
        index(seed, "cities", cities);
        index(seed, "areas", areas);
        index(seed, "homebases", homebases);
        index(seed, "models", models);
        index(seed, "insurance", insurance);
        seed.getAsJsonArray("chargePoles").forEach(e -> poles.add(e.getAsJsonObject()));
        seed.getAsJsonArray("grades").forEach(e -> grades.add(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject o = e.getAsJsonObject();
            Car c = new Car();
            c.id = num(o, "id", 0);
            c.carNo = str(o, "carNo");
            c.number = "NO" + c.id;
            c.model = num(o, "model", 0);
            c.color = num(o, "color", 0);
            c.battery = num(o, "battery", -1);
            c.charging = o.has("charging") && o.get("charging").getAsBoolean();
            park(c, num(o, "outlet", 0));
            cars.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("restrictions")) {
            JsonObject o = e.getAsJsonObject();
            LocalDate day = LocalDate.now().plusDays(num(o, "day", 0));
            restrictions.add(new long[] {num(o, "car", 0), ms(day.atTime(LocalTime.parse(str(o, "from")))),
                    ms(day.atTime(LocalTime.parse(str(o, "to"))))});
        }
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = newMember(str(o, "mobile"), str(o, "password"), str(o, "nickname"));
            m.name = str(o, "name");
            m.sex = num(o, "sex", 1);
            m.email = str(o, "email");
            boolean licensed = o.has("driverNum");
            m.certifyType = licensed ? num(o, "certifyType", 1) : null;
            m.certifyNum = str(o, "certifyNum");
            m.driverNum = str(o, "driverNum");
            m.certifyImage = licensed ? IMAGES + "certify-" + m.id + ".png" : null;
            m.driverImage = licensed ? IMAGES + "driver-" + m.id + ".png" : null;
            m.vReal = m.vDrive = licensed ? 1 : 0;
            m.header = o.has("photo") ? IMAGES + str(o, "photo") : null;
            m.approvalSeconds = o.has("licenceApprovalSeconds") ? num(o, "licenceApprovalSeconds", 60) : null;
            m.money = dbl(o, "money");
            m.freeHours = dbl(o, "freeHours");
            m.coupons = dbl(o, "coupons");
            m.integral = dbl(o, "integral");
            m.spent = dbl(o, "spent");
            o.getAsJsonObject("coins").entrySet().forEach(c -> m.coins.put(c.getKey(), c.getValue().getAsDouble()));
        }
    }

    static void index(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    // ---- the invoke.do methods ----

    synchronized JsonElement invoke(String method, JsonObject p, String token) {
        Member m = token == null ? null : members.get(tokens.get(token));
        if (m != null && m.vDrive == 2
                && System.currentTimeMillis() >= m.licenceAt + 1000L * (m.approvalSeconds != null ? m.approvalSeconds
                : num(rules, "licenceApprovalSeconds", 60))) {
            m.vReal = m.vDrive = 1;
        }
        switch (method) {
            case "outlets.page": return obj("result", outlets(p));
            case "carmodel.page": return obj("result", carModels(num(p, "pageSize", 100)));
            case "chargedot.listAll": return obj("data", chargePoles());
            case "outlets.getRetParks": return returnParks(p);
            case "car.page": return carPage(p);
            case "order.timebar.get": return timebar(p);
            case "order.insureType.get": return insureTypes();
            case "order.canUseFreeHour": return obj("canUserFreeHour", m == null ? 0.0 : m.freeHours);
            case "order.reserve.check": return reserveCheck(m, p);
            case "order.submit": return submit(m);
            case "userorder.page": return userOrders(m);
            case "userorder.detail": return orderDetail(m, p);
            case "order.cancel":
            case "remote.car.taken":
            case "remote.car.close":
            case "remote.car.honking":
            case "remote.car.revert": return orderAction(method, m, p);
            case "memberinfo.get": return m == null ? fail(100) : memberInfo(m);
            case "member.getAccountAmount": return m == null ? fail(100) : wallet(m);
            case "member.saveBaseInfo": return saveBaseInfo(m, p);
            case "member.saveDriverInfo": return saveDriverInfo(m, p);
            case "member.saveContact": return saveContact(m, p);
            case "alipay.request": return rechargeRequest(m, p);
            case "alipay.callback": return rechargeCallback(m, p);
            default: return obj("code", 9999);
        }
    }

    JsonArray outlets(JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonObject h : homebases.values()) {
            boolean wanted = list.size() < num(p, "pageSize", 1000)
                    && (!p.has("canReg") || bool(h, "canReg", true) == p.get("canReg").getAsBoolean())
                    && (!p.has("canOrder") || bool(h, "canOrder", true) == p.get("canOrder").getAsBoolean());
            if (wanted) {
                list.add(homebase(h));
            }
        }
        return list;
    }

    JsonObject homebase(JsonObject h) {
        int id = num(h, "id", 0);
        JsonObject area = areas.get(num(h, "area", 0)), city = cities.get(num(area, "city", 0));
        String describe = "";
        if (h.has("charger")) {
            JsonObject c = h.getAsJsonObject("charger");
            long here = cars.values().stream().filter(car -> car.outlet == id).count();
            describe = obj("result", obj("chargerType", c.get("type"), "chargerFactory", c.get("factory"),
                    "chargerAmount", obj("fast", c.get("fast"), "slow", c.get("slow")),
                    "parkingAmount", Integer.parseInt(str(h, "space")), "carAmount", here)).toString();
        }
        return obj("id", id, "Host", obj("id", city.get("id"), "name", city.get("name")),
                "Area", obj("id", area.get("id"), "name", area.get("name")),
                "longitude", h.get("lon"), "latitude", h.get("lat"), "name", h.get("name"), "address", h.get("address"),
                "space", h.get("space"), "details", h.has("details") ? h.get("details") : h.get("address"),
                "doorTime", h.has("doorTime") ? h.get("doorTime") : "00:00-24:00",
                "canReg", bool(h, "canReg", true), "canOrder", bool(h, "canOrder", true), "canA", bool(h, "canA", false),
                "priority", num(h, "priority", 0), "status", num(h, "status", 1), "describe", describe);
    }

    JsonArray carModels(int max) {
        JsonArray list = new JsonArray();
        models.values().stream().limit(max).forEach(m -> list.add(carModel(m)));
        return list;
    }

    JsonObject carModel(JsonObject m) {
        return obj("id", m.get("id"), "name", m.get("name"), "type", m.get("type"), "file", m.get("file"),
                "seatS", m.get("seatS"), "trunk", m.get("trunk"), "volume", m.get("volume"), "capacity", m.get("capacity"),
                "image", IMAGES + "model-" + m.get("id").getAsInt() + ".png", "status", num(m, "status", 1),
                "dayPrice", m.get("dayPrice"));
    }

    JsonArray chargePoles() {
        JsonArray list = new JsonArray();
        for (JsonObject p : poles) {
            JsonObject h = homebases.get(num(p, "outlet", 0));
            list.add(obj("id", p.get("id"), "host", cityOf(h), "longitude", h.get("lon"), "latitude", h.get("lat"),
                    "outlets", h.get("id"), "device_number", p.get("device"), "status", p.get("status")));
        }
        return list;
    }

    JsonElement returnParks(JsonObject p) {
        if (!p.has("hostId")) {
            return obj("code", 110);
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : homebases.values()) {
            if (cityOf(h) == num(p, "hostId", 0) && num(h, "status", 1) != 0) {
                list.add(obj("id", h.get("id")));
            }
        }
        return list;
    }

    JsonObject carPage(JsonObject p) {
        List<Car> found = new ArrayList<>();
        for (Car c : cars.values()) {
            JsonObject h = homebases.get(c.outlet);
            boolean wanted = p.has("number")
                    ? c.number.equals(str(p, "number")) || c.carNo.equals(str(p, "number"))
                    : c.status == 1 && num(p, "host", cityOf(h)) == cityOf(h) && num(p, "area", num(h, "area", 0)) == num(h, "area", 0)
                    && num(p, "outlets", c.outlet) == c.outlet && num(p, "model", c.model) == c.model;
            if (wanted) {
                found.add(c);
            }
        }
        int size = num(rules, "pageSize", 10), from = Math.max(0, num(p, "pageNo", 0)) * size;
        JsonArray list = new JsonArray();
        found.stream().skip(from).limit(size).forEach(c -> list.add(car(c)));
        return obj("result", list, "next", from + size < found.size());
    }

    /** A car with its booked and restricted periods of today (the car list draws today's bar). */
    JsonObject car(Car c) {
        JsonObject m = models.get(c.model);
        long today = ms(LocalDate.now().atStartOfDay()), tomorrow = ms(LocalDate.now().plusDays(1).atStartOfDay());
        boolean ev = num(m, "type", 0) != 0;
        String battery = ev ? String.valueOf(c.battery) : null;
        return obj("id", c.id, "host", cityOf(homebases.get(c.outlet)), "carNo", c.carNo, "number", c.number,
                "Model", carModel(m), "rebate", 1.0, "isAd", false, "dayPrice", m.get("dayPrice"), "hourPrice", m.get("hourPrice"),
                "oilMileageFee", ev ? null : m.get("kmPrice"), "elecMileageFee", ev ? m.get("kmPrice") : null,
                "ischarging", ev ? (c.charging ? "1" : "0") : null, "evBattery", battery, "color", c.color, "status", c.status,
                "endurance", ev ? String.valueOf(c.battery * num(m, "rangeKm", 0) / 100) : null, "speed", "0", "power", battery,
                "orders", windows(c.id, false, today, tomorrow),
                "restrs", windows(c.id, true, today, tomorrow),
                "outlets", c.outlet, "longitude", c.lon, "latitude", c.lat);
    }

    /** The booked (or restricted) periods of a car that overlap [from, to). */
    JsonArray windows(int car, boolean restricted, long from, long to) {
        JsonArray list = new JsonArray();
        if (restricted) {
            restrictions.stream().filter(r -> r[0] == car && r[1] < to && r[2] > from)
                    .forEach(r -> list.add(obj("start", r[1], "finish", r[2])));
        } else {
            orders.values().stream().filter(o -> o.car == car && active(o) && o.terms.start < to && o.terms.finish > from)
                    .forEach(o -> list.add(obj("start", o.terms.start, "finish", o.terms.finish)));
        }
        return list;
    }

    JsonElement timebar(JsonObject p) {
        LocalDateTime from = time(p, "start"), to = time(p, "finish");
        JsonArray list = new JsonArray();
        for (String id : str(p, "carIds") == null ? new String[0] : str(p, "carIds").split(",")) {
            Car c = id.trim().matches("\\d+") ? cars.get(Integer.parseInt(id.trim())) : null;
            if (c != null && from != null && to != null) {
                list.add(obj("carId", c.id, "orderTimeLine", windows(c.id, false, ms(from), ms(to)),
                        "limitTimeLine", windows(c.id, true, ms(from), ms(to))));
            }
        }
        return list.size() == 0 ? obj("code", 110) : list;
    }

    JsonArray insureTypes() {
        JsonArray list = new JsonArray();
        insurance.values().forEach(i -> list.add(obj("cspId", i.get("id"), "cspName", i.get("name"))));
        return list;
    }

    // ---- booking ----

    JsonObject reserveCheck(Member m, JsonObject p) {
        Object checked = m == null ? (Object) 201 : quote(m, p);
        if (checked instanceof Integer) {
            return fail((Integer) checked);
        }
        Quote q = (Quote) checked;
        m.pending = q;
        JsonArray details = new JsonArray();
        for (Line l : q.lines) {
            details.add(obj("csgName", l.name, "csodPrice", l.price, "csodCount", l.count, "csodStart", l.start,
                    "csodEnd", l.end, "csodTotalReal", l.total));
        }
        return obj("result", true, "data", obj("price", q.total, "margin", q.margin, "maxhours", 7 * 24,
                "money", m.money, "memberhours", m.freeHours, "details", details));
    }

    /** Checks a reservation request: a TransactionResultCode on failure, else the priced Quote. */
    Object quote(Member m, JsonObject p) {
        LocalDateTime start = time(p, "start"), finish = time(p, "finish");
        if (start == null) {
            return 101;
        }
        if (finish == null) {
            return 102;
        }
        if (!p.has("carId")) {
            return 109;
        }
        Car car = cars.get(num(p, "carId", 0));
        if (car == null || car.status != 1) {
            return 110;
        }
        long now = System.currentTimeMillis(), from = ms(start), to = ms(finish);
        if (from < now - SLOT) {
            return 103;
        }
        if (to <= from) {
            return 104;
        }
        if (to - from < HOUR) {
            return 105;
        }
        if (start.getMinute() % 20 != 0 || finish.getMinute() % 20 != 0 || start.getSecond() != 0 || finish.getSecond() != 0) {
            return 106;
        }
        if (from > now + 7 * DAY) {
            return 107;
        }
        if (to > now + 30 * DAY) {
            return 108;
        }
        JsonObject home = homebases.get(car.outlet), back = homebases.get(num(p, "retOutlets", -1));
        if (back == null || back != home && (!bool(home, "canA", false) || cityOf(back) != cityOf(home))) {
            return 114;
        }
        if (busy(car.id, from, to)) {
            return 111;
        }
        if (m.driverNum == null || m.vDrive == 0 || m.vDrive == 3) {
            return 203;
        }
        if (m.vDrive == 2) {
            return 205;
        }
        if (overlapsOwn(m, from, to)) {
            return 208;
        }
        JsonObject insure = p.has("insureType") ? insurance.get(num(p, "insureType", 0)) : null;
        int free = num(p, "freehour", 0);
        if (free < 0 || free > m.freeHours || p.has("insureType") && insure == null) {
            return 209;
        }
        Quote q = new Quote();
        q.car = car.id;
        q.retOutlet = num(back, "id", 0);
        q.start = from;
        q.finish = to;
        q.free = free;
        q.insurance = insure;
        q.margin = num(rules, "deposit", 0);
        q.lines = price(car, from, to, free, insure);
        q.total = sum(q.lines);
        return m.money < q.margin + q.total ? (Object) 204 : q;
    }

    /**
     * The charge lines of a rental of a car from..to: the time (hours in 20-minute steps, free
     * hours off, a day capped at the day price), the mileage (estimated from the hours) and the
     * insurance.
     */
    List<Line> price(Car car, long from, long to, int free, JsonObject insure) {
        JsonObject m = models.get(car.model);
        long thirds = Math.max(3, (to - from + SLOT - 1) / SLOT);
        double hours = thirds / 3.0, paid = Math.max(0, hours - free), days = Math.floor(paid / 24);
        double rent = days * dbl(m, "dayPrice") + Math.min((paid - days * 24) * dbl(m, "hourPrice"), dbl(m, "dayPrice"));
        long km = Math.round(hours * num(rules, "kmPerHour", 10));
        List<Line> lines = new ArrayList<>();
        lines.add(line("小时租金", dbl(m, "hourPrice"), thirds / 3 + "." + new String[] {"0", "33", "67"}[(int) (thirds % 3)],
                rent, from, to, 1, thirds * SLOT));
        lines.add(line("里程费(公里)", dbl(m, "kmPrice"), String.valueOf(km), km * dbl(m, "kmPrice"), from, to, 2, km));
        if (insure != null) {
            lines.add(line(str(insure, "name"), dbl(insure, "price"), "1", dbl(insure, "price"), from, to, 0, 1));
        }
        return lines;
    }

    static Line line(String name, double price, String count, double total, long start, long end, int type, double amount) {
        Line l = new Line();
        l.name = name;
        l.price = price;
        l.count = count;
        l.total = Math.round(total * 100) / 100.0;
        l.start = start;
        l.end = end;
        l.amountType = type;
        l.amount = amount;
        return l;
    }

    static double sum(List<Line> lines) {
        return Math.round(lines.stream().mapToDouble(l -> l.total).sum() * 100) / 100.0;
    }

    boolean busy(int car, long from, long to) {
        return windows(car, false, from, to).size() > 0 || windows(car, true, from, to).size() > 0;
    }

    boolean overlapsOwn(Member m, long from, long to) {
        return orders.values().stream().anyMatch(o -> o.member == m.id && active(o) && o.terms.start < to && o.terms.finish > from);
    }

    static boolean active(Order o) {
        return o.status == BOOKED || o.status == ACTIVATED;
    }

    JsonObject submit(Member m) {
        if (m == null) {
            return fail(201);
        }
        Quote q = m.pending;
        if (q == null) {
            return fail(202);
        }
        if (busy(q.car, q.start, q.finish)) {
            return fail(111);
        }
        if (overlapsOwn(m, q.start, q.finish)) {
            return fail(208);
        }
        if (q.free > m.freeHours) {
            return fail(209);
        }
        double frozen = q.margin + q.total;
        if (m.money < frozen) {
            return fail(204);
        }
        Order o = new Order();
        o.id = ++lastOrder;
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.member = m.id;
        o.car = q.car;
        o.outlet = cars.get(q.car).outlet;
        o.terms = q;
        o.frozen = frozen;
        orders.put(o.id, o);
        m.money -= frozen;
        m.frozen += frozen;
        m.freeHours -= q.free;
        m.pending = null;
        return obj("result", true);
    }

    JsonObject userOrders(Member m) {
        if (m == null) {
            return obj("code", 100);
        }
        JsonArray list = new JsonArray();
        for (Order o : orders.values()) {
            if (o.member == m.id) {
                Car c = cars.get(o.car);
                list.add(obj("id", o.id, "payMember", m.id, "useMember", m.id, "group", null, "feeType", 0, "outlets", o.outlet,
                        "outletsRet", o.terms.retOutlet, "carNumber", c.carNo, "model", c.model, "mobile", m.mobile,
                        "startTime", o.terms.start, "finishTime", o.terms.finish, "takeTime", o.take, "retTime", o.ret,
                        "freehour", o.terms.free, "rebate", 1.0, "code", o.code, "remark", null, "evcardNumber", card(m),
                        "status", o.status));
            }
        }
        return obj("result", list);
    }

    JsonObject orderDetail(Member m, JsonObject p) {
        Order o = orders.get(num(p, "orderId", 0));
        if (m == null || o == null || o.member != m.id) {
            return fail(m == null ? 100 : o == null ? 101 : 102);
        }
        JsonArray details = new JsonArray();
        for (Line l : o.settled) {
            details.add(obj("goodsName", l.name, "csodStart", l.start, "csodEnd", l.end, "csodRebate", l.price,
                    "csodRealPrice", l.price, "amountType", l.amountType, "amount", l.amount, "csodRemark", "",
                    "mealText", "", "csodCountReal", l.count, "csodTotalReal", l.total));
        }
        return obj("details", details, "takeTime", o.take, "retTime", o.ret, "evcardNumber", card(m));
    }

    /** order.cancel and the remote controls, answered with VehicleRCResultCode values. */
    JsonObject orderAction(String method, Member m, JsonObject p) {
        Order o = orders.get(num(p, "orderId", 0));
        if (m == null || o == null || o.member != m.id) {
            return fail(m == null ? 100 : o == null ? 101 : 102);
        }
        Car car = cars.get(o.car);
        long now = System.currentTimeMillis();
        switch (method) {
            case "order.cancel":
                if (o.status != BOOKED) {
                    return fail(104);
                }
                o.status = CANCELLED;
                m.frozen -= o.frozen;
                m.money += o.frozen;
                m.freeHours += o.terms.free;
                break;
            case "remote.car.taken":
                if (o.status == BOOKED && now < o.terms.start - MINUTE * num(rules, "unlockEarlyMinutes", 20)) {
                    return fail(103);
                }
                if (!active(o)) {
                    return fail(104);
                }
                if (o.status == BOOKED) {
                    o.status = ACTIVATED;
                    o.take = now;
                }
                car.locked = false;
                break;
            case "remote.car.close":
                if (o.status != ACTIVATED) {
                    return fail(104);
                }
                car.locked = true;
                break;
            case "remote.car.honking":
                if (!active(o)) {
                    return fail(104);
                }
                car.honks++;
                break;
            default:
                if (o.status != ACTIVATED) {
                    return fail(104);
                }
                settle(m, o, car, now);
        }
        return obj("result", true);
    }

    /** Returns the car: charges the real time, moves the car to the return homebase, pays from the wallet. */
    void settle(Member m, Order o, Car car, long now) {
        o.ret = now;
        o.settled = price(car, o.take, now, o.terms.free, o.terms.insurance);
        double total = sum(o.settled);
        JsonObject model = models.get(car.model);
        if (car.battery >= 0 && num(model, "rangeKm", 0) > 0) {
            car.battery = (int) Math.max(0, car.battery - o.settled.get(1).amount * 100 / num(model, "rangeKm", 0));
        }
        park(car, o.terms.retOutlet);
        car.locked = true;
        m.frozen -= o.frozen;
        m.money += o.frozen - total;
        m.spent += total;
        o.status = m.money >= 0 ? FINISHED : NOT_PAID;
    }

    void park(Car c, int outlet) {
        JsonObject h = homebases.get(outlet);
        c.outlet = outlet;
        c.lon = dbl(h, "lon");
        c.lat = dbl(h, "lat");
    }

    // ---- members ----

    Member newMember(String mobile, String password, String nickname) {
        Member m = new Member();
        m.id = members.size() + 1;
        m.mobile = mobile;
        m.password = password;
        m.nickname = nickname;
        members.put(m.id, m);
        return m;
    }

    synchronized String login(String mobile, String password) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile) && m.password.equals(password)) {
                return token(m);
            }
        }
        throw new IllegalArgumentException(blank(mobile) || blank(password) ? "请填写手机号和密码" : "手机号或密码错误");
    }

    synchronized String register(String mobile, String password, String nickname) {
        if (blank(mobile) || blank(password) || blank(nickname)) {
            throw new IllegalArgumentException("请填写手机号、密码和昵称");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new IllegalArgumentException("手机号应为11位数字");
        }
        if (members.values().stream().anyMatch(m -> m.mobile.equals(mobile))) {
            throw new IllegalArgumentException("该手机号已注册");
        }
        return token(newMember(mobile, password, nickname.trim()));
    }

    String token(Member m) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder t = new StringBuilder();
        while (t.length() < 32) {
            t.append(letters.charAt(random.nextInt(letters.length())));
        }
        tokens.put(t.toString(), m.id);
        return t.toString();
    }

    JsonObject memberInfo(Member m) {
        return obj("id", m.id, "address", m.address, "company", m.company, "person", m.person, "contact", m.contact,
                "relation", m.relation, "certifyNum", m.certifyNum, "certifyImage", m.certifyImage, "driverNum", m.driverNum,
                "driverImage", m.driverImage, "sex", m.sex, "certifyType", m.certifyType,
                "MemberId", obj("username", m.nickname, "name", m.name, "mobile", m.mobile, "email", m.email, "header", m.header,
                        "status", 1, "vMobile", 1, "vEmail", 0, "vReal", m.vReal, "vDrive", m.vDrive));
    }

    JsonObject wallet(Member m) {
        JsonArray coins = new JsonArray();
        Map<String, Double> held = new LinkedHashMap<>(m.coins);
        cities.keySet().forEach(id -> held.putIfAbsent(String.valueOf(id), 0.0));
        held.forEach((host, coin) -> coins.add(obj("host", host, "coin", coin)));
        return obj("data", obj("canUseMoney", round(m.money), "freezeMoney", round(m.frozen), "remainCoupon", m.coupons,
                "remainCharge", round(m.recharged), "integral", m.integral, "canUseFreeHour", m.freeHours, "coins", coins));
    }

    JsonObject saveBaseInfo(Member m, JsonObject p) {
        if (m == null) {
            return fail(100);
        }
        int sex = num(p, "gender", m.sex);
        if (sex != 0 && sex != 1) {
            return fail(101);
        }
        m.sex = sex;
        m.nickname = p.has("userName") ? decoded(p, "userName") : m.nickname;
        m.header = p.has("userHeadImgUrl") ? str(p, "userHeadImgUrl") : m.header;
        m.email = p.has("email") ? str(p, "email") : m.email;
        return obj("result", true);
    }

    /** The licence waits for approval (vDrive 2) unless an approved one is sent again unchanged. */
    JsonObject saveDriverInfo(Member m, JsonObject p) {
        if (m == null) {
            return fail(100);
        }
        String name = decoded(p, "realName"), driverNum = str(p, "driverNum");
        int type = num(p, "certifyType", -1);
        if (blank(name) || blank(driverNum) || type < 0 || type > 9) {
            return fail(101);
        }
        if (members.values().stream().anyMatch(o -> o != m && driverNum.equals(o.driverNum))) {
            return fail(104);
        }
        boolean same = name.equals(m.name) && type == Objects.requireNonNullElse(m.certifyType, -1)
                && Objects.equals(str(p, "certifyNubmer"), m.certifyNum) && driverNum.equals(m.driverNum)
                && Objects.equals(str(p, "certifyImageUrl"), m.certifyImage) && Objects.equals(str(p, "driverImageUrl"), m.driverImage);
        m.name = name;
        m.certifyType = type;
        m.certifyNum = str(p, "certifyNubmer");
        m.certifyImage = str(p, "certifyImageUrl");
        m.driverNum = driverNum;
        m.driverImage = str(p, "driverImageUrl");
        if (!same || m.vDrive != 1) {
            m.vReal = m.vDrive = 2;
            m.licenceAt = System.currentTimeMillis();
        }
        return obj("result", true);
    }

    JsonObject saveContact(Member m, JsonObject p) {
        if (m == null) {
            return fail(100);
        }
        m.address = p.has("postAddress") ? decoded(p, "postAddress") : m.address;
        m.company = p.has("company") ? decoded(p, "company") : m.company;
        m.person = p.has("people") ? decoded(p, "people") : m.person;
        m.contact = p.has("peoplePhoneNumber") ? str(p, "peoplePhoneNumber") : m.contact;
        m.relation = p.has("relation") ? decoded(p, "relation") : m.relation;
        return obj("result", true);
    }

    static String card(Member m) {
        return String.format("EV%08d", m.id);
    }

    // ---- wallet recharge ----

    JsonObject rechargeRequest(Member m, JsonObject p) {
        double amount = p.has("amount") ? dbl(p, "amount") : 0;
        if (m == null || !(amount > 0)) {
            return fail(m == null ? 100 : 101);
        }
        String trade = "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (recharges.size() + 1);
        recharges.put(trade, new Object[] {m.id, amount, false});
        // Unlike a real Alipay mobile payment request, this string is not signed: the sign field
        // holds the fixed word "unsigned" rather than an RSA signature over the other fields, and
        // Alipay checks that signature before it accepts a payment.
        String order = String.format(Locale.ROOT, "partner=\"2088000000000000\"&seller_id=\"pay@carshare.example\""
                + "&out_trade_no=\"%s\"&subject=\"钱包充值\"&body=\"钱包充值 %.2f 元\"&total_fee=\"%.2f\""
                + "&notify_url=\"http://api.carshare.example/alipay/notify\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\"unsigned\"&sign_type=\"RSA\"",
                trade, amount, amount);
        return obj("result", true, "data", order);
    }

    /** Credits a recharge once, when the payment result names it and says it succeeded. */
    JsonObject rechargeCallback(Member m, JsonObject p) {
        String info = decoded(p, "resultInfo");
        Matcher trade = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(info == null ? "" : info);
        Object[] r = trade.find() ? recharges.get(trade.group(1)) : null;
        if (m == null || r == null || !r[0].equals(m.id)) {
            return fail(m == null ? 100 : r == null ? 101 : 102);
        }
        if (!info.contains("success=\"true\"")) {
            return fail(104);
        }
        if (!(Boolean) r[2]) {
            r[2] = true;
            m.money += (Double) r[1];
            m.recharged += (Double) r[1];
        }
        return obj("result", true, "money", round(m.money));
    }

    // ---- portal and uploads ----

    /** The member's grade, from what the member has spent; null for an unknown phone. */
    synchronized JsonObject bean(String phone) {
        for (Member m : members.values()) {
            if (m.mobile.equals(phone)) {
                JsonObject grade = grades.get(0);
                for (JsonObject g : grades) {
                    grade = m.spent >= dbl(g, "from") ? g : grade;
                }
                return obj("member_id", String.valueOf(m.id), "member_name", m.name != null ? m.name : m.nickname,
                        "member_phone", m.mobile, "grade_id", grade.get("id").getAsString(), "grade_name", grade.get("name"),
                        "grade_pic", IMAGES + "grade-" + grade.get("id").getAsInt() + ".png");
            }
        }
        return null;
    }

    JsonObject advertising() {
        JsonArray content = new JsonArray();
        for (JsonElement e : ads.getAsJsonArray("pics")) {
            JsonObject a = e.getAsJsonObject();
            content.add(obj("PicID", a.get("id"), "PicAlt", a.get("alt"), "PicUrl", IMAGES + str(a, "name") + ".png"));
        }
        return obj("version", ads.get("version").getAsString(), "content", content);
    }

    synchronized String upload(String fileName, byte[] data) {
        String name = ++lastUpload + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, data);
        return name;
    }

    synchronized byte[] uploaded(String name) {
        return uploads.get(name);
    }

    // ---- helpers ----

    int cityOf(JsonObject homebase) {
        return num(areas.get(num(homebase, "area", 0)), "city", 0);
    }

    static JsonObject fail(int code) {
        return obj("result", false, "code", code);
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static boolean present(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    static int num(JsonObject o, String key, int otherwise) {
        try {
            return present(o, key) ? o.get(key).getAsInt() : otherwise;
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static double dbl(JsonObject o, String key) {
        return present(o, key) ? o.get(key).getAsDouble() : 0;
    }

    static boolean bool(JsonObject o, String key, boolean otherwise) {
        return present(o, key) ? o.get(key).getAsBoolean() : otherwise;
    }

    static String str(JsonObject o, String key) {
        return present(o, key) ? o.get(key).getAsString() : null;
    }

    /** A value the app URL-encoded once more before putting it in params. */
    static String decoded(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    static LocalDateTime time(JsonObject p, String key) {
        try {
            return LocalDateTime.parse(str(p, key), TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static long ms(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
