/*
 * Holds push settings as shared static state, and picks a server host, a URL with a port suffix
 * and an SDK key. Each value comes either from the user override fields or from arrays indexed by
 * the ordinal of LTPushConfigure.CURRENT_COMPANY. The override path applies only while
 * USER_DEFINITION is true.
 */
package com.sydefen;

import android.util.Log;

import com.sydefen.entity.CompanyVersion;

 public class LTConstants {
    public static final String CONNECT_KEY = "CONNECT_STATUS";
    public static final String STATUS_KEY = "LOG_STATUS";
     public static final String SECRET_KEY = "LTSM";
     public static boolean DEBUG_MODE = true;
     //是否需要发送ping消息
     public static boolean NEED_PING = false;
     //是否需要校验用户登录信息
     public static boolean  NEED_VERIFY = true;
     public static boolean  ALARM_SET_CLOSE = false;
     /**
      * True for every company version except the V2 constant.
      */
     public static boolean IsVersionV1(){
         return !LTPushConfigure.CURRENT_COMPANY.equals(CompanyVersion.JALDEZO_PUSH_V2);
     }

     //推送地址，按公司版本的序号取用
     public static String[] ALARM_BASIC = new String[] {
             "server1.example","server2.example","server3.example", "server4.example","server5.example","server6.example","server7.example",
     };


     private static  String SDK_KEY[] =
             new String[] {"3y7zaJ9+UcgcQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLx8=",
                             "3y7zaJ9+UcgfQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLB8=",
                             "3i72aZJ5WctBQ8k4/eH68oLv+dhBDKuTtg==",
                             "4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
                             "4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
                             "7DfvdZ9+fsJBU9Y0/6Kl/5mo9JlMG7eXpd8hZA==",
                             "9w3SfJh0UYlBXsQw5K7kqYzw4oo="
             };


     //是否使用客户定制的推送, 默认false
     public static boolean USER_DEFINITION = false;
     /**
      * These defaults take the index-0 entries once at class load and only matter while
      * USER_DEFINITION is true.
      */
     public static String USER_SDKKEY = SDK_KEY[0];
     public static String USER_BASE_URL = ALARM_BASIC[0];


     /**
      * Returns the override host when USER_DEFINITION is set; otherwise it logs and returns the
      * host at the company ordinal, so ordinal 2 gives server3.example.
      */
     public static String getBasicUrl() {
         if(LTConstants.USER_DEFINITION){
             return LTConstants.USER_BASE_URL;
         }else{
             Log.e("url ","url = "+ LTPushConfigure.CURRENT_COMPANY.ordinal());
             Log.e("url2 ","url2 = "+ ALARM_BASIC[LTPushConfigure.CURRENT_COMPANY.ordinal()]);
             return ALARM_BASIC[LTPushConfigure.CURRENT_COMPANY.ordinal()];
         }
     }


     //用于定制化需求的推送key和推送url
    public static final String DEFINITION_KEY = "LT_PUSH_KEY";
    public static final String DEFINITION_URL = "LT_PUSH_URL";

    /**
     * Makes the same choice as getBasicUrl but over SDK_KEY; both branches log only a fixed
     * placeholder, never the key itself.
     */
    public static String getCurrentSdkKey() {
         if(LTConstants.USER_DEFINITION){
             Log.v("","key=<hidden>");
             return LTConstants.USER_SDKKEY;
         }else{
             Log.v("","key=<hidden>");
             return SDK_KEY[LTPushConfigure.CURRENT_COMPANY.ordinal()];
         }
    }

    /**
     * Appends :1883 to the chosen host, so an override host of server5.example yields
     * server5.example:1883.
     */
    public static String getCustomizePushUrl() {
         if(LTConstants.USER_DEFINITION){
             return LTConstants.USER_BASE_URL + ":1883";
         }else{
             return ALARM_BASIC[LTPushConfigure.CURRENT_COMPANY.ordinal()] + ":1883";
         }
    }
 }
