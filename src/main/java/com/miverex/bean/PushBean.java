/*
 * Push payload holding a title, a modelType and a list of modelAttrs strings.
 */
package com.miverex.bean;

import java.util.List;

public class PushBean {

    public String title;
    public List<String> modelAttrs;
    public String modelType;

}
