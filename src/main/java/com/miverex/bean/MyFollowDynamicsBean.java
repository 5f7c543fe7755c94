/*
 * Response wrapper holding a list of MyFollowDynamicsDataBean rows.
 */
package com.miverex.bean;

import java.util.List;

public class MyFollowDynamicsBean {

    public String status;
    public String hasData;
    public List<MyFollowDynamicsDataBean> data;

    public class MyFollowDynamicsDataBean {

        public String realName;
        /**
         * This inner status is separate from the outer status; inside the inner class the bare
         * name refers to this field.
         */
        public String status;
        public String type;
        public String createTime;
        public String referId;
        public String avatar;
        public String id;
        public String vip;

    }
}
