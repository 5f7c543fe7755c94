/*
 * Response wrapper carrying status, hasData and a list of ArticleCommentListDataBean comment rows.
 */
package com.miverex.bean;

import java.util.List;

public class ArticleCommentListBean {

    public String status;
    public String hasData;
    public List<ArticleCommentListDataBean> data;

}
