/*
 * Response wrapper holding a list of MyIntentListDataBean rows, which carry the same seven String
 * fields as MyFollowDynamicsDataBean minus status.
 */
package com.miverex.bean;

import java.util.List;

public class MyIntentListBean {

    public String status;
    public String hasData;
    public List<MyIntentListDataBean> data;

    public class MyIntentListDataBean {
        public String realName;
        public String type;
        public String createTime;
        public String referId;
        public String avatar;
        public String id;
        public String vip;
    }
}
