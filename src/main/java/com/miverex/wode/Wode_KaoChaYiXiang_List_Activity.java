/*
 * Shows the inspection-intent list as a pager of one or two fragment pages, with a two-tab header
 * whose underline slides to the selected page. initView binds the views. initData then builds the
 * fragment list fs from the intent id and attaches FGAdapter, which serves pages straight from fs.
 * Each page change reaches onPageSelected, which passes the previous page (kept in currentPage)
 * and the new page to setAnim to recolor the tabs and move the underline. With no id only the sent
 * page exists and the tab header is hidden.
 */
package com.miverex.wode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.fragment.Wode_KaoChaYiXiang_FaChu_Fragment;
import com.miverex.fragment.Wode_KaoChaYiXiang_ShouDao_Fragment;
import com.miverex.utils.Constants;
import com.miverex.view.LazyViewPager;
import com.miverex.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 考察意向
 */
public class Wode_KaoChaYiXiang_List_Activity extends BaseActivityNoRefresh  implements LazyViewPager.OnPageChangeListener  {
    private NoScrollViewPager vp;
    private TextView tv_guide_one, tv_guide_two;
    private View guide_line, guide_line_one;
    /** 存放Fragment的集合 */
    private List<Fragment> fs = new ArrayList<Fragment>();
    private TranslateAnimation animation;
    /**
     * Pixel distance between the two tab underlines; 0 means not yet measured, and setAnim fills
     * it on first use.
     */
    private int offset = 0;
    /**
     * Index of the last selected page, used as the start point of the next underline animation.
     */
    private int currentPage = 0;
    private View ll_vp_head;
    private View view_spline;
    private String id;
    @Override
    public void initView() {
        setContentView(R.layout.activity_wode_xiaoxi);
        tv_guide_one = (TextView) findViewById(R.id.tv_guide_one);
        tv_guide_two = (TextView) findViewById(R.id.tv_guide_two);
        guide_line = findViewById(R.id.guide_line);
        guide_line_one = findViewById(R.id.guide_line_one);
        ll_vp_head = findViewById(R.id.ll_vp_head);
        view_spline = findViewById(R.id.view_spline);
        vp = (NoScrollViewPager) findViewById(R.id.vp);
    }

    @Override
    public void initData() {
        // This extra decides the page set: if it is empty or missing, only the sent page is shown;
        // otherwise the received page is placed first.
        id = getIntent().getStringExtra(Constants.Id);
        tv_guide_one.setText("已收到");
        tv_guide_two.setText("已发出");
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
        // With no id, fs ends up holding a single page, so the tab header and its divider line are
        // hidden.
        if(TextUtils.isEmpty(id)){
            ll_vp_head.setVisibility(View.GONE);
            view_spline.setVisibility(View.GONE);
        }else{
            ll_vp_head.setVisibility(View.VISIBLE);
            view_spline.setVisibility(View.VISIBLE);
            // The received page becomes index 0, matching the first tab, so the sent page added
            // below lands at index 1.
            fs.add(new Wode_KaoChaYiXiang_ShouDao_Fragment(id));
        }
        fs.add(new Wode_KaoChaYiXiang_FaChu_Fragment());
        vp.setOnPageChangeListener(this);
        vp.setAdapter(new FGAdapter(getSupportFragmentManager()));
        // Page 0 starts selected, so its tab gets the highlight color here, and setAnim handles
        // later changes.
        tv_guide_one.setTextColor(getResources().getColor(R.color.zhuti_qianse));

    }

    @Override
    public void initHeadViewData() {
        base_tv_title.setText("考察意向");

    }
    /**
     * Resets both tabs to grey, highlights the tab at position, then slides guide_line from the
     * slot of fromPage to the slot of position.
     */
    public void setAnim(int fromPage, int position) {
        tv_guide_one.setTextColor(getResources().getColor(R.color.huise));
        tv_guide_two.setTextColor(getResources().getColor(R.color.huise));

        switch (position) {
        case 0:
            tv_guide_one.setTextColor(getResources().getColor(R.color.zhuti_qianse));

            break;
        case 1:
            tv_guide_two.setTextColor(getResources().getColor(R.color.zhuti_qianse));

            break;

        default:
            break;
        }

        // Measured lazily because view positions are only known after layout; for example, lefts
        // of 0 and 360 give an offset of 360.
        if (offset == 0) {
            offset = Math.abs(guide_line.getLeft() - guide_line_one.getLeft());
        }
        // X moves from offset*fromPage to offset*position, so going from 0 to 1 with offset 360
        // slides from 0 to 360 px; fill-after keeps the line at its end spot instead of snapping
        // back.
        animation = new TranslateAnimation(offset * fromPage, offset * position, 0, 0);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        // Lasts 100 ms per page crossed, so 0 to 1 takes 100 ms and equal pages give 0.
        animation.setDuration(Math.abs((fromPage - position) * 100));// 设置动画持续时间

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }
        });
        guide_line.startAnimation(animation);
    }

    
    /**
     * Serves pages straight from fs, so the page order and count follow the order in which
     * initData added the fragments.
     */
    public class FGAdapter extends FragmentPagerAdapter {

        public FGAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fs.get(position);
        }

        @Override
        public int getCount() {
            return fs.size();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // setAnim must run before currentPage is updated, because it needs the old page as the
        // animation start.
        setAnim(currentPage, position);
        currentPage = position;
        
    }
}
