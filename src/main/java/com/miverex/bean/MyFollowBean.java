/*
 * Response wrapper holding a list of MyFollowDataBean rows, each with String fields only.
 */
package com.miverex.bean;

import java.util.List;

public class MyFollowBean {

    public String status;
    public String hasData;
    public List<MyFollowDataBean> data;

    public class MyFollowDataBean {

        public String followedEachOther;
        public String realName;
        public String type;
        public String createTime;
        public String referId;
        public String avatar;
        public String id;
        public String vip;
        /**
         * Unlike its siblings this name starts with an uppercase letter; keep that exact spelling
         * when reading or setting it.
         */
        public String FristLetters;

    }
}
