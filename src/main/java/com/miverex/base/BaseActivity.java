/*
 * Base for screens that share a header bar, a pull-to-refresh view, a loading dialog, confirm and
 * delete dialogs, a share popup and a translucent status bar. onCreate fixes the call order:
 * subclass initView, header binding, status bar setup, subclass initData, then initHeadViewData.
 * initHeadView and setStatus find views by id, so the layout must already be set when initView
 * returns. Refresh listeners are attached in initHeadView according to the two flags, so
 * setRefresh only has an effect if called before then. The share popup's dismiss path and
 * backgroundAlpha share the window attributes and base_handler.
 */
package com.miverex.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.miverex.AndroidBug5497Workaround;
import com.miverex.R;
import com.miverex.SystemBarTintManager;
import com.miverex.utils.Constants;
import com.miverex.utils.NetUtils;
import com.miverex.utils.T;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.PullToRefreshView;

import java.util.Map;

/**
 * 基类
 **/
public abstract class BaseActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * 刷新控件,头部刷新，尾部刷新
     **/
    public PullToRefreshView base_pull_refresh_view;
    /**
     * Read once in initHeadView. Change them through setRefresh before that runs.
     */
    public boolean base_haveHeaderRefresh = true;
    public boolean base_haveFooterRefresh = true;

    /***
     * 标题和按钮
     **/
    public TextView base_tv_title, base_tv_title_two, base_tv_right, base_tv_right_two, base_tv_right_bg;
    public ImageButton base_ivb_back, base_ivb_right;
    /**
     * View控件
     **/
    public View base_view_status;//状态栏
    /**
     * 进度显示框
     **/
    public MyDialogLoading base_loading;
    /**
     * 弹框
     **/
    public View base_DialogView,base_Delete_DialogView,base_tv_dialog_view;
    public TextView base_tv_dialog_dimiss, base_tv_dialog_sure, base_tv_dialog_title;
    public TextView base_tv_delete, base_tv_cancel;
    public AlertDialog base_dialog, base_Delete_dialog;
    /***
     * 用于延时执行任务
     **/
    public Handler base_handler = new Handler();
    /**
     * 分享弹框
     **/
    public PopupWindow base_popShare;
    /**
     * image and web are built once, on the first initPop_Share call, and reused by all three share
     * buttons.
     */
    private UMImage image;//分享图片
    /**
     * URL, title and description are copied into the UMWeb when the popup is first built, so later
     * changes do not reach it. base_shareContext is also read again at click time as the share
     * text.
     */
    public String base_shareUrl, base_shareTitle, base_shareContext, base_sharePengyouquan;
    private UMWeb web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the soft keyboard, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView comes first so its layout exists for the findViewById calls in initHeadView and
        // setStatus.
        initView();
        initHeadView();
        setStatus();
        initData();
        initHeadViewData();
    }
    /***
     * 初始化头部数据
     **/
    public abstract void initHeadViewData();

    /**
     * 初始化头部
     */
    public void initHeadView() {
        // Every id must exist in the subclass layout. base_ivb_back is dereferenced below, and so
        // is base_pull_refresh_view when either refresh flag is true.
        base_pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        base_view_status = findViewById(R.id.view_status);//状态栏
        /**
         * 标题
         **/
        base_tv_title = (TextView) findViewById(R.id.tv_base_title); //第一个标题
        base_tv_title_two = (TextView) findViewById(R.id.tv_base_title_two);//第二个标题
        /***
         * 右边按钮控件
         **/
        base_tv_right = (TextView) findViewById(R.id.tv_base_right); //右边标题
        base_tv_right_two = (TextView) findViewById(R.id.tv_base_right_two);//右边标题第二个
        base_tv_right_bg = (TextView) findViewById(R.id.tv_base_right_bg);//右边背景标题

        base_ivb_back = (ImageButton) findViewById(R.id.ivb_base_back);//返回按钮
        base_ivb_right = (ImageButton) findViewById(R.id.ivb_base_right);//右边按钮
        base_loading = new MyDialogLoading(this);

        base_ivb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen finishes.
                setHidden();
                finish();
            }
        });
        if (base_haveHeaderRefresh){
            base_pull_refresh_view.setOnHeaderRefreshListener(this);
        }
        if (base_haveFooterRefresh){
            base_pull_refresh_view.setOnFooterRefreshListener(this);
        }
    }


    /**
     * Per-step alpha change, target alpha and window attributes, shared between backgroundAlpha
     * and runWind.
     */
    float cha;
    float bgAlpha;
    WindowManager.LayoutParams lp;

    public void backgroundAlpha(float bgAlpha) {
        lp = getWindow().getAttributes();
        // The change is spread over 50 steps. For example, fading from 1.0 to 0.5 gives cha =
        // -0.01 per step.
        cha = (bgAlpha - lp.alpha) / 50;
        this.bgAlpha = bgAlpha;
        // The first step runs as soon as the handler gets to it. Later steps are reposted by
        // runWind itself.
        base_handler.postDelayed(runWind, 0);
    }

    Runnable runWind = new Runnable() {
        @Override
        public void run() {
            // Each pass moves alpha by one step and reapplies the attributes. The sign of cha
            // picks the stop test. The final value is clamped to bgAlpha so floating-point steps
            // never overshoot it.
            lp.alpha += cha;
            getWindow().setAttributes(lp);
            if (cha > 0) {
                if (lp.alpha >= bgAlpha) {
                    lp.alpha = bgAlpha;
                    getWindow().setAttributes(lp);
                } else {
                    // Fading up reposts every 4 ms, fading down every 3 ms.
                    base_handler.postDelayed(runWind, 4);
                }
            } else {
                // Also handles cha == 0, when the target already equals the current alpha: the
                // clamp applies and the animation stops after one pass.
                if (lp.alpha <= bgAlpha) {
                    lp.alpha = bgAlpha;
                    getWindow().setAttributes(lp);
                } else {
                    base_handler.postDelayed(runWind, 3);
                }
            }
        }
    };

    /***
     * 分享弹框
     **/
    public void initPop_Share(final Activity act) {
        // The popup is built only on the first call. Later calls do nothing, so the first act and
        // share fields stay in effect. Nothing here shows the popup or dims the window.
        try {
            if (base_popShare == null) {
                View pop_share_view = View.inflate(this, R.layout.pop_share, null);
                // Full-size and focusable. The root view's click listener below dismisses it on
                // taps that miss the inner buttons.
                base_popShare = new PopupWindow(pop_share_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
                base_popShare.setAnimationStyle(R.style.pop_up2down2up);
                base_popShare.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                base_popShare.setFocusable(true);
                base_popShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Any way of closing the popup fades the window back to full opacity.
                        backgroundAlpha(1);
                    }
                });
                LinearLayout qq = (LinearLayout) pop_share_view.findViewById(R.id.linear_QQ);
                LinearLayout weixin = (LinearLayout) pop_share_view.findViewById(R.id.linear_weixin);
                LinearLayout pengyouquan = (LinearLayout) pop_share_view.findViewById(R.id.linear_pengyouquan);
                View iv_cancel = pop_share_view.findViewById(R.id.iv_cancel);//消失
                image = new UMImage(this, R.drawable.ic_launcher_share);
                web = new UMWeb(base_shareUrl);
                web.setTitle(base_shareTitle);
                web.setThumb(image);
                web.setDescription(base_shareContext);
                //取消按钮
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        base_popShare.dismiss();
                    }
                });
                //点击外部取消
                pop_share_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        base_popShare.dismiss();
                    }
                });
                //QQ分享
                qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // QQ and WeChat send the text, the launcher image and the web link. The
                        // outcome is reported through umShareListener as a toast.
                        new ShareAction(act).setPlatform(SHARE_MEDIA.QQ)
                                .withText(base_shareContext)
                                .withMedia(image)
                                .withMedia(web)
                                .setCallback(umShareListener).share();
                        base_popShare.dismiss();
                    }
                });
                //微信分享
                weixin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withText(base_shareContext)
                                .withMedia(image)
                                .withMedia(web)
                                .setCallback(umShareListener).share();
                        base_popShare.dismiss();
                    }
                });
                //微信分享朋友圈
                pengyouquan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moments sends the same three items, just added in a different order.
                        new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
                                .withText(base_shareContext)
                                .withMedia(web)
                                .setCallback(umShareListener).share();
                        base_popShare.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            // Failures while building are only printed, leaving base_popShare null if construction
            // stopped before it was assigned.
            e.printStackTrace();
        }
    }
    /**
     * Each result shows a short toast. A null Throwable in onError is simply not logged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(BaseActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(BaseActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BaseActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
           //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        //授权完成的回调，可以获取用户标识UID、昵称、头像、性别、ets
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        //授权失败的回调
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        //授权取消的回调
        }
    };
    /**
     * 显示删除弹窗
     **/
    public void showDeleteDialog(View.OnClickListener deleteListner, View.OnClickListener cancelListner) {
        // Each call inflates a new view and a new dialog. The base_ fields then refer to the
        // latest one.
        base_Delete_DialogView = getLayoutInflater().inflate(R.layout.dialog_delete_layout, null);
        base_tv_delete = (TextView) base_Delete_DialogView.findViewById(R.id.tv_delete);
        base_tv_cancel = (TextView) base_Delete_DialogView.findViewById(R.id.tv_cancel);
        base_Delete_dialog = new AlertDialog.Builder(this).create();
        base_tv_delete.setOnClickListener(deleteListner);
        base_tv_cancel.setOnClickListener(cancelListner);
        // show() comes first because an AlertDialog builds its own layout on first show, and the
        // custom view set afterwards replaces it.
        base_Delete_dialog.show();
        base_Delete_dialog.setContentView(base_Delete_DialogView);
    }
    /***
     * 是否有头部刷新   是否有尾部刷新
     *
     * @param headRefresh
     * @param footRefresh
     */
    public void setRefresh(boolean headRefresh, boolean footRefresh) {
        // Only takes effect before initHeadView runs, since the listeners are attached there.
        base_haveHeaderRefresh = headRefresh;
        base_haveFooterRefresh = footRefresh;
    }





    /**
     * 显示弹窗
     **/
    public void showDialog(String title, View.OnClickListener dismessListner, View.OnClickListener sureListner) {
        // Like showDeleteDialog, this builds a fresh view and dialog on every call and sets the
        // content after show().
        base_DialogView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        base_tv_dialog_dimiss = (TextView) base_DialogView.findViewById(R.id.tv_dialog_dimiss);
        base_tv_dialog_sure = (TextView) base_DialogView.findViewById(R.id.tv_dialog_sure);
        base_tv_dialog_view=base_DialogView.findViewById(R.id.view);
        base_tv_dialog_title = (TextView) base_DialogView.findViewById(R.id.tv_title);
        base_dialog = new AlertDialog.Builder(this).create();
        base_tv_dialog_dimiss.setOnClickListener(dismessListner);
        base_tv_dialog_sure.setOnClickListener(sureListner);
        base_tv_dialog_title.setText(title);
        base_dialog.show();
        base_dialog.setContentView(base_DialogView);
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19. On those versions the status spacer view is
        // shown and the keyboard-resize workaround is applied.
        if(Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            AndroidBug5497Workaround.assistActivity(this);
        } else {
            setTranslucentStatus(false);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }
    /**
     * Sets or clears the translucent-status flag and shows or hides base_view_status to match, so
     * the layout must contain view_status.
     */
    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on) {
            winParams.flags |= bits;
            base_view_status.setVisibility(View.VISIBLE);
        } else {
            winParams.flags &= ~bits;
            base_view_status.setVisibility(View.GONE);
        }
        win.setAttributes(winParams);
    }

    /**
     * 显示网络错误
     **/
    public void showNetError(String message) {
        // When connected, it shows the given message, or Constants.NetOutTime if the message is
        // null or empty. When offline, it shows Constants.NetError and ignores the message.
        if (NetUtils.isConnected(getApplicationContext())) {
            T.showShort(getApplicationContext(), TextUtils.isEmpty(message)?Constants.NetOutTime:message);
        } else {
            T.showShort(getApplicationContext(), Constants.NetError);
        }
    }

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 隐藏键盘
     */
    public void setHidden() {
        // With no focused view, getCurrentFocus returns null. The resulting exception is caught,
        // so nothing happens.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start and end follow every resume and pause of each subclass.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 显示键盘
     */
    public void setShow() {
        // Runs after a 500 ms delay. toggleSoftInput flips the keyboard state, so calling this
        // while the keyboard is already up hides it.
        base_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }
        }, 500);
    }

}
