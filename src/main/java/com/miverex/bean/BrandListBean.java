/*
 * Response wrapper holding a list of BrandListDataBean rows; every row field, counts and ids
 * included, is a String.
 */
package com.miverex.bean;

import java.util.List;

public class BrandListBean {

    public String status;
    public String hasData;
    public List<BrandListDataBean> data;

    /**
     * Non-static inner class; creating one directly needs a BrandListBean instance.
     */
    public class BrandListDataBean {

        public String name;
        public String vip;
        public String cnt1;
        public String referId;
        public String createTime;
        public String xuQiuMianJi;
        public String logo;
        public String id;
        public String publishUserId;
        public String kaiDianFangShi;
        public String xiangXiFenLei;
        public String yeTaiLeiXing;
        public String cityId;
        public String cnt2;

    }
}
