/*
 * Shows a two-page message screen in a pager, with a chat-list fragment on page 0 and a second
 * fragment on page 1, two header labels that switch pages, and a guide line that slides under the
 * active label. A page change goes through onPageSelected into setAnim, which recolors the labels,
 * clears the stored red-dot flag when page 1 is reached and animates the line by the measured gap
 * between two line views. Between onResume and onStop the activity listens for chat SDK events and
 * refreshes the chat fragment on the UI thread. Back navigation opens MainActivity first when the
 * launching intent carried isForeground=true.
 */
package com.miverex.wode;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.fragment.Wode_XiaoXi_LiaoTian_Fragment;
import com.miverex.fragment.Wode_XiaoXi_ShenQing_Fragment;
import com.miverex.im.HXSDKHelper;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.view.LazyViewPager;
import com.miverex.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表页
 *
 */
public class Wode_XiaoXi_List_Activity extends BaseActivityNoRefresh implements LazyViewPager.OnPageChangeListener, EMEventListener{
    /**
     * Replaced on every page change; setFillAfter keeps guide_line at its end position until the
     * next animation starts.
     */
    private TranslateAnimation animation;
    private View guide_line_one,guide_line;
    private List<Fragment> fs = new ArrayList<Fragment>();
    private TextView tv_guide_one,tv_guide_two;
    private NoScrollViewPager vp;
    private ImageView iv_hongdian_guanzhudongtai;

    /**
     * Stays 0 until the first setAnim call, which measures it from laid-out views because view
     * positions are only known after layout.
     */
    private int offset = 0;           //动画图片偏移量
    /**
     * Remembered so the next onPageSelected knows which page the animation starts from.
     */
    private int currentPage = 0;      //当前页

    /**
     * Read once from the launching intent and used only by onBackPressed.
     */
    private boolean isForeground;

    @Override
    public void initView() {
        setContentView(R.layout.activity_wode_xiaoxi);

        tv_guide_one = (TextView) findViewById(R.id.tv_guide_one);
        tv_guide_two = (TextView) findViewById(R.id.tv_guide_two);
        iv_hongdian_guanzhudongtai = (ImageView)findViewById(R.id.iv_hongdian_guanzhudongtai);
        guide_line = findViewById(R.id.guide_line);
        guide_line_one = findViewById(R.id.guide_line_one);
        vp = (NoScrollViewPager) findViewById(R.id.vp);
    }

    @Override
    public void initData() {
        tv_guide_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(0);
            }
        });

        tv_guide_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
            }
        });

        // Order matters: refreshUI casts fs.get(0) to the chat fragment, and index 1 is the page
        // that clears the red dot.
        fs.add(new Wode_XiaoXi_LiaoTian_Fragment());
        fs.add(new Wode_XiaoXi_ShenQing_Fragment());

        vp.setOnPageChangeListener(this);
        vp.setAdapter(new FGAdapter(getSupportFragmentManager()));
        // Only the first label is highlighted at start; setAnim handles every later color change.
        tv_guide_one.setTextColor(getResources().getColor(R.color.zhuti_qianse));

        isForeground = getIntent().getBooleanExtra("isForeground", false);

        base_ivb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //动态红点
        if ((Boolean) SPUtils.get(getApplicationContext(), Constants.Info_Updata, false)) {
            // The red dot shows only while the stored Info_Updata flag is true; a missing value
            // defaults to false and hides it.
            iv_hongdian_guanzhudongtai.setVisibility(View.VISIBLE);
        } else {
            iv_hongdian_guanzhudongtai.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initHeadViewData() {
        base_tv_title.setText("我的消息");
    }

    /**
     * viewpage的适配器
     */
    public class FGAdapter extends FragmentPagerAdapter{
        public FGAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from fs, so the pager position is the list index.
            return fs.get(position);
        }

        @Override
        public int getCount() {
            return fs.size();
        }
    }

    /**
     * 动画设置,指示线从fromPage页移动到position页
     */
    public void setAnim(int fromPage,int position) {
        // Both labels are reset to grey first so that only the target label ends up highlighted.
        tv_guide_one.setTextColor(getResources().getColor(R.color.huise));
        tv_guide_two.setTextColor(getResources().getColor(R.color.huise));
        switch (position) {
            case 0:
                tv_guide_one.setTextColor(getResources().getColor(R.color.zhuti_qianse));
                break;
            case 1:
                tv_guide_two.setTextColor(getResources().getColor(R.color.zhuti_qianse));
                iv_hongdian_guanzhudongtai.setVisibility(View.INVISIBLE);
                SPUtils.put(getApplicationContext(), Constants.Info_Updata, false);
                break;
        }
        if (offset == 0) {
            // The gap between the two line views, e.g. lefts of 0 and 360 give offset 360, so page
            // 1 sits 360 px to the right of page 0.
            offset = Math.abs(guide_line.getLeft() - guide_line_one.getLeft());
        }
        // X moves from offset*fromPage to offset*position; going from 0 to 1 with offset 360
        // slides the line from 0 to 360.
        animation = new TranslateAnimation(offset*fromPage,
                offset*position,0, 0);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        //播放完之后处理
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {}
        });
        // 100 ms per page crossed, so 0 to 1 takes 100 ms and selecting the current page gives a
        // duration of 0.
        animation.setDuration(Math.abs(100*(fromPage-position)));
        guide_line.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        // Listens for new, offline and conversation-list events; this is paired with the
        // unregister call in onStop.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged });
        super.onResume();
    }
    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When true, MainActivity is started before finishing so that leaving this screen lands on
        // the home screen.
        if (isForeground) {
            //去首页
            startActivity(new Intent(Wode_XiaoXi_List_Activity.this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                EMMessage message = (EMMessage) event.getData();

                // Hands the message to the helper's notifier before the list refresh.
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                refreshUI();
                break;
            case EventOfflineMessage:
                refreshUI();
                break;
            case EventConversationListChanged:
                refreshUI();
                break;
        }
    }

    private void refreshUI() {
        // The refresh is posted to the main thread whatever thread delivers the event, because the
        // fragment updates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Index 0 holds the chat fragment added in initData; the cast depends on that
                // order.
                if (fs.get(0) != null) {
                    ((Wode_XiaoXi_LiaoTian_Fragment)fs.get(0)).refresh();
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {
        //如果是第二页,将动态的小红点去掉
        if (position == 1) {
            SPUtils.put(getApplicationContext(), Constants.Info_Updata, false);
            iv_hongdian_guanzhudongtai.setVisibility(View.INVISIBLE);
        }
        // This uses the old page before currentPage is updated; swapping the two lines would
        // animate from the new page to itself with zero duration.
        setAnim(currentPage,position);
        currentPage = position;
    }
}
