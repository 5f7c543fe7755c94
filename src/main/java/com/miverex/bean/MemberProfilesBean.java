/*
 * Response wrapper whose data reuses UserInfoBean.ProfilesBean as its single record.
 */
package com.miverex.bean;

public class MemberProfilesBean {

    public String status;
    public String hasData;
    public UserInfoBean.ProfilesBean data;

}
