/*
 * Collects every server endpoint as a string constant made by appending a feature path to HOST.
 * The constants are grouped under /user/, /home/, /game/, /comment/, /article/, /circle/,
 * /message/, /giftpack/, /ticket/, /vip/, /wallet/, /report/ and /share/. HOST and each path are
 * literals, so every field except uploadUrl is a compile-time constant that javac copies into the
 * classes using it. Changing HOST therefore needs those classes rebuilt, not just this one.
 * uploadUrl alone is a mutable static, read at run time, and starts empty.
 */
package com.cw.gamebox.net.api;

/**
 * 新接口地址（HttpClient 用）。每个常量是完整地址 HOST + 路径；请求时由 HttpClient 交给
 * {@link cn.mibetia.common.utility.ServerHost#resolve(String)}，设置了 gamebox.server 时换成那台服务器。
 */
public class ApiUrls {

    /** 接口服务器 */
    public static final String HOST = "https://api.gamebox.example";

    /** 大文件直传地址：非空时发帖页用 OkHttp 直接上传到这里，空时走 HttpClient.uploadFile(UPLOAD_FILE) */
    public static String uploadUrl = "";

    // 账号/登录
    public static final String LOGIN = HOST + "/user/login";
    public static final String SMS_LOGIN = HOST + "/user/smslogin";
    public static final String REGISTER = HOST + "/user/register";
    public static final String PHONE_REGISTER = HOST + "/user/phoneregister";
    public static final String SET_REGISTER_PASSWORD = HOST + "/user/setregisterpwd";
    public static final String RESET_PASSWORD = HOST + "/user/resetpwd";
    /**
     * SEND_SMS_CODE, SEND_VERIFICATION_CODE, GET_VERIFICATION_CODE, CHECK_VERIFICATION_CODE and
     * VERIFY_CODE are five separate paths. None aliases another, so choose by path, not by the
     * similar names.
     */
    public static final String SEND_SMS_CODE = HOST + "/user/sendsmscode";
    public static final String SEND_VERIFICATION_CODE = HOST + "/user/sendverifycode";
    public static final String GET_VERIFICATION_CODE = HOST + "/user/getverifycode";
    public static final String CHECK_VERIFICATION_CODE = HOST + "/user/checkverifycode";
    public static final String VERIFY_CODE = HOST + "/user/verifycode";
    public static final String BIND_PHONE = HOST + "/user/bindphone";
    public static final String EDIT_PHONE = HOST + "/user/editphone";
    /**
     * BIND_WECHAT and BIND_WECHAT_BY_OPEN_ID end in different segments, bindwechat and
     * bindwechatbyopenid, and are separate endpoints.
     */
    public static final String BIND_WECHAT = HOST + "/user/bindwechat";
    public static final String BIND_WECHAT_BY_OPEN_ID = HOST + "/user/bindwechatbyopenid";
    public static final String UNBIND_WECHAT = HOST + "/user/unbindwechat";
    public static final String GET_REAL_NAME_INFO = HOST + "/user/getrealname";
    public static final String SET_REAL_NAME_INFO = HOST + "/user/setrealname";

