/*
 * Response wrapper whose data is a list of CategoryViewBean.ArticlesBean records.
 */
package com.miverex.bean;

import java.util.List;

public class ArticleFavoriteListBean {

    public String status;
    public String hasData;
    public List<CategoryViewBean.ArticlesBean> data;

}
