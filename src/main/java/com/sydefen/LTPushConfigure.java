/*
 * Stores push server settings as mutable statics, with getters and setters for the auth and
 * alarm-set URLs.
 */
package com.sydefen;

import com.sydefen.entity.CompanyVersion;

public class LTPushConfigure {

	/**
	 *  android 谷歌推送服务器账号
	 *
	 */
	public static String SEND_ID = "YOUR_SENDER_ID";
	public static String SERVER_ACCESS_KEY="YOUR_SERVER_ACCESS_KEY";	//谷歌服务器授权码
	public static CompanyVersion CURRENT_COMPANY = CompanyVersion.JALDEZO_PUSH_V2;	 //当前推送服务器的公司版本
	public static int SDK_VERSION = 1513215575;  //推送版本
	private static String AUTH="http://auth.example/g_sdkauth.php";
	private static String ALARM_SET_URL = "http://"+LTConstants.ALARM_BASIC[CURRENT_COMPANY.ordinal()]+"/pda_mao_api.php";

	public static String getAUTH() {
		return AUTH;
	}
	public static void setAUTH(String aUTH) {
		AUTH = aUTH;
	}


    public static String getAlarmSetUrl() {
        return ALARM_SET_URL;
    }
    public static void setAlarmSetUrl(String alarmSetUrl){ALARM_SET_URL = alarmSetUrl;}

}
