/*
 * Response wrapper for one brand page: data bundles a BrandBean record, a UserBasicInfoBean and
 * six flag fields. All nested types are non-static inner classes, so creating one directly needs
 * an enclosing BrandDetailBean instance.
 */
package com.miverex.bean;

import java.util.List;

public class BrandDetailBean {

    public String status;
    public String hasData;
    public BrandDetailDataBean data;

    public class BrandDetailDataBean {

        /**
         * readed is a Boolean and currPhoneLimitCnt an Integer; both are boxed and may be null,
         * and unboxing a null one throws NullPointerException.
         */
        public Boolean readed;
        public Integer currPhoneLimitCnt;
        public String friendsApplyStatus;
        public String followedEachOther;
        public String intented;
        public String favorited;
        public BrandBean brand;
        public UserBasicInfoBean userBasicInfo;

    }

    /**
     * Also used as the userBasicInfo type in ProjectDetailBean, so changing its fields reshapes
     * both responses.
     */
    public class UserBasicInfoBean {

        public String area2;
        public String qq;
        public String realName;
        public String companyName;
        public String type;
        public String lianXiRenShouJi;
        public String post;
        public String email;
        public String avatar;
        public String area6;
        public String vip;
        public String responsibleCategory;

    }

    public class BrandBean {

        public String pinPaiDingWei;
        public String wuYeShiYongFangShi;
        public String createTime;
        public String name;
        /**
         * imageList is the only field of BrandBean that is not a String.
         */
        public List<String> imageList;
        public String cityName;
        public String heZuoNianXian;
        public String wuYeXuanZe;
        public String cnt2;
        public String chengZhong;
        public String top;
        public String id;
        public String teSeYouShi;
        public String zongBuDiZhi;
        public String zhuJu;
        public String tingCheWei;
        public String zhongDianKaoLvChengShi;
        public String cnt1;
        public String logo;
        public String jiHuaTuoZhanQuYu;
        public String userId;
        public String kaiDianFangShi;
        public String xiangXiFenLei;
        public String yeTaiLeiXing;
        public String pinPaiJianJie;
        public String cengGao;
        public String xuQiuMianJi;
        public String cityId;

    }
}
