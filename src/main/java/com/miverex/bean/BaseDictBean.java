/*
 * Recursive id and name dictionary node that nests further nodes through childs.
 */
package com.miverex.bean;

import java.util.List;

public class BaseDictBean {

    /**
     * Only constructor; childs is not set here and stays null until assigned.
     */
    public BaseDictBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id;
    public String name;
    public List<BaseDictBean> childs;

}
