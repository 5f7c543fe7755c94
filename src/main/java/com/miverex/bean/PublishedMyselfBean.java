/*
 * Flat Serializable record that holds either a brand or a project in one shape, depending on which
 * constructor built it. Both constructors set imageList, logo, name, cengGao, zhuJu, chengZhong
 * and id; beyond those, each fills only its own group of fields. Fields outside the chosen
 * constructor stay null, and seven (cnt1, cnt2, top, updateTime, createTime, cityName, userId) are
 * set by neither. There is no no-argument constructor.
 */
package com.miverex.bean;

import java.io.Serializable;
import java.util.List;

public class PublishedMyselfBean implements Serializable{

    /**
     * Stored as the passed reference with no copy, so later changes to the caller's list show
     * through here.
     */
    public List<String> imageList;
    public String logo;
    public String name;
    public String pinPaiDingWei;
    public String zongBuDiZhi;
    /**
     * Set by both constructors but at different positions: 19th of 20 parameters in the brand one,
     * 25th of 28 in the project one.
     */
    public String id;
    public String jianZhuMianJi;
    public String shangYeMianJi;
    public String erTongYeTaiMianJi;
    public String xiangMuZhuangTai;
    public String openTime;
    public String cengGao;
    public String zhuJu;
    public String chengZhong;
    public String erTongYeTaiLouCeng;
    public String xiangMuZongLouCeng;
    public String wuYeLeiXing;
    public String heZuoMoShi;
    public String zhaoShangXuQiu;
    public String suoZaiChengShi;
    public String xiangMuDiZhi;
    public String tingCheWeiShuLiang;
    public String finishTime;
    public String xiangMuJianJie;
    public String xiangMuGeLouCengGuiHua;
    public String suoZaiShangQuanJieShao;
    public String kaiFaShangJianJie;
    public String xiangMuDiTu;
    /**
     * cityId and provinceId are set only by the project constructor; a brand-built instance leaves
     * both null.
     */
    public String cityId;
    public String provinceId;

    /**
     * In this group cnt1, cnt2, top, updateTime, createTime, cityName and userId are assigned by
     * neither constructor, while every other field is set only by the brand constructor.
     */
    public String cnt1;
    public String cnt2;
    public String yeTaiLeiXing;
    public String xiangXiFenLei;
    public String xuQiuMianJi;
    public String heZuoNianXian;
    public String zhongDianKaoLvChengShi;
    public String kaiDianFangShi;
    public String wuYeXuanZe;
    public String wuYeShiYongFangShi;
    public String tingCheWei;
    public String teSeYouShi;
    public String top;
    public String updateTime;
    public String pinPaiJianJie;
    public String createTime;
    public String cityName;
    public String userId;

    /**
     * 品牌信息
     */
    public PublishedMyselfBean(List<String> imageList, String logo, String name, String zongBuDiZhi, String yeTaiLeiXing,
                               String xiangXiFenLei, String pinPaiDingWei, String xuQiuMianJi, String heZuoNianXian,
                               String zhongDianKaoLvChengShi, String kaiDianFangShi, String wuYeXuanZe,
                               String wuYeShiYongFangShi, String cengGao, String zhuJu, String tingCheWei,
                               String pinPaiJianJie, String teSeYouShi, String id, String chengZhong){
        // Every parameter after imageList is a String, so swapped arguments still compile; pass
        // them in parameter order, which differs from the assignment order here (id is taken
        // before chengZhong).
        this.imageList = imageList;
        this.logo = logo;
        this.name = name;
        this.zongBuDiZhi = zongBuDiZhi;
        this.yeTaiLeiXing = yeTaiLeiXing;
        this.xiangXiFenLei = xiangXiFenLei;
        this.pinPaiDingWei = pinPaiDingWei;
        this.xuQiuMianJi = xuQiuMianJi;
        this.heZuoNianXian = heZuoNianXian;
        this.zhongDianKaoLvChengShi = zhongDianKaoLvChengShi;
        this.kaiDianFangShi = kaiDianFangShi;
        this.wuYeXuanZe = wuYeXuanZe;
        this.wuYeShiYongFangShi = wuYeShiYongFangShi;
        this.cengGao = cengGao;
        this.zhuJu = zhuJu;
        this.tingCheWei = tingCheWei;
        this.pinPaiJianJie = pinPaiJianJie;
        this.teSeYouShi = teSeYouShi;
        this.chengZhong = chengZhong;
        this.id = id;
    }

    /**
     * 项目信息
     */
    public PublishedMyselfBean(List<String> imageList, String logo, String name, String jianZhuMianJi,
                               String shangYeMianJi, String erTongYeTaiMianJi, String xiangMuZhuangTai, String openTime,
                               String cengGao, String zhuJu, String chengZhong, String erTongYeTaiLouCeng,
                               String xiangMuZongLouCeng, String wuYeLeiXing, String heZuoMoShi, String zhaoShangXuQiu,
                               String suoZaiChengShi, String xiangMuDiZhi, String tingCheWeiShuLiang, String finishTime,
                               String xiangMuJianJie, String xiangMuGeLouCengGuiHua,
                               String suoZaiShangQuanJieShao, String kaiFaShangJianJie, String id,
                               String xiangMuDiTu, String cityId, String provinceId){
        // Project overload, told apart from the brand one only by argument count, 28 versus 20; it
        // leaves every field it does not name null, including brand-only ones such as
        // pinPaiDingWei.
        this.imageList = imageList;
        this.logo = logo;
        this.name = name;
        this.jianZhuMianJi = jianZhuMianJi;
        this.shangYeMianJi = shangYeMianJi;
        this.erTongYeTaiMianJi = erTongYeTaiMianJi;
        this.xiangMuZhuangTai = xiangMuZhuangTai;
        this.openTime = openTime;
        this.cengGao = cengGao;
        this.zhuJu = zhuJu;
        this.chengZhong = chengZhong;
        this.erTongYeTaiLouCeng = erTongYeTaiLouCeng;
        this.xiangMuZongLouCeng = xiangMuZongLouCeng;
        this.wuYeLeiXing = wuYeLeiXing;
        this.heZuoMoShi = heZuoMoShi;
        this.zhaoShangXuQiu = zhaoShangXuQiu;
        this.suoZaiChengShi = suoZaiChengShi;
        this.xiangMuDiZhi = xiangMuDiZhi;
        this.tingCheWeiShuLiang = tingCheWeiShuLiang;
        this.finishTime = finishTime;
        this.xiangMuJianJie = xiangMuJianJie;
        this.xiangMuGeLouCengGuiHua = xiangMuGeLouCengGuiHua;
        this.suoZaiShangQuanJieShao = suoZaiShangQuanJieShao;
        this.kaiFaShangJianJie = kaiFaShangJianJie;
        this.id = id;
        this.xiangMuDiTu = xiangMuDiTu;
        this.cityId = cityId;
        this.provinceId = provinceId;
    }

}
