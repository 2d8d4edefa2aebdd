/*
 * Plain holders that Gson turns into the request JSON, so each public field name is the key sent
 * to the server, and renaming a field changes the wire format. AlarmSetBean is the top-level body;
 * it carries bells as a list of DeviceBean and app tokens as a map of TokenBean.
 */
package com.jaldezo.ltfbapush.util;

import java.util.HashMap;
import java.util.List;

/**
 * JSON bodies of the token push server.
 */
public class BeanCollection {

    public static class AlarmSetBean {
        public String act_type;
        public int push_mode;
        public String phone_type;
        public String phone_lang;
        public String account;
        public String log_sys_id;
        public String phone_imei;
        public List<DeviceBean> dev_list;
        public String popupActivity;
        public String pem;
        public int parse_type;
        public String app_expansion;
        public String web_expansion;
        public HashMap<String, TokenBean> app_token_list;
    }

    /**
     * A bell and the alarm types it pushes.
     */
    public static class DeviceBean {
        public String dev_id;
        public String dev_name;
        public String alarm_type;
    }

    public static class TokenBean {
        public String app_key;
        public String app_token;
        public String push_platform;
        public int push_mode;

        @Override
        public String toString() {
            // The token value is left out of this text.
            return "TokenBean{app_key=" + app_key + ", push_platform=" + push_platform + ", push_mode=" + push_mode + "}";
        }
    }
}
