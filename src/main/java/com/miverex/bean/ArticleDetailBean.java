/*
 * Response wrapper for one article: data pairs a CategoryViewBean.ArticlesBean with a list of
 * CommentsBean rows.
 */
package com.miverex.bean;

import java.util.List;

public class ArticleDetailBean {

    public String status;
    public String hasData;
    public ArticleDetailDataBean data;

    public class ArticleDetailDataBean {

        public CategoryViewBean.ArticlesBean article;
        public List<CommentsBean> comments;

    }

    /**
     * Non-static inner class, so creating one directly needs an ArticleDetailBean instance.
     */
    public class CommentsBean {

        public String nickName;
        public String content;
        public String id;
        public String avatar;
        public String userId;

    }
}
