/*
 * Response wrapper whose data is a flat list of BaseDictBean nodes.
 */
package com.miverex.bean;

import java.util.List;

public class DictBean {

    public String status;
    public String hasData;
    public List<BaseDictBean> data;

}
