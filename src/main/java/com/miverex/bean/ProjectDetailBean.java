/*
 * Response wrapper for one project page: data bundles a ProjectBean, a UserBasicInfoBean and the
 * same six flag fields as BrandDetailBean.BrandDetailDataBean, with ProjectBean in place of
 * BrandBean.
 */
package com.miverex.bean;

import java.util.List;

public class ProjectDetailBean {

    public String status;
    public String hasData;
    public ProjectDetailDataBean data;

    public class ProjectDetailDataBean {

        /**
         * Borrows BrandDetailBean's inner class, so changes to that class reshape this payload
         * too.
         */
        public BrandDetailBean.UserBasicInfoBean userBasicInfo;
        public ProjectBean project;
        public String followedEachOther;
        public String friendsApplyStatus;
        public String intented;
        public String favorited;
        /**
         * Boxed Boolean and Integer may be null; unboxing a null one throws NullPointerException.
         */
        public Boolean readed;
        public Integer currPhoneLimitCnt;

    }

    /**
     * Project record whose fields are all Strings except imageList; PublishedMyselfBean's project
     * constructor takes many of the same names.
     */
    public class ProjectBean {

        public String openTime;
        public String id;
        public String suoZaiShangQuanJieShao;
        public String chengZhong;
        public String name;
        public String erTongYeTaiMianJi;
        public String zhaoShangXuQiu;
        public String xiangMuGeLouCengGuiHua;
        public List<String> imageList;
        public String wuYeLeiXing;
        public String cnt1;
        public String erTongYeTaiLouCeng;
        public String cityName;
        public String suoZaiChengShi;
        public String createTime;
        public String tingCheWeiShuLiang;
        public String zhuJu;
        public String updateTime;
        public String kaiFaShangJianJie;
        public String cnt2;
        public String xiangMuDiTu;
        public String heZuoMoShi;
        public String cityId;
        public String jianZhuMianJi;
        public String top;
        public String xiangMuDiZhi;
        public String cengGao;
        public String shangYeMianJi;
        public String logo;
        public String xiangMuJianJie;
        public String userId;
        public String xiangMuZhuangTai;
        public String xuQiuMianJi;
        public String finishTime;
        public String xiangMuZongLouCeng;

    }
}
