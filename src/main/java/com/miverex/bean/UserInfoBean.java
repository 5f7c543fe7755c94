/*
 * User response: data groups a ProfilesBean, a PublishedMyselfBean and a LimitBean. The nested
 * classes are non-static inner classes, so serializing any of them also writes its enclosing
 * UserInfoBean, and creating one directly needs an outer instance.
 */
package com.miverex.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public String status;
    public String hasData;
    public UserInfoDataBean data;

    public class UserInfoDataBean implements Serializable{

        public ProfilesBean profiles;
        /**
         * PublishedMyselfBean is a top-level Serializable class, so it serializes with this
         * object; when built through one of its constructors, only that constructor's field group
         * is filled.
         */
        public PublishedMyselfBean publishedMyself;
        public LimitBean limit;

    }

    /**
     * Also the data type of MemberProfilesBean, so field changes here reshape that response too.
     */
    public class ProfilesBean implements Serializable{

        public String type;
        public String signCapital;
        public String cityId;
        public String nickName;
        public String xiangXiFenLei;
        public String name;
        public String qq;
        public String provinceId;
        public String guideReaded;
        public String projectAddress;
        public String password;
        public String sex;
        public String officArea;
        public String companyName;
        public String tongXunDiZhi;
        public String post;
        public String cnt1;
        public String area4;
        public String realName;
        public String organizationCode;
        public String objectId;
        public String createTime;
        public String officAddress;
        public String organizationName;
        public String lastAuditTime;
        public String lianXiRenShouJi;
        public String responsibleCategory;
        public String avatar;
        public String lastLogin;
        public String area6;
        public String clientId;
        public String area2;
        public String description;
        public String investFormal;
        public String organizationAsset;
        public String area5;
        public String shareCode;
        public String mainBusiness;
        public String vip;
        public String email;
        public String status;
        public String vipExpireTime;
        public String id;
        public String mianJi;
        public String jiGouJianJie;
        public String chuanZhen;
        public String lastApplyTime;
        public String revenue;
        public String brandName;
        public String investAmount;
        public String zuoJi;
        public String projectName;
        public String avgSalary;
        public String publishable;
        public String geRenZiChanMiaoShu;
        public String mingPian;
        public String logoAudit;
        /**
         * isMyFriend is the only Boolean among ProfilesBean's fields; every other one, vip and
         * status included, is a String.
         */
        public Boolean isMyFriend;

    }

    /**
     * Each Integer limit pairs by name with a String message: phoneLimit and phoneCrossMsg,
     * followLimit and followCrossMsg, chatLimit and chatCrossMsg, projectLimit and
     * projectCrossMsg. Limits are boxed and may be null, so unboxing one without a check can throw
     * NullPointerException.
     */
    public class LimitBean implements Serializable{

        public Integer phoneLimit;
        public String phoneCrossMsg;
        public Integer followLimit;
        public String projectCrossMsg;
        public String followCrossMsg;
        public String id;
        public String name;
        public String chatCrossMsg;
        public Integer chatLimit;
        public Integer projectLimit;
        public String vipType;

    }
}
