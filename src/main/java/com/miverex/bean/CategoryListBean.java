/*
 * Response wrapper holding a list of CategoryListDataBean entries, each an id and a name.
 */
package com.miverex.bean;

import java.util.List;

public class CategoryListBean {

    public String status;
    public String hasData;
    public List<CategoryListDataBean> data;

    public class CategoryListDataBean {

        public String name;
        public String id;

    }
}
