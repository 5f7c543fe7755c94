/*
 * Response wrapper whose data is a list of ReplyListBean reply rows.
 */
package com.miverex.bean;

import java.util.List;

public class ReplyBean {

    public String status;
    public String hasData;
    public List<ReplyListBean> data;

}
