/*
 * Response wrapper holding a list of ProjectListDataBean rows; every row field, ids and counts
 * included, is a String.
 */
package com.miverex.bean;

import java.util.List;

public class ProjectListBean {

    public String status;
    public String hasData;
    public List<ProjectListDataBean> data;

    /**
     * Non-static inner class; creating one directly needs a ProjectListBean instance.
     */
    public class ProjectListDataBean {

        public String shangYeMianJi;
        public String finishTime;
        public String vip;
        public String cnt1;
        public String referId;
        public String createTime;
        public String logo;
        public String id;
        public String publishUserId;
        public String wuYeLeiXing;
        public String zhaoShangXuQiu;
        public String openTime;
        public String cnt2;
        public String cityId;
        public String name;

    }
}
