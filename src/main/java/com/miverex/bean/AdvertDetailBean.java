/*
 * Response wrapper whose data is one CategoryViewBean.ArticlesBean record, sharing that article
 * shape.
 */
package com.miverex.bean;

public class AdvertDetailBean {

    public String status;
    public String hasData;
    public CategoryViewBean.ArticlesBean data;

}
