// Stand-in for the backend's merchant, mall, merchant-order and ticket-activity (seckill) calls.
package cinemaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The handlers work over merchants, each carrying its own ticketActives array, and over the
 * categories, merchantComments, merchantOrders and ticketCoupons tables. secKillTicket checks in
 * this order: a missing or ended activity gives "5", one not yet started gives "4", a member who
 * already has a coupon from it today gives "2", and no remaining stock gives "1". Only a result of
 * "0" decrements remain and stores a new coupon in state "3". actives keeps the activities whose
 * endTime has not passed, and the counts here and in FilmApi's index come from it.
 */
final class MerchantApi {
    static void register(Map<String, CinemaServer.Endpoint> routes, Store store) {
        routes.put("/getMerchants", p -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : FilmApi.rows(store, "merchants")) {
                String cinemaId = p.get("cinemaId");
                if ((p.get("city").isEmpty() || p.get("city").equals(m.optString("city")))
                        && m.optString("merchantName").contains(p.get("merchantName"))
                        && (cinemaId.isEmpty() || cinemaId.equals(m.optString("cinemaId")) || cinemaId.equals(m.optString("district")))
                        && inCategory(store, m, p.get("categoryId"))) {
                    int free = 0;
                    int cost = 0;
                    for (JSONObject a : actives(m)) {
                        if (a.getInt("couponType") == 0) {
                            free++;
                        } else {
                            cost++;
                        }
                    }
                    found.add(pick(m, "merchantId", "merchantName", "merchantLogo", "perCapita", "star", "tag")
                            .put("distance", FilmApi.distance(p.get("lng"), p.get("lat"), m))
                            .put("activeAmount", String.valueOf(free + cost))
                            .put("freeAmount", String.valueOf(free)).put("costAmount", String.valueOf(cost)));
                }
            }
            found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
            return FilmApi.page(found, p);
        });
        routes.put("/getMerchantDetails", p -> {
            JSONObject m = store.find("merchants", "merchantId", p.get("merchantId"));
            if (m == null) {
                return new JSONObject().put("code", 1);
            }
            JSONArray list = new JSONArray();
            for (JSONObject a : actives(m)) {
                list.put(pick(a, "mtaId", "couponType", "activeTitle", "remark", "amount", "remain", "startTime")
                        .put("currentTime", String.valueOf(System.currentTimeMillis())));
            }
            return new JSONObject(m.toString()).put("ticketActives", list);
        });
        routes.put("/secKillTicket", p -> {
            JSONObject m = null;
            JSONObject a = null;
            for (JSONObject merchant : FilmApi.rows(store, "merchants")) {
                JSONArray all = merchant.optJSONArray("ticketActives");
                for (int i = 0; all != null && i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("mtaId").equals(p.get("mtaId"))) {
                        m = merchant;
                        a = all.getJSONObject(i);
                    }
                }
            }
            long now = System.currentTimeMillis();
            String result = "0";
            if (a == null || now > a.getLong("endTime")) {
                result = "5";
            } else if (now < a.getLong("startTime")) {
                result = "4";
            } else {
                for (JSONObject c : store.all("ticketCoupons", "mtaId", a.getString("mtaId"))) {
                    if (c.optString("memberId").equals(p.get("memberId"))
                            && c.optString("createTime").startsWith(FilmApi.time(now).substring(0, 10))) {
                        result = "2";
                    }
                }
                if (result.equals("0") && a.getInt("remain") <= 0) {
                    result = "1";
                }
            }
            if (!result.equals("0")) {
                return new JSONObject().put("result", result).put("couponCode", "");
            }
            a.put("remain", String.valueOf(a.getInt("remain") - 1));
            JSONObject cinema = store.find("cinemas", "cinemaId", m.optString("cinemaId"));
            JSONObject coupon = new JSONObject()
                    .put("couponCode", "MC" + store.newId())
                    .put("memberId", p.get("memberId"))
                    .put("couponType", a.getString("couponType"))
                    .put("price", a.getString("price"))
                    .put("couponName", a.getString("activeTitle"))
                    .put("merchantName", m.getString("merchantName"))
                    .put("merchantId", m.getString("merchantId"))
                    .put("mtaId", a.getString("mtaId"))
                    .put("cinemaId", m.optString("cinemaId"))
                    .put("cinemaName", cinema == null ? JSONObject.NULL : cinema.get("cinemaName"))
                    .put("state", "3")
                    .put("endDate", FilmApi.time(a.getLong("endTime")).substring(0, 10))
                    .put("startTime", a.getString("useStart"))
                    .put("endTime", a.getString("useEnd"))
                    .put("orderCode", "")
                    .put("createTime", FilmApi.time(now));
            store.table("ticketCoupons").put(coupon);
            return new JSONObject().put("result", result).put("couponCode", coupon.getString("couponCode"));
        });
        routes.put("/getMerchantComments", p -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : store.all("merchantComments", "merchantId", p.get("merchantId"))) {
                JSONObject member = store.find("members", "memberCode", c.getString("memberCode"));
                found.add(0, pick(c, "memberCode", "star", "content", "createTime")
                        .put("nick", member.get("nick")).put("portrait", member.get("portrait")));
            }
            return new JSONObject().put("code", 0).put("result", FilmApi.page(found, p));
        });
        routes.put("/addMerchantComment", p -> {
            if (store.find("merchants", "merchantId", p.get("merchantId")) == null
                    || store.find("members", "memberCode", p.get("memberCode")) == null) {
                return new JSONObject().put("code", 1);
            }
            store.table("merchantComments").put(new JSONObject().put("merchantId", p.get("merchantId"))
                    .put("memberCode", p.get("memberCode")).put("content", p.get("content"))
                    .put("star", p.get("score")).put("createTime", FilmApi.time(System.currentTimeMillis())));
            for (JSONObject o : store.all("merchantOrders", "memberCode", p.get("memberCode"))) {
                if (o.getString("merchantId").equals(p.get("merchantId")) && o.getInt("paymentState") == 1) {
                    o.put("paymentState", 2);
                }
            }
            return new JSONObject().put("code", 0);
        });
        routes.put("/getDistrictCinemas", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject d : store.all("districts", "city", p.get("city"))) {
                JSONArray cinemas = new JSONArray();
                for (JSONObject c : store.all("cinemas", "district", d.getString("districtName"))) {
                    if (c.getString("city").equals(p.get("city"))) {
                        cinemas.put(pick(c, "cinemaId", "cinemaName"));
                    }
                }
                list.put(new JSONObject().put("districtId", d.getString("districtName"))
                        .put("districtName", d.getString("districtName")).put("cinemas", cinemas));
            }
            return list;
        });
        routes.put("/getCategories", p -> store.table("categories"));
        routes.put("/getPosPayInfo", p -> {
            JSONObject m = store.find("merchants", "merchantId", p.get("merchantId"));
            if (m == null || store.find("members", "memberId", p.get("memberId")) == null) {
                return new JSONObject().put("code", 1);
            }
            return new JSONObject().put("code", 0)
                    .put("result", pick(m, "merchantId", "merchantName").put("memberId", p.get("memberId")));
        });
        routes.put("/getMemberMerchantOrders", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject o : store.all("merchantOrders", "memberCode", p.get("memberCode"))) {
                if (o.getString("paymentState").equals(p.get("state"))) {
                    result.put(o);
                }
            }
            return new JSONObject().put("result", result);
        });
        routes.put("/getMerchantOrderByCode", p -> {
            JSONObject o = store.find("merchantOrders", "orderCode", p.get("orderCode"));
            if (o == null) {
                return new JSONObject().put("code", 1);
            }
            return new JSONObject().put("code", 0).put("result", new JSONObject(o.toString())
                    .put("ticketCoupons", new JSONArray(store.all("ticketCoupons", "orderCode", p.get("orderCode")))));
        });
    }

    /** The merchant's ticket activities that have not ended yet. */
    static List<JSONObject> actives(JSONObject merchant) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = merchant.optJSONArray("ticketActives");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("endTime") >= System.currentTimeMillis()) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** Whether the merchant is in the category, in one below it, or no category is asked for. */
    private static boolean inCategory(Store store, JSONObject m, String categoryId) {
        if (categoryId.isEmpty()) {
            return true;
        }
        for (String id : m.optString("categoryIds").split(",")) {
            for (JSONObject c = store.find("categories", "categoryId", id); c != null;
                    c = store.find("categories", "categoryId", c.optString("parentCategoryId"))) {
                if (c.optString("categoryId").equals(categoryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The named fields of a row, JSON null where it has none. */
    static JSONObject pick(JSONObject row, String... keys) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : keys) {
            item.put(key, row.has(key) ? row.get(key) : JSONObject.NULL);
        }
        return item;
    }
}
