/*
 * Invite-friends screen that passes on the invite code read from the launching intent in three
 * ways: a share popup, a scan-to-download screen and an SMS draft. initData fills the base-class
 * share fields before initPop_Share builds the popup, and onClick dispatches on the clicked view
 * id. Activity results are forwarded to the UMeng share API, which is released in onDestroy.
 */
package com.miverex.wode;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.umeng.socialize.UMShareAPI;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.view.PullToRefreshView;

/**
 * 邀请好友页
 *
 */
public class Wode_YaoQingHaoYou_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the Constants.Id extra; if the extra is absent, Java string concatenation puts
     * "null" into the share and SMS texts.
     */
    private String inviteCode;//邀请码
    private View rootView;
    private View rl_lianjiefenxiang,rl_saoyisao,rl_tongxunlu;

    @Override
    public void initView() {
        // Turns off pull-to-refresh, which is why both refresh callbacks below are empty.
        setRefresh(false, false);
        // Kept as a field because the share popup is shown anchored to it.
        rootView = View.inflate(getApplicationContext(), R.layout.activity_wode_yaoqinghaoyou, null);
        setContentView(rootView);
        rl_lianjiefenxiang = findViewById(R.id.rl_lianjiefenxiang);
        rl_saoyisao = findViewById(R.id.rl_saoyisao);
        rl_tongxunlu = findViewById(R.id.rl_tongxunlu);
    }

    @Override
    public void initData() {
        inviteCode = getIntent().getStringExtra(Constants.Id);
        rl_lianjiefenxiang.setOnClickListener(this);
        rl_saoyisao.setOnClickListener(this);
        rl_tongxunlu.setOnClickListener(this);

        // These base fields must be set before initPop_Share, which builds the popup from them.
        base_shareContext="我的邀请码是："+"[ "+inviteCode+" ]"+"注册填上我的邀请码，赶快去寻找商机吧。";
        base_sharePengyouquan=base_shareContext;
        base_shareTitle="招集了app";
        base_shareUrl= "http://api.invite.example/share/invite_friends.html";

        initPop_Share(this);
    }

    @Override
    public void initHeadViewData() {
        base_tv_title.setText("邀请好友");
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {}

    @Override
    public void onFooterRefresh(PullToRefreshView view) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lianjiefenxiang:
                // Showing the popup is wrapped so that a failure only prints the stack trace and
                // the screen stays open.
                try {
                    base_popShare.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.7f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_saoyisao:
                // Passes the invite code on under the same key it arrived with.
                startActivity(new Intent(Wode_YaoQingHaoYou_Activity.this,Wode_SaoYiSaoXiaZai_Activity.class).putExtra(Constants.Id,inviteCode));
                break;
            case R.id.rl_tongxunlu:
                // An smsto: URI with no number opens a message composer with no recipient,
                // prefilled with the sms_body text.
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "招集了app,我的邀请码是："+"[ "+inviteCode+" ]"+"注册填上我的邀请码，赶快去寻找商机吧。"+ Constants.appUrl);
                startActivity(intent);
                break;
        }
    }

    // 以下是分享的回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the UMeng share flow receives its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMeng share resources after the base class has been torn down.
        UMShareAPI.get(this).release();
    }
}