    // 用户资料/关注
    public static final String MINE_INFO = HOST + "/user/mineinfo";
    /**
     * These share the /user/ prefix with the account group above, so only the last segment tells
     * them apart.
     */
    public static final String USER_PROFILE = HOST + "/user/profile";
    public static final String USER_HOMEPAGE = HOST + "/user/homepage";
    public static final String USER_ARTICLE_LIST = HOST + "/user/articlelist";
    public static final String USER_FANS_LIST = HOST + "/user/fanslist";
    public static final String USER_FOLLOW = HOST + "/user/follow";
    public static final String USER_FOLLOW_LIST = HOST + "/user/followlist";
    /**
     * FOLLOW points at /user/followgame. This differs from FOLLOW_USER (/user/followuser) and
     * USER_FOLLOW (/user/follow), so the three are not interchangeable.
     */
    public static final String FOLLOW = HOST + "/user/followgame";
    public static final String FOLLOW_USER = HOST + "/user/followuser";
    /** 当前用户的关注状态：关注的用户 id、订阅号/游戏圈、担任和申请中的版主圈子（FollowManager.refresh） */
    public static final String FOLLOW_STATE = HOST + "/user/followstate";
    public static final String UPDATE_GENDER = HOST + "/user/updategender";
    public static final String UPDATE_INTRODUCTION = HOST + "/user/updateintro";
    public static final String UPDATE_NICKNAME = HOST + "/user/updatenickname";
    /**
     * UPDATE_PORTRAIT and UPLOAD_PORTRAIT differ by one word. HttpClient.upload sends in-memory
     * bytes as a multipart part to whichever address it is given.
     */
    public static final String UPDATE_PORTRAIT = HOST + "/user/updateportrait";
    public static final String UPLOAD_PORTRAIT = HOST + "/user/uploadportrait";

    // 首页/搜索/活动
    public static final String HOME_MODULE_LIST = HOST + "/home/modulelist";
    /**
     * Home, search and activity paths all sit under /home/, including the search hot words and
     * suggestions.
     */
    public static final String HOME_TAB_SHOW = HOST + "/home/tabshow";
    public static final String SEARCH_HOT_WORDS = HOST + "/home/hotwords";
    public static final String SEARCH_SUGGESTION = HOST + "/home/suggestion";
    public static final String ACTIVITY_LIST = HOST + "/home/activitylist";
    public static final String MINE_ACTIVITY = HOST + "/home/mineactivity";
    public static final String OPERATE_RECOMMEND = HOST + "/home/operaterecommend";

    // 游戏/排行/预约/下载
    public static final String GAME_LIST = HOST + "/game/list";
    public static final String GAME_RANK_LIST = HOST + "/game/ranklist";
    public static final String GAME_TAB_MODULES = HOST + "/game/tabmodules";
    public static final String GAME_TAG = HOST + "/game/tag";
    public static final String GAME_TAG_LIST = HOST + "/game/taglist";
    public static final String RANK_TAG_LIST = HOST + "/game/ranktaglist";
    public static final String TAB_GAME_LIST = HOST + "/game/tabgamelist";
    public static final String RECOMMEND_GAMES = HOST + "/game/recommend";
    public static final String INSTALLED_GAME_LIST = HOST + "/game/installedlist";
    public static final String GAME_DOWNLOAD_INFO = HOST + "/game/downloadinfo";
    /**
     * Reservation endpoints live under /game/, not under a prefix of their own.
     */
    public static final String RESERVE = HOST + "/game/reserve";
    public static final String CHECK_RESERVE = HOST + "/game/checkreserve";
    public static final String RESERVE_GAME_LIST = HOST + "/game/reservelist";

    // 游戏评论/评分/回复
    public static final String GAME_SCORE = HOST + "/comment/gamescore";
    /**
     * The comment group has near-synonyms on different paths: COMMENT_LIKE versus LIKE_COMMENT,
     * COMMENT_DELETE versus DELETE_COMMENT, and COMMENT_PUBLISH versus COMMENT_SUBMIT. None of
     * them aliases another.
     */
    public static final String GAME_COMMENT_LIST = HOST + "/comment/gamelist";
    public static final String GAME_HOT_COMMENT_LIST = HOST + "/comment/gamehotlist";
    public static final String GAME_MY_COMMENT_LIST = HOST + "/comment/gamemylist";
    public static final String COMMENT_PUBLISH = HOST + "/comment/publish";
    public static final String COMMENT_SUBMIT = HOST + "/comment/submit";
    public static final String COMMENT_PRAISE = HOST + "/comment/praise";
    public static final String COMMENT_SCORE_SUMMARY = HOST + "/comment/scoresummary";
    public static final String USER_GAME_COMMENT_LIST = HOST + "/comment/usergamelist";
    public static final String HOT_COMMENT_LIST = HOST + "/comment/hotlist";
    public static final String MY_COMMENT_LIST = HOST + "/comment/mylist";
    public static final String ALL_COMMENT_LIST = HOST + "/comment/alllist";
    /**
     * The _URL suffix is only in the name; the value follows the same HOST plus path pattern as
     * the rest.
     */
    public static final String COMMENT_LIST_URL = HOST + "/comment/list";
    public static final String COMMENT_REPLY_LIST = HOST + "/comment/replylist";
    public static final String COMMENT_LIKE = HOST + "/comment/like";
    public static final String COMMENT_DELETE = HOST + "/comment/delete";
    public static final String DELETE_COMMENT = HOST + "/comment/deletecomment";
    public static final String LIKE_COMMENT = HOST + "/comment/likecomment";
    public static final String LIKE_REPLY = HOST + "/comment/likereply";
    public static final String REPLY_DETAIL = HOST + "/comment/replydetail";
    /**
     * REPLY_LIST ends in /comment/replies. /comment/replylist is COMMENT_REPLY_LIST above.
     */
    public static final String REPLY_LIST = HOST + "/comment/replies";

