/*
 * Hosts the home tabs in one container and switches between them from a RadioGroup.
 * FragmentFactory maps each checked id to a page. onCheckedChanged hides the current page and
 * shows the chosen one, or adds it the first time, so every page keeps its state across switches.
 * onCreate also registers a receiver for the exit action that closes the activity, and onDestroy
 * unregisters it.
 */
package com.miverex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.miverex.base.BaseFragment;
import com.miverex.factory.FragmentFactory;
import com.miverex.fragment.ZhaoPinPai_Fragement;
import com.miverex.fragment.ZhaoXiangMu_Fragment;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;

/**
 * 首页
 * 底部五个标签：资讯、找项目、找品牌、朋友圈、我的
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_main;

	private FragmentFactory fragmentFactory = new FragmentFactory();

	/**
	 * 当前显示的页面
	 */
	private BaseFragment currentFragment;

	private ExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面由FragmentFactory重新创建，不恢复系统保存的Fragment，否则重建后会叠在一起
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		rg_main.setOnCheckedChangeListener(this);
		// RadioGroup.check notifies the listener, so the listener must be set first; this is what
		// adds the first page during onCreate.
		rg_main.check(R.id.rb_fragment_zixun);

		// 退出登录时关闭首页
		exitReceiver = new ExitReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.exit);
		// From API 33 the receiver is registered as not exported, so only broadcasts from within
		// this app reach it. Older versions register it without the flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(exitReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, intentFilter);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		BaseFragment fragment = fragmentFactory.getFragment(checkedId);
		// Ids with no page are ignored, and tapping the tab already shown does nothing.
		if (fragment == null || fragment == currentFragment) {
			return;
		}
		// Read before the transaction, because after an add the page counts as added; it tells
		// whether the page existed before this switch.
		boolean added = fragment.isAdded();
		// 隐藏当前页，显示选中页，每个标签保留自己的页面
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (added) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.fl_content, fragment);
		}
		// commitNow applies the change right away, so the page's view state is current for the
		// red-dot check below.
		transaction.commitNow();
		currentFragment = fragment;

		// 已加载过的页面再显示时不会走onResume，这里刷新更新消息的红点
		if (added && fragment.getView() != null) {
			// A page shown before has a built view. A page added just now skips this, since it
			// runs its own setup.
			if (fragment instanceof ZhaoXiangMu_Fragment) {
				((ZhaoXiangMu_Fragment) fragment).setHongDian();
			} else if (fragment instanceof ZhaoPinPai_Fragement) {
				((ZhaoPinPai_Fragement) fragment).setHongDian();
			}
		}

		// A request is sent every time the mine tab is selected, not only the first time.
		if (checkedId == R.id.rb_fragment_wode) {
			getMine();
		}
	}

	/**
	 * 统计点击"我的"
	 */
	private void getMine() {
		HttpUtils.doGetAsyn(Constants.MineUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				//发送完不做处理
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Paired with the single registration in onCreate; it runs before super so the receiver is
		// gone before teardown.
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	/**
	 * 收到退出登录的广播后关闭
	 */
	public class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
