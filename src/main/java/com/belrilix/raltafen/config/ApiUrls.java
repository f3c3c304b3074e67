/*
 * Builds request URLs for a remote service, plus links to web pages shown in the app. Most
 * builders join a host, an r= route taken from one of the static route fields, and a key computed
 * by AppUtil.sortedSha1Hash from that same route. Caller values are then appended in a fixed
 * order. The route fields are public and non-final, so each builder reads whatever a field holds
 * at call time, and the route and its key both follow any reassignment. Caller values are joined
 * verbatim, so they must already be valid inside a query string.
 */
package com.belrilix.raltafen.config;

import android.text.TextUtils;

import com.raltafen.util.AppUtil;

public class ApiUrls {

    /**
     * Route names sent as r= and hashed into key=. Each keyed builder reads the same field for
     * both, so the route and its key always match.
     */
    public static String sliderApi = "slider/get";
    public static String economicInfoApi = "economic/getinfo";
    public static String newsApi = "news/get";
    public static String newsDetailApi = "news/shownews";
    public static String analystApi = "analyst/show";
    public static String commentListApi = "comment/list";
    public static String commentAddApi = "comment/add";
    public static String helpCenterApi = "helpcenter/get";
    /**
     * A complete URL rather than a route; no builder here combines it with a key.
     */
    public static String timestampUrl = "https://service.example/?r=date/timestamp";
    public static String informationApi = "information/get";
    public static String pushMsgApi = "pushmsg/get";
    public static String redBagApi = "redbag/get";
    public static String redBagCashOutApi = "redbag/enchashment";
    public static String beginnersApi = "beginners/get";
    public static String activityApi = "activity/get";
    public static String friendsListApi = "show/friendslist";
    public static String updateSettingApi = "member/updatesetting";
    public static String registerApi = "member/register";
    public static String loginApi = "member/login";
    public static String saveNicknameApi = "member/savenickname";
    public static String userInfoApi = "member/getuserinfo";
    public static String savePicApi = "member/savepic";
    public static String checkIntroducerApi = "member/chkintroducer";
    public static String billListApi = "showbill/get";
    public static String billSaveApi = "showbill/save";
    public static String commentGetListApi = "comment/getlist";
    public static String subCommentApi = "comment/getSonComment";
    public static String commentNewApi = "comment/addnew";
    public static String likeAddApi = "likes/add";

    /**
     * Full page addresses used as they are. Those ending in id= expect the caller to append the
     * item id.
     */
    public static String helpCenterUrl = "http://portal.example/?r=helpcenter";
    public static String beginnersUrl = "http://portal.example/?r=show/beginners&id=";
    public static String informationUrl = "http://portal.example/?r=show/information&id=";
    public static String showUrl = "http://portal.example/?r=show&id=";

    public static String activityUrl = "http://portal.example/activity/alist1/";

    public static String AGREEMENT_URL = "http://portal.example/?r=show/agreement";
    public static String TRADER_AGREEMENT_URL = "http://portal.example/?r=show/agreementkh";
    public static String ZST_CONFIRMATION_URL = "http://portal.example/?r=show/agreementzst";


    /**
     * The version string is appended as given, and no key parameter is added.
     */
    public static String chkVersionUrl(String version) {
        return "https://service.example/?r=app/chkversion&version=" + version;
    }

    /**
     * Carries the token and mobile as plain query parameters, with no route key.
     */
    public static String jjrUrl(String access_token, String mobile) {
        return "http://portal.example/?r=jjr&access_token=" + access_token + "&mobile=" + mobile;
    }

    /**
     * The key depends only on the route, never on paging, so it is identical on every call. Paging
     * here is fixed at page 1 with six items.
     */
    public static String sliderUrl() {
        return "https://service.example/?r=" + sliderApi + "&key=" + AppUtil.sortedSha1Hash(sliderApi) + "&p=1&pagesize=6";
    }

    public static String economicInfoUrl(String fdate) {
        return "https://service.example/?r=" + economicInfoApi + "&key=" + AppUtil.sortedSha1Hash(economicInfoApi) + "&fdate=" + fdate;
    }

    /**
     * For example, newsUrl(2, 10) ends in &p=2&pagesize=10, after the news/get route and its key.
     */
    public static String newsUrl(int currentPage, int pageSize) {
        return "https://service.example/?r=" + newsApi + "&key=" + AppUtil.sortedSha1Hash(newsApi) + "&p=" + currentPage + "&pagesize=" + pageSize;
    }