    // 文章/帖子
    public static final String ARTICLE_INFO = HOST + "/article/info";
    public static final String ARTICLE_LIST = HOST + "/article/list";
    public static final String ARTICLE_LIST_BY_TAGS = HOST + "/article/listbytags";
    public static final String ARTICLE_RECOMMEND = HOST + "/article/recommend";
    public static final String ARTICLE_TAG_LIST = HOST + "/article/taglist";
    public static final String ARTICLE_TAB_SHOW = HOST + "/article/tabshow";
    public static final String ARTICLE_COMMENT = HOST + "/article/comment";
    public static final String ARTICLE_REPLY = HOST + "/article/reply";
    public static final String ARTICLE_LIKE = HOST + "/article/like";
    public static final String ARTICLE_DELETE = HOST + "/article/delete";
    public static final String ARTICLE_ESSENCE = HOST + "/article/essence";
    public static final String ARTICLE_TOP = HOST + "/article/top";
    public static final String PUBLISH_ESSAY = HOST + "/article/publishessay";
    public static final String PUBLISH_POST = HOST + "/article/publishpost";
    public static final String PUBLISH_REPLY = HOST + "/article/publishreply";
    /**
     * Uploads sent here through HttpClient.uploadFile carry the file in a multipart part named
     * "file". The part sits beside either the plain fields or one encrypted content field.
     */
    public static final String UPLOAD_FILE = HOST + "/article/upload";
    /**
     * GOODS_LIST_URL and SUBMIT_REPORT sit under /article/, not in the /report/ group.
     */
    public static final String GOODS_LIST_URL = HOST + "/article/goodslist";
    public static final String SUBMIT_REPORT = HOST + "/article/report";

    // 游戏圈/话题/版主
    public static final String GAME_CIRCLE_DEFAULT_TAG = HOST + "/circle/defaulttag";
    /**
     * Circle, topic and moderator endpoints all share /circle/.
     */
    public static final String GAME_CIRCLE_INFO = HOST + "/circle/info";
    public static final String GAME_CIRCLE_TAGS = HOST + "/circle/tags";
    public static final String CIRCLE_TAG_LIST = HOST + "/circle/taglist";
    public static final String HOT_GAME_CIRCLES = HOST + "/circle/hot";
    public static final String SEARCH_GAME_CIRCLES = HOST + "/circle/search";
    public static final String TOPIC_INFO = HOST + "/circle/topicinfo";
    public static final String TOPIC_MENUS = HOST + "/circle/topicmenus";
    public static final String MY_TOPIC_LIST = HOST + "/circle/mytopics";
    /** 关注/取消关注订阅号或游戏圈（FollowManager.follow/unfollow） */
    public static final String TOPIC_FOLLOW = HOST + "/circle/topicfollow";
    /**
     * APPLY_MODERATOR, MODERATOR_CIRCLE_LIST and MODERATOR_QUALIFICATIONS are three distinct
     * /circle/ paths.
     */
    public static final String APPLY_MODERATOR = HOST + "/circle/applymoderator";
    public static final String MODERATOR_CIRCLE_LIST = HOST + "/circle/moderatorcircles";
    public static final String MODERATOR_QUALIFICATIONS = HOST + "/circle/moderatorqualifications";

