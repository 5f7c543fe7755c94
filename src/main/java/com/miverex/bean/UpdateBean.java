/*
 * Response wrapper holding a list of UpdateDataBean rows; isRead, like every row field, is a
 * String rather than a boolean.
 */
package com.miverex.bean;

import java.util.List;

public class UpdateBean {

    public String status;
    public String hasData;
    public List<UpdateDataBean> data;

    public class UpdateDataBean {

        public String updateTime;
        public String name;
        public String referId;
        public String id;
        public String isRead;
        public String logo;
        public String publishUserId;

    }
}