    /**
     * The aid argument is sent under the name nid.
     */
    public static String analystUrl(String aid) {
        return "https://service.example/?r=" + analystApi + "&key=" + AppUtil.sortedSha1Hash(analystApi) + "&nid=" + aid;
    }

    /**
     * Lists comments for one item, addressed by nid, then pages them with p and pagesize.
     */
    public static String commentListUrl(String aid, int currentPage, int pageSize) {
        return "https://service.example/?r=" + commentListApi + "&key=" + AppUtil.sortedSha1Hash(commentListApi) + "&nid=" + aid + "&p=" + currentPage + "&pagesize=" + pageSize;
    }

    public static String commentAddUrl(String token) {
        return "https://service.example/?r=" + commentAddApi + "&key=" + AppUtil.sortedSha1Hash(commentAddApi) + "&access_token=" + token;
    }

    /**
     * Unlike newsUrl, the lid filter is appended after the paging parameters.
     */
    public static String informationListUrl(int lid, int currentPage, int pageSize) {
        return "https://service.example/?r=" + informationApi + "&key=" + AppUtil.sortedSha1Hash(informationApi) + "&p=" + currentPage + "&pagesize=" + pageSize + "&lid=" + lid;
    }

    public static String beginnersListUrl(int catid, int currentPage, int pageSize) {
        return "http://service.example/?r=" + beginnersApi + "&key=" + AppUtil.sortedSha1Hash(beginnersApi) + "&p=" + currentPage + "&pagesize=" + pageSize + "&catid=" + catid;
    }

    public static String activityListUrl() {
        return "https://service.example/?r=" + activityApi + "&key=" + AppUtil.sortedSha1Hash(activityApi);
    }

    /**
     * Appends the category, the paging values and the caller's access token after the keyed push
     * route.
     */
    public static String pushMsgUrl(int catid, int currentPage, int pageSize, String access_token) {
        return "https://service.example/?r=" + pushMsgApi + "&key=" + AppUtil.sortedSha1Hash(pushMsgApi) + "&p=" + currentPage + "&pagesize=" + pageSize + "&catid=" + catid + "&access_token=" + access_token;
    }

    /**
     * Uses a literal route with no key, unlike the field-based builders.
     */
    public static String pushHintUrl(String access_token) {
        return "https://service.example/?r=pushmsg/getHint&access_token=" + access_token;
    }

    /**
     * Paging is fixed at page 1 with ten entries, so callers cannot ask for further pages through
     * this builder.
     */
    public static String redBagUrl(String access_token) {
        return "https://service.example/?r=" + redBagApi + "&key=" + AppUtil.sortedSha1Hash(redBagApi) + "&access_token=" + access_token + "&p=1&pagesize=10";
    }

    public static String updateSettingUrl(String access_token) {
        return "https://service.example/?r=" + updateSettingApi + "&key=" + AppUtil.sortedSha1Hash(updateSettingApi) + "&access_token=" + access_token;
    }

    /**
     * Appends the token, then hid, after the keyed cash-out route.
     */
    public static String getReceiveHongBaoUrl(String access_token, String hid) {
        return "https://service.example/?r=" + redBagCashOutApi + "&key=" + AppUtil.sortedSha1Hash(redBagCashOutApi) + "&access_token=" + access_token + "&hid=" + hid;
    }

    /**
     * The path is appended directly after the host, so it needs its own leading slash: "/a" yields
     * the host followed by /a.
     */
    public static String appPageUrl(String path) {
        return "http://portal.example" + path;
    }

    /**
     * Takes no arguments, so the URL carries only the route and its key.
     */
    public static String registerPageUrl() {
        return "https://service.example/?r=" + registerApi + "&key=" + AppUtil.sortedSha1Hash(registerApi);
    }

    public static String loginUrl() {
        return "https://service.example/?r=" + loginApi + "&key=" + AppUtil.sortedSha1Hash(loginApi);
    }

    public static String saveNicknameUrl(String access_token) {
        return "https://service.example/?r=" + saveNicknameApi + "&key=" + AppUtil.sortedSha1Hash(saveNicknameApi) + "&access_token=" + access_token;
    }

    public static String userInfoUrl(String access_token) {
        return "https://service.example/?r=" + userInfoApi + "&key=" + AppUtil.sortedSha1Hash(userInfoApi) + "&access_token=" + access_token;
    }