    // 动态/消息
    public static final String DYNAMIC_LIST = HOST + "/message/dynamiclist";
    /**
     * Dynamic and message endpoints share /message/. REPORT_TOPIC_READ lives here at
     * /message/topicread, not in the /report/ group.
     */
    public static final String DYNAMIC_DETAIL = HOST + "/message/dynamicdetail";
    public static final String DYNAMIC_COMMENT = HOST + "/message/dynamiccomment";
    public static final String DYNAMIC_COMMENT_LIKE = HOST + "/message/dynamiccommentlike";
    public static final String MESSAGE_LIST = HOST + "/message/list";
    public static final String MESSAGE_READ = HOST + "/message/read";
    public static final String MESSAGE_CLICK = HOST + "/message/click";
    public static final String MESSAGE_ARCHIVES = HOST + "/message/archives";
    public static final String TOPIC_MESSAGE_CLICK = HOST + "/message/topicclick";
    public static final String REPORT_TOPIC_READ = HOST + "/message/topicread";

    // 礼包
    public static final String GIFTPACK_LIST = HOST + "/giftpack/list";
    /**
     * GIFTPACK_RECEIVE (/giftpack/receive) and RECEIVE_GIFTPACK (/giftpack/receivegiftpack) are
     * separate endpoints.
     */
    public static final String GIFTPACK_MODULE = HOST + "/giftpack/module";
    public static final String GIFTPACK_RECEIVE = HOST + "/giftpack/receive";
    public static final String RECEIVE_GIFTPACK = HOST + "/giftpack/receivegiftpack";

    // 代金券/周月卡/兑换
    public static final String TICKET_LIST = HOST + "/ticket/list";
    public static final String TICKET_INFO = HOST + "/ticket/info";
    /**
     * Three receive-style paths exist side by side: TICKET_RECEIVE, RECEIVE_TICKET and
     * CLAIM_TICKET. CHECK_TICKET and CHECK_TICKET_CLAIM are likewise two separate checks.
     */
    public static final String TICKET_RECEIVE = HOST + "/ticket/receive";
    public static final String TICKET_GAME_LIST = HOST + "/ticket/gamelist";
    public static final String RECEIVE_TICKET = HOST + "/ticket/receiveticket";
    public static final String CLAIM_TICKET = HOST + "/ticket/claim";
    public static final String CHECK_TICKET = HOST + "/ticket/check";
    public static final String CHECK_TICKET_CLAIM = HOST + "/ticket/checkclaim";
    /**
     * Card endpoints share /ticket/ with the tickets. The week and month card pair ends in
     * weekmonthcards and weekmonthtickets.
     */
    public static final String CARD_DETAIL = HOST + "/ticket/carddetail";
    public static final String CARD_GAME_LIST = HOST + "/ticket/cardgamelist";
    public static final String CARD_LIST = HOST + "/ticket/cardlist";
    public static final String GAME_CARD_LIST = HOST + "/ticket/gamecardlist";
    public static final String WEEK_MONTH_CARD_LIST = HOST + "/ticket/weekmonthcards";
    public static final String WEEK_MONTH_CARD_TICKETS = HOST + "/ticket/weekmonthtickets";
    public static final String VIP_TICKET_LIST = HOST + "/ticket/viplist";
    /**
     * The exchange endpoints end in exchangepwd, exchangereceive and exchangerecords under
     * /ticket/.
     */
    public static final String EXCHANGE_PASSWORD = HOST + "/ticket/exchangepwd";
    public static final String EXCHANGE_RECEIVE_TICKET = HOST + "/ticket/exchangereceive";
    public static final String EXCHANGE_RECORD_LIST = HOST + "/ticket/exchangerecords";

