/*
 * Shows one brand's details. It loads the brand by the id in the launching intent, fills a header
 * view and a four-group expandable list from the result, and runs an image carousel that advances
 * on its own. initData wires the listeners and calls getData, whose response is stored in
 * brandDetailBean; the setters, the adapters, the click handlers and the carousel all read that
 * object. Contact actions (chat, phone, follow) first call a counter endpoint and compare the
 * returned count with a per-user limit read through SPUtils, and only then open a screen or send a
 * request. The vip level is reloaded in onResume and decides which dialog a blocked user sees. The
 * carousel is a loop of mHandler and run posting each other every 3000 ms; touches pause it and
 * onDestroy clears it.
 */
package com.miverex.zhaopinpai;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.EasyUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;
import com.miverex.R;
import com.miverex.WelcomeActivity;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BrandDetailBean;
import com.miverex.bean.PayIndexBean;
import com.miverex.im.ChatActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.L;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_KaitongHuiyuan;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONObject;

public class ZhaoPinPai_Pinpai_Detail_Activity extends BaseActivity implements
        OnClickListener , ViewPager.OnPageChangeListener {

    /**
     * Inflated in initView and kept as the anchor view when the share popup is shown from onClick.
     */
    private View rootView;
    private TextView tv_guanzhu, tv_kaochayixiang, tv_liaotian, tv_lianxifangshi;
    private ExpandableListView elv;
    /**
     * Brand id taken from the intent extra Constants.Id; it is built into the detail, favorite,
     * intent and share URLs.
     */
    private String id;
    private ImageView iv_guanzhu;
    /**
     * Created in initData and set on elv after the header is added; notified whenever
     * brandDetailBean or the contact limits change.
     */
    private MyAdapter adapter;
    private ViewPager vp;
    /**
     * Stays null until the first response that has images; initViewPage creates it once and only
     * notifies it on later refreshes.
     */
    private TopAdapter topAdapter;
    /**
     *  轮播图当前位置
     */
    private int previousEnabledPosition;
    private ImageView iv_vip;
    /**
     * Header row of elv that holds the carousel and the summary fields. It is inflated separately,
     * so its children are looked up on this view and not through the activity.
     */
    private View listhead_pinpai_detail;
    private TextView tv_name, tv_guanzhu_cnt, tv_qiyemingcheng, tv_yetaileixing
            , tv_kaidianfangshi, tv_xuqiumianji, tv_pinpaidingwei, tv_hezuonianxian
            , tv_wuyexuanze, tv_wuyeshiyongfangshi, tv_zhongdiankaolvchengshi, tv_zongbudizhi;
    private LinearLayout ll_bottom;
    private View line;
    /**
     * Null until getData gets a status of 1. Most click paths check for null first and ask the
     * user to refresh.
     */
    private BrandDetailBean brandDetailBean;
    /**
     * Built when the activity instance is created, so it is bound to the looper of that thread. It
     * runs both the auto-advance messages and the delayed run callbacks.
     */
    private InternalHandler mHandler = new InternalHandler();
    /**
     * A single shared instance, so removeCallbacks(run) in the touch listener can cancel exactly
     * the pending advance step.
     */
    AutoSwitchPagerRunnable run = new AutoSwitchPagerRunnable();
    /**
     * Membership level read from SPUtils in onResume. The values "1" to "4" count as a member
     * everywhere in this class, and any other value, empty included, counts as a non-member.
     */
    private String vip;
    /**
     * Records who asked for the phone counter: 1 means expanding group 2 or 3, 2 means the contact
     * button. getCntPhone opens screens or dialogs only for 2.
     */
    private int phoneTag;
    /**
     * Purchase-screen payload. It is restored from the cached JSON in initData or fetched by
     * getPayIndex, and passed as Constants.Bean to Wode_KaitongHuiyuan.
     */
    private PayIndexBean payIndexBean;

    @Override
    public void initView() {
        base_haveFooterRefresh = false;
        // The root is kept in rootView as well as set as the content view, because the share popup
        // later needs it as its parent.
        rootView = View.inflate(getApplicationContext(), R.layout.activity_xiangmu_detail, null);
        setContentView(rootView);
        tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        tv_kaochayixiang = (TextView) findViewById(R.id.tv_kaochayixiang);
        tv_liaotian = (TextView) findViewById(R.id.tv_liaotian);
        tv_lianxifangshi = (TextView) findViewById(R.id.tv_lianxifangshi);
        elv = (ExpandableListView) findViewById(R.id.elv);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        line = findViewById(R.id.line);

        // Inflated with the activity context, unlike the root, and attached to the list later
        // through addHeaderView.
        listhead_pinpai_detail = View.inflate(this, R.layout.listhead_pinpai_detail, null);
        vp = (ViewPager) listhead_pinpai_detail.findViewById(R.id.vp);
        iv_guanzhu = (ImageView) listhead_pinpai_detail.findViewById(R.id.iv_guanzhu);
        iv_vip = (ImageView) listhead_pinpai_detail.findViewById(R.id.iv_vip);
        tv_name = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_name);
        tv_guanzhu_cnt = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_guanzhu_cnt);

        tv_qiyemingcheng = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_qiyemingcheng);
        tv_yetaileixing = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_yetaileixing);
        tv_kaidianfangshi = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_kaidianfangshi);
        tv_xuqiumianji = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_xuqiumianji);
        tv_pinpaidingwei = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_pinpaidingwei);
        tv_hezuonianxian = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_hezuonianxian);

        tv_wuyexuanze = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_wuyexuanze);
        tv_wuyeshiyongfangshi = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_wuyeshiyongfangshi);
        tv_zhongdiankaolvchengshi = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_zhongdiankaolvchengshi);
        tv_zongbudizhi = (TextView) listhead_pinpai_detail.findViewById(R.id.tv_zongbudizhi);

    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra(Constants.Id);
        tv_lianxifangshi.setOnClickListener(this);
        // Removes the default group arrow and the dividers; getGroupView draws its own up or down
        // arrow image.
        elv.setGroupIndicator(null);
        elv.setDividerHeight(0);
        elv.setChildDivider(null);
        adapter = new MyAdapter();
        // The header is added before setAdapter because older platform ListView versions reject
        // addHeaderView once an adapter is set.
        elv.addHeaderView(listhead_pinpai_detail);
        elv.setAdapter(adapter);

        tv_guanzhu.setOnClickListener(this);
        iv_guanzhu.setOnClickListener(this);
        tv_liaotian.setOnClickListener(this);
        tv_kaochayixiang.setOnClickListener(this);

        // Reached only when the click listener below returned false. That listener returns true
        // whenever brandDetailBean is null, so the bean can be dereferenced here.
        elv.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int arg0) {
                // Groups 2 and 3 are the gated ones. Opening either of them while not a friend
                // calls the phone counter with phoneTag 1, which records the view on the server
                // and opens no screen.
                if (arg0 == 3 || arg0 == 2) {
                    phoneTag = 1;
                    if (!"1".equals(brandDetailBean.data.friendsApplyStatus)) {
                        getCntPhone();
                    }
                }
            }
        });
        // Returning true consumes the click and the group stays closed. Groups 0 and 1 always
        // return false. Groups 2 and 3 are blocked when friendsApplyStatus is not "1" and
        // currPhoneLimitCnt is at or above the stored limitPhone, which defaults to 0. Example:
        // limit 5 and count 5 block the group, while count 4 lets it expand.
        elv.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                boolean tag = false;
                if (arg2 == 0 || arg2 == 1) {

                } else {
                    if (brandDetailBean == null) {
                        T.showShort(getApplicationContext(), "请刷新数据");
                        return true;
                    }
                    // Members who are over the limit get the Phone_Over dialog with the two extra
                    // dialog views hidden.
                    if ("1".equals(vip) || "2".equals(vip) || "3".equals(vip) || "4".equals(vip)) {
                        if (!"1".equals(brandDetailBean.data.friendsApplyStatus)) {
                            if (brandDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                                tag = true;
                                showDialog(Constants.Phone_Over(), new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        base_dialog.dismiss();
                                    }
                                }, new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        base_dialog.dismiss();
                                    }
                                });
                                base_tv_dialog_dimiss.setVisibility(View.GONE);
                                base_tv_dialog_view.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        if (!"1".equals(brandDetailBean.data.friendsApplyStatus)) {
                            if (brandDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                                tag = true;
                                showDialog("开通会员可查看，是否开通会员？", new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        base_dialog.dismiss();
                                    }
                                }, new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        base_dialog.dismiss();
                                        if (payIndexBean != null) {
                                            Intent intent = new Intent(ZhaoPinPai_Pinpai_Detail_Activity.this, Wode_KaitongHuiyuan.class);
                                            intent.putExtra("type","1");
                                            intent.putExtra(Constants.Bean, payIndexBean);
                                            startActivity(intent);
                                        } else {
                                            getPayIndex(true);
                                        }
                                    }
                                });
                            }

                        }
                    }
                }

                return tag;
            }
        });
        // The loading dialog is shown before the request; getData's callback dismisses it on every
        // outcome.
        base_loading.show();
        getData();
        // Reuses the pay index that getPayIndex cached as raw JSON under the same key, so the
        // membership prompt can open without a network round trip.
        if (!TextUtils.isEmpty((String) SPUtils.get(this, Constants.PayIndex, ""))) {
            payIndexBean = new Gson().fromJson((String) SPUtils.get(this, Constants.PayIndex, ""), PayIndexBean.class);
        }
    }

    /**
     * Loads the brand detail. Every outcome first dismisses the loading dialog and ends both
     * pull-to-refresh states, so a failed pull refresh does not stay spinning.
     */
    private void getData() {
        // The request is asynchronous and the callback is moved to the UI thread, because it
        // touches views.
        HttpUtils.doGetAsyn(Constants.Brand + "/" + id + Constants.DetailUrl, "", new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        base_pull_refresh_view.onHeaderRefreshComplete();
                        base_pull_refresh_view.onFooterRefreshComplete();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                // JSONObject.get returns an Integer for a numeric status, so only
                                // a numeric 1 matches here; a string "1" would take the failure
                                // branch.
                                if (jsonObject.get("status").equals(1)) {
                                    brandDetailBean = new Gson().fromJson(s, BrandDetailBean.class);
                                    // A brand already marked readed counts one below the stored
                                    // value. Example: count 5, limit 5 and readed gives 4, and 4
                                    // is below 5, so the contact groups unlock and show unmasked
                                    // data.
                                    if (brandDetailBean.data.readed) {
                                        brandDetailBean.data.currPhoneLimitCnt -= 1;
                                    }
                                    // setData fills the header first, and then the list is
                                    // notified so the group and child views re-read the new bean.
                                    setData();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A failure message containing that marker gets a dialog that
                                    // cannot be cancelled by back or by an outside touch. Its
                                    // first listener does nothing and its second finishes the
                                    // activity.
                                    if (jsonObject.getString("message").contains("最多")) {
                                        showDialog(jsonObject.getString("message"), new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }, new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                base_dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        base_tv_dialog_dimiss.setVisibility(View.GONE);
                                        base_tv_dialog_view.setVisibility(View.GONE);
                                        base_dialog.setCancelable(false);
                                        base_dialog.setCanceledOnTouchOutside(false);
                                    } else {
                                        showNetError(jsonObject.getString("message"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showNetError(null);
                            }
                        } else {
                            showNetError(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Toggles the follow (favorite) state. The response data says which way it went, and the
     * header icon, the follower count and favorited are updated to match without reloading.
     */
    private void getFocuseData() {
        HttpUtils.doGetAsyn(Constants.Brand + "/" + id + Constants.FavoriteUrl, "", new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                if (jsonObject.get("status").equals(1)) {
                                    if (jsonObject.get("data").equals(1)) {
                                        iv_guanzhu.setImageResource(R.drawable.icon_yiguanzhu_status);
                                        if (brandDetailBean != null) {
                                            // cnt1 is held as a string, so it is parsed, shifted
                                            // by one and stored back; "12" becomes "13". A cnt1
                                            // that is not numeric throws into the catch after the
                                            // icon has already changed, and the toast is skipped.
                                            brandDetailBean.data.brand.cnt1 = ((Integer) (Integer.parseInt(brandDetailBean.data.brand.cnt1) + 1)).toString();
                                            tv_guanzhu_cnt.setText(brandDetailBean.data.brand.cnt1 + "人已关注");
                                            // 收藏 1 取消 2
                                            brandDetailBean.data.favorited = "true";
                                        }
                                        T.showShort(getApplicationContext(), "关注成功");
                                    } else if (jsonObject.get("data").equals(2)) {
                                        iv_guanzhu.setImageResource(R.drawable.icon_jiaguanzhu_status);
                                        if (brandDetailBean != null) {
                                            // Mirror of the follow branch; "13" becomes "12".
                                            brandDetailBean.data.brand.cnt1 = ((Integer) (Integer.parseInt(brandDetailBean.data.brand.cnt1) - 1)).toString();
                                            tv_guanzhu_cnt.setText(brandDetailBean.data.brand.cnt1 + "人已关注");
                                            // 收藏 1 取消 2
                                            brandDetailBean.data.favorited = "false";
                                        }
                                        T.showShort(getApplicationContext(), "取消关注成功");
                                    }
                                } else {
                                    showNetError(jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Sends a friend application to the brand owner's userId. It is reached only through
     * getCntFollow once the follow counter is within its limit.
     */
    private void getFriendData() {
        HttpUtils.doGetAsyn(Constants.MemberUrl + Constants.FriendsApplyUrl, "userId=" + brandDetailBean.data.brand.userId, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                if (jsonObject.get("status").equals(1)) {
                                    // Greys tv_guanzhu to match the look setData gives when
                                    // friendsApplyStatus is non-empty.
                                    tv_guanzhu.setTextColor(getResources().getColor(R.color.qianhuise));
                                    showDialog("您的好友申请已发出！等待对方同意成为好友！", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            base_dialog.dismiss();
                                        }
                                    });
                                    // Hides the two extra dialog views, which leaves the dialog
                                    // with only its remaining controls, as in the other limit
                                    // dialogs.
                                    base_tv_dialog_dimiss.setVisibility(View.GONE);
                                    base_tv_dialog_view.setVisibility(View.GONE);
                                } else {
                                    showNetError(jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    @Override
    public void initHeadViewData() {
        base_tv_title.setText("品牌详情");
        base_ivb_right.setVisibility(View.VISIBLE);
        base_ivb_right.setImageResource(R.drawable.icon_fenxiang_you);
        base_ivb_right.setOnClickListener(this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Copies brandDetailBean into the header views, the bottom bar and the share setup. It assumes
     * data, brand, userBasicInfo and imageList are all present; a missing one throws into
     * getData's catch.
     */
    public void setData() {
        tv_name.setText(brandDetailBean.data.brand.name);
        tv_guanzhu_cnt.setText(brandDetailBean.data.brand.cnt1 + "人已关注");
        // defaultIfNull substitutes only for null, so an empty companyName shows as blank and not
        // as the fallback text.
        tv_qiyemingcheng.setText((String) ObjectUtils.defaultIfNull(brandDetailBean.data.userBasicInfo.companyName, "未填写"));
        // Two dictionary lookups joined by "-". The second falls back to an empty string, so a
        // missing sub-category shows as "X-".
        tv_yetaileixing.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.yeTaiLeiXing, "未填写")
                +"-"+Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.xiangXiFenLei, ""));
        tv_kaidianfangshi.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.kaiDianFangShi, "未填写"));
        tv_xuqiumianji.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.xuQiuMianJi, "未填写"));
        tv_pinpaidingwei.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.pinPaiDingWei, "未填写"));
        tv_hezuonianxian.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.heZuoNianXian, "未填写"));
        tv_wuyexuanze.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.wuYeXuanZe, "未填写"));
        tv_wuyeshiyongfangshi.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.wuYeShiYongFangShi, "未填写"));
        tv_zhongdiankaolvchengshi.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.zhongDianKaoLvChengShi, "未填写"));
        tv_zongbudizhi.setText(brandDetailBean.data.brand.zongBuDiZhi);
        if ("true".equals(brandDetailBean.data.favorited)) {
            iv_guanzhu.setImageResource(R.drawable.icon_yiguanzhu_status);
        } else {
            iv_guanzhu.setImageResource(R.drawable.icon_jiaguanzhu_status);
        }
        // Any non-empty friendsApplyStatus, pending or accepted, greys the button; onClick uses
        // the same test to refuse a second application.
        if (!TextUtils.isEmpty(brandDetailBean.data.friendsApplyStatus)) {
            // 申请好友状态
            tv_guanzhu.setTextColor(getResources().getColor(R.color.qianhuise));
        } else {
            tv_guanzhu.setTextColor(getResources().getColor(R.color.qianheise));
        }

        // Viewers of their own brand get no bottom action bar and no separator line. The
        // comparison uses the locally stored user id.
        if (((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(brandDetailBean.data.brand.userId)) {
            ll_bottom.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        if ("true".equals(brandDetailBean.data.intented)) {
            tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianhuise));
        } else {
            tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianheise));
        }

        // The share fields and popup are built only while base_shareUrl is empty, so a refresh
        // does not build the popup again.
        if (TextUtils.isEmpty(base_shareUrl)) {
            base_shareUrl = Constants.Server_Url + Constants.ShareUrl + Constants.Brand + id + ".html";
            base_shareTitle = brandDetailBean.data.brand.name;
            base_shareContext = "下载招集了，查看更多品牌详情。";
            initPop_Share(this);
        }

        // "0" hides the badge, "1" and "3" show one icon, and "2" and "4" show another. Any other
        // value leaves the visibility as it was.
        if ("0".equals(brandDetailBean.data.userBasicInfo.vip)) {
            iv_vip.setVisibility(View.GONE);
        } else if ("1".equals(brandDetailBean.data.userBasicInfo.vip) || "3".equals(brandDetailBean.data.userBasicInfo.vip)) {
            iv_vip.setVisibility(View.VISIBLE);
            iv_vip.setImageResource(R.drawable.icon_vip);
        } else if ("2".equals(brandDetailBean.data.userBasicInfo.vip) || "4".equals(brandDetailBean.data.userBasicInfo.vip)) {
            iv_vip.setVisibility(View.VISIBLE);
            iv_vip.setImageResource(R.drawable.icon_svip);
        }
        // The Constants.showVip flag forces the badge visible after the level checks above.
        if (Constants.showVip) {
            iv_vip.setVisibility(View.VISIBLE);
        }

        // With images present the carousel is rebuilt and restarted. With none, an existing pager
        // is emptied and its pending advance is cleared, so handleMessage never takes a modulo by
        // zero.
        if (brandDetailBean.data.brand.imageList.size() > 0) {
            initViewPage();
        } else if (null != topAdapter) {
            // A refresh brought no pictures: the carousel shows none and stops.
            topAdapter.notifyDataSetChanged();
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_guanzhu:
                    if (brandDetailBean == null) {
                        T.showShort(getApplicationContext(), "请刷新数据");
                        break;
                    }
                    // Any recorded application status blocks sending another one. Otherwise the
                    // follow counter is checked first, and getCntFollow then sends the
                    // application.
                    if (!TextUtils.isEmpty(brandDetailBean.data.friendsApplyStatus)) {
                        T.showShort(getApplicationContext(), "好友申请已发送");
                        break;
                    }
                    base_loading.show();
                    getCntFollow();
                    break;
                case R.id.tv_kaochayixiang:
                    if (brandDetailBean == null) {
                        T.showShort(getApplicationContext(), "请刷新数据");
                        break;
                    }
                    base_loading.show();
                    getIntenteData();
                    break;
                case R.id.tv_liaotian:
                    if (brandDetailBean == null) {
                        T.showShort(getApplicationContext(), "请刷新数据");
                        break;
                    }
                    // Friends ("1") open the chat directly without touching the chat counter;
                    // everyone else goes through getCntChat. The userId extra is put twice with
                    // the same value.
                    if ("1".equals(brandDetailBean.data.friendsApplyStatus)) {
                        startActivity(new Intent(this, ChatActivity.class).putExtra("chatType", 1)
                                .putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
                                .putExtra("headImage", (String) SPUtils.get(getApplicationContext(), Constants.Avatar, ""))
                                .putExtra("userName", (String) SPUtils.get(getApplicationContext(), Constants.NickName, ""))
                                .putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
                                .putExtra("toHeadImage", brandDetailBean.data.userBasicInfo.avatar)
                                .putExtra("toUserName", brandDetailBean.data.userBasicInfo.realName)
                                .putExtra("toUserId", brandDetailBean.data.brand.userId));

                    } else {
                        getCntChat();
                    }
                    break;
                case R.id.tv_lianxifangshi:
                    if (brandDetailBean == null) {
                        T.showShort(getApplicationContext(), "请刷新数据");
                        break;
                    }
                    // Friends open the owner's profile directly. Otherwise phoneTag 2 makes
                    // getCntPhone open it, or a limit dialog, depending on the counter.
                    if ("1".equals(brandDetailBean.data.friendsApplyStatus)) {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class)
                                .putExtra(Constants.Id, brandDetailBean.data.brand.userId).putExtra("type","2"));
                    } else {
                        phoneTag = 2;
                        getCntPhone();
                    }
                    break;
                case R.id.ivb_base_right:
                    try {
                        // Centres the popup over rootView and dims the window. The inner catch
                        // covers base_popShare not yet being built.
                        base_popShare.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        backgroundAlpha(0.7f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.iv_guanzhu:
                    if (brandDetailBean == null) {
                        T.showShort(getApplicationContext(), "请刷新数据");
                        break;
                    }
                    base_loading.show();
                    getFocuseData();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the inspection intent. data 1 means it was set, any other value means it was
     * cleared, and intented and the button colour follow the response.
     */
    private void getIntenteData() {
        HttpUtils.doGetAsyn(Constants.Brand + "/" + id + Constants.IntenteUrl, "", new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                if (jsonObject.get("status").equals(1)) {
                                    if (jsonObject.get("data").equals(1)) {
                                        T.showShort(getApplicationContext(), "考察意向已发送");
                                        brandDetailBean.data.intented = "true";
                                        tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianhuise));
                                    } else {
                                        T.showShort(getApplicationContext(), "考察意向已取消");
                                        brandDetailBean.data.intented = "false";
                                        tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianheise));
                                    }

                                } else {
                                    showNetError(jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fixed structure of four groups with one child each. getGroup, getChild and the ids are
     * unused, so they return null or 0. Groups 2 and 3 are drawn locked or unlocked by the same
     * friend and phone-limit test that the click listener applies.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return 4;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                convertView = View.inflate(ZhaoPinPai_Pinpai_Detail_Activity.this, R.layout.item_xiangmu_detail_group, null);
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                View view_one = convertView.findViewById(R.id.view_one);
                View view_two = convertView.findViewById(R.id.view_two);
                TextView tv_kthy = (TextView) convertView.findViewById(R.id.tv_kthy);
                // Setting a listener marks each of these views clickable, so a tap on them is
                // taken by the empty listener and does not reach the row.
                view_one.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                view_two.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                tv_kthy.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                // Chooses an up arrow when the group is open and a down arrow when it is closed;
                // locked groups overwrite this below with a grey down arrow.
                if (isExpanded) {
                    iv_image.setVisibility(View.VISIBLE);
                    iv_image.setImageResource(R.drawable.icon_jiantou_shang_lan);
                } else {
                    iv_image.setVisibility(View.VISIBLE);
                    iv_image.setImageResource(R.drawable.icon_jiantou_xia_lan);
                }
                tv_name.setTextColor(getResources().getColor(R.color.zhuti_qianse));
                switch (groupPosition) {
                    case 0:
                        tv_name.setText("品牌简介");
                        view_one.setVisibility(View.VISIBLE);
                        view_two.setVisibility(View.VISIBLE);
                        tv_kthy.setVisibility(View.GONE);
                        break;
                    case 1:
                        tv_name.setText("物业要求");
                        view_one.setVisibility(View.GONE);
                        view_two.setVisibility(View.GONE);
                        tv_kthy.setVisibility(View.GONE);
                        break;
                    case 2:
                        tv_name.setText("品牌拓展计划");
                        view_one.setVisibility(View.VISIBLE);
                        view_two.setVisibility(View.VISIBLE);
                        // The open-membership label appears on group 2 only for non-members.
                        if (!"1".equals(vip) && !"2".equals(vip) && !"3".equals(vip) && !"4".equals(vip)) {
                            tv_kthy.setVisibility(View.VISIBLE);
                        } else {
                            tv_kthy.setVisibility(View.GONE);
                        }
                        // Unlocked means the user is a friend or currPhoneLimitCnt is below
                        // limitPhone. A null bean counts as locked, so before the first load both
                        // gated headers are grey.
                        if (brandDetailBean != null && ("1".equals(brandDetailBean.data.friendsApplyStatus)
                                || brandDetailBean.data.currPhoneLimitCnt < (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0))) {
                            tv_name.setTextColor(getResources().getColor(R.color.zhuti_qianse));
                        } else {
                            iv_image.setImageResource(R.drawable.icon_jiantou_xia_hui);
                            tv_name.setTextColor(getResources().getColor(R.color.qianhuise));
                        }
                        break;
                    case 3:
                        tv_name.setText("拓展联系");
                        view_one.setVisibility(View.GONE);
                        view_two.setVisibility(View.GONE);
                        tv_kthy.setVisibility(View.GONE);
                        if (brandDetailBean != null && ("1".equals(brandDetailBean.data.friendsApplyStatus)
                                || brandDetailBean.data.currPhoneLimitCnt < (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0))) {
                            tv_name.setTextColor(getResources().getColor(R.color.zhuti_qianse));
                        } else {
                            iv_image.setImageResource(R.drawable.icon_jiantou_xia_hui);
                            tv_name.setTextColor(getResources().getColor(R.color.qianhuise));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            try {
                switch (groupPosition) {
                    case 0:
                        convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_singletext, null);
                        TextView tv_pinpaijianjie = (TextView) convertView.findViewById(R.id.tv_content);
                        tv_pinpaijianjie.setText(brandDetailBean.data.brand.pinPaiJianJie);
                        break;
                    case 1:
                        convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_wuyeyaoqiu, null);
                        TextView tv_cenggao = (TextView) convertView.findViewById(R.id.tv_cenggao);
                        TextView tv_zhujv = (TextView) convertView.findViewById(R.id.tv_zhujv);
                        TextView tv_chengzhong = (TextView) convertView.findViewById(R.id.tv_chengzhong);
                        TextView tv_tingchewei = (TextView) convertView.findViewById(R.id.tv_tingchewei);
                        tv_cenggao.setText(Constants.getDictName(Constants.DictHead + brandDetailBean.data.brand.cengGao, "未填写"));
                        tv_zhujv.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.zhuJu, "未填写"));
                        tv_chengzhong.setText(Constants.getDictName(Constants.DictHead + brandDetailBean.data.brand.chengZhong, "未填写"));
                        tv_tingchewei.setText(Constants.getDictName(Constants.DictHead+brandDetailBean.data.brand.tingCheWei, "未填写"));
                        break;
                    case 2:
                        convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_singletext, null);
                        TextView tv_teseyuyoushi = (TextView) convertView.findViewById(R.id.tv_content);
                        tv_teseyuyoushi.setText(brandDetailBean.data.brand.teSeYouShi);
                        break;
                    case 3:
                        convertView = View.inflate(getApplicationContext(), R.layout.item_pinpai_detail_lianxi, null);
                        TextView tv_xingming = (TextView) convertView.findViewById(R.id.tv_xingming);
                        TextView tv_zhiwei = (TextView) convertView.findViewById(R.id.tv_zhiwei);
                        TextView tv_shouji = (TextView) convertView.findViewById(R.id.tv_shouji);
                        TextView tv_qq = (TextView) convertView.findViewById(R.id.tv_qq);
                        TextView tv_youxiang = (TextView) convertView.findViewById(R.id.tv_youxiang);
                        TextView tv_fuzequyu = (TextView) convertView.findViewById(R.id.tv_fuzequyu);
                        // Locked contact data is masked. The name keeps its first character plus
                        // "**" and the phone its first four characters plus seven stars, so
                        // "12345678901" shows as "1234*******"; qq and email keep four characters
                        // plus eight stars.
                        if (!"1".equals(brandDetailBean.data.friendsApplyStatus) && brandDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                            tv_xingming.setText(TextUtils.isEmpty(brandDetailBean.data.userBasicInfo.realName) ? "未填写" : (brandDetailBean.data.userBasicInfo.realName.subSequence(0, 1) + "**"));
                        } else {
                            tv_xingming.setText((String) ObjectUtils.defaultIfNull(brandDetailBean.data.userBasicInfo.realName, "未填写"));
                        }
                        tv_zhiwei.setText(brandDetailBean.data.userBasicInfo.post);
                        if (!"1".equals(brandDetailBean.data.friendsApplyStatus) && brandDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                            tv_shouji.setText(TextUtils.isEmpty(brandDetailBean.data.userBasicInfo.lianXiRenShouJi) ? "未填写" : (brandDetailBean.data.userBasicInfo.lianXiRenShouJi.subSequence(0, 4) + "*******"));
                        } else {
                            tv_shouji.setText((String) ObjectUtils.defaultIfNull(brandDetailBean.data.userBasicInfo.lianXiRenShouJi, "未填写"));
                        }
                        if (!"1".equals(brandDetailBean.data.friendsApplyStatus) && brandDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                            // A qq or email shorter than four characters makes substring throw.
                            // The empty catch then ends the method, and the fields after it stay
                            // unset.
                            tv_qq.setText(TextUtils.isEmpty(brandDetailBean.data.userBasicInfo.qq) ? "未填写" : (brandDetailBean.data.userBasicInfo.qq.substring(0, 4)+"********"));
                        } else {
                            tv_qq.setText((String) ObjectUtils.defaultIfNull(brandDetailBean.data.userBasicInfo.qq, "未填写"));
                        }
                        if (!"1".equals(brandDetailBean.data.friendsApplyStatus) && brandDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                            tv_youxiang.setText(TextUtils.isEmpty(brandDetailBean.data.userBasicInfo.email) ? "未填写" : (brandDetailBean.data.userBasicInfo.email.substring(0, 4)+"********"));
                        } else {
                            tv_youxiang.setText((String) ObjectUtils.defaultIfNull(brandDetailBean.data.userBasicInfo.email, "未填写"));
                        }
                        tv_fuzequyu.setText((String) ObjectUtils.defaultIfNull(brandDetailBean.data.userBasicInfo.area2, "未填写"));
                        break;
                }
            } catch (Exception e) {
            }

            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Creates the pager adapter and page listener on the first call and only notifies on later
     * calls. It then returns to page 0 and restarts the 3000 ms cycle.
     */
    private void initViewPage() {
        if (null == topAdapter) {
            topAdapter = new TopAdapter();
            vp.setAdapter(topAdapter);
            vp.setOnPageChangeListener(this);
        } else {
            topAdapter.notifyDataSetChanged();
        }
        previousEnabledPosition = 0;
        vp.setCurrentItem(previousEnabledPosition);
        if (null == mHandler) {
            mHandler = new InternalHandler();
        }
        // Clearing every pending callback and message before posting keeps a single advance chain
        // alive. Without it, each refresh would add another chain and the pages would flip faster.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(run, 3000);
    }

    /**
     * viewpager 设置内容
     */
    class TopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports 0 while the bean or its image list is missing; the catch absorbs the null
            // dereference.
            int size = 0;
            try {
                size = brandDetailBean.data.brand.imageList.size();
            } catch (Exception e) {
            }
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView loaded asynchronously by ImageLoader, with the
            // placeholder drawable shown until the image arrives. FIT_XY stretches it to fill the
            // page.
            ImageView iv = null;
            try {
                iv = new ImageView(ZhaoPinPai_Pinpai_Detail_Activity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(brandDetailBean.data.brand.imageList.get(position), iv,
                        Utils.getDisplayImageOptions(R.drawable.default_viewpage_zhanwei));
                iv.setId(position);// 点击时按 id 识别是第几张图
                // Each page gets its own touch listener, which pauses auto-advance and detects
                // taps.
                iv.setOnTouchListener(new TopNewsItemTouchListener());
                container.addView(iv);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return iv;
        }
    }

    /**
     *  点击与滑动的处理
     */
    class TopNewsItemTouchListener implements OnTouchListener {
        /**
         * The down position and time are kept between events so that ACTION_UP can decide whether
         * the gesture was a tap.
         */
        private int downX;
        private int downY;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event, so this view receives the whole gesture. When the
            // pager takes over a swipe, the view gets ACTION_CANCEL, and that case restarts the
            // cycle.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下的时候停止播放
                    L.d("停止播放");
                    // Only run is removed here. A message already queued still advances once, and
                    // its handleMessage posts run again.
                    mHandler.removeCallbacks(run);
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP://重新开始播放
                    L.d("开始播放");
                    mHandler.postDelayed(run, 3000);
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();
                    // A tap needs identical integer coordinates and under 500 ms. Down at (120,40)
                    // and up at (120,40) after 300 ms counts as a tap; a 1 px move or a 600 ms
                    // hold does not.
                    if (downX == upX && downY == upY) {
                        long upTime = System.currentTimeMillis();
                        if (upTime - downTime < 500) {
                            topNewItemClick(v);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mHandler.postDelayed(run, 3000);
                    break;
            }
            return true;
        }
    }

    /**
     *  自动切换的handler
     */
    class InternalHandler extends Handler {
        /**
         * Moves to the next page and wraps at the end; with 3 images, page 2 goes to 0. It then
         * posts run again, and run sends the next message, which keeps the loop going.
         */
        @Override
        public void handleMessage(Message msg) {
            // 循环切换到下一页
            int i = (vp.getCurrentItem() + 1) % brandDetailBean.data.brand.imageList.size();
            vp.setCurrentItem(i);
            postDelayed(run, 3000);
        }
    }

    /**
     * Advances the page only indirectly, by sending an empty message to mHandler so the page
     * change happens in handleMessage.
     */
    class AutoSwitchPagerRunnable implements Runnable {

        @Override
        public void run() {
            mHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     *  轮播图点击的处理方法
     */
    public void topNewItemClick(View v) {
        L.d("轮播图的图片被点击了." + "=======" + v.getId());

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        previousEnabledPosition = position;
    }

    /**
     * Increments the chat counter for the brand owner and gets the new count. Example: limitChat
     * 10 and data 10 opens the chat, while data 11 shows the Chat_Over dialog. It also ends both
     * refresh states, like getData.
     */
    private void getCntChat() {
        HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntChatUrl + Constants.IncUrl, "userId=" + brandDetailBean.data.brand.userId, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        base_pull_refresh_view.onHeaderRefreshComplete();
                        base_pull_refresh_view.onFooterRefreshComplete();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject categoryViewObject;
                            try {
                                categoryViewObject = new JSONObject(s);
                                if (categoryViewObject.get("status").equals(1)) {
                                    if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(getApplicationContext(), Constants.limitChat, 0)) {
                                        // A user cannot chat with themselves; the check uses the
                                        // locally stored user id against the brand owner.
                                        if (((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(brandDetailBean.data.brand.userId)) {
                                            T.showShort(getApplicationContext(), "不能和自己聊天");
                                        } else {
                                            startActivity(new Intent(ZhaoPinPai_Pinpai_Detail_Activity.this, ChatActivity.class).putExtra("chatType", 1)
                                                    .putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
                                                    .putExtra("headImage", (String) SPUtils.get(getApplicationContext(), Constants.Avatar, ""))
                                                    .putExtra("userName", (String) SPUtils.get(getApplicationContext(), Constants.NickName, ""))
                                                    .putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
                                                    .putExtra("toHeadImage", brandDetailBean.data.userBasicInfo.avatar)
                                                    .putExtra("toUserName", brandDetailBean.data.userBasicInfo.realName)
                                                    .putExtra("toUserId", brandDetailBean.data.brand.userId));
                                        }
                                    } else {
                                        showDialog(Constants.Chat_Over(), new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                base_dialog.dismiss();
                                            }
                                        }, new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                base_dialog.dismiss();
                                            }
                                        });
                                        base_tv_dialog_dimiss.setVisibility(View.GONE);
                                        base_tv_dialog_view.setVisibility(View.GONE);
                                    }
                                } else {
                                    showNetError(categoryViewObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showNetError(null);
                        }

                    }
                });
            }
        });
    }

    /**
     * Increments the phone counter for the owner. Within limitPhone, and only when phoneTag is 2,
     * it opens the owner's profile with request code 1, which onActivityResult answers. For
     * phoneTag 1 the call only records the view.
     */
    private void getCntPhone() {
        HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntPhoneUrl + Constants.IncUrl, "userId=" + brandDetailBean.data.brand.userId, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        base_pull_refresh_view.onHeaderRefreshComplete();
                        base_pull_refresh_view.onFooterRefreshComplete();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject categoryViewObject;
                            try {
                                categoryViewObject = new JSONObject(s);
                                if (categoryViewObject.get("status").equals(1)) {
                                    if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
                                        if (2 == phoneTag) {
                                            startActivityForResult(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class)
                                                    .putExtra(Constants.Id, brandDetailBean.data.brand.userId).putExtra("type", "2"), 1);
                                        }

                                    } else {
                                        // Over the limit from the contact button, non-members get
                                        // the membership prompt and members get Phone_Over. Group
                                        // expansion (phoneTag 1) shows nothing here, because the
                                        // click listener has already shown its dialog.
                                        if (2 == phoneTag) {
                                            if (!"1".equals(vip) && !"2".equals(vip) && !"3".equals(vip) && !"4".equals(vip)) {
                                                showDialog("开通会员可查看，是否开通会员？", new OnClickListener() {

                                                    @Override
                                                    public void onClick(View arg0) {
                                                        base_dialog.dismiss();
                                                    }
                                                }, new OnClickListener() {

                                                    @Override
                                                    public void onClick(View arg0) {
                                                        base_dialog.dismiss();
                                                        if (payIndexBean != null) {
                                                            Intent intent = new Intent(ZhaoPinPai_Pinpai_Detail_Activity.this, Wode_KaitongHuiyuan.class);
                                                            intent.putExtra("type","1");
                                                            intent.putExtra(Constants.Bean, payIndexBean);
                                                            startActivity(intent);
                                                        } else {
                                                            getPayIndex(true);
                                                        }
                                                    }
                                                });
                                            } else {
                                                showDialog(Constants.Phone_Over(), new OnClickListener() {

                                                    @Override
                                                    public void onClick(View arg0) {
                                                        base_dialog.dismiss();
                                                    }
                                                }, new OnClickListener() {

                                                    @Override
                                                    public void onClick(View arg0) {
                                                        base_dialog.dismiss();
                                                    }
                                                });
                                                base_tv_dialog_dimiss.setVisibility(View.GONE);
                                                base_tv_dialog_view.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                } else {
                                    showNetError(categoryViewObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showNetError(null);
                        }

                    }
                });
            }
        });
    }

    /**
     * Increments the follow counter before any friend application. Within limitFollow it shows the
     * loading dialog again, since it was just dismissed, and calls getFriendData; over the limit
     * it shows Follow_Over.
     */
    private void getCntFollow() {
        HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntFollowUrl + Constants.IncUrl, "userId=" + brandDetailBean.data.brand.userId, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(final String s) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        base_loading.dismiss();
                        base_pull_refresh_view.onHeaderRefreshComplete();
                        base_pull_refresh_view.onFooterRefreshComplete();
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject categoryViewObject;
                            try {
                                categoryViewObject = new JSONObject(s);
                                if (categoryViewObject.get("status").equals(1)) {
                                    if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(getApplicationContext(), Constants.limitFollow, 0)) {
                                        base_loading.show();
                                        getFriendData();
                                    } else {
                                        showDialog(Constants.Follow_Over(), new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                base_dialog.dismiss();
                                            }
                                        }, new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                base_dialog.dismiss();
                                            }
                                        });
                                        base_tv_dialog_dimiss.setVisibility(View.GONE);
                                        base_tv_dialog_view.setVisibility(View.GONE);
                                    }
                                } else {
                                    showNetError(categoryViewObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showNetError(null);
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (!EasyUtils.isAppRunningForeground(getApplicationContext())) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        super.onDestroy();
        UMShareAPI.get(this).release();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the pay index and caches the raw response under Constants.PayIndex, the key initData
     * reads. When bool is true it also opens the purchase screen on success, or shows the error
     * message on failure.
     */
    private void getPayIndex(final boolean bool) {
        HttpUtils
                .doGetAsyn(Constants.PayIndexUrl, "",
                        new HttpUtils.CallBack() {

                            @Override
                            public void onRequestComplete(final String result) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // A null or malformed result makes the JSONObject
                                            // constructor throw, and the catch only logs it, so
                                            // the user sees no dialog.
                                            final JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.get("status").equals(1)) {
                                                SPUtils.put(ZhaoPinPai_Pinpai_Detail_Activity.this, Constants.PayIndex, result);
                                                payIndexBean = new Gson().fromJson(result, PayIndexBean.class);
                                                if (bool) {
                                                    Intent intent = new Intent(ZhaoPinPai_Pinpai_Detail_Activity.this, Wode_KaitongHuiyuan.class);
                                                    intent.putExtra("type","1");
                                                    intent.putExtra(Constants.Bean, payIndexBean);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                if (bool) {
                                                    showNetError(jsonObject.getString("message"));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        });
    }

    @Override
    protected void onResume() {
        vip = (String) SPUtils.get(getApplicationContext(), Constants.IsVip, "");
        super.onResume();
    }
}
