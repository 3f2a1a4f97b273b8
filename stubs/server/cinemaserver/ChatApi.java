// Stand-in for the backend's chat calls (/chat/...): member profiles, friends, friend requests, groups, complaints.
// When the IM stand-in shares the process, it tells the IM its groups at start and each friend request as a contact
// notification, as the backend tells the IM server.
package cinemaserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;

/**
 * Registers the chat handlers, which read and change the shared Store's members, friends,
 * friendRequests, chatGroups and complaints tables and answer with a code, plus a result where
 * there is one. A friendship is held as two directed rows, one per member. addFriendRelationship
 * writes both rows only when a pending request (state 0) is set to state 1, and deleteFriend
 * removes every row between the pair in either direction. A repeated friend request reuses the
 * pair's existing row and resets it to state 0. Groups go to the IM client only here, once, when
 * register runs.
 */
final class ChatApi {
    static void register(Map<String, CinemaServer.Endpoint> routes, Store store) throws Exception {
        if (RongIMClient.getInstance() != null) {
            for (JSONObject g : FilmApi.rows(store, "chatGroups")) {
                List<String> members = new ArrayList<>();
                for (int i = 0; i < g.getJSONArray("members").length(); i++) {
                    members.add(g.getJSONArray("members").getString(i));
                }
                RongIMClient.getInstance().createGroup(g.getString("groupCode"), g.getString("groupName"), members);
            }
        }
        routes.put("/chat/getMemberByCode", p -> {
            JSONObject m = store.find("members", "memberCode", p.get("friendCode"));
            if (m == null) {
                return new JSONObject().put("code", 1).put("result", JSONObject.NULL);
            }
            JSONObject me = store.find("members", "memberCode", p.get("memberCode"));
            JSONObject friend = row(store, "friends", p.get("memberCode"), p.get("friendCode"));
            JSONObject result = MerchantApi.pick(m, "memberCode", "nick", "portrait", "sign", "region", "sex", "birthday",
                    "img1", "img2", "img3", "img4", "img5");
            result.put("friendDesc", friend == null ? JSONObject.NULL : friend.get("friendDesc"));
            double km = Double.parseDouble(BabyApi.km(me == null ? "" : me.getString("lng"), me == null ? "" : me.getString("lat"), m));
            result.put("distance", String.valueOf(Math.round(km * 1000)));
            result.put("relationship", me == null ? 3 : me == m ? 2 : friend != null ? 0 : 1);
            JSONArray orders = new JSONArray();
            for (JSONObject o : BabyApi.showings(store, m)) {
                orders.put(MerchantApi.pick(o, "cinemaName", "seatName", "startTime", "poster", "filmName", "priceId", "screenName",
                        "cinemaId").put("seatCode", o.get("seats")));
            }
            return new JSONObject().put("code", 0).put("result", result.put("ticketOrders", orders));
        });
        routes.put("/chat/getMyChatGroups", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject g : FilmApi.rows(store, "chatGroups")) {
                if (g.getJSONArray("members").toString().contains("\"" + p.get("memberCode") + "\"")) {
                    result.put(MerchantApi.pick(g, "groupCode", "groupName", "groupImg", "creator"));
                }
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/chat/getMyFriends", p -> {
            JSONArray result = new JSONArray();
            for (JSONObject f : store.all("friends", "memberCode", p.get("memberCode"))) {
                JSONObject m = store.find("members", "memberCode", f.getString("friendCode"));
                result.put(MerchantApi.pick(m, "memberCode", "nick", "portrait").put("friendDesc", f.get("friendDesc")));
            }
            return new JSONObject().put("code", 0).put("result", result);
        });
        routes.put("/chat/getSearchFriends", p -> {
            List<JSONObject> found = new ArrayList<>();
            String keyword = p.get("keyword");
            for (JSONObject m : FilmApi.rows(store, "members")) {
                if (keyword.equals(m.getString("memberCode")) || keyword.equals(m.getString("userName"))
                        || m.optString("nick").contains(keyword)) {
                    found.add(MerchantApi.pick(m, "memberCode", "nick", "portrait", "sex", "sign"));
                }
            }
            if (found.isEmpty()) {
                return new JSONObject().put("code", "1");
            }
            JSONObject page = FilmApi.page(found, p);
            return new JSONObject().put("code", "0")
                    .put("result", new JSONObject().put("list", page.get("list")).put("maxResults", found.size()));
        });
        routes.put("/chat/getRequestForFriend", p -> {
            String from = p.get("memberCode");
            String to = p.get("friendCode");
            if (store.find("members", "memberCode", from) == null || store.find("members", "memberCode", to) == null
                    || from.equals(to) || row(store, "friends", from, to) != null) {
                return new JSONObject().put("code", "1");
            }
            JSONObject request = row(store, "friendRequests", from, to);
            if (request == null) {
                request = new JSONObject().put("memberCode", from).put("friendCode", to);
                store.table("friendRequests").put(request);
            }
            request.put("content", p.get("content")).put("state", 0).put("createTime", FilmApi.time(System.currentTimeMillis()));
            if (RongIMClient.getInstance() != null) {
                ContactNotificationMessage notice = ContactNotificationMessage.obtain("Request", from, to, p.get("content"));
                notice.setUserInfo(new UserInfo(from, store.find("members", "memberCode", from).optString("nick"), null));
                RongIMClient.getInstance().publishSystemMessage(from, to, notice);
            }
            return new JSONObject().put("code", "0");
        });
        routes.put("/chat/addFriendRelationship", p -> {
            String me = p.get("memberCode");
            String requester = p.get("friendCode");
            JSONObject request = row(store, "friendRequests", requester, me);
            if (request == null || request.getInt("state") != 0) {
                return new JSONObject().put("code", 1);
            }
            request.put("state", Integer.parseInt(p.get("state")));
            if (request.getInt("state") == 1) {
                store.table("friends").put(new JSONObject().put("memberCode", me).put("friendCode", requester).put("friendDesc", JSONObject.NULL));
                store.table("friends").put(new JSONObject().put("memberCode", requester).put("friendCode", me).put("friendDesc", JSONObject.NULL));
            }
            return new JSONObject().put("code", 0);
        });
        routes.put("/chat/deleteFriend", p -> {
            JSONArray friends = store.table("friends");
            int removed = 0;
            for (int i = friends.length() - 1; i >= 0; i--) {
                JSONObject f = friends.getJSONObject(i);
                String a = f.getString("memberCode");
                String b = f.getString("friendCode");
                if (a.equals(p.get("memberCode")) && b.equals(p.get("friendCode")) || a.equals(p.get("friendCode")) && b.equals(p.get("memberCode"))) {
                    friends.remove(i);
                    removed++;
                }
            }
            return new JSONObject().put("code", removed > 0 ? 0 : 1);
        });
        routes.put("/chat/updateFriendRemark", p -> {
            JSONObject f = row(store, "friends", p.get("memberCode"), p.get("friendCode"));
            if (f == null) {
                return new JSONObject().put("code", 1);
            }
            f.put("friendDesc", p.get("friendDesc"));
            return new JSONObject().put("code", 0);
        });
        routes.put("/chat/complaint", p -> {
            if (store.find("members", "memberCode", p.get("complaintCode")) == null) {
                return new JSONObject().put("code", 1);
            }
            JSONObject complaint = new JSONObject().put("createTime", FilmApi.time(System.currentTimeMillis()));
            for (String key : new String[]{"complaintCode", "informant", "complaintType", "objectType"}) {
                complaint.put(key, p.get(key));
            }
            store.table("complaints").put(complaint);
            return new JSONObject().put("code", 0);
        });
    }

    /** The row of the table ("friends" or "friendRequests") from the member to the other member, or null. */
    private static JSONObject row(Store store, String table, String memberCode, String friendCode) {
        for (JSONObject r : store.all(table, "memberCode", memberCode)) {
            if (r.optString("friendCode").equals(friendCode)) {
                return r;
            }
        }
        return null;
    }
}
