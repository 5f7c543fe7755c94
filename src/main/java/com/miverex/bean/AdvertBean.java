/*
 * Response wrapper: status, hasData and one advert record whose vip and isLogin are nullable
 * Boolean flags.
 */
package com.miverex.bean;

public class AdvertBean {

    public String status;
    public String hasData;
    public AdverDataBean data;

    public class AdverDataBean {

        public String imageUrl;
        public String attrs;
        public Boolean vip;
        public String clickType;
        public Boolean isLogin;

    }
}
