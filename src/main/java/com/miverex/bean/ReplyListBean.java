package com.miverex.bean;

/**
 * One reply row naming both the publisher and the reply target; every field, ids and vip included,
 * is a String.
 */
public class ReplyListBean {

    public String content;
    public String id;
    public String publisherVip;
    public String publisherRealname;
    public String publisherAvatar;
    public String replyToRealname;
    public String replyToUserId;
    public String replyToAvatar;
    public String createTime;
    public String publisherType;
    public String publisherId;

}