    // VIP
    public static final String VIP_ACTIVITY_LIST = HOST + "/vip/activitylist";
    public static final String VIP_MODULE_LIST = HOST + "/vip/modulelist";
    /**
     * VIP_PRIVILEGE_INFO (/vip/privilegeinfo) and PRIVILEGE_INFO (/vip/privilege) are different
     * endpoints.
     */
    public static final String VIP_PRIVILEGE_INFO = HOST + "/vip/privilegeinfo";
    public static final String PRIVILEGE_INFO = HOST + "/vip/privilege";

    // 钱包/支付
    public static final String WALLET_INFO = HOST + "/wallet/info";
    public static final String CHARGE_AMOUNT_LIST = HOST + "/wallet/amountlist";
    /**
     * ORDER_CREATE and PAY_SUBMIT are separate /wallet/ paths.
     */
    public static final String ORDER_CREATE = HOST + "/wallet/ordercreate";
    /** 取订单的支付页（PaymentManager）：地址、参数、提交方式、商户回调地址、订单号 */
    public static final String PAY_SUBMIT = HOST + "/wallet/paysubmit";
    public static final String TRANSACTION_DETAIL = HOST + "/wallet/transactiondetail";
    public static final String TRANSACTION_LIST = HOST + "/wallet/transactions";
    /**
     * All four pay-password paths begin with /wallet/paypwd and end in modify, status, switch or
     * reset.
     */
    public static final String PAY_PASSWORD_MODIFY = HOST + "/wallet/paypwdmodify";
    public static final String PAY_PASSWORD_STATUS = HOST + "/wallet/paypwdstatus";
    public static final String PAY_PASSWORD_SWITCH = HOST + "/wallet/paypwdswitch";
    public static final String RESET_PAY_PASSWORD = HOST + "/wallet/paypwdreset";
    /**
     * Pay codes use their own /wallet/ paths, apart from the /user/ SMS and verification code
     * endpoints.
     */
    public static final String SEND_PAY_CODE = HOST + "/wallet/sendpaycode";
    public static final String VERIFY_PAY_CODE = HOST + "/wallet/verifypaycode";

    // 统计上报
    public static final String AD_REPORT = HOST + "/report/ad";
    /**
     * ACTIVITY_CLICK and ACTIVITY_CLICK_REPORT are two paths, /report/activityclick and
     * /report/activityclickreport.
     */
    public static final String ACTIVITY_CLICK = HOST + "/report/activityclick";
    public static final String ACTIVITY_CLICK_REPORT = HOST + "/report/activityclickreport";
    public static final String BUTTON_EVENT = HOST + "/report/button";
    /**
     * HttpClient.reportStat posts type, action, position, extend and regioncode here with no
     * callback.
     */
    public static final String EXTEND_EVENT = HOST + "/report/extend";
    public static final String FOREGROUND_STATE = HOST + "/report/foreground";
    public static final String MENU_CLICK_REPORT = HOST + "/report/menuclick";
    public static final String PUSH_CLICK_REPORT = HOST + "/report/pushclick";
    public static final String REPORT_CLICK = HOST + "/report/click";
    public static final String TAG_CLICK_REPORT = HOST + "/report/tagclick";
    /**
     * The three article statistics paths end in articleexposure, articleshowtime and articlebrowse
     * under /report/.
     */
    public static final String ARTICLE_EXPOSURE = HOST + "/report/articleexposure";
    public static final String ARTICLE_SHOW_TIME = HOST + "/report/articleshowtime";
    public static final String ARTICLE_BROWSE = HOST + "/report/articlebrowse";
    public static final String DOWNLOAD_REPORT = HOST + "/report/download";
    public static final String CARD_REPORT = HOST + "/report/card";

    // 分享
    public static final String SHARE_TYPES = HOST + "/share/types";
    /** 分享上报：开始分享 status 0，分享成功 status 1（ShareHelper.report） */
    public static final String SHARE_REPORT = HOST + "/share/report";
}
