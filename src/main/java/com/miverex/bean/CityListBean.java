/*
 * Response wrapper: data holds provinceList and cityList, a list of BaseDictBean lists.
 */
package com.miverex.bean;

import java.util.List;

public class CityListBean {

    public String status;
    public String hasData;
    public CityListDataBean data;

    public class CityListDataBean {

        public List<BaseDictBean> provinceList;
        public List<List<BaseDictBean>> cityList;

    }

}
