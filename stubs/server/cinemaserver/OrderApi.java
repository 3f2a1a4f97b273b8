// Stand-in for the backend's ticket order, payment (/addTicketOrder, /payTicketOrder, /payMerchantOrder), refund and coupon calls; tables: ticketOrders (orderTime set at start when absent), merchantOrders, ticketCoupons, memberCoupons, exclusiveCoupons.
package cinemaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class OrderApi {
    private static final Random RANDOM = new Random();
    private static final String[] MEMBER_COUPON = {"couponCode", "amount", "base", "endTime", "couponType", "merchantName"};

    static void register(Map<String, CinemaServer.Endpoint> routes, Store store) throws Exception {
        for (JSONObject order : FilmApi.rows(store, "ticketOrders")) {
            if (!order.has("orderTime")) {
                order.put("orderTime", FilmApi.time(System.currentTimeMillis()));
            }
        }
        routes.put("/addTicketOrder", p -> {
            JSONObject plan = store.find("plans", "priceId", p.get("priceId"));
            List<String> sold = soldSeats(store, p.get("priceId"));
            StringBuilder names = new StringBuilder();
            String[] seats = p.get("seats").split(",");
            for (String seatId : seats) {
                JSONObject seat = store.find("seats", "seatId", seatId);
                if (seat == null || sold.contains(seatId)) {
                    return new JSONObject().put("code", 1);
                }
                names.append(names.length() == 0 ? "" : ",").append(seat.getString("seatName"));
            }
            String price = new java.math.BigDecimal(plan.getString("total")).multiply(new java.math.BigDecimal(seats.length)).stripTrailingZeros().toPlainString();
            JSONObject order = new JSONObject().put("orderCode", "T" + store.newId()).put("memberId", p.get("memberId"))
                    .put("priceId", p.get("priceId")).put("seats", p.get("seats")).put("seatName", names.toString()).put("inviteCode", p.getOrDefault("inviteCode", ""))
                    .put("seatNum", String.valueOf(seats.length)).put("price", price).put("couponAmount", "0")
                    .put("orderTime", FilmApi.time(System.currentTimeMillis())).put("orderMode", "0")
                    .put("paymentState", 0).put("ticketState", 0).put("printNo", "0").put("systemCode", "0");
            store.table("ticketOrders").put(order);
            return new JSONObject().put("code", 0).put("result", new JSONObject().put("orderCode", order.get("orderCode")).put("price", price));
        });
        routes.put("/payTicketOrder", p -> {
            JSONObject order = store.find("ticketOrders", "orderCode", p.get("orderCode"));
            if (order == null || order.getInt("paymentState") != 0) {
                return new JSONObject().put("code", 1);
            }
            java.math.BigDecimal price = new java.math.BigDecimal(order.getString("price")), cut = java.math.BigDecimal.ZERO;
            for (String code : p.get("ticketCoupons").split(",")) {
                JSONObject coupon = store.find("ticketCoupons", "couponCode", code);
                if (coupon != null) {
                    coupon.put("state", "1");
                    cut = cut.add(coupon.getString("couponType").equals("0") ? price.divide(new java.math.BigDecimal(order.getString("seatNum")), 2, java.math.RoundingMode.HALF_UP)
                            : new java.math.BigDecimal(coupon.getString("price")));
                }
            }
            JSONObject redPacket = store.find("memberCoupons", "couponCode", p.get("couponCode"));
            if (redPacket != null) {
                redPacket.put("state", 1);
                cut = cut.add(new java.math.BigDecimal(redPacket.getString("amount")));
            }
            cut = cut.min(price);
            order.put("price", price.subtract(cut).stripTrailingZeros().toPlainString()).put("couponAmount", cut.stripTrailingZeros().toPlainString());
            order.put("paymentState", 1).put("printNo", digits(8)).put("systemCode", digits(6));
            JSONObject invite = store.find("inviteOrders", "orderCode", order.optString("inviteCode"));
            if (invite != null) {
                invite.put("state", 2).put("ticketOrderCode", order.get("orderCode"));
                com.umeng.message.PushAgent.deliver(invite.getString("babyCode"), "submitorder");
            }
            return new JSONObject().put("code", 0);
        });
        routes.put("/getTicketOrders", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject order : store.all("ticketOrders", "memberId", p.get("memberId"))) {
                if (order.getString("paymentState").equals(p.get("paymentState")) && order.getString("ticketState").equals(p.get("ticketState"))) {
                    list.put(view(store, order));
                }
            }
            return new JSONObject().put("list", list);
        });
        routes.put("/getTicketOrderByCode", p -> new JSONObject(store.find("ticketOrders", "orderCode", p.get("orderCode")),
                new String[]{"printNo", "systemCode", "ticketState", "seatName"}));
        routes.put("/refund", p -> {
            JSONObject order = store.find("ticketOrders", "orderCode", p.get("orderCode"));
            JSONObject show = FilmApi.sectionPrice(store, order.getString("priceId"));
            if (order.getInt("paymentState") != 1 || order.getInt("ticketState") != 0 || show.getInt("refund") != 1
                    || FilmApi.millis(show.getString("startTime")) - 3600000L < System.currentTimeMillis()) {
                return new JSONObject().put("code", 1).put("result", 0);
            }
            order.put("ticketState", 4).put("reason", p.get("reason"));
            return new JSONObject().put("code", 0).put("result", 0);
        });

        routes.put("/payMerchantOrder", p -> {
            JSONObject merchant = store.find("merchants", "merchantId", p.get("merchantId"));
            JSONObject member = store.find("members", "memberId", p.get("memberId"));
            if (merchant == null || member == null) {
                return new JSONObject().put("code", 1);
            }
            JSONObject order = new JSONObject(merchant, new String[]{"merchantId", "merchantName", "merchantLogo"})
                    .put("orderCode", "M" + store.newId()).put("memberId", p.get("memberId")).put("memberCode", member.get("memberCode"))
                    .put("totalAmount", p.get("price")).put("orderTime", FilmApi.time(System.currentTimeMillis())).put("paymentState", 1);
            store.table("merchantOrders").put(order);
            if (Double.parseDouble(p.get("price")) >= merchant.getDouble("perCapita")) {
                // A bill of at least the merchant's per-capita price earns a free ticket at the merchant's cinema.
                JSONObject cinema = store.find("cinemas", "cinemaId", merchant.optString("cinemaId"));
                store.table("ticketCoupons").put(new JSONObject(merchant, new String[]{"merchantId", "merchantName", "cinemaId"})
                        .put("couponCode", "MQ" + store.newId()).put("memberId", p.get("memberId")).put("couponType", "0").put("price", "0")
                        .put("couponName", "免费观影券").put("mtaId", JSONObject.NULL).put("cinemaName", cinema == null ? JSONObject.NULL : cinema.get("cinemaName"))
                        .put("state", "0").put("endDate", FilmApi.time(System.currentTimeMillis() + 30L * 86400000L).substring(0, 10))
                        .put("startTime", "09:00").put("endTime", "23:00").put("orderCode", order.get("orderCode")));
            }
            return new JSONObject().put("code", 0).put("result", new JSONObject(order, new String[]{"orderCode", "orderTime"}).put("price", p.get("price")));
        });

        routes.put("/getTicketCoupons", p -> {
            String state = p.get("state");
            JSONArray list = new JSONArray();
            for (JSONObject coupon : store.all("ticketCoupons", "memberId", p.get("memberId"))) {
                String s = coupon.getString("state");
                boolean cinema = coupon.isNull("cinemaId") || p.get("cinemaId") == null || p.get("cinemaId").isEmpty() || coupon.getString("cinemaId").equals(p.get("cinemaId"));
                if (state.equals("3") ? s.equals("0") || s.equals("3") : state.equals("2") ? s.equals("1") || s.equals("2") : s.equals(state) && cinema) {
                    list.put(coupon);
                }
            }
            return list;
        });
        routes.put("/activeTicket", p -> {
            JSONObject coupon = store.find("ticketCoupons", "couponCode", p.get("couponCode"));
            if (coupon == null || !coupon.getString("state").equals("3")) {
                return new JSONObject().put("result", "1").put("message", "该券无需激活");
            }
            coupon.put("state", "0");
            return new JSONObject().put("result", "0").put("message", "激活成功");
        });
        routes.put("/getCanUseCouponsCount", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject coupon : store.all("memberCoupons", "memberId", p.get("memberId"))) {
                if (coupon.getInt("state") == 0 && Double.parseDouble(p.get("base")) >= coupon.getDouble("base")
                        && (coupon.getInt("couponType") == 0 || coupon.getString("merchantId").equals(p.get("merchantId")))) {
                    result.put(new JSONObject(coupon, MEMBER_COUPON));
                }
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/getMemberCoupons", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject coupon : store.all("memberCoupons", "memberId", p.get("memberId"))) {
                if (coupon.getInt("state") == 0) {
                    result.put(new JSONObject(coupon, MEMBER_COUPON));
                }
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/getExclusiveCoupons", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject coupon : store.all("exclusiveCoupons", "memberId", p.get("id"))) {
                list.put(new JSONObject(coupon, new String[]{"merchantName", "merchantLogo", "businessHours", "endTime", "balance", "state"}));
            }
            return list;
        });
        routes.put("/getCouponByOrder", p -> {
            JSONObject coupon = store.find("memberCoupons", "orderCode", p.get("orderCode"));
            if (coupon == null) {
                return new JSONObject().put("code", 1);
            }
            return new JSONObject().put("code", 0).put("result", new JSONObject(coupon, new String[]{"couponType", "amount", "merchantLogo", "merchantName", "merchantId"}));
        });
    }

    /** The seat ids held by the showing's orders that are not refunded (ticketState 4). */
    static List<String> soldSeats(Store store, String priceId) throws Exception {
        List<String> sold = new ArrayList<>();
        for (JSONObject order : store.all("ticketOrders", "priceId", priceId)) {
            if (order.getInt("ticketState") != 4) {
                for (String seatId : order.getString("seats").split(",")) {
                    sold.add(seatId);
                }
            }
        }
        return sold;
    }

    /** A ticket order row joined with its showing, as /getTicketOrders lists it. */
    static JSONObject view(Store store, JSONObject order) throws Exception {
        JSONObject show = FilmApi.sectionPrice(store, order.getString("priceId"));
        JSONObject view = new JSONObject(order.toString());
        for (String key : new String[]{"filmName", "poster", "startTime", "screenName", "cinemaName", "cinemaId", "refund"}) {
            view.put(key, show.get(key));
        }
        return view.put("showtimeSchedule", new JSONObject(show, new String[]{"system", "startTime", "currentTime"}));
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (s.length() < n) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }
}
