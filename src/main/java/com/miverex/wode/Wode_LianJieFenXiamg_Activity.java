/*
 * Shows the invite-friends share link and lets the user share it through the base class share
 * popup, with message text built from an invite code passed in the intent. initView inflates and
 * keeps the root view. initData fills the base share fields and prepares the popup, and the
 * header's right button opens it. Results coming back from share targets are passed on to the
 * Umeng share SDK.
 */
package com.miverex.wode;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.view.PullToRefreshView;

public class Wode_LianJieFenXiamg_Activity extends BaseActivity {
    private TextView tv_fenxiang;
    private String inviteCode;
    /**
     * Kept because the share popup is shown relative to this view.
     */
    private View rootView;
    @Override
    public void initView() {
        setRefresh(false, false);
        rootView = View.inflate(getApplicationContext(), R.layout.activity_wode_lianjiefenxiang, null);
        setContentView(rootView);
        tv_fenxiang= (TextView) findViewById(R.id.tv_fenxiang);
    }

    @Override
    public void initData() {
        // The code comes from the Constants.Id extra; if it is missing, Java string concatenation
        // puts the text null into the share message.
        inviteCode = getIntent().getStringExtra(Constants.Id);
        base_shareContext="我的邀请码是：[ "+inviteCode+" ]注册填上我的邀请码，赶快去寻找商机吧。";
        base_shareTitle = "招集了app";
        base_shareUrl = "http://share-host.example/share/invite_friends.html";
        tv_fenxiang.setText(base_shareUrl);
        initPop_Share(this);
    }
 
    @Override
    public void initHeadViewData() {
        base_tv_title.setText("链接分享");
        base_ivb_right.setVisibility(View.VISIBLE);
        base_ivb_right.setImageResource(R.drawable.icon_fenxiang_you);
        base_ivb_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the popup centered over the page and passes 0.7 to backgroundAlpha; any
                // exception is printed instead of ending the page.
                try {
                    base_popShare.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.7f);
                } catch (Exception e) {
                    e.printStackTrace();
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
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the share SDK can complete callbacks from the app
        // the user shared to.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
