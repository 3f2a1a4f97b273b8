/*
 * Process-wide application object. onCreate stores the singleton, initialises the image loader,
 * the Rong IM client and shared preferences, and routes custom push messages into in-app
 * broadcasts. It also owns a lazily created Volley request queue and an activity list. Every
 * server endpoint URL is built by appending a fixed path to the http_url string resource. The
 * static URL getters read that resource through the stored instance, so they work only after
 * onCreate has run.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.List;

import io.rong.app.server.broadcast.BroadcastManager;
import io.rong.app.utils.SharedPreferencesContext;
import io.rong.imkit.RongIM;

public class MyApplication extends Application {

    /**
     * Set in onCreate. getInstance and every URL getter depend on it being non-null.
     */
    private static MyApplication instance;
    /**
     * Created on first use by addToRequestQueue, not in onCreate.
     */
    private RequestQueue mRequestQueue;
    /**
     * Stays null until initGlobal runs. addActivity adds to it directly, so initGlobal must be
     * called first.
     */
    private List<Activity> activityList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library is initialised, so getInstance is valid for the rest of
        // onCreate.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        SharedPreferencesContext.init(this);
        // 推送的自定义消息即应用内广播：takeorder、sendorder、submitorder、mathorder
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // The custom message body in msg.custom is passed straight through as the
                // broadcast.
                BroadcastManager.getInstance(context).sendBroadcast(msg.custom);
            }
        });
    }

    /**
     * Returns null if called before onCreate.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The queue is built once with the application context, so it is not tied to any single
        // screen.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The tag groups requests so that Volley's cancelAll(tag) can remove them later.
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    public void initGlobal() {
        // Calling this again keeps the existing list and the activities already in it.
        if (activityList == null) {
            activityList = new LinkedList<Activity>();
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    private static String url(String path) {
        // Plain concatenation: if http_url is X, url("/refund") returns X/refund. Each path
        // therefore carries its own leading slash.
        return instance.getString(R.string.http_url) + path;
    }

    /**
     * Each getter below returns url() of one fixed path. None of them caches the result, so the
     * resource is read on every call.
     */
    public static String getActiveTicket() {
        return url("/activeTicket");
    }

    public static String getAddBabyAuth() {
        return url("/addBabyAuth");
    }

    public static String getAddBankCard() {
        return url("/addBankCard");
    }

    public static String getAddCommentPraise() {
        return url("/addCommentPraise");
    }

    public static String getAddFilmComment() {
        return url("/addFilmComment");
    }

    public static String getAddInvitedOrder() {
        return url("/addInvitedOrder");
    }

    public static String getAddInvitedbaby() {
        return url("/addInvitedbaby");
    }

    public static String getAddJoinBaby() {
        return url("/addJoinBaby");
    }

    public static String getAddMerchantComment() {
        return url("/addMerchantComment");
    }

    public static String getApkLogin() {
        return url("/apkLogin");
    }

    public static String getBabyCashout() {
        return url("/babyCashout");
    }

    public static String getBindExistsAccount() {
        return url("/bindExistsAccount");
    }

    public static String getBindNewAccount() {
        return url("/bindNewAccount");
    }

    public static String getCancelInviteOrder() {
        return url("/cancelInviteOrder");
    }

    public static String getChangePass() {
        return url("/changePass");
    }

    /**
     * The chat endpoints sit under the /chat sub-path, while the rest are at the top level.
     */
    public static String getChat_addFriendRelationship() {
        return url("/chat/addFriendRelationship");
    }

    public static String getChat_complaint() {
        return url("/chat/complaint");
    }

    public static String getChat_deleteFriend() {
        return url("/chat/deleteFriend");
    }

    public static String getChat_getMemberByCode() {
        return url("/chat/getMemberByCode");
    }

    public static String getChat_getMemberToken() {
        return url("/chat/getMemberToken");
    }

    public static String getChat_getMyChatGroups() {
        return url("/chat/getMyChatGroups");
    }

    public static String getChat_getMyFriends() {
        return url("/chat/getMyFriends");
    }

    public static String getChat_getRequestForFriend() {
        return url("/chat/getRequestForFriend");
    }

    public static String getChat_getSearchFriends() {
        return url("/chat/getSearchFriends");
    }

    public static String getChat_updateFriendRemark() {
        return url("/chat/updateFriendRemark");
    }

    public static String getFeedback() {
        return url("/feedback");
    }

    public static String getGetAllAccompanyMembers() {
        return url("/getAllAccompanyMembers");
    }

    public static String getGetBabyAuthByCode() {
        return url("/getBabyAuthByCode");
    }

    public static String getGetBabyCashouts() {
        return url("/getBabyCashouts");
    }

    public static String getGetBabyInfo() {
        return url("/getBabyInfo");
    }

    public static String getGetBabyInviteOrders() {
        return url("/getBabyInviteOrders");
    }

    public static String getGetCanInviteOrders() {
        return url("/getCanInviteOrders");
    }

    public static String getGetCanUseCouponsCount() {
        return url("/getCanUseCouponsCount");
    }

    public static String getGetCategories() {
        return url("/getCategories");
    }

    public static String getGetCinemas() {
        return url("/getCinemas");
    }

    public static String getGetCouponByOrder() {
        return url("/getCouponByOrder");
    }

    public static String getGetDistrictCinemas() {
        return url("/getDistrictCinemas");
    }

    public static String getGetDistricts() {
        return url("/getDistricts");
    }

    public static String getGetExclusiveCoupons() {
        return url("/getExclusiveCoupons");
    }

    public static String getGetFilmById() {
        return url("/getFilmById");
    }

    public static String getGetFilmCinemas() {
        return url("/getFilmCinemas");
    }

    public static String getGetFilmComments() {
        return url("/getFilmComments");
    }

    public static String getGetHotFilms() {
        return url("/getHotFilms");
    }

    public static String getGetIndexAccompanyMembers() {
        return url("/getIndexAccompanyMembers");
    }

    public static String getGetIndexBabys() {
        return url("/getIndexBabys");
    }

    public static String getGetIndexDatas() {
        return url("/getIndexDatas");
    }

    public static String getGetJoinBabys() {
        return url("/getJoinBabys");
    }

    public static String getGetMemberBankCards() {
        return url("/getMemberBankCards");
    }

    public static String getGetMemberCoupons() {
        return url("/getMemberCoupons");
    }

    public static String getGetMemberData() {
        return url("/getMemberData");
    }

    public static String getGetMemberDetails() {
        return url("/getMemberDetails");
    }

    public static String getGetMemberInviteOrders() {
        return url("/getMemberInviteOrders");
    }

    public static String getGetMemberMerchantOrders() {
        return url("/getMemberMerchantOrders");
    }

    public static String getGetMerchantComments() {
        return url("/getMerchantComments");
    }

    public static String getGetMerchantDetails() {
        return url("/getMerchantDetails");
    }

    public static String getGetMerchantOrderByCode() {
        return url("/getMerchantOrderByCode");
    }

    public static String getGetMerchants() {
        return url("/getMerchants");
    }

    public static String getGetPlans() {
        return url("/getPlans");
    }

    /**
     * Its raw response is what MerchantPayActivity expects in its result extra.
     */
    public static String getGetPosPayInfo() {
        return url("/getPosPayInfo");
    }

    /**
     * Posted by SelectMovieSeatActivity.reloadSold to refresh the sold seats after a seat
     * conflict.
     */
    public static String getGetSeatStatus() {
        return url("/getSeatStatus");
    }

    public static String getGetSeats() {
        return url("/getSeats");
    }

    public static String getGetSectionPriceById() {
        return url("/getSectionPriceById");
    }

    public static String getGetShowsForInvite() {
        return url("/getShowsForInvite");
    }

    public static String getGetStopTakeOrder() {
        return url("/getStopTakeOrder");
    }

    public static String getGetTicketCoupons() {
        return url("/getTicketCoupons");
    }

    public static String getGetTicketOrderByCode() {
        return url("/getTicketOrderByCode");
    }

    public static String getGetTicketOrders() {
        return url("/getTicketOrders");
    }

    public static String getGetUpcomingFilms() {
        return url("/getUpcomingFilms");
    }

    public static String getGetVerifyCode() {
        return url("/getVerifyCode");
    }

    public static String getRefund() {
        return url("/refund");
    }

    public static String getRegedit() {
        return url("/regedit");
    }

    public static String getSecKillTicket() {
        return url("/secKillTicket");
    }

    public static String getTakeorder() {
        return url("/takeorder");
    }

    public static String getThirdLogin() {
        return url("/thirdLogin");
    }

    /**
     * Used by SelectMovieSeatActivity.commit to lock the chosen seats into an unpaid order.
     */
    public static String getAddTicketOrder() {
        return url("/addTicketOrder");
    }

    /**
     * Used by PayActivity.payOrder once PayService.pay has returned true.
     */
    public static String getPayTicketOrder() {
        return url("/payTicketOrder");
    }

    /**
     * Used by MerchantPayActivity.payOrder to record a merchant bill after payment.
     */
    public static String getPayMerchantOrder() {
        return url("/payMerchantOrder");
    }
}
