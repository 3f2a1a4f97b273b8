/*
 * Builds the request parameter map for each server call, one static method per call. Almost all of
 * them go through params, which takes alternating keys and values, replaces null values with empty
 * strings and returns a new mutable HashMap, so a null argument is sent as an empty field rather
 * than left out. Several methods reuse another method's key set by delegating to it. Two methods
 * return a ready query string instead of a map. getBindNewAccountParams also reads static fields
 * of ThirdLoadBean at call time.
 */
package com.norvania.cinema.tool;

import android.graphics.Bitmap;

import com.norvania.cinema.bean.ThirdLoadBean;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class ParserConfig {

    /**
     * kv must have an even number of entries; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value, and a call with no
     * arguments returns an empty map.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are defaulted: params("mobile", null) yields {mobile=""}.
            map.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return map;
    }

    public static Map<String, String> getGetVerifyCodeParams(String mobile) {
        return params("mobile", mobile);
    }

    /**
     * The password goes into the map exactly as passed, with no hashing here.
     */
    public static Map<String, String> getApkLoginParams(String userName, String password, String loginType) {
        return params("userName", userName, "password", password, "loginType", loginType);
    }

    /**
     * platform is converted with String.valueOf, so 2 becomes "2".
     */
    public static Map<String, String> getThirdLoginParams(int platform, String openid) {
        return params("platform", String.valueOf(platform), "openid", openid);
    }

    /**
     * Uses the same userName and password keys as the login map, with verifyCode in place of
     * loginType.
     */
    public static Map<String, String> getRegeditParams(String userName, String password, String verifyCode) {
        return params("userName", userName, "password", password, "verifyCode", verifyCode);
    }

    /**
     * Adds the ThirdLoadBean static fields as they are at the moment of the call; any that are
     * null are sent as empty fields.
     */
    public static Map<String, String> getBindNewAccountParams(String userName, String password, String verifyCode) {
        return params("userName", userName, "password", password, "verifyCode", verifyCode,
                "platform", String.valueOf(ThirdLoadBean.platform), "openid", ThirdLoadBean.openid,
                "nick", ThirdLoadBean.nick, "profile_image_url", ThirdLoadBean.profile_image_url,
                "gender", ThirdLoadBean.gender, "city", ThirdLoadBean.city);
    }

    public static Map<String, String> getBindExistsAccountParams(String userName, String password) {
        // Delegates with a null verifyCode, so the map has the same nine keys with verifyCode
        // empty.
        return getBindNewAccountParams(userName, password, null);
    }

    public static Map<String, String> getChangePassParams(String memberCode, String oldPassword, String password) {
        // Both the old and the new password are sent as given; the two are not compared here.
        return params("memberCode", memberCode, "oldPassword", oldPassword, "password", password);
    }

    public static Map<String, String> getChat_getMemberTokenParams(String memberCode) {
        return params("memberCode", memberCode);
    }

    /**
     * Uses the key memberId, while getGetMemberDataParams sends memberCode; the two maps use
     * different keys.
     */
    public static Map<String, String> getMemberDetailsParams(String memberId) {
        return params("memberId", memberId);
    }

    public static Map<String, String> getGetMemberDataParams(String memberCode) {
        return params("memberCode", memberCode);
    }

    /**
     * Takes only the city; getGetDistrictsParams builds an identical map.
     */
    public static Map<String, String> getIndexDatasParams(String city) {
        return params("city", city);
    }

    /**
     * Paging numbers are converted to text: pageNo 2 and pageSize 20 give "2" and "20".
     */
    public static Map<String, String> getHotFilmsParams(int pageNo, int pageSize, String city) {
        return params("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize), "city", city);
    }

    public static Map<String, String> getUpcomingFilmsParams(int pageNo, int pageSize, String city) {
        // Delegates, so the upcoming and hot film lists send the same three keys.
        return getHotFilmsParams(pageNo, pageSize, city);
    }

    public static Map<String, String> getFilmByIdParams(String filmId) {
        return params("filmId", filmId);
    }

    /**
     * Uses the same single filmId key as getFilmByIdParams.
     */
    public static Map<String, String> getGetFilmCommentsParams(String filmId) {
        return params("filmId", filmId);
    }

    public static Map<String, String> getAddFilmCommentParams(String filmId, String memberId, String content, String score) {
        // score is a string and is sent unchanged; no range check is made here.
        return params("filmId", filmId, "memberId", memberId, "content", content, "score", score);
    }

    public static Map<String, String> addCommentParams(String commentId, String memberId) {
        // Pairs a comment with a member; no content or score is sent.
        return params("commentId", commentId, "memberId", memberId);
    }

    public static Map<String, String> getGetDistrictsParams(String city) {
        return params("city", city);
    }

    public static Map<String, String> getCinemasParams(int pageNo, int pageSize, String city, String lng, String lat,
                                                       String district, String filmId, String cinemaName) {
        // Builds eight keys; any filter left null, such as district or cinemaName, is sent as an
        // empty field rather than dropped.
        return params("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize), "city", city,
                "lng", lng, "lat", lat, "district", district, "filmId", filmId, "cinemaName", cinemaName);
    }

    public static Map<String, String> getGetFilmCinemasParams(int pageNo, int pageSize, String city, String lng, String lat,
                                                              String district, String filmId, String cinemaName) {
        // Delegates unchanged, so both cinema list calls send the same eight keys.
        return getCinemasParams(pageNo, pageSize, city, lng, lat, district, filmId, cinemaName);
    }

    public static Map<String, String> getPlansParams(String cinemaId) {
        return params("cinemaId", cinemaId);
    }

    public static Map<String, String> getSectionPriceByIdParams(String priceId) {
        return params("priceId", priceId);
    }

    public static Map<String, String> getSeatsParams(String sectionId, String priceId) {
        // Needs both sectionId and priceId, unlike getSeatStatusParams, which sends priceId alone.
        return params("sectionId", sectionId, "priceId", priceId);
    }

    public static Map<String, String> getSeatStatusParams(String priceId) {
        return params("priceId", priceId);
    }

    public static Map<String, String> getAddTicketOrderParams(String memberId, String priceId, String seats, String inviteCode) {
        // A null inviteCode is sent as an empty inviteCode field.
        return params("memberId", memberId, "priceId", priceId, "seats", seats, "inviteCode", inviteCode);
    }

    public static Map<String, String> getPayTicketOrderParams(String orderCode, String ticketCoupons, String couponCode) {
        // Either coupon argument may be null; each null one is then sent as an empty field.
        return params("orderCode", orderCode, "ticketCoupons", ticketCoupons, "couponCode", couponCode);
    }

    public static Map<String, String> getTicketOrdersParams(String memberId, String paymentState, String ticketState) {
        // Both filter states are passed through as strings without validation.
        return params("memberId", memberId, "paymentState", paymentState, "ticketState", ticketState);
    }

    public static Map<String, String> getTicketOrderByCodeParams(String orderCode) {
        return params("orderCode", orderCode);
    }

    public static Map<String, String> getRefundParams(String orderCode, int reason) {
        // reason is an int turned into text, so 3 becomes "3".
        return params("orderCode", orderCode, "reason", String.valueOf(reason));
    }

    /**
     * Has the same memberCode-plus-state shape as GetBabyInviteOrders and GetMemberInvitedOrder.
     */
    public static Map<String, String> GetMemberMerchantOrders(String memberCode, String state) {
        return params("memberCode", memberCode, "state", state);
    }

    public static Map<String, String> CancelInviteOrder(String orderCode) {
        return params("orderCode", orderCode);
    }

    public static Map<String, String> getPosPayInfoParams(String memberId, String merchantId) {
        return params("memberId", memberId, "merchantId", merchantId);
    }

    public static Map<String, String> getPayMerchantOrderParams(String memberId, String merchantId, String price) {
        // price is a preformatted string and is sent as given.
        return params("memberId", memberId, "merchantId", merchantId, "price", price);
    }

    public static Map<String, String> getTicketCouponsParams(String memberId, String state) {
        // Delegates with null cinemaId and orderCode, so both are sent as empty fields.
        return getTicketCouponsParams(memberId, state, null, null);
    }

    public static Map<String, String> getTicketCouponsParams(String memberId, String state, String cinemaId, String orderCode) {
        // Fixes pageNo to "1" and pageSize to "1000"; callers cannot page through coupons with
        // this method.
        return params("pageNo", "1", "pageSize", "1000", "memberId", memberId, "state", state,
                "orderCode", orderCode, "cinemaId", cinemaId);
    }

    public static Map<String, String> getActiveTicketParams(String couponCode) {
        return params("couponCode", couponCode);
    }

    public static String getSecKillTicketParams(String memberId, String mtaId) {
        // Builds a query string instead of a map by plain concatenation, so a null argument
        // appears as the literal text null, as in ?memberId=null&mtaId=7.
        return "?memberId=" + memberId + "&mtaId=" + mtaId;
    }

    public static Map<String, String> GetCanUseCoupon(String memberId, String base, String merchantId) {
        return params("memberId", memberId, "base", base, "merchantId", merchantId);
    }

    public static Map<String, String> getMemberCouponsParams(String memberId) {
        return params("memberId", memberId);
    }

    public static Map<String, String> getGetExclusiveCouponsParams(String memberId) {
        // Sends the member id under the key id, not memberId.
        return params("id", memberId);
    }

    public static Map<String, String> getGetCouponByOrderParams(String orderCode) {
        return params("orderCode", orderCode);
    }

    public static Map<String, String> getMerchantsParams(int pageNo, int pageSize, String city, String lng, String lat,
                                                         String merchantName, String cinemaId, String categoryId) {
        // Uses the same paging and location keys as getCinemasParams, with merchantName, cinemaId
        // and categoryId as the filters.
        return params("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize), "city", city,
                "lng", lng, "lat", lat, "merchantName", merchantName, "cinemaId", cinemaId, "categoryId", categoryId);
    }

    public static String getMerchantDetailsParams(String merchantId) {
        // Like getSecKillTicketParams, returns a query suffix starting with ? rather than a form
        // map.
        return "?merchantId=" + merchantId;
    }

    public static Map<String, String> getMerchantComments(int pageNo, int pageSize, String merchantId) {
        // Merchant comments are requested page by page, while getGetFilmCommentsParams sends no
        // paging keys.
        return params("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize), "merchantId", merchantId);
    }

    public static Map<String, String> getaddMerchantComment(String merchantId, String memberCode, String content, String score) {
        // Identifies the author by memberCode, whereas getAddFilmCommentParams uses memberId.
        return params("merchantId", merchantId, "memberCode", memberCode, "content", content, "score", score);
    }

    public static Map<String, String> getDistrictCinemasParams(String city, String lng, String lat) {
        return params("city", city, "lng", lng, "lat", lat);
    }

    public static Map<String, String> getGetCategoriesParams() {
        // Returns an empty but mutable map, as params() with no arguments always does.
        return params();
    }

    public static Map<String, String> GetIndexBabys() {
        return params();
    }

    public static Map<String, String> getIndexAccompanyMembersParams(int pageNo, int pageSize, String lng, String lat) {
        // Coordinates are strings passed through as given, so their precision depends on how the
        // caller formatted them.
        return params("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize), "lng", lng, "lat", lat);
    }

    public static Map<String, String> getAllAccompanyMembersParams(int pageNo, int pageSize, String lng, String lat) {
        // Delegates, so the full list and the index list send the same four keys.
        return getIndexAccompanyMembersParams(pageNo, pageSize, lng, lat);
    }

    public static Map<String, String> getAllAccompanyMembersParams(int pageNo, int pageSize, String lng, String lat, int sex) {
        // Adds a fifth key to the new map returned by the delegate; each call builds its own
        // HashMap, so no other map is changed.
        Map<String, String> map = getIndexAccompanyMembersParams(pageNo, pageSize, lng, lat);
        map.put("sex", String.valueOf(sex));
        return map;
    }

    public static Map<String, String> GetBabyAuthByCode(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> AddBabyAuth(String memberCode, Bitmap bitmap, String identityCard, String realName) {
        String img = null;
        // Without a bitmap, img stays null and is sent as an empty field.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 40 gives a smaller upload at the cost of image detail; the bytes are
            // then Base64 encoded on one line so they fit in a form field.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            img = Base64.encode(baos.toByteArray());
        }
        return params("memberCode", memberCode, "img", img, "identityCard", identityCard, "realName", realName);
    }

    public static Map<String, String> GetBabyInfo(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> AddInvitedbaby(String memberCode, String price, String lat, String lng) {
        return params("memberCode", memberCode, "price", price, "lat", lat, "lng", lng);
    }

    public static Map<String, String> StopTakeOrder(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> BabyCashout(String memberCode, String cardId) {
        return params("memberCode", memberCode, "cardId", cardId);
    }

    public static Map<String, String> GetCashOrders(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> AddBankCard(String memberCode, String cardNum, String userName, String bankType,
                                                  String city, String bankName) {
        // All six values are plain strings; any that are null, such as an unknown city, are sent
        // as empty fields.
        return params("memberCode", memberCode, "cardNum", cardNum, "userName", userName, "bankType", bankType,
                "city", city, "bankName", bankName);
    }

    public static Map<String, String> GetMemberBankCards(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> GetBabyInviteOrders(String memberCode, String state) {
        return params("memberCode", memberCode, "state", state);
    }

    public static Map<String, String> CanInviteOrders(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> GetJoinBabys(String orderCode) {
        return params("orderCode", orderCode);
    }

    public static Map<String, String> babyTakeOrder(String orderCode, String memberCode) {
        // The arguments come in the order orderCode then memberCode, the reverse of most methods
        // here.
        return params("orderCode", orderCode, "memberCode", memberCode);
    }

    public static Map<String, String> AddInvitedOrder(String memberCode, String showTime, String sex, String cinemaName,
                                                      String cinemaCode, String filmName, String filmCode, String remark,
                                                      String babyCode, String priceId, String lat, String lng) {
        // showTime, sex and the codes are sent as the caller's strings; a null remark becomes an
        // empty field.
        return params("memberCode", memberCode, "showTime", showTime, "sex", sex, "cinemaCode", cinemaCode,
                "filmCode", filmCode, "remark", remark, "babyCode", babyCode, "priceId", priceId,
                "lat", lat, "lng", lng);
    }

    public static Map<String, String> GetShowsForInvite(String orderCode) {
        return params("orderCode", orderCode);
    }

    public static Map<String, String> GetMemberInvitedOrder(String memberCode, String state) {
        return params("memberCode", memberCode, "state", state);
    }

    public static Map<String, String> getChat_getMemberByCodeParams(String friendCode, String memberCode) {
        // The arguments come in the order friendCode then memberCode, the opposite of most chat
        // calls here.
        return params("friendCode", friendCode, "memberCode", memberCode);
    }

    public static Map<String, String> getChat_getMyChatGroupsParams(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> getChat_getMyFriendsParams(String memberCode) {
        return params("memberCode", memberCode);
    }

    public static Map<String, String> getChat_getSearchFriendsParams(int pageNo, int pageSize, String keyword) {
        // The keyword search is paged; pageNo and pageSize become text as in the film lists.
        return params("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize), "keyword", keyword);
    }

    public static Map<String, String> getChat_getRequestForFriendParams(String memberCode, String friendCode, String content) {
        return params("memberCode", memberCode, "friendCode", friendCode, "content", content);
    }

    public static Map<String, String> addFriendRelationshipParams(String memberCode, String friendCode) {
        // Fixes state to "1" on every call; callers cannot choose another state here.
        return params("memberCode", memberCode, "friendCode", friendCode, "state", "1");
    }

    public static Map<String, String> getChat_deleteFriendParams(String memberCode, String friendCode) {
        return params("memberCode", memberCode, "friendCode", friendCode);
    }

    public static Map<String, String> getChat_updateFriendRemarkParams(String friendCode, String memberCode, String friendDesc) {
        // The parameters arrive as friendCode then memberCode, but the map is built in the other
        // order; with a HashMap the order has no effect.
        return params("memberCode", memberCode, "friendCode", friendCode, "friendDesc", friendDesc);
    }

    public static Map<String, String> getChat_complaintParams(String complaintCode, String informant, String complaintType,
                                                              String objectType) {
        // All four complaint fields are strings passed through; complaintType and objectType are
        // not checked here.
        return params("complaintCode", complaintCode, "informant", informant, "complaintType", complaintType,
                "objectType", objectType);
    }

    public static Map<String, String> getFeedbackParams(String memberId, String content) {
        // Feedback identifies the sender by memberId, not memberCode.
        return params("memberId", memberId, "content", content);
    }
}
