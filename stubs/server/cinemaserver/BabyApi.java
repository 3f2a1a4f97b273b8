// Stand-in for the backend's companion ("宝贝"), accompany-member and invitation (dating) calls; each invitation
// step is pushed to the member it concerns.
package cinemaserver;

import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves the companion, accompany-member, bank-card, cash-out and invitation calls from Store
 * tables such as "babys", "bankCards", "babyCashouts" and "inviteOrders". Handlers change the rows
 * that find or all return and never write them back, yet later calls see the change. A companion
 * record gets state 0 on applying, and only state 1 counts as approved. Invitation orders start at
 * 0 (open), become 1 when taken and 3 when cancelled. Joining, taking and creating each push a
 * short word to the member concerned through PushAgent.deliver.
 */
final class BabyApi {
    static void register(Map<String, CinemaServer.Endpoint> routes, Store store) {
        // Lists approved companions that are currently taking orders, each as a public profile
        // plus the asking price. An approved companion who stopped taking orders is left out.
        routes.put("/getIndexBabys", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject b : store.all("babys", "state", "1")) {
                if (b.optBoolean("takeOrder")) {
                    result.put(person(store, b.getString("memberCode")).put("price", b.getString("price")));
                }
            }
            return new JSONObject().put("result", result);
        });
        // Pages and orders the members as /getAllAccompanyMembers does, but replies with only the
        // page's "list" under "result".
        routes.put("/getIndexAccompanyMembers", p ->
                new JSONObject().put("result", FilmApi.page(accompany(store, p), p).get("list")));
        routes.put("/getAllAccompanyMembers", p -> FilmApi.page(accompany(store, p), p));
        // A member who never applied gets result JSON null. Otherwise the reply holds only the
        // numeric state: 0 after applying, 1 when approved, or 2, the only state that lets
        // addBabyAuth accept a new application.
        routes.put("/getBabyAuthByCode", p -> {
            JSONObject b = store.find("babys", "memberCode", p.get("memberCode"));
            return new JSONObject().put("code", 0)
                    .put("result", b == null ? JSONObject.NULL : new JSONObject().put("state", b.getInt("state")));
        });
        routes.put("/addBabyAuth", p -> {
            JSONObject b = store.find("babys", "memberCode", p.get("memberCode"));
            JSONObject m = store.find("members", "memberCode", p.get("memberCode"));
            // Gives code 1 for an unknown member, or for an existing record in any state but 2, so
            // a pending or approved companion cannot apply twice.
            if (m == null || b != null && b.getInt("state") != 2) {
                return new JSONObject().put("code", 1);
            }
            // A first application creates the record with a zero balance, not taking orders, at
            // price "0".
            if (b == null) {
                b = new JSONObject().put("memberCode", p.get("memberCode")).put("amount", "0.00")
                        .put("takeOrder", false).put("price", "0");
                store.table("babys").put(b);
            }
            // Applying again overwrites the identity fields and puts the record back to state 0,
            // keeping balance and price. An absent parameter removes its key, because org.json's
            // put removes the key when the value is null.
            b.put("realName", p.get("realName")).put("identityCard", p.get("identityCard")).put("img", p.get("img"))
                    .put("state", 0);
            return new JSONObject().put("code", 0);
        });
        routes.put("/getBabyInfo", p -> {
            JSONObject b = approved(store, p.get("memberCode"));
            if (b == null) {
                return new JSONObject().put("code", 1);
            }
            return new JSONObject().put("code", 0)
                    .put("result", MerchantApi.pick(b, "amount", "takeOrder"));
        });
        routes.put("/addInvitedbaby", p -> {
            JSONObject b = approved(store, p.get("memberCode"));
            if (b == null) {
                return new JSONObject().put("code", 1);
            }
            // The price set here is the one /takeorder later copies into an order.
            b.put("takeOrder", true).put("price", p.get("price"));
            return new JSONObject().put("code", 0);
        });
        routes.put("/getStopTakeOrder", p -> {
            JSONObject b = approved(store, p.get("memberCode"));
            if (b == null) {
                return new JSONObject().put("code", 1);
            }
            b.put("takeOrder", false);
            return new JSONObject().put("code", 0);
        });
        routes.put("/babyCashout", p -> {
            JSONObject b = approved(store, p.get("memberCode"));
            JSONObject card = store.find("bankCards", "cardId", p.get("cardId"));
            // A cash-out moves the whole balance or nothing. It needs an approved companion, a
            // card that exists and belongs to the same member, and a balance above zero.
            if (b == null || card == null || !card.getString("memberCode").equals(p.get("memberCode"))
                    || b.getDouble("amount") <= 0) {
                return new JSONObject().put("code", 1);
            }
            // With amount "35.50", the new row gets totalAmount "35.50" and the balance becomes
            // "0.00", so a second call is refused until the balance grows again.
            store.table("babyCashouts").put(new JSONObject().put("memberCode", p.get("memberCode"))
                    .put("cardId", p.get("cardId")).put("totalAmount", b.getString("amount"))
                    .put("createTime", System.currentTimeMillis()));
            b.put("amount", "0.00");
            return new JSONObject().put("code", 0);
        });
        routes.put("/getBabyCashouts", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject c : store.all("babyCashouts", "memberCode", p.get("memberCode"))) {
                result.put(MerchantApi.pick(c, "createTime", "totalAmount"));
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/addBankCard", p -> {
            if (store.find("members", "memberCode", p.get("memberCode")) == null) {
                return new JSONObject().put("code", 1);
            }
            // The card id comes from store.newId. Fields missing from p are left off the card,
            // since putting null removes a key.
            JSONObject card = new JSONObject().put("cardId", store.newId());
            for (String key : new String[]{"memberCode", "cardNum", "userName", "bankType", "city", "bankName"}) {
                card.put(key, p.get(key));
            }
            store.table("bankCards").put(card);
            return new JSONObject().put("code", 0);
        });
        routes.put("/getMemberBankCards", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject c : store.all("bankCards", "memberCode", p.get("memberCode"))) {
                result.put(MerchantApi.pick(c, "cardId", "cardNum", "bankName"));
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/getBabyInviteOrders", p -> {
            JSONArray result = new JSONArray();
            String now = FilmApi.time(System.currentTimeMillis());
            for (JSONObject o : store.all("inviteOrders", "babyCode", p.get("memberCode"))) {
                JSONObject show = FilmApi.sectionPrice(store, o.getString("priceId"));
                int state = o.getInt("state");
                // Sorts the companion's assigned orders into tabs. State 3 gives "4" and state 0
                // gives "". Any other state gives "3" when the show's startTime string compares
                // below the current time string, and "2" otherwise. For example, a taken order
                // (state 1) whose show has already started lands in tab "3". An open order matches
                // only an empty state parameter.
                String tab = state == 3 ? "4" : state == 0 ? "" : show.getString("startTime").compareTo(now) < 0 ? "3" : "2";
                if (tab.equals(p.get("state"))) {
                    result.put(person(store, o.getString("memberCode")).put("startTime", show.get("startTime"))
                            .put("price", o.get("price")).put("cinemaName", show.get("cinemaName"))
                            .put("filmName", show.get("filmName")));
                }
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/getCanInviteOrders", p -> {
            JSONArray result = new JSONArray();
            JSONObject b = approved(store, p.get("memberCode"));
            // A member who is not an approved companion gets an empty list. Otherwise every open
            // order is filtered through offered.
            for (JSONObject o : b == null ? new ArrayList<JSONObject>() : store.all("inviteOrders", "state", "0")) {
                if (offered(store, o, p.get("memberCode"))) {
                    JSONObject show = FilmApi.sectionPrice(store, o.getString("priceId"));
                    result.put(person(store, o.getString("memberCode")).put("orderCode", o.get("orderCode"))
                            .put("cinemaName", show.get("cinemaName")).put("filmName", show.get("filmName"))
                            .put("remark", o.get("remark")).put("startTime", show.get("startTime")));
                }
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/getJoinBabys", p -> {
            JSONArray result = new JSONArray();
            JSONObject o = store.find("inviteOrders", "orderCode", p.get("orderCode"));
            // An unknown order code gives an empty list rather than code 1.
            JSONArray joins = o == null ? new JSONArray() : o.getJSONArray("joins");
            for (int i = 0; i < joins.length(); i++) {
                JSONObject b = store.find("babys", "memberCode", joins.getString(i));
                // Each joined companion is shown with the asking price from her companion record
                // at the time of the call.
                result.put(person(store, joins.getString(i)).put("orderCode", o.get("orderCode"))
                        .put("babyCode", joins.getString(i)).put("showId", o.get("priceId")).put("price", b.get("price")));
            }
            return new JSONObject().put("result", result);
        });
        routes.put("/addJoinBaby", p -> {
            JSONObject o = store.find("inviteOrders", "orderCode", p.get("orderCode"));
            // Refused when the order is unknown or no longer open, the caller is not an approved
            // companion, or the caller already joined. A successful join pushes "takeorder" to the
            // member who made the order.
            if (o == null || o.getInt("state") != 0 || approved(store, p.get("memberCode")) == null
                    || joined(o, p.get("memberCode"))) {
                return new JSONObject().put("code", 1);
            }
            o.getJSONArray("joins").put(p.get("memberCode"));
            PushAgent.deliver(o.getString("memberCode"), "takeorder");
            return new JSONObject().put("code", 0);
        });
        routes.put("/takeorder", p -> {
            JSONObject o = store.find("inviteOrders", "orderCode", p.get("orderCode"));
            JSONObject b = approved(store, p.get("memberCode"));
            // Code 1 means a missing or no longer open order. Code 2 means the companion is not
            // approved or not taking orders.
            if (o == null || o.getInt("state") != 0) {
                return new JSONObject().put("code", 1);
            }
            if (b == null || !b.optBoolean("takeOrder")) {
                return new JSONObject().put("code", 2);
            }
            // The order keeps the companion's price as it is at this moment, so her later price
            // changes do not alter it. "mathorder" is then pushed to that companion.
            o.put("babyCode", p.get("memberCode")).put("price", b.getString("price")).put("state", 1);
            PushAgent.deliver(p.get("memberCode"), "mathorder");
            return new JSONObject().put("code", 0);
        });
        routes.put("/addInvitedOrder", p -> {
            for (JSONObject o : store.all("inviteOrders", "memberCode", p.get("memberCode"))) {
                // A member may hold only one order per show (priceId) in state 0 or 1. A cancelled
                // order (state 3) or one in state 2 does not block a new one.
                if (o.getString("priceId").equals(p.get("priceId")) && o.getInt("state") < 2) {
                    return new JSONObject().put("code", 1).put("result", "");
                }
            }
            JSONObject order = new JSONObject().put("orderCode", "IO" + store.newId());
            for (String key : new String[]{"memberCode", "showTime", "sex", "cinemaCode", "filmCode", "remark",
                    "babyCode", "priceId", "lat", "lng"}) {
                // Absent parameters are stored as empty strings. An order without babyCode is
                // therefore open to every companion that offered accepts.
                order.put(key, p.getOrDefault(key, ""));
            }
            order.put("state", 0).put("price", "0").put("ticketOrderCode", "").put("joins", new JSONArray());
            store.table("inviteOrders").put(order);
            // Each approved companion the new order is offered to gets "sendorder". PushAgent
            // holds the push for a companion not signed in on the device until she signs in.
            for (JSONObject b : store.all("babys", "state", "1")) {
                if (offered(store, order, b.getString("memberCode"))) {
                    PushAgent.deliver(b.getString("memberCode"), "sendorder");
                }
            }
            return new JSONObject().put("code", 0).put("result", order.getString("orderCode"));
        });
        routes.put("/getShowsForInvite", p -> {
            JSONObject o = store.find("inviteOrders", "orderCode", p.get("orderCode"));
            if (o == null) {
                return new JSONObject().put("code", 1);
            }
            // The order's own show fixes the cinema and film. Every plan of that cinema showing
            // that film is listed.
            JSONObject show = FilmApi.sectionPrice(store, o.getString("priceId"));
            List<JSONObject> shows = new ArrayList<>();
            for (JSONObject plan : store.all("plans", "cinemaId", show.getString("cinemaId"))) {
                if (plan.getString("filmId").equals(show.getString("filmId"))) {
                    shows.add(FilmApi.sectionPrice(store, plan.getString("priceId")));
                }
            }
            // Shows are sorted by comparing startTime as strings; a show without startTime sorts
            // first as "".
            shows.sort((x, y) -> x.optString("startTime").compareTo(y.optString("startTime")));
            JSONObject result = MerchantApi.pick(show, "filmName", "score", "duration").put("sectionPrices", new JSONArray(shows));
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/getMemberInviteOrders", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject o : store.all("inviteOrders", "memberCode", p.get("memberCode"))) {
                // State is compared as text, so the int 0 stored on an order matches a requested
                // "0".
                if (o.optString("state").equals(p.get("state"))) {
                    String babyCode = o.optString("babyCode");
                    // Shows the assigned companion's profile once there is one, and the member's
                    // own profile before that.
                    JSONObject item = person(store, babyCode.isEmpty() ? o.getString("memberCode") : babyCode);
                    JSONObject show = FilmApi.sectionPrice(store, o.getString("priceId"));
                    for (String key : new String[]{"orderCode", "price", "babyCode", "ticketOrderCode", "state"}) {
                        item.put(key, o.get(key));
                    }
                    result.put(item.put("startTime", show.get("startTime")).put("showtimeSchedule", show));
                }
            }
            return new JSONObject().put("result", result);
        });
        routes.put("/cancelInviteOrder", p -> {
            JSONObject o = store.find("inviteOrders", "orderCode", p.get("orderCode"));
            if (o == null) {
                return new JSONObject().put("code", 1);
            }
            // Cancelling works in any state and answers code 0. The order then appears in tab "4"
            // and no longer blocks addInvitedOrder for the same show.
            o.put("state", 3);
            return new JSONObject().put("code", 0);
        });
    }

    /** The companion account of an approved member, or null. */
    private static JSONObject approved(Store store, String memberCode) {
        JSONObject b = store.find("babys", "memberCode", memberCode);
        // A record without a state gets 0 from optInt, so it does not count as approved.
        return b != null && b.optInt("state") == 1 ? b : null;
    }

    /** Whether an open invitation is offered to the companion: another member's, naming her or open to her sex ("2": either), not taken by her yet. */
    private static boolean offered(Store store, JSONObject o, String code) throws Exception {
        // Example: an order by member A with sex "1" and no babyCode is offered to companion B
        // whose member sex is "1", as long as B has not joined it. With sex "2" a companion of any
        // sex qualifies. Once babyCode names a companion, only that companion qualifies. The maker
        // of an order is never offered it.
        String babyCode = o.optString("babyCode");
        String sex = store.find("members", "memberCode", code).optString("sex");
        return !o.getString("memberCode").equals(code) && (babyCode.isEmpty() ? o.optString("sex").equals("2")
                || o.optString("sex").equals(sex) : babyCode.equals(code)) && !joined(o, code);
    }

    private static boolean joined(JSONObject order, String memberCode) throws Exception {
        // A linear search of the order's joins array for the member code.
        JSONArray joins = order.getJSONArray("joins");
        for (int i = 0; i < joins.length(); i++) {
            if (joins.getString(i).equals(memberCode)) {
                return true;
            }
        }
        return false;
    }

    /** A member's public profile fields. */
    static JSONObject person(Store store, String memberCode) throws Exception {
        // An unknown member code still yields a profile, picked from an object that holds only
        // memberCode.
        JSONObject m = store.find("members", "memberCode", memberCode);
        return MerchantApi.pick(m == null ? new JSONObject().put("memberCode", memberCode) : m,
                "memberCode", "nick", "portrait", "sex", "sign", "birthday");
    }

    /** A member's paid, not yet collected ticket orders for shows still ahead, as /getTicketOrders lists them. */
    static List<JSONObject> showings(Store store, JSONObject member) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        String now = FilmApi.time(System.currentTimeMillis());
        for (JSONObject o : store.all("ticketOrders", "memberId", member.getString("memberId"))) {
            JSONObject view = OrderApi.view(store, o);
            // An order counts when it is paid (paymentState 1), not collected (ticketState 0) and
            // its startTime string compares above the current time string.
            if (o.getInt("paymentState") == 1 && o.getInt("ticketState") == 0 && view.getString("startTime").compareTo(now) > 0) {
                found.add(view);
            }
        }
        return found;
    }

    /** Members with showings ahead, nearest first, of the asked sex if any. */
    private static List<JSONObject> accompany(Store store, Map<String, String> p) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : FilmApi.rows(store, "members")) {
            // Without a sex parameter, members of every sex count. A member also needs at least
            // one order from showings.
            if ((!p.containsKey("sex") || p.get("sex").equals(m.optString("sex"))) && !showings(store, m).isEmpty()) {
                found.add(person(store, m.getString("memberCode")).put("distance", km(p.get("lng"), p.get("lat"), m)));
            }
        }
        // Sorted by distance ascending using optDouble. A member without lat has "0.00" and sorts
        // ahead of, for example, one at "1.25".
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return found;
    }

    /** Kilometres as FilmApi gives them, "0.00" for a member with no position. */
    static String km(String lng, String lat, JSONObject row) throws Exception {
        // isNull is true both for a missing lat and for a JSON null lat.
        return row.isNull("lat") ? "0.00" : FilmApi.distance(lng, lat, row);
    }
}
