/*
 * Response wrapper for a category screen: data holds a list of AdvertsBean and a list of
 * ArticlesBean.
 */
package com.miverex.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryViewBean {

    public String status;
    public String hasData;
    public CategoryViewDataBean data;

    public class CategoryViewDataBean {

        public List<AdvertsBean> adverts;
        public List<ArticlesBean> articles;

    }

    public class AdvertsBean {

        public String id;
        public String imageUrl;

    }

    /**
     * Shared article shape, reused by AdvertDetailBean, ArticleDetailBean and
     * ArticleFavoriteListBean, so changing a field here reshapes all of them.
     */
    public class ArticlesBean implements Serializable{

        public String title;
        public String recommendType;
        public String content;
        public String source;
        public String publishTime;
        public String summary;
        public List<String> imageList;
        public String commentCnt;
        public String id;
        public String viewCnt;

        /**
         * These extra fields sit beside the basic article fields; all are Strings and stay null
         * unless set.
         */
        public String referId;
        public String objectId;
        public String articleId;
        public String favoriteTime;
        public String favorited;

    }
}
