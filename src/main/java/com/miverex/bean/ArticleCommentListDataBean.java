/*
 * One comment row; every field, vip and the ids included, is held as a String.
 */
package com.miverex.bean;

public class ArticleCommentListDataBean {

    public String content;
    public String id;
    public String createTime;
    public String realName;
    public String avatar;
    public String vip;
    public String userId;

}