    public static String savePicUrl(String access_token) {
        return "https://service.example/?r=" + savePicApi + "&key=" + AppUtil.sortedSha1Hash(savePicApi) + "&access_token=" + access_token;
    }

    public static String checkIntroducerUrl(String introducer) {
        return "https://service.example/?r=" + checkIntroducerApi + "&key=" + AppUtil.sortedSha1Hash(checkIntroducerApi) + "&introducer=" + introducer;
    }

    public static String getHongBaoInstructionUrl() {
        return "http://portal.example/?r=show/hbshuoming";
    }

    /**
     * Keyed bill list for a given token, paged with p and pagesize.
     */
    public static String billListUrl(String access_token, int currentPage, int pageSize) {
        return "https://service.example/?r=" + billListApi + "&key=" + AppUtil.sortedSha1Hash(billListApi) + "&access_token=" + access_token + "&p=" + currentPage + "&pagesize=" + pageSize;
    }

    /**
     * Same paging as billListUrl, but uses a literal showbill/my route with no key.
     */
    public static String myBillListUrl(String access_token, int currentPage, int pageSize) {
        return "https://service.example/?r=showbill/my&access_token=" + access_token + "&p=" + currentPage + "&pagesize=" + pageSize;
    }

    /**
     * Shares billListApi and its key with billListUrl, but writes access_token= with no value
     * after it.
     */
    public static String publicBillListUrl(int currentPage, int pageSize) {
        return "https://service.example/?r=" + billListApi + "&key=" + AppUtil.sortedSha1Hash(billListApi) + "&access_token=" + "&p=" + currentPage + "&pagesize=" + pageSize;
    }

    public static String billSaveUrl(String access_token) {
        return "https://service.example/?r=" + billSaveApi + "&key=" + AppUtil.sortedSha1Hash(billSaveApi) + "&access_token=" + access_token;
    }

    /**
     * The model parameter is fixed to showbill, so this builder only targets bill comments even
     * though the route is generic.
     */
    public static String billCommentListUrl(String id, int currentPage, int pageSize) {
        return "https://service.example/?r=" + commentGetListApi + "&key=" + AppUtil.sortedSha1Hash(commentGetListApi) + "&id=" + id + "&model=showbill&p=" + currentPage + "&pagesize=" + pageSize;
    }

    /**
     * Sends only the page number, with no pagesize parameter.
     */
    public static String subCommentUrl(String id, int currentPage) {
        return "https://service.example/?r=" + subCommentApi + "&key=" + AppUtil.sortedSha1Hash(subCommentApi) + "&id=" + id + "&p=" + currentPage;
    }

    public static String commentNewUrl(String accessToken) {
        return "https://service.example/?r=" + commentNewApi + "&key=" + AppUtil.sortedSha1Hash(commentNewApi) + "&access_token=" + accessToken;
    }

    public static String likeAddUrl(String accessToken) {
        return "https://service.example/?r=" + likeAddApi + "&key=" + AppUtil.sortedSha1Hash(likeAddApi) + "&access_token=" + accessToken;
    }

    /**
     * TextUtils.isEmpty is true for both a null and an empty token; either case yields the bare
     * stream address with no token parameter.
     */
    public static String liveUrl(String token) {
        if (!TextUtils.isEmpty(token)) {
            return "http://stream.example/?token=" + token;
        } else {
            return "http://stream.example/";
        }
    }

    public static String aboutUrl() {
        return "http://portal.example/?r=show/about";
    }

    public static String newbieGuideUrl() {
        return "http://portal.example/?r=show/xinshoujj";
    }

    /**
     * These fixed routes take no arguments and carry no key.
     */
    public static String newsScrollUrl() {
        return "https://service.example/?r=news/scroll";
    }

    public static String countdownUrl() {
        return "https://service.example/?r=daojishi/get";
    }

    public static String isLiveUrl() {
        return "https://service.example/?r=app/islive";
    }

    /**
     * The id is sent as vid, alongside a model chosen by the caller.
     */
    public static String viewListUrl(String id, String model) {
        return "http://service.example/?r=views/list&vid=" + id + "&model=" + model;
    }

    /**
     * Literal showbill/show1 route carrying bid and the token, with no key.
     */
    public static String billDetailUrl(String bid, String token) {
        return "https://service.example/?r=showbill/show1&bid=" + bid + "&access_token=" + token;
    }

}
