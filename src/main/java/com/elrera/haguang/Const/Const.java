/*
 * App-wide settings held as static fields. The server base address is read once from a system
 * property, with a built-in default. Endpoint addresses are built by appending paths to it, and
 * there are also preference key names, paging and length settings, guide-page image ids, and a few
 * mutable objects shared across screens. All derived addresses are fixed when the class is first
 * loaded, so the system property must be set before any code touches this class.
 */
package com.elrera.haguang.Const;

import com.elrera.haguang.R;
import com.elrera.haguang.bean.Fapiao;
import com.elrera.haguang.bean.P10Product;

public class Const {
    /**
     * If the system property "haguang.base_url" is absent, the built-in default is used. For
     * example, with the property set, LOGIN_URL becomes that value followed by "/login_if.do".
     */
    public static String BASE_URL = System.getProperty("haguang.base_url", "http://app.shop.example:8080/api");

    /**
     * Each endpoint is concatenated once during static initialisation, so assigning a new BASE_URL
     * later leaves every derived address pointing at the old base.
     */
    public static String LOGIN_URL = BASE_URL+"/login_if.do";
    public static String AFTER_SHARE_URL = BASE_URL+"/goods_share_if.do.do";
    public static String LOGIN_OTHER_URL = BASE_URL+"/register_third_if.do";
    public static String REGISTER_URL = BASE_URL+"/register_if.do";
    public static String RESET_URL = BASE_URL+"/reset_passwd_if.do";
    public static String SENDMSG_URL = BASE_URL+"/sendmsg_if.do";
    public static String AD_DETAIL_URL = BASE_URL+"/adver_detail_if.do";
    public static String PROLIST_URL = BASE_URL+"/goods_search_if.do";
    public static String PRODETAIL_URL = BASE_URL+"/goods_promo_detail_if.do";
    public static String PROWEBVIEW_URL = BASE_URL+"/goods_promo_descr_if.do";
    public static String PROCOMMENT_URL = BASE_URL+"/get_goodscomment_if.do";
    public static String COLLECT_URL = BASE_URL+"/goods_collect_if.do";
    public static String MAIN_URL = BASE_URL+"/main_page_if.do";
    public static String MESSAGE_SHOW_URL = BASE_URL+"/getMessageflag_if.do";
    public static String MESSAGE_URL = BASE_URL+"/getMessageList_if.do";
    //读取消息
    public static String READ_MESSAGE_URL = BASE_URL+"/message_chgstatus_if.do";
    public static String CITY_URL = BASE_URL+"/getCityList_if.do";
    public static String CITY_SEARCH_URL = BASE_URL+"/getLocationList_if.do";
    public static String CATEGORY_URL = BASE_URL+"/goodtype_search_if.do";
    public static String BUYNOW_URL = BASE_URL+"/orders_buynow.do";
    public static String CANCELORDER_URL = BASE_URL+"/orders_cancel_if.do";
    public static String MODIFYFQ_URL = BASE_URL+"/orders_change_receipt_if.do";
    public static String ADDCART_URL = BASE_URL+"/add_carts_if.do";
    public static String MAP_URL = BASE_URL+"/getStoreList_if.do";
    public static String STORE_INFO_URL = BASE_URL+"/getStoreInfo_if.do";
    public static String ADDQUESTION_URL = BASE_URL+"/addQuestion_if.do";
    public static String COMMENT_URL = BASE_URL+"/add_goodscomment_if.do";
    public static String XIEYI_URL = BASE_URL+"/get_user_protocol_if.do";
    public static String TIMELIMIT_URL = BASE_URL+"/getGoodsPromotionList_if.do";
    /**
     * Unlike the other endpoints, this points to an XML file rather than a ".do" action.
     */
    public static String NEWVERSIN_URL = BASE_URL+"/js/version.xml";
    public static String SHARE_MSG = "一家更便宜的数码购物APP\"哈逛\"。快来看看吧！";
    /**
     * Package names joined by ';' into one string, so each entry has to be split out before use.
     */
    public static final String markets="com.baidu.appsearch;com.xiaomi.market;com.huawei.appmarket;"
            + "com.lenovo.leos.appstore;com.tencent.androidqqdownloader;com.wandoujia.phoenix2;"
            + "com.qihoo.appstore;com.sec.android.app.samsungapps";
    //我的订单
    public static String MYORDER_URL = BASE_URL+"/orders_list_if.do";

    /**
     * Page size for paged list requests. Being non-final, it can be changed at runtime for all
     * callers at once.
     */
    public static int ROWS = 10;//分页显示条数
    public static String CLient_ID="";//未获取到
    /**
     * These keys are final String constants. The compiler inlines them into calling code, so any
     * class that uses one must be recompiled if its value changes.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REMEMBER = "remember";
    public static final String IS_RECEIVE = "receive";
    public static final String REBATE = "rebate";
    //常用商品
    public static P10Product COMMON_PRODUCT;

    //发票默认信息
    public static Fapiao TEMPFQ = new Fapiao();


    /**
     * Boxed Boolean initialised to false. Assigning null to it would make unboxing in a condition
     * throw NullPointerException.
     */
    public static Boolean weixinLoginFlag = false;

    public static int PRO_NAME_LENGTH = 25;//商品名称的长度

    //引导页引用的图片id
    public static int[] imgIds = {R.drawable.frame_first_one,
        R.drawable.frame_first_two,
        R.drawable.frame_first_three,
        R.drawable.frame_first_four,
        R.drawable.frame_first_five};

    public static int FIRST_COUNT = 0;//引导页跳转上线
    /**
     * Uses the same ';'-separated package-name format as markets.
     */
    public static final String zhifu="com.eg.android.AlipayGphone;com.tencent.mm";

    public static int verticalMinDistance = 50;
}
