/*
 * Loads a profile bean passed in the intent, fills the form from its profiles record, and lets the
 * user edit the record and post it back. initData reads the bean, sets the region label and the
 * category row by type, locks the form and fills it. In edit mode the region field opens a
 * two-wheel province/city pop-up and the introduction field opens EditContent_Activity.
 * publishData validates the fields, builds a form-encoded body and posts it; setData copies the
 * values into the bean and SPUtils only when the server answers status 1. The right header text,
 * "编辑" or "完成", is the edit-mode flag that onClick checks.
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
 * 基本信息（开发商 / 品牌商）
 */
public class Wode_JiBenXinXi_Activity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Shows and edits the basic profile of a developer (type "1") or a brand owner (type "2"). It
     * starts read-only, and the right header button toggles editing and submits.
     */
    private UserInfoBean userInfoBean;
    private View rootView;
    /**
     * edt_shenfen shows a label chosen from the profile type, not a stored profile value;
     * edt_fuzequyu holds area6 or area2, depending on the type.
     */
    private EditText edt_name, edt_xingbie, edt_shenfen, edt_qiyemingcheng, edt_quyu, edt_zhiwei, edt_shoujihao,
            edt_qq, edt_email, edt_fuzequyu, edt_fuzepinlei, edt_jianjie;
    private TextView tv_quyu_type;
    private View ll_fuzepinlei;
    private Intent intent;

    // 公共信息
    private String realName = "", sex = "", provinceId = "", cityId = "", companyName = "", post = "",
            lianXiRenShouJi = "", qq = "", email = "";
    // 开发商：负责区域、负责品类；品牌商：拓展区域
    private String area6 = "", area2 = "", responsibleCategory = "";
    // 简介
    private String description = "";

    /**
     * Built once in initPopSelect and reused for every region pick.
     */
    private PopupWindow popSelect;
    private WheelView wv_one;
    private WheelView wv_two;
    /**
     * Province list on the first wheel. showSelectPop sets it, and onChanged and the 完成 handler
     * read it, so it must be set before either of them runs.
     */
    private List<BaseDictBean> curList;

    @Override
    public void initView() {
        setRefresh(false, false);
        // Kept as the anchor for showing the pop-up at the bottom.
        rootView = View.inflate(Wode_JiBenXinXi_Activity.this, R.layout.activity_wode_jibenxinxi, null);
        setContentView(rootView);
        tv_quyu_type = (TextView) findViewById(R.id.tv_quyu_type);
        ll_fuzepinlei = findViewById(R.id.ll_fuzepinlei);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_xingbie = (EditText) findViewById(R.id.edt_xingbie);
        edt_shenfen = (EditText) findViewById(R.id.edt_shenfen);
        edt_qiyemingcheng = (EditText) findViewById(R.id.edt_qiyemingcheng);
        edt_quyu = (EditText) findViewById(R.id.edt_quyu);
        edt_zhiwei = (EditText) findViewById(R.id.edt_zhiwei);
        edt_shoujihao = (EditText) findViewById(R.id.edt_shoujihao);
        edt_qq = (EditText) findViewById(R.id.edt_qq);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_fuzequyu = (EditText) findViewById(R.id.edt_fuzequyu);
        edt_fuzepinlei = (EditText) findViewById(R.id.edt_fuzepinlei);
        edt_jianjie = (EditText) findViewById(R.id.edt_jianjie);
    }

    @Override
    public void initData() {
        // The bean must be present under Constants.Bean, because it is dereferenced at once. Later
        // successful edits are written into this same object.
        userInfoBean = (UserInfoBean) getIntent().getSerializableExtra(Constants.Bean);
        // "1" is 开发商 with 负责区域 (area6) and 负责品类; "2" is 品牌商 with 拓展区域 (area2), as the
        // other member's info screen shows them.
        if ("1".equals(userInfoBean.data.profiles.type)) {
            tv_quyu_type.setText("负责区域");
            edt_fuzequyu.setHint("请填写负责区域");
            ll_fuzepinlei.setVisibility(View.VISIBLE);
        } else if ("2".equals(userInfoBean.data.profiles.type)) {
            tv_quyu_type.setText("拓展区域");
            edt_fuzequyu.setHint("请填写拓展区域");
            ll_fuzepinlei.setVisibility(View.GONE);
        }
        // Name and identity never become editable. The region and the introduction open a picker
        // or the editor instead of the keyboard.
        edt_name.setFocusable(false);
        edt_shenfen.setFocusable(false);

        edt_quyu.setFocusable(false);
        edt_jianjie.setFocusable(false);
        edt_quyu.setOnClickListener(this);
        edt_jianjie.setOnClickListener(this);

        // The form opens read-only; the 编辑 button is the only way into edit mode.
        setEditAble(false);
        // setData2EditText must run before any submit, because it seeds realName, provinceId,
        // cityId and description, which publishData sends. initPopSelect must run before
        // showSelectPop, which uses wv_one, wv_two and popSelect.
        setData2EditText();
        initPopSelect();
    }

    private void setData2EditText() {
        // defaultIfNull turns every null profile value into "", so each string field is non-null
        // from here on. realName is set only here and is sent unchanged.
        realName = (String) defaultIfNull(userInfoBean.data.profiles.realName, "");
        sex = (String) defaultIfNull(userInfoBean.data.profiles.sex, "");
        provinceId = (String) defaultIfNull(userInfoBean.data.profiles.provinceId, "");
        cityId = (String) defaultIfNull(userInfoBean.data.profiles.cityId, "");
        companyName = (String) defaultIfNull(userInfoBean.data.profiles.companyName, "");
        post = (String) defaultIfNull(userInfoBean.data.profiles.post, "");
        lianXiRenShouJi = (String) defaultIfNull(userInfoBean.data.profiles.lianXiRenShouJi, "");
        qq = (String) defaultIfNull(userInfoBean.data.profiles.qq, "");
        email = (String) defaultIfNull(userInfoBean.data.profiles.email, "");
        area6 = (String) defaultIfNull(userInfoBean.data.profiles.area6, "");
        area2 = (String) defaultIfNull(userInfoBean.data.profiles.area2, "");
        responsibleCategory = (String) defaultIfNull(userInfoBean.data.profiles.responsibleCategory, "");
        description = (String) defaultIfNull(userInfoBean.data.profiles.description, "");

        edt_name.setText(realName);
        edt_xingbie.setText(sex);
        // For a type other than "1" or "2", the identity box and the region box stay empty.
        if ("1".equals(userInfoBean.data.profiles.type)) {
            edt_shenfen.setText("开发商");
            edt_fuzequyu.setText(area6);
        } else if ("2".equals(userInfoBean.data.profiles.type)) {
            edt_shenfen.setText("品牌商");
            edt_fuzequyu.setText(area2);
        }
        edt_qiyemingcheng.setText(companyName);
        // Shown as the province name followed by the city name; a new pick shows "province-city".
        edt_quyu.setText(Constants.getDictName(Constants.CityHead + provinceId, "")
                + Constants.getDictName(Constants.CityHead + cityId, ""));
        edt_zhiwei.setText(post);
        edt_shoujihao.setText(lianXiRenShouJi);
        edt_qq.setText(qq);
        edt_email.setText(email);
        edt_fuzepinlei.setText(responsibleCategory);
        // The box shows only the marker "已填写"; the text itself goes to the editor as "text".
        edt_jianjie.setText(TextUtils.isEmpty(description) ? "" : "已填写");
    }

    /**
     * Both flags are set, as setFocusable(false) also clears touch focus. Only typed fields are
     * listed here.
     */
    private void setEditAble(boolean editAble) {
        edt_xingbie.setFocusable(editAble);
        edt_qiyemingcheng.setFocusable(editAble);
        edt_zhiwei.setFocusable(editAble);
        edt_shoujihao.setFocusable(editAble);
        edt_qq.setFocusable(editAble);
        edt_email.setFocusable(editAble);
        edt_fuzequyu.setFocusable(editAble);
        edt_fuzepinlei.setFocusable(editAble);

        edt_xingbie.setFocusableInTouchMode(editAble);
        edt_qiyemingcheng.setFocusableInTouchMode(editAble);
        edt_zhiwei.setFocusableInTouchMode(editAble);
        edt_shoujihao.setFocusableInTouchMode(editAble);
        edt_qq.setFocusableInTouchMode(editAble);
        edt_email.setFocusableInTouchMode(editAble);
        edt_fuzequyu.setFocusableInTouchMode(editAble);
        edt_fuzepinlei.setFocusableInTouchMode(editAble);
    }

    @Override
    public void initHeadViewData() {
        base_tv_title.setText("基本信息");
        base_tv_right.setVisibility(View.VISIBLE);
        base_tv_right.setText("编辑");
        base_tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_quyu:
                // As in the investor screen, "完成" on the right button means edit mode.
                if ("完成".equals(base_tv_right.getText().toString())) {
                    setHidden();
                    // The "city" dictionary entry feeds the first wheel, and each entry's childs
                    // feed the second wheel.
                    showSelectPop(Constants.getDictMap().get("city"));
                }
                break;
            case R.id.edt_jianjie:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    intent = new Intent(getApplicationContext(), EditContent_Activity.class);
                    intent.putExtra("tishi", "简介");
                    // The current description goes out as "text". The result comes back to
                    // onActivityResult with request code 1 under "content".
                    intent.putExtra("text", description);
                    startActivityForResult(intent, 1);
                }
                break;
            // The first tap enters edit mode and the next one submits.
            case R.id.tv_base_right:
                if ("完成".equals(base_tv_right.getText().toString())) {
                    // publishData either stops at the first failing check, leaving edit mode on,
                    // or sends the request.
                    publishData();
                } else {
                    setEditAble(true);
                    base_tv_right.setText("完成");
                }
                break;
            case R.id.pop_tv_cancel:
                popSelect.dismiss();
                break;
            case R.id.pop_tv_finish:
                popSelect.dismiss();
                // Both ids and the label come from the current wheel positions. For example, wheel
                // one at 2 and wheel two at 0 give the third province's id and the id of its first
                // city.
                provinceId = curList.get(wv_one.getCurrentItem()).id;
                cityId = curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).id;
                edt_quyu.setText(curList.get(wv_one.getCurrentItem()).name + "-"
                        + curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
                break;
        }
    }

    private void publishData() {
        // Only the typed fields are read again here. realName, provinceId, cityId and description
        // already hold their latest values from loading, the picker and the editor.
        sex = edt_xingbie.getText().toString().trim();
        companyName = edt_qiyemingcheng.getText().toString().trim();
        post = edt_zhiwei.getText().toString().trim();
        lianXiRenShouJi = edt_shoujihao.getText().toString().trim();
        qq = edt_qq.getText().toString().trim();
        email = edt_email.getText().toString().trim();

        // The check passes when the trimmed text occurs inside "男女", for example "男" or "女". Any
        // other text stops the submit.
        if (TextUtils.isEmpty(sex) || !"男女".contains(sex)) {
            T.showShort(getApplicationContext(), "请填写性别");
            return;
        }
        if (TextUtils.isEmpty(companyName)) {
            T.showShort(getApplicationContext(), "请填写公司名称");
            return;
        }
        // The ids come from the loaded profile or from the picker, never from typing.
        if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
            T.showShort(getApplicationContext(), "请选择区域");
            return;
        }
        if (TextUtils.isEmpty(post)) {
            T.showShort(getApplicationContext(), "请填写您的职位");
            return;
        }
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

        // Free-text values are percent-encoded with Uri.encode, while the two ids are appended as
        // they are. The common part is built first, and the branches below append only the fields
        // of the current type.
        String param = "realName=" + Uri.encode(realName) + "&sex=" + Uri.encode(sex) + "&provinceId=" + provinceId
                + "&cityId=" + cityId + "&companyName=" + Uri.encode(companyName) + "&post=" + Uri.encode(post)
                + "&lianXiRenShouJi=" + Uri.encode(lianXiRenShouJi) + "&qq=" + Uri.encode(qq) + "&email=" + Uri.encode(email)
                + "&description=" + Uri.encode(description);
        // For type "1", the shared region field feeds area6 and responsibleCategory is required as
        // well. For type "2", the same field feeds area2. Any other type sends only the common
        // fields.
        if ("1".equals(userInfoBean.data.profiles.type)) {
            area6 = edt_fuzequyu.getText().toString().trim();
            responsibleCategory = edt_fuzepinlei.getText().toString().trim();
            if (TextUtils.isEmpty(area6)) {
                T.showShort(getApplicationContext(), "请填写负责区域");
                return;
            }
            if (TextUtils.isEmpty(responsibleCategory)) {
                T.showShort(getApplicationContext(), "请填写负责品类");
                return;
            }
            param = param + "&area6=" + Uri.encode(area6) + "&responsibleCategory=" + Uri.encode(responsibleCategory);
        } else if ("2".equals(userInfoBean.data.profiles.type)) {
            area2 = edt_fuzequyu.getText().toString().trim();
            if (TextUtils.isEmpty(area2)) {
                T.showShort(getApplicationContext(), "请填写拓展区域");
                return;
            }
            param = param + "&area2=" + Uri.encode(area2);
        }

        // Disabled until the answer comes, so a second tap cannot send twice.
        base_tv_right.setClickable(false);
        base_loading.show();
        // setData runs its work through runOnUiThread, so the thread on which the callback arrives
        // does not matter.
        HttpUtils.doPostAsyn(Constants.ProfilesUpdateUrl, param, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                setData(result);
            }

        });
    }

    private void setData(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The button and the spinner are restored before the body is parsed, so they
                    // recover on every outcome, including an exception, and the user can try
                    // again.
                    base_tv_right.setClickable(true);
                    base_loading.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        // Success needs status to be the JSON number 1: object.get returns an
                        // Integer for it, and equals(1) compares it with an Integer.
                        if (object.get("status").equals(1)) {
                            // The bean is updated only after the server accepts, then saved as
                            // JSON under Constants.UserInfo.
                            userInfoBean.data.profiles.sex = sex;
                            userInfoBean.data.profiles.provinceId = provinceId;
                            userInfoBean.data.profiles.cityId = cityId;
                            userInfoBean.data.profiles.companyName = companyName;
                            userInfoBean.data.profiles.post = post;
                            userInfoBean.data.profiles.lianXiRenShouJi = lianXiRenShouJi;
                            userInfoBean.data.profiles.qq = qq;
                            userInfoBean.data.profiles.email = email;
                            userInfoBean.data.profiles.area6 = area6;
                            userInfoBean.data.profiles.area2 = area2;
                            userInfoBean.data.profiles.responsibleCategory = responsibleCategory;
                            userInfoBean.data.profiles.description = description;
                            SPUtils.put(getApplicationContext(), Constants.UserInfo, Utils.Object2Json(userInfoBean));
                            // Returning to read-only mode with the "编辑" label makes the next tap
                            // enter edit mode again.
                            setEditAble(false);
                            base_tv_right.setText("编辑");
                            showNetError("修改信息成功");
                        } else {
                            // The server's own message is shown on rejection, and the form stays
                            // in edit mode.
                            showNetError(object.getString("message"));
                        }
                    } else {
                        showNetError(null);
                    }
                } catch (Exception e) {
                    // A malformed body or a missing status key lands here and shows the generic
                    // error.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the editor closes without a result, and the previous text is kept.
        if (requestCode == 1 && data != null) {
            // A result without "content" clears the description to "" and the box to empty.
            description = (String) defaultIfNull(data.getStringExtra("content"), "");
            edt_jianjie.setText(TextUtils.isEmpty(description) ? "" : "已填写");
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The first wheel drives the second: the cities of the chosen province.
        if (wheel == wv_one) {
            // A province without childs gets an empty second wheel instead of keeping the previous
            // province's cities.
            if (curList.get(wheel.getCurrentItem()).childs != null) {
                wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Activity.this, curList.get(wheel
                        .getCurrentItem()).childs));
            } else {
                wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Activity.this, new ArrayList<BaseDictBean>()));
            }
            // Every change of province resets the city wheel to its first entry.
            wv_two.setCurrentItem(0);
        }
    }

    private void initPopSelect() {
        // The guard keeps a single window. Later shows only refill the wheels.
        if (popSelect == null) {
            View popwindow_select = View.inflate(Wode_JiBenXinXi_Activity.this, R.layout.pop_select, null);
            TextView pop_tv_cancel = (TextView) popwindow_select.findViewById(R.id.pop_tv_cancel);
            TextView pop_tv_finish = (TextView) popwindow_select.findViewById(R.id.pop_tv_finish);

            wv_one = (WheelView) popwindow_select.findViewById(R.id.wv_one);
            wv_two = (WheelView) popwindow_select.findViewById(R.id.wv_two);
            // Only the first wheel is listened to, because the second wheel drives nothing.
            wv_one.addChangingListener(this);

            pop_tv_cancel.setOnClickListener(this);
            pop_tv_finish.setOnClickListener(this);

            popSelect = new PopupWindow(popwindow_select, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popSelect.setAnimationStyle(R.style.popwindow_down2up2down);
            popSelect.setBackgroundDrawable(Wode_JiBenXinXi_Activity.this.getResources().getDrawable(
                    R.color.pagebg));
            popSelect.setFocusable(true);
            // Every dismiss, including the cancel button, undoes the 0.7 dimming that
            // showSelectPop applies.
            popSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    private void showSelectPop(List<BaseDictBean> listOne) {
        // Each opening starts at the first province and its first city, not at the saved region.
        curList = listOne;
        wv_two.setVisibility(View.VISIBLE);
        wv_one.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Activity.this, listOne));
        wv_one.setCurrentItem(0);
        // When the first province has no childs, the second wheel keeps the adapter it had before.
        if (listOne.get(wv_one.getCurrentItem()).childs != null) {
            wv_two.setViewAdapter(new ListWheelAdapter(Wode_JiBenXinXi_Activity.this, listOne.get(wv_one
                    .getCurrentItem()).childs));
        }
        wv_two.setCurrentItem(0);
        popSelect.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.7f);
    }

}
