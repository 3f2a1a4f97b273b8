// Stand-in for the backend's account, profile and feedback calls; tables: members, verifyCodes, feedback.
package cinemaserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

final class AccountApi {
    private static final Random RANDOM = new Random();
    private static final String[] LOGIN = {"memberId", "memberCode", "userName", "nick", "portrait", "sex"};
    private static final String[] EDITS = {"nick", "sign", "region", "birthday", "sex", "portrait", "img1", "img2", "img3", "img4", "img5"};

    static void register(Map<String, CinemaServer.Endpoint> routes, Store store, int port) throws Exception {
        routes.put("/getVerifyCode", p -> {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            JSONObject row = store.find("verifyCodes", "mobile", p.get("mobile"));
            if (row == null) {
                store.table("verifyCodes").put(row = new JSONObject().put("mobile", p.get("mobile")));
            }
            row.put("code", code);
            // Here the code only goes to standard output, while the backend this imitates texts it
            // to the phone. A test must read the code from the console or from the verifyCodes row
            // before it calls /regedit, /bindNewAccount, /forgetPassword or a code login.
            System.out.println("SMS to " + p.get("mobile") + ": " + code);
            return 1;
        });
        routes.put("/apkLogin", p -> {
            JSONObject member = store.find("members", "userName", p.get("userName"));
            if (member == null) {
                return new JSONObject().put("loginResult", 2);
            }
            JSONObject code = store.find("verifyCodes", "mobile", p.get("userName"));
            String password = "1".equals(p.get("loginType")) ? code == null ? null : md5(code.getString("code")) : member.getString("password");
            if (!p.get("password").equals(password)) {
                return new JSONObject().put("loginResult", 1);
            }
            return login(member).put("loginResult", 0);
        });
        routes.put("/thirdLogin", p -> {
            JSONObject member = store.find("members", "openid", p.get("openid"));
            return member == null ? new JSONObject().put("code", 1) : new JSONObject().put("code", 0).put("result", login(member));
        });
        routes.put("/regedit", p -> {
            if (!sent(store, p)) {
                return 2;
            }
            if (store.find("members", "userName", p.get("userName")) != null) {
                return 1;
            }
            add(store, p);
            return 0;
        });
        routes.put("/bindNewAccount", p -> {
            if (!sent(store, p)) {
                return new JSONObject().put("code", 2);
            }
            if (store.find("members", "userName", p.get("userName")) != null) {
                return new JSONObject().put("code", 1);
            }
            add(store, p).put("openid", p.get("openid"));
            return new JSONObject().put("code", 0);
        });
        routes.put("/bindExistsAccount", p -> {
            JSONObject member = store.find("members", "userName", p.get("userName"));
            if (member == null || !member.getString("password").equals(p.get("password"))) {
                return new JSONObject().put("code", 1);
            }
            member.put("openid", p.get("openid"));
            return new JSONObject().put("code", 0);
        });
        routes.put("/changePass", p -> {
            JSONObject member = store.find("members", "memberCode", p.get("memberCode"));
            if (member == null || !member.getString("password").equals(p.get("oldPassword"))) {
                return new JSONObject().put("code", 1);
            }
            member.put("password", p.get("password"));
            return new JSONObject().put("code", 0);
        });
        routes.put("/forgetPassword", p -> {
            if (!sent(store, p)) {
                return 2;
            }
            JSONObject member = store.find("members", "userName", p.get("userName"));
            if (member == null) {
                return 1;
            }
            member.put("password", p.get("password"));
            return 0;
        });
        routes.put("/chat/getMemberToken", p -> {
            JSONObject member = store.find("members", "memberCode", p.get("memberCode"));
            return member == null ? new JSONObject().put("code", 1) : new JSONObject().put("code", 0).put("result", "tk_" + member.getString("memberCode"));
        });

        routes.put("/getMemberDetails", p -> {
            JSONObject member = new JSONObject(store.find("members", "memberId", p.get("memberId")).toString());
            member.remove("password");
            return member.put("token", "tk_" + member.getString("memberCode"));
        });
        routes.put("/getMemberData", p -> {
            JSONObject member = store.find("members", "memberCode", p.get("memberCode"));
            int coupons = 0;
            for (JSONObject coupon : store.all("ticketCoupons", "memberId", member.getString("memberId"))) {
                coupons += coupon.getString("state").equals("0") || coupon.getString("state").equals("3") ? 1 : 0;
            }
            member.put("ticketCoupon", coupons);
            return new JSONObject().put("code", 0).put("result", new JSONObject().put("ticketCoupon", String.valueOf(coupons)));
        });
        routes.put("/editMember", p -> {
            JSONObject member = store.find("members", "memberId", p.get("memberId"));
            if (member == null) {
                return 1;
            }
            for (String key : EDITS) {
                String value = p.get(key);
                if (value == null) {
                    continue;
                }
                if (value.isEmpty() || value.equals("null")) {
                    member.put(key, JSONObject.NULL);
                } else if (key.equals("portrait") || key.startsWith("img")) {
                    String path = "/img/" + member.getString("memberCode") + "_" + key + "_" + store.newId() + ".jpg";
                    store.images.put(path, Base64.getDecoder().decode(value));
                    member.put(key, "http://localhost:" + port + path);
                } else {
                    member.put(key, key.equals("sex") ? Integer.parseInt(value) : value);
                }
            }
            return 0;
        });
        routes.put("/feedback", p -> {
            store.table("feedback").put(new JSONObject().put("memberId", p.get("memberId")).put("content", p.get("content"))
                    .put("createTime", FilmApi.time(System.currentTimeMillis())));
            return 0;
        });
    }

    /** The signed-in member as apkLogin and thirdLogin return it, with the IM token (a stale one the row holds). */
    private static JSONObject login(JSONObject member) throws Exception {
        return new JSONObject(member, LOGIN).put("token", member.optString("token", "tk_" + member.getString("memberCode")));
    }

    /**
     * A new member from the userName and password parameters, and the nick, profile_image_url, gender and city a
     * QQ/WeChat account sends: nick defaults to the phone number, sex to 0 (男).
     */
    private static JSONObject add(Store store, Map<String, String> p) throws Exception {
        String id = store.newId();
        JSONObject member = new JSONObject().put("memberId", id).put("memberCode", String.valueOf(10000 + Integer.parseInt(id)))
                .put("userName", p.get("userName")).put("password", p.get("password")).put("nick", or(p.get("nick"), p.get("userName")))
                .put("portrait", or(p.get("profile_image_url"), "/default_portrait")).put("sex", "女".equals(p.get("gender")) ? 1 : 0)
                .put("sign", JSONObject.NULL).put("region", or(p.get("city"), JSONObject.NULL)).put("birthday", "")
                .put("img1", JSONObject.NULL).put("img2", JSONObject.NULL)
                .put("img3", JSONObject.NULL).put("img4", JSONObject.NULL).put("img5", JSONObject.NULL)
                .put("lng", JSONObject.NULL).put("lat", JSONObject.NULL).put("ticketCoupon", 0);
        store.table("members").put(member);
        return member;
    }

    /** Whether verifyCode is the code /getVerifyCode last sent by SMS to the userName's number (the reply never carries it). */
    private static boolean sent(Store store, Map<String, String> p) throws Exception {
        JSONObject row = store.find("verifyCodes", "mobile", p.get("userName"));
        return row != null && row.getString("code").equals(p.get("verifyCode"));
    }

    private static Object or(String value, Object fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
