/*
 * Shows and edits the basic profile of an investor account, choosing between an individual layout
 * (profile type "4") and an organization layout (type "3") from the UserInfoBean passed in the
 * launching Intent. initView binds the views, and initData applies the type-specific layout,
 * copies the profile into String fields and the form, and builds the shared wheel popup. The label
 * on the title bar's right button is the mode flag: "编辑" means read-only and "完成" means editing,
 * and each picker or long-text field acts only while it reads "完成". Dictionary pickers and
 * EditContent_Activity results write into the String fields. publishData validates them and posts
 * them all as one form body, and on a status of 1 setData writes them back into the bean and saves
 * it as JSON.
 */
package com.miverex.wode;

import static org.apache.commons.lang.ObjectUtils.defaultIfNull;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.adapter.wheeladapter.ListWheelAdapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.view.wheel.OnWheelChangedListener;
import com.miverex.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 基本信息（投资人 / 投资机构）
 */
public class Wode_JiBenXinXi_Touzi_Activity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * The profile received from the launching Intent. It supplies the type and the initial values,
     * and setData overwrites it field by field after a successful save before storing it as JSON.
     */
    private UserInfoBean userInfoBean;
    /**
     * Root of the inflated layout; showSelectPop anchors the popup to its bottom edge.
     */
    private View rootView;
    /**
     * Footer sections holding the type-specific fields. initData shows the first only for type "4"
     * and the second only for type "3"; for any other type their layout visibility is left
     * unchanged.
     */
    private View touziren_foot, touzijigou_foot;
    /**
     * Fields shared by both types. edt_name and edt_shenfen stay non-focusable in every mode,
     * edt_quyu is a picker, and the rest become typable through setEditAble.
     */
    private EditText edt_name, edt_xingbie, edt_shenfen, edt_qiyemingcheng, edt_quyu, edt_zhiwei, edt_shoujihao,
            edt_qq, edt_email, edt_dianhua, edt_chuanzhen, edt_tongxundizhi;
    /**
     * Individual-investor pickers. initData makes them non-focusable and clickable, so a tap opens
     * a wheel or EditContent_Activity instead of a keyboard; setEditAble never touches them.
     */
    private EditText edt_touziquyu_ren, edt_yutouzijin_ren, edt_touzixingshi, edt_xiangxifenlei, edt_mianji;
    /**
     * Shows only "已填写" or nothing; the full text is kept in geRenZiChanMiaoShu.
     */
    private EditText edt_gerenzichanmiaoshu;
    /**
     * Organization free-text fields, typable only while setEditAble(true) is in force.
     */
    private EditText edt_jigoudaima, edt_zhucezijin, edt_jigouzichan, edt_bangongdidian, edt_bangongdidianmianji, edt_zhiyuanrenshu;
    private EditText edt_pingjunxinzizhuangkuang, edt_zhuyingyewu, edt_yewuhexinquyu, edt_nianyingyee;
    /**
     * Organization pickers, handled like the individual ones. Like edt_gerenzichanmiaoshu,
     * edt_jigoujianjie shows only the filled marker, while jiGouJianJie holds the text.
     */
    private EditText edt_touziquyu_jigou, edt_yutouzijin_jigou, edt_jigoujianjie;
    /**
     * Reused for both EditContent_Activity launches: request code 1 carries the personal asset
     * description and request code 2 the organization introduction.
     */
    private Intent intent;
    private TextView tv_qiyemingcheng;
    /**
     * Rows and their separator views for landline, fax and mailing address, shown only for type
     * "4".
     */
    private View ll_dianhua, ll_chuanzhen, ll_tongxundizhi, view_dianhua, view_chuanzhen, view_tongxundizhi;

    // 公共信息
    private String realName = "", sex = "", provinceId = "", cityId = "", organizationName = "", post = "",
            lianXiRenShouJi = "", qq = "", email = "";
    // 投资人
    private String zuoJi = "", chuanZhen = "", tongXunDiZhi = "";
    /**
     * area5 and investAmount are shared. The individual pickers (tags 2 and 3) and the
     * organization pickers (tags 6 and 7) write the same two fields, and both validation branches
     * check them.
     */
    private String area5 = "", investAmount = "";
    private String investFormal = "";
    private String xiangXiFenLei = "";
    /**
     * geRenZiChanMiaoShu holds the full text returned by EditContent_Activity, not the marker
     * shown in its EditText.
     */
    private String mianJi = "", geRenZiChanMiaoShu = "";

    // 投资机构
    private String organizationCode = "";
    /**
     * Organization values start as "" and are loaded only for type "3", so for type "4" they are
     * posted as empty strings; likewise the individual-only values stay "" for type "3".
     */
    private String signCapital = "", organizationAsset = "", officAddress = "", officArea = "";
    private String cnt1 = "", avgSalary = "", mainBusiness = "";
    private String area4 = "", revenue = "";
    private String jiGouJianJie = "";

    /**
     * The single popup shared by every wheel picker, created once by initPopSelect.
     */
    private PopupWindow popSelect;
    /**
     * Records which picker the popup is serving. showSelectPop sets it and the finish handler
     * reads it: 1 region, 2 and 6 investment region, 3 and 7 planned amount, 4 investment form, 5
     * detail category, 8 area.
     */
    private int tagClick;
    /**
     * Outer wheel, listing curList.
     */
    private WheelView wv_one;
    /**
     * Inner wheel, showing the children of the outer wheel's current entry; it is hidden for
     * single-list pickers.
     */
    private WheelView wv_two;
    /**
     * The list behind wv_one for the open picker; onChanged and the finish handler index it with
     * wv_one's current item.
     */
    private List<BaseDictBean> curList;
    /**
     * Index within dictionary "215" of the chosen investment form. The tag-4 picker sets it, and
     * it selects the list for the detail-category picker.
     */
    private int investTag;

    /**
     * Inflates the layout, keeps rootView as the popup anchor and binds each view by id. initData
     * dereferences these views, so it has to run after this method.
     */
    @Override
    public void initView() {
        setRefresh(false, false);
        rootView = View.inflate(Wode_JiBenXinXi_Touzi_Activity.this, R.layout.activity_wode_jibenxiaoxi_touzi, null);
        setContentView(rootView);
        touziren_foot = findViewById(R.id.activity_wode_touziren_foot);
        touzijigou_foot = findViewById(R.id.activity_wode_touzijigou_foot);
        ll_dianhua = findViewById(R.id.ll_dianhua);
        ll_chuanzhen = findViewById(R.id.ll_chuanzhen);
        ll_tongxundizhi = findViewById(R.id.ll_tongxundizhi);

        view_dianhua = findViewById(R.id.view_dianhua);
        view_chuanzhen = findViewById(R.id.view_chuanzhen);
        view_tongxundizhi = findViewById(R.id.view_tongxundizhi);

        tv_qiyemingcheng = (TextView) findViewById(R.id.tv_qiyemingcheng);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_xingbie = (EditText) findViewById(R.id.edt_xingbie);
        edt_shenfen = (EditText) findViewById(R.id.edt_shenfen);
        edt_qiyemingcheng = (EditText) findViewById(R.id.edt_qiyemingcheng);
        edt_quyu = (EditText) findViewById(R.id.edt_quyu);
        edt_zhiwei = (EditText) findViewById(R.id.edt_zhiwei);
        edt_shoujihao = (EditText) findViewById(R.id.edt_shoujihao);
        edt_qq = (EditText) findViewById(R.id.edt_qq);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_dianhua = (EditText) findViewById(R.id.edt_dianhua);
        edt_chuanzhen = (EditText) findViewById(R.id.edt_chuanzhen);
        edt_tongxundizhi = (EditText) findViewById(R.id.edt_tongxundizhi);
        edt_touziquyu_ren = (EditText) findViewById(R.id.edt_touziquyu_ren);
        edt_yutouzijin_ren = (EditText) findViewById(R.id.edt_yutouzijin_ren);
        edt_touzixingshi = (EditText) findViewById(R.id.edt_touzixingshi);
        edt_xiangxifenlei = (EditText) findViewById(R.id.edt_xiangxifenlei);
        edt_mianji = (EditText) findViewById(R.id.edt_mianji);
        edt_gerenzichanmiaoshu = (EditText) findViewById(R.id.edt_gerenzichanmiaoshu);

        edt_jigoudaima = (EditText) findViewById(R.id.edt_jigoudaima);
        edt_zhucezijin = (EditText) findViewById(R.id.edt_zhucezijin);
        edt_jigouzichan = (EditText) findViewById(R.id.edt_jigouzichan);
        edt_bangongdidian = (EditText) findViewById(R.id.edt_bangongdidian);
        edt_bangongdidianmianji = (EditText) findViewById(R.id.edt_bangongdidianmianji);
        edt_zhiyuanrenshu = (EditText) findViewById(R.id.edt_zhiyuanrenshu);
        edt_pingjunxinzizhuangkuang = (EditText) findViewById(R.id.edt_pingjunxinzizhuangkuang);
        edt_zhuyingyewu = (EditText) findViewById(R.id.edt_zhuyingyewu);
        edt_yewuhexinquyu = (EditText) findViewById(R.id.edt_yewuhexinquyu);
        edt_nianyingyee = (EditText) findViewById(R.id.edt_nianyingyee);
        edt_touziquyu_jigou = (EditText) findViewById(R.id.edt_touziquyu_jigou);
        edt_yutouzijin_jigou = (EditText) findViewById(R.id.edt_yutouzijin_jigou);
        edt_jigoujianjie = (EditText) findViewById(R.id.edt_jigoujianjie);

    }

    /**
     * Reads the bean from the Intent extra under Constants.Bean and adjusts the layout by profile
     * type; for example, type "3" hides the three contact rows and swaps the label and hint to the
     * organization wording. The order at the end matters: setEditAble(false) sets the read-only
     * start state, setData2EditText fills the form, and initPopSelect creates the wheels that any
     * later picker tap needs.
     */
    @Override
    public void initData() {
        // There is no null check: the Intent has to carry the bean with data.profiles set, or the
        // type reads below throw.
        userInfoBean = (UserInfoBean) getIntent().getSerializableExtra(Constants.Bean);
        if ("3".equals(userInfoBean.data.profiles.type)) {
            ll_dianhua.setVisibility(View.GONE);
            ll_chuanzhen.setVisibility(View.GONE);
            ll_tongxundizhi.setVisibility(View.GONE);
            view_dianhua.setVisibility(View.GONE);
            view_chuanzhen.setVisibility(View.GONE);
            view_tongxundizhi.setVisibility(View.GONE);
            touziren_foot.setVisibility(View.GONE);
            touzijigou_foot.setVisibility(View.VISIBLE);
            tv_qiyemingcheng.setText("机构名称");
            edt_qiyemingcheng.setHint("请填写机构名称");
        } else if ("4".equals(userInfoBean.data.profiles.type)) {
            ll_dianhua.setVisibility(View.VISIBLE);
            ll_chuanzhen.setVisibility(View.VISIBLE);
            ll_tongxundizhi.setVisibility(View.VISIBLE);
            view_dianhua.setVisibility(View.VISIBLE);
            view_chuanzhen.setVisibility(View.VISIBLE);
            view_tongxundizhi.setVisibility(View.VISIBLE);
            touziren_foot.setVisibility(View.VISIBLE);
            touzijigou_foot.setVisibility(View.GONE);
            tv_qiyemingcheng.setText("企业名称");
            edt_qiyemingcheng.setHint("请填写企业名称");
        }
        // Name and identity are never made editable, because setEditAble does not include them.
        edt_name.setFocusable(false);
        edt_shenfen.setFocusable(false);

        // Picker fields are non-focusable so that a tap reaches onClick instead of opening the
        // keyboard.
        edt_quyu.setFocusable(false);
        edt_touziquyu_ren.setFocusable(false);
        edt_yutouzijin_ren.setFocusable(false);
        edt_touzixingshi.setFocusable(false);
        edt_xiangxifenlei.setFocusable(false);
        edt_mianji.setFocusable(false);
        edt_gerenzichanmiaoshu.setFocusable(false);

        edt_quyu.setOnClickListener(this);
        edt_touziquyu_ren.setOnClickListener(this);
        edt_yutouzijin_ren.setOnClickListener(this);
        edt_touzixingshi.setOnClickListener(this);
        edt_xiangxifenlei.setOnClickListener(this);
        edt_mianji.setOnClickListener(this);
        edt_gerenzichanmiaoshu.setOnClickListener(this);

        edt_touziquyu_jigou.setFocusable(false);
        edt_yutouzijin_jigou.setFocusable(false);
        edt_jigoujianjie.setFocusable(false);

        edt_touziquyu_jigou.setOnClickListener(this);
        edt_yutouzijin_jigou.setOnClickListener(this);
        edt_jigoujianjie.setOnClickListener(this);

        setEditAble(false);
        setData2EditText();
        initPopSelect();
    }

    /**
     * Copies each profile value through defaultIfNull into its String field, so later isEmpty
     * checks and string building never see null, then mirrors it into the form. Fields of the
     * other profile type keep their initial "".
     */
    private void setData2EditText() {
        realName = (String) defaultIfNull(userInfoBean.data.profiles.realName, "");
        sex = (String) defaultIfNull(userInfoBean.data.profiles.sex, "");
        provinceId = (String) defaultIfNull(userInfoBean.data.profiles.provinceId, "");
        cityId = (String) defaultIfNull(userInfoBean.data.profiles.cityId, "");
        organizationName = (String) defaultIfNull(userInfoBean.data.profiles.organizationName, "");
        post = (String) defaultIfNull(userInfoBean.data.profiles.post, "");
        lianXiRenShouJi = (String) defaultIfNull(userInfoBean.data.profiles.lianXiRenShouJi, "");
        qq = (String) defaultIfNull(userInfoBean.data.profiles.qq, "");
        email = (String) defaultIfNull(userInfoBean.data.profiles.email, "");

        edt_name.setText(realName);
        edt_xingbie.setText(sex);
        if ("3".equals(userInfoBean.data.profiles.type)) {
            edt_shenfen.setText("投资机构");
        } else if ("4".equals(userInfoBean.data.profiles.type)) {
            edt_shenfen.setText("投资人");
        }
        edt_qiyemingcheng.setText((String) defaultIfNull(organizationName, ""));
        // The loaded region text joins the two dictionary names with no separator, while the
        // region picker writes "province-city". Only provinceId and cityId are sent, so this text
        // is for display only.
        edt_quyu.setText(Constants.getDictName(Constants.CityHead + provinceId, "")
                + Constants.getDictName(Constants.CityHead + cityId, ""));
        edt_zhiwei.setText((String) defaultIfNull(post, ""));
        edt_shoujihao.setText((String) defaultIfNull(lianXiRenShouJi, ""));
        edt_qq.setText((String) defaultIfNull(qq, ""));
        edt_email.setText((String) defaultIfNull(email, ""));

        if ("4".equals(userInfoBean.data.profiles.type)) {
            // 投资人信息
            zuoJi = (String) defaultIfNull(userInfoBean.data.profiles.zuoJi, "");
            chuanZhen = (String) defaultIfNull(userInfoBean.data.profiles.chuanZhen, "");
            tongXunDiZhi = (String) defaultIfNull(userInfoBean.data.profiles.tongXunDiZhi, "");

            area5 = (String) defaultIfNull(userInfoBean.data.profiles.area5, "");
            investAmount = (String) defaultIfNull(userInfoBean.data.profiles.investAmount, "");
            investFormal = (String) defaultIfNull(userInfoBean.data.profiles.investFormal, "");
            xiangXiFenLei = (String) defaultIfNull(userInfoBean.data.profiles.xiangXiFenLei, "");
            mianJi = (String) defaultIfNull(userInfoBean.data.profiles.mianJi, "");
            geRenZiChanMiaoShu = (String) defaultIfNull(userInfoBean.data.profiles.geRenZiChanMiaoShu, "");

            edt_dianhua.setText((String) defaultIfNull(zuoJi, ""));
            edt_chuanzhen.setText((String) defaultIfNull(chuanZhen, ""));
            edt_tongxundizhi.setText((String) defaultIfNull(tongXunDiZhi, ""));

            edt_touziquyu_ren.setText((String) defaultIfNull(area5, ""));
            edt_yutouzijin_ren.setText((String) defaultIfNull(investAmount, ""));
            edt_touzixingshi.setText((String) defaultIfNull(investFormal, ""));
            edt_xiangxifenlei.setText((String) defaultIfNull(xiangXiFenLei, ""));
            edt_mianji.setText((String) defaultIfNull(mianJi, ""));
            // Only a marker is shown for the long description: "已填写" when text exists, otherwise
            // empty. The text itself stays in geRenZiChanMiaoShu for the editor and the upload.
            edt_gerenzichanmiaoshu.setText(TextUtils.isEmpty(geRenZiChanMiaoShu) ? "" : "已填写");
        }
        if ("3".equals(userInfoBean.data.profiles.type)) {
            // 投资机构信息
            organizationCode = (String) defaultIfNull(userInfoBean.data.profiles.organizationCode, "");
            signCapital = (String) defaultIfNull(userInfoBean.data.profiles.signCapital, "");
            organizationAsset = (String) defaultIfNull(userInfoBean.data.profiles.organizationAsset, "");
            officAddress = (String) defaultIfNull(userInfoBean.data.profiles.officAddress, "");
            officArea = (String) defaultIfNull(userInfoBean.data.profiles.officArea, "");
            cnt1 = (String) defaultIfNull(userInfoBean.data.profiles.cnt1, "");
            avgSalary = (String) defaultIfNull(userInfoBean.data.profiles.avgSalary, "");
            mainBusiness = (String) defaultIfNull(userInfoBean.data.profiles.mainBusiness, "");
            area4 = (String) defaultIfNull(userInfoBean.data.profiles.area4, "");
            revenue = (String) defaultIfNull(userInfoBean.data.profiles.revenue, "");
            // area5 and investAmount load here as well, because the organization pickers share
            // them with the individual ones.
            area5 = (String) defaultIfNull(userInfoBean.data.profiles.area5, "");
            investAmount = (String) defaultIfNull(userInfoBean.data.profiles.investAmount, "");
            jiGouJianJie = (String) defaultIfNull(userInfoBean.data.profiles.jiGouJianJie, "");

            edt_jigoudaima.setText((String) defaultIfNull(organizationCode, ""));
            edt_zhucezijin.setText((String) defaultIfNull(signCapital, ""));
            edt_jigouzichan.setText((String) defaultIfNull(organizationAsset, ""));
            edt_bangongdidian.setText((String) defaultIfNull(officAddress, ""));
            edt_bangongdidianmianji.setText((String) defaultIfNull(officArea, ""));
            edt_zhiyuanrenshu.setText((String) defaultIfNull(cnt1, ""));
            edt_pingjunxinzizhuangkuang.setText((String) defaultIfNull(avgSalary, ""));
            edt_zhuyingyewu.setText((String) defaultIfNull(mainBusiness, ""));
            edt_yewuhexinquyu.setText((String) defaultIfNull(area4, ""));
            edt_nianyingyee.setText((String) defaultIfNull(revenue, ""));
            edt_touziquyu_jigou.setText((String) defaultIfNull(area5, ""));
            edt_yutouzijin_jigou.setText((String) defaultIfNull(investAmount, ""));
            edt_jigoujianjie.setText(TextUtils.isEmpty(jiGouJianJie) ? "" : "已填写");
        }
    }

    /**
     * Turns typing on or off for every free-text field of both types at once, including hidden
     * ones. Touch focus needs setFocusableInTouchMode as well as setFocusable, so each field gets
     * both calls. Picker fields, edt_name and edt_shenfen are left out and stay non-focusable.
     */
    private void setEditAble(boolean editAble) {
        edt_xingbie.setFocusable(editAble);
        edt_qiyemingcheng.setFocusable(editAble);
        edt_zhiwei.setFocusable(editAble);
        edt_shoujihao.setFocusable(editAble);
        edt_dianhua.setFocusable(editAble);
        edt_chuanzhen.setFocusable(editAble);
        edt_qq.setFocusable(editAble);
        edt_email.setFocusable(editAble);
        edt_tongxundizhi.setFocusable(editAble);

        edt_xingbie.setFocusableInTouchMode(editAble);
        edt_qiyemingcheng.setFocusableInTouchMode(editAble);
        edt_zhiwei.setFocusableInTouchMode(editAble);
        edt_shoujihao.setFocusableInTouchMode(editAble);
        edt_dianhua.setFocusableInTouchMode(editAble);
        edt_chuanzhen.setFocusableInTouchMode(editAble);
        edt_qq.setFocusableInTouchMode(editAble);
        edt_email.setFocusableInTouchMode(editAble);
        edt_tongxundizhi.setFocusableInTouchMode(editAble);

        edt_jigoudaima.setFocusable(editAble);
        edt_zhucezijin.setFocusable(editAble);
        edt_jigouzichan.setFocusable(editAble);
        edt_bangongdidian.setFocusable(editAble);
        edt_bangongdidianmianji.setFocusable(editAble);
        edt_zhiyuanrenshu.setFocusable(editAble);
        edt_pingjunxinzizhuangkuang.setFocusable(editAble);
        edt_zhuyingyewu.setFocusable(editAble);
        edt_yewuhexinquyu.setFocusable(editAble);
        edt_nianyingyee.setFocusable(editAble);

        edt_jigoudaima.setFocusableInTouchMode(editAble);
        edt_zhucezijin.setFocusableInTouchMode(editAble);
        edt_jigouzichan.setFocusableInTouchMode(editAble);
        edt_bangongdidian.setFocusableInTouchMode(editAble);
        edt_bangongdidianmianji.setFocusableInTouchMode(editAble);
        edt_zhiyuanrenshu.setFocusableInTouchMode(editAble);
        edt_pingjunxinzizhuangkuang.setFocusableInTouchMode(editAble);
        edt_zhuyingyewu.setFocusableInTouchMode(editAble);
        edt_yewuhexinquyu.setFocusableInTouchMode(editAble);
        edt_nianyingyee.setFocusableInTouchMode(editAble);

    }

    /**
     * Sets the title and the right button, whose label is the mode flag read throughout onClick;
     * it starts as "编辑".
     */
    @Override
    public void initHeadViewData() {
        base_tv_title.setText("基本信息");
        base_tv_right.setVisibility(View.VISIBLE);
        base_tv_right.setText("编辑");
        base_tv_right.setOnClickListener(this);
    }

    /**
     * Routes taps from the form fields, the title button and the popup's two buttons. Picker
     * fields act only while the button reads "完成"; in read-only mode a tap on them does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_xiangxifenlei:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    // investTag is the index in dictionary "215" of the current 投资形式, the saved
                    // one or the one picked (tag 4); with none it stays 0, the first entry. Only the
                    // entry whose id is "216" gets a second wheel.
                    for (int i = 0; i < Constants.getDictMap().get("215").size(); i++) {
                        if (Constants.getDictMap().get("215").get(i).name.equals(investFormal)) {
                            investTag = i;
                        }
                    }
                    listOne = Constants.getDictMap().get("215").get(investTag).childs;
                    if ("216".equals(Constants.getDictMap().get("215").get(investTag).id)) {
                        showSelectPop(5, View.VISIBLE, listOne);
                    } else {
                        showSelectPop(5, View.GONE, listOne);
                    }
                }
                break;

            case R.id.edt_quyu:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    // Entries are read as provinces, with their cities as childs, in wv_two.
                    listOne = Constants.getDictMap().get("city");
                    showSelectPop(1, View.VISIBLE, listOne);
                }
                break;
            case R.id.edt_touziquyu_jigou:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    // Dictionary "42" (organization) and dictionary "132" (individual) feed the
                    // investment-region pickers; both use two wheels and write area5.
                    listOne = Constants.getDictMap().get("42");
                    showSelectPop(6, View.VISIBLE, listOne);
                }
                break;
            case R.id.edt_yutouzijin_jigou:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    // Dictionary "276" feeds the planned-amount picker for both types, as a single
                    // wheel.
                    listOne = Constants.getDictMap().get("276");
                    showSelectPop(7, View.GONE, listOne);
                }
                break;
            case R.id.edt_jigoujianjie:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    // Opens the long-text editor with the current introduction; onActivityResult
                    // handles request code 2.
                    intent = new Intent(getApplicationContext(), EditContent_Activity.class);
                    intent.putExtra("tishi", "机构简介");
                    intent.putExtra("text", (String) defaultIfNull(jiGouJianJie, ""));
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.edt_touziquyu_ren:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    listOne = Constants.getDictMap().get("132");
                    showSelectPop(2, View.VISIBLE, listOne);
                }
                break;
            case R.id.edt_yutouzijin_ren:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    listOne = Constants.getDictMap().get("276");
                    showSelectPop(3, View.GONE, listOne);
                }
                break;
            case R.id.edt_touzixingshi:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    // A single wheel over dictionary "215"; the chosen index becomes investTag for
                    // the later detail-category picker.
                    listOne = Constants.getDictMap().get("215");
                    showSelectPop(4, View.GONE, listOne);
                }
                break;
            case R.id.edt_mianji:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    List<BaseDictBean> listOne;
                    // Dictionary "267" feeds the area picker as a single wheel, and the choice is
                    // written to mianJi.
                    listOne = Constants.getDictMap().get("267");
                    showSelectPop(8, View.GONE, listOne);
                }
                break;
            case R.id.edt_gerenzichanmiaoshu:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    // Request code 1 brings the personal asset description back through
                    // onActivityResult.
                    intent = new Intent(getApplicationContext(), EditContent_Activity.class);
                    intent.putExtra("tishi", "个人资产描述");
                    intent.putExtra("text", (String) defaultIfNull(geRenZiChanMiaoShu, ""));
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.tv_base_right:
                // The same button saves while editing and enters edit mode otherwise. The label
                // changes back to "编辑" only in setData after a successful save, so a failed save
                // leaves the form editable.
                if ("完成".equals(base_tv_right.getText().toString())) {
                    publishData();
                } else {
                    setEditAble(true);
                    base_tv_right.setText("完成");
                }
                break;
            case R.id.pop_tv_cancel:
                // Cancel only closes the popup; the dismiss listener restores the background and
                // no field changes.
                popSelect.dismiss();
                break;
            case R.id.pop_tv_finish:
                // Finish reads the wheels' current positions and writes the value for the open
                // tagClick into both its String field and its EditText.
                popSelect.dismiss();
                if (tagClick == 1) {
                    // The region picker stores ids, not names. The city is read from childs
                    // without a null check, so every entry in the "city" list is expected to have
                    // children.
                    provinceId = curList.get(wv_one.getCurrentItem()).id;
                    cityId = curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).id;
                    edt_quyu.setText(curList.get(wv_one.getCurrentItem()).name + "-"
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);

                } else if (tagClick == 2) {
                    // An entry without childs yields just its name; otherwise the names join with
                    // "-", so outer "A" and inner "B" give "A-B". The one-item list that onChanged
                    // places in wv_two for childless entries is not read here.
                    area5 = (curList.get(wv_one.getCurrentItem()).childs == null) ? curList.get(wv_one.getCurrentItem()).name
                            : curList.get(wv_one.getCurrentItem()).name + "-"
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name;
                    edt_touziquyu_ren.setText((curList.get(wv_one.getCurrentItem()).childs == null) ? curList.get(wv_one.getCurrentItem()).name
                            : curList.get(wv_one.getCurrentItem()).name + "-"
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
                } else if (tagClick == 3) {
                    investAmount = curList.get(wv_one.getCurrentItem()).name;
                    edt_yutouzijin_ren.setText(curList.get(wv_one.getCurrentItem()).name);
                } else if (tagClick == 4) {
                    // Changing the form invalidates the detail category, which comes from the
                    // form's children. A non-empty category is therefore cleared and has to be
                    // picked again before publishData accepts the form.
                    investTag = wv_one.getCurrentItem();
                    investFormal = curList.get(wv_one.getCurrentItem()).name;
                    edt_touzixingshi.setText(curList.get(wv_one.getCurrentItem()).name);

                    if (!TextUtils.isEmpty(edt_xiangxifenlei.getText().toString())) {
                        xiangXiFenLei = "";
                        edt_xiangxifenlei.setText("");
                    }
                } else if (tagClick == 5) {
                    // Unlike tags 2 and 6, the two names join with no separator, so "A" and "B"
                    // give "AB".
                    xiangXiFenLei = (curList.get(wv_one.getCurrentItem()).childs == null) ? curList.get(wv_one
                            .getCurrentItem()).name
                            : curList.get(wv_one.getCurrentItem()).name
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name;
                    edt_xiangxifenlei.setText((curList.get(wv_one.getCurrentItem()).childs == null) ? curList.get(wv_one
                            .getCurrentItem()).name
                            : curList.get(wv_one.getCurrentItem()).name
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
                } else if (tagClick == 6) {
                    // Same rule as tag 2, but for the organization field; both tags write area5.
                    area5 = (curList.get(wv_one.getCurrentItem()).childs == null) ? curList.get(wv_one.getCurrentItem()).name
                            : curList.get(wv_one.getCurrentItem()).name + "-"
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name;
                    edt_touziquyu_jigou.setText((curList.get(wv_one.getCurrentItem()).childs == null) ? curList
                            .get(wv_one.getCurrentItem()).name
                            : curList.get(wv_one.getCurrentItem()).name + "-"
                            + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
                } else if (tagClick == 7) {
                    investAmount = curList.get(wv_one.getCurrentItem()).name;
                    edt_yutouzijin_jigou.setText(curList.get(wv_one.getCurrentItem()).name);
                } else if (tagClick == 8) {
                    mianJi = curList.get(wv_one.getCurrentItem()).name;
                    edt_mianji.setText(curList.get(wv_one.getCurrentItem()).name);
                }
                break;

        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a single toast, so the user
     * fixes one field per attempt. Shared fields are re-read from the form first; then type "4"
     * checks the contact and investment values and type "3" the organization values, and only
     * after that is the request sent.
     */
    private void publishData() {
        sex = edt_xingbie.getText().toString().trim();
        organizationName = edt_qiyemingcheng.getText().toString().trim();
        post = edt_zhiwei.getText().toString().trim();
        lianXiRenShouJi = edt_shoujihao.getText().toString().trim();
        qq = edt_qq.getText().toString().trim();
        email = edt_email.getText().toString().trim();

        // contains accepts any substring of "男女": "男", "女" and "男女" pass, while "M" fails.
        if (TextUtils.isEmpty(sex) || !"男女".contains(sex)) {
            T.showShort(getApplicationContext(), "请填写性别");
            return;
        }
        if (TextUtils.isEmpty(edt_qiyemingcheng.getText().toString().trim())) {
            if ("3".equals(userInfoBean.data.profiles.type)) {
                T.showShort(getApplicationContext(), "请填写机构名称");
            } else if ("4".equals(userInfoBean.data.profiles.type)) {
                T.showShort(getApplicationContext(), "请填写企业名称");
            }
            return;
        }
        // Region is checked by ids, which are set only from the profile or the region picker.
        if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
            T.showShort(getApplicationContext(), "请选择区域");
            return;
        }
        if (TextUtils.isEmpty(post)) {
            T.showShort(getApplicationContext(), "请填写您的职位");
            return;
        }
        // The phone and email checks delegate to Utils.isPhone and Utils.isValidEmail.
        if (TextUtils.isEmpty(lianXiRenShouJi) || !Utils.isPhone(lianXiRenShouJi)) {
            T.showShort(getApplicationContext(), "请填写您的手机号");
            return;
        }
        if (TextUtils.isEmpty(qq)) {
            T.showShort(getApplicationContext(), "请填写您的QQ号码");
            return;
        }
        if (TextUtils.isEmpty(email) || !Utils.isValidEmail(email)) {
            T.showShort(getApplicationContext(), "请填写您的邮箱");
            return;
        }

        if ("4".equals(userInfoBean.data.profiles.type)) {
            zuoJi = edt_dianhua.getText().toString().trim();
            chuanZhen = edt_chuanzhen.getText().toString().trim();
            tongXunDiZhi = edt_tongxundizhi.getText().toString().trim();
            if (TextUtils.isEmpty(zuoJi)) {
                T.showShort(getApplicationContext(), "请填写您的电话");
                return;
            }
            if (TextUtils.isEmpty(chuanZhen)) {
                T.showShort(getApplicationContext(), "请填写您的传真");
                return;
            }
            if (TextUtils.isEmpty(tongXunDiZhi)) {
                T.showShort(getApplicationContext(), "请填写您的通信地址");
                return;
            }

            // These values are set only from the profile or the pickers, so the checks read the
            // String fields rather than the EditTexts.
            if (TextUtils.isEmpty(area5)) {
                T.showShort(getApplicationContext(), "请选择投资区域");
                return;
            }
            if (TextUtils.isEmpty(investAmount)) {
                T.showShort(getApplicationContext(), "请选择预投资金");
                return;
            }
            if (TextUtils.isEmpty(investFormal)) {
                T.showShort(getApplicationContext(), "请选择投资形式");
                return;
            }
            if (TextUtils.isEmpty(xiangXiFenLei)) {
                T.showShort(getApplicationContext(), "请选择详细分类");
                return;
            }
            // The description lives only in this field, set from the profile or by
            // onActivityResult.
            if (TextUtils.isEmpty(geRenZiChanMiaoShu)) {
                T.showShort(getApplicationContext(), "请填写个人资产描述");
                return;
            }
        }

        if ("3".equals(userInfoBean.data.profiles.type)) {
            organizationCode = edt_jigoudaima.getText().toString().trim();
            signCapital = edt_zhucezijin.getText().toString().trim();
            organizationAsset = edt_jigouzichan.getText().toString().trim();
            officAddress = edt_bangongdidian.getText().toString().trim();
            officArea = edt_bangongdidianmianji.getText().toString().trim();
            mainBusiness = edt_zhuyingyewu.getText().toString().trim();
            area4 = edt_yewuhexinquyu.getText().toString().trim();
            revenue = edt_nianyingyee.getText().toString().trim();
            cnt1 = edt_zhiyuanrenshu.getText().toString().trim();
            avgSalary = edt_pingjunxinzizhuangkuang.getText().toString().trim();

            if (TextUtils.isEmpty(organizationCode)) {
                T.showShort(getApplicationContext(), "请填写机构代码");
                return;
            }
            if (TextUtils.isEmpty(signCapital)) {
                T.showShort(getApplicationContext(), "请填写注册资金");
                return;
            }
            if (TextUtils.isEmpty(organizationAsset)) {
                T.showShort(getApplicationContext(), "请填写机构资产");
                return;
            }
            if (TextUtils.isEmpty(officAddress)) {
                T.showShort(getApplicationContext(), "请填写办公地点");
                return;
            }
            if (TextUtils.isEmpty(officArea)) {
                T.showShort(getApplicationContext(), "请填写办公地点面积");
                return;
            }
            if (TextUtils.isEmpty(mainBusiness)) {
                T.showShort(getApplicationContext(), "请填写主营业务");
                return;
            }
            if (TextUtils.isEmpty(area4)) {
                T.showShort(getApplicationContext(), "请填写业务核心区域");
                return;
            }
            if (TextUtils.isEmpty(revenue)) {
                T.showShort(getApplicationContext(), "请填写年营业额");
                return;
            }
            if (TextUtils.isEmpty(area5)) {
                T.showShort(getApplicationContext(), "请选择投资区域");
                return;
            }
            if (TextUtils.isEmpty(investAmount)) {
                T.showShort(getApplicationContext(), "请选择预投资金");
                return;
            }
            if (TextUtils.isEmpty(jiGouJianJie)) {
                T.showShort(getApplicationContext(), "请填写机构简介");
                return;
            }
        }

        // The button is disabled and the loader shown while the request is pending. setData undoes
        // both at the start of each of its branches, which blocks a second submit in the meantime.
        base_tv_right.setClickable(false);
        base_loading.show();
        // One urlencoded body carries every field of both types. Uri.encode keeps characters such
        // as "&", "=" and Chinese text inside values from breaking the pairs. realName is sent
        // even though it cannot be edited here.
        String param = "realName=" + Uri.encode(realName) + "&sex=" + Uri.encode(sex) + "&provinceId=" + provinceId
                + "&cityId=" + cityId + "&organizationName=" + Uri.encode(organizationName) + "&post=" + Uri.encode(post)
                + "&lianXiRenShouJi=" + Uri.encode(lianXiRenShouJi) + "&qq=" + Uri.encode(qq) + "&email=" + Uri.encode(email)
                + "&zuoJi=" + Uri.encode(zuoJi) + "&chuanZhen=" + Uri.encode(chuanZhen) + "&tongXunDiZhi="
                + Uri.encode(tongXunDiZhi) + "&area5=" + area5 + "&investAmount=" + investAmount + "&investFormal=" + investFormal
                + "&xiangXiFenLei=" + xiangXiFenLei + "&mianJi=" + mianJi + "&geRenZiChanMiaoShu=" + Uri.encode(geRenZiChanMiaoShu)
                + "&organizationCode=" + Uri.encode(organizationCode) + "&signCapital=" + Uri.encode(signCapital)
                + "&organizationAsset=" + Uri.encode(organizationAsset) + "&officAddress=" + Uri.encode(officAddress)
                + "&officArea=" + Uri.encode(officArea) + "&cnt1=" + Uri.encode(cnt1) + "&avgSalary=" + Uri.encode(avgSalary)
                + "&mainBusiness=" + Uri.encode(mainBusiness) + "&area4=" + Uri.encode(area4) + "&revenue=" + Uri.encode(revenue)
                + "&jiGouJianJie=" + Uri.encode(jiGouJianJie);
        // The callback's thread is not assumed; setData moves the response handling onto the UI
        // thread.
        HttpUtils.doPostAsyn(Constants.ProfilesUpdateUrl, param, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                setData(result);
            }

        });
    }

    /**
     * Handles the save response on the UI thread through runOnUiThread. Success requires "status"
     * to equal the Integer 1, so a JSON number 1 matches but a quoted "1", which org.json returns
     * as a String, does not. On success the String fields are copied into the bean, the bean is
     * stored as JSON under Constants.UserInfo, and the form returns to read-only; otherwise the
     * server message or a generic error is shown and editing stays on.
     */
    private void setData(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reset before parsing, so the button and the loader recover even when parsing
                    // throws.
                    base_tv_right.setClickable(true);
                    base_loading.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        if (object.get("status").equals(1)) {
                            // realName is not copied back, since it cannot change here.
                            userInfoBean.data.profiles.sex = sex;
                            userInfoBean.data.profiles.provinceId = provinceId;
                            userInfoBean.data.profiles.cityId = cityId;
                            userInfoBean.data.profiles.organizationName = organizationName;
                            userInfoBean.data.profiles.post = post;
                            userInfoBean.data.profiles.lianXiRenShouJi = lianXiRenShouJi;
                            userInfoBean.data.profiles.qq = qq;
                            userInfoBean.data.profiles.email = email;
                            userInfoBean.data.profiles.zuoJi = zuoJi;
                            userInfoBean.data.profiles.chuanZhen = chuanZhen;
                            userInfoBean.data.profiles.tongXunDiZhi = tongXunDiZhi;
                            userInfoBean.data.profiles.area5 = area5;
                            userInfoBean.data.profiles.investAmount = investAmount;
                            userInfoBean.data.profiles.investFormal = investFormal;
                            userInfoBean.data.profiles.xiangXiFenLei = xiangXiFenLei;
                            userInfoBean.data.profiles.mianJi = mianJi;
                            userInfoBean.data.profiles.geRenZiChanMiaoShu = geRenZiChanMiaoShu;
                            userInfoBean.data.profiles.organizationCode = organizationCode;
                            userInfoBean.data.profiles.signCapital = signCapital;
                            userInfoBean.data.profiles.organizationAsset = organizationAsset;
                            userInfoBean.data.profiles.officAddress = officAddress;
                            userInfoBean.data.profiles.officArea = officArea;
                            userInfoBean.data.profiles.cnt1 = cnt1;
                            userInfoBean.data.profiles.avgSalary = avgSalary;
                            userInfoBean.data.profiles.mainBusiness = mainBusiness;
                            userInfoBean.data.profiles.area4 = area4;
                            userInfoBean.data.profiles.revenue = revenue;
                            userInfoBean.data.profiles.investAmount = investAmount;
                            userInfoBean.data.profiles.jiGouJianJie = jiGouJianJie;
                            SPUtils.put(getApplicationContext(), Constants.UserInfo, Utils.Object2Json(userInfoBean));
                            setEditAble(false);
                            base_tv_right.setText("编辑");
                            showNetError("修改信息成功");
                        } else {
                            showNetError(object.getString("message"));
                        }
                    } else {
                        showNetError(null);
                    }
                } catch (Exception e) {
                    // Malformed JSON, or a missing "status" or "message" key, lands here, because
                    // org.json throws JSONException for them.
                    showNetError(null);
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Applies the "content" extra from EditContent_Activity: request code 1 goes to the personal
     * asset description and request code 2 to the organization introduction. resultCode is not
     * checked, so any result with data counts. A null data leaves the value as it was, and empty
     * content clears both the value and the marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    if (TextUtils.isEmpty(data.getStringExtra("content"))) {
                        geRenZiChanMiaoShu = "";
                        edt_gerenzichanmiaoshu.setText("");
                    } else {
                        geRenZiChanMiaoShu = data.getStringExtra("content");
                        edt_gerenzichanmiaoshu.setText("已填写");
                    }
                }
                break;
            case 2:
                if (data != null) {
                    if (TextUtils.isEmpty(data.getStringExtra("content"))) {
                        jiGouJianJie = "";
                        edt_jigoujianjie.setText("");
                    } else {
                        jiGouJianJie = data.getStringExtra("content");
                        edt_jigoujianjie.setText("已填写");
                    }
                }
                break;
        }
    }

    /**
     * Keeps wv_two in step with wv_one while two wheels are shown. Each change loads the new outer
     * entry's childs, or a one-item copy of that entry when it has none, and resets wv_two to 0 so
     * its index falls within the new list. Single-wheel pickers are skipped.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wv_one) {
            if (wv_two.getVisibility() == View.VISIBLE) {
                if (curList.get(wheel.getCurrentItem()).childs != null) {
                    wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Touzi_Activity.this, curList.get(wheel
                            .getCurrentItem()).childs));
                } else {
                    List<BaseDictBean> listOne = new ArrayList<>();
                    listOne.add(new BaseDictBean(curList.get(wv_one.getCurrentItem()).id, curList.get(
                            wv_one.getCurrentItem()).name));
                    wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Touzi_Activity.this, listOne));
                }
                wv_two.setCurrentItem(0);
            }

        }
    }

    /**
     * Builds the popup the first time only, wiring both buttons to onClick and wv_one's changes to
     * onChanged.
     */
    private void initPopSelect() {
        if (popSelect == null) {
            View popwindow_select = View.inflate(Wode_JiBenXinXi_Touzi_Activity.this, R.layout.pop_select, null);
            TextView pop_tv_cancel = (TextView) popwindow_select.findViewById(R.id.pop_tv_cancel);
            TextView pop_tv_finish = (TextView) popwindow_select.findViewById(R.id.pop_tv_finish);

            wv_one = (WheelView) popwindow_select.findViewById(R.id.wv_one);
            wv_two = (WheelView) popwindow_select.findViewById(R.id.wv_two);
            // 添加监听
            wv_one.addChangingListener(this);

            pop_tv_cancel.setOnClickListener(this);
            pop_tv_finish.setOnClickListener(this);

            // The window is built once. wv_one and wv_two exist only after this runs, so
            // showSelectPop must not be called before initData has run it.
            popSelect = new PopupWindow(popwindow_select, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popSelect.setAnimationStyle(R.style.popwindow_down2up2down);
            popSelect.setBackgroundDrawable(Wode_JiBenXinXi_Touzi_Activity.this.getResources().getDrawable(
                    R.color.pagebg));
            // The background drawable and the focusable flag let an outside tap or the back key
            // dismiss the popup.
            popSelect.setFocusable(true);
            // Every dismissal, by cancel, finish, outside tap or back, returns the background
            // alpha to 1f, undoing the 0.7f set in showSelectPop.
            popSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });

        }

    }

    /**
     * Opens the shared popup for one picker. tagClick and curList are set first, because onChanged
     * and the finish handler read them. wv_one starts at its first entry, so listOne needs at
     * least one entry. With VISIBLE, wv_two is seeded for that entry the same way onChanged does
     * it; with GONE, wv_two keeps its previous adapter but is hidden.
     */
    private void showSelectPop(int tag, int viewStatus, List<BaseDictBean> listOne) {
        tagClick = tag;
        curList = listOne;
        wv_two.setVisibility(viewStatus);
        wv_one.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Touzi_Activity.this, listOne));
        wv_one.setCurrentItem(0);
        if (viewStatus == View.VISIBLE) {
            // Unlike onChanged, this check also treats an empty childs list as having no children.
            if ((listOne.get(wv_one.getCurrentItem()).childs != null)
                    && (listOne.get(wv_one.getCurrentItem()).childs.size() > 0)) {
                wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Touzi_Activity.this, listOne.get(wv_one
                        .getCurrentItem()).childs));
                wv_two.setCurrentItem(0);
            } else {
                List<BaseDictBean> listTwo = new ArrayList<>();
                listTwo.add(new BaseDictBean(curList.get(wv_one.getCurrentItem()).id, curList.get(wv_one
                        .getCurrentItem()).name));
                wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Touzi_Activity.this, listTwo));
                wv_two.setCurrentItem(0);
            }
        }
        popSelect.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.7f);
    }

}
