/*
 * Response wrapper for a list of dynamics entries, each with images, a replyList of ReplyListBean
 * and a likedUserList of LikedUser.
 */
package com.miverex.bean;

import java.util.List;

public class DynamicsListBean {

    public String status;
    public String hasData;
    public List<DynamicsListDataBean> data;

    public class DynamicsListDataBean {

        public String dynamics;
        public String referId;
        public String liked;
        public String dynamicId;
        public String publisherType;
        public String publisherId;

        public List<String> imageList;
        /**
         * ReplyListBean is also the element type of ReplyBean's data, so both share one reply
         * shape.
         */
        public List<ReplyListBean> replyList;

        public String createTime;
        public String publisherAvatar;
        public String publisherRealname;
        public String publisherVip;

        public List<LikedUser> likedUserList;

    }
}
