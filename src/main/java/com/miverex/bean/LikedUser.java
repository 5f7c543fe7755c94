/*
 * One user entry in a dynamics likedUserList; all four fields are Strings.
 */
package com.miverex.bean;

public class LikedUser {

    public String id;
    public String vip;
    public String type;
    public String avatar;

}
