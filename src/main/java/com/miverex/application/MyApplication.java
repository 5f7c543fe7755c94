/*
 * Sets up app-wide services when the process starts: sharing platform keys, the saved cookie, the
 * image loader, the chat helper and SDK, the map SDK and analytics. A lifecycle callback counts
 * started activities. When the count goes from 0 to 1, it sends an app-open request and starts
 * heartRun, which reposts itself every Constants.HertDelayTime while the app stays in the
 * foreground. When the count drops back to 0, the pending heartbeat is removed. EMChat is
 * initialized only in the process whose name matches the package literal, so other processes skip
 * it. User name, password and logout all pass through to the shared static helper.
 */
package com.miverex.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.util.EasyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.miverex.im.DemoHXSDKHelper;
import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.L;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.utils.cookie.Cookie_SaveUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 应用初始化
 **/
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MyApplication extends Application {
    /**
     * Static, so every caller shares one helper. It is created when the class loads, before
     * onCreate runs.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    public Cookie cookie;
    /** 已启动的Activity数量 */
    protected int count;
    /**
     * Reset to false on every onCreate and read or written only through isDownload and
     * setDownload.
     */
    private boolean isDownload;
    /**
     * Bound to the looper of the thread that constructs the application, so heartRun runs on that
     * thread.
     */
    public Handler handler = new Handler();
    public Bitmap bitmapAvatar;
    {
        // The instance initializer runs during construction, before onCreate. The platform keys
        // are therefore set before UMShareAPI.get is called.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UMShareAPI.get(this);
        L.isDebug = true;
        isDownload = false;
        //全局变量
        AppUtils.setContext(this);
        //繁简体
        AppUtils.getTextJianTi(this);
        //读取保存的Cookie
        cookie = Cookie_SaveUtils.getCookie_SaveUtils().getCookie((String) SPUtils.get(getApplicationContext(), Constants.Cookie_Name, "")
                + (String) SPUtils.get(getApplicationContext(), Constants.Cookie_Domain, ""));
        //网络图片加载
        ImageLoader.getInstance().init(Utils.getImageLoaderConfiguration(this));
        //环信
        hxSDKHelper.onInit(this);
        // Returns early without touching EMChat in any process whose name is not the package
        // literal.
        regist();
        //统计打开应用 、打开应用心跳
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented on every stop. When it reaches 0, no activity is started, so the
                // queued heartbeat is cancelled.
                count--;
                if(count==0){
                    handler.removeCallbacks(heartRun);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checked before the increment, so only the first start after all activities have
                // stopped (app launch included) sends the open report and schedules the first
                // heartbeat 100 ms later.
                if(count==0){
                    getOpenApp();
                    handler.postDelayed(heartRun,100);
                }
                count++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });

        // Map SDK setup runs after the lifecycle callback is registered, still within onCreate.
        SDKInitializer.initialize(this);

        // Analytics init with an app key, a channel string and the phone device type.
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","miverex_0",UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity page tracking is off. Session timing still comes from the onResume
        // and onPause calls in BaseActivity.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
    }
    /**
     * Each run sends one heartbeat and reschedules itself, but only while the app is in the
     * foreground. Once it finds the app in the background, the chain stops until the next
     * first-activity start posts it again.
     */
    public Runnable heartRun = new Runnable() {
        @Override
        public void run() {
            //发送心跳
            if (EasyUtils.isAppRunningForeground(MyApplication.this)) {
                getHeartbeat();
                handler.postDelayed(heartRun, Constants.HertDelayTime);
            }
        }
    };
    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }




    /**
     * The process name is compared case-insensitively. A null name, returned when the pid's entry
     * is not found or its lookup throws, counts as a service process.
     */
    private void regist() {
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 如果app启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
        // name就立即返回
        if (processAppName == null || !processAppName.equalsIgnoreCase("com.miverex")) {
            Log.e("System.out", "enter the service process!");
            // 则此application::onCreate 是被service 调用的，
            return;
        }
        // 初始化环信SDK,一定要先调用init()
        EMChat.getInstance().init(this);
        // Debug mode is turned on unconditionally, right after init.
        EMChat.getInstance().setDebugMode(true);
    }

    /**
     * Walks the running processes looking for the given pid. For the match, getApplicationInfo
     * throws when the process name is not an installed package name (a name with a service suffix,
     * for example). The exception is swallowed, that entry is skipped, and the method ends up
     * returning null.
     */
    private String getAppName(int pID) {
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns what AppUtils holds, which onCreate sets to this instance through
     * AppUtils.setContext.
     */
    public static MyApplication getInstance() {
        return AppUtils.getContext();
    }

    /**
     * 获取当前登录用户名
     *
     * @return
     */
    public String getUserName() {
        // The user name here is the chat ID kept by the helper.
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     *
     * @param isGCM          是否gcm下线
     * @param emCallBack 退出登录的callback
     */
    public void logout(boolean isGCM, EMCallBack emCallBack) {
        hxSDKHelper.logout(isGCM, emCallBack);
    }

    /**
     * 发送心跳
     */
    private void getHeartbeat() {
        // Fire-and-forget GET. The response body is ignored.
        HttpUtils.doGetAsyn(Constants.HeartbeatUrl, "", new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                //发送完不做处理
            }
        });
    }
    /**
     * 打开应用统计
     */
    private void getOpenApp(){
        // Sent once for each return to the foreground, triggered from onActivityStarted.
        HttpUtils.doGetAsyn(Constants.OpenAppUrl, "", new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {

            }
        });
    }
}
