/*
 * Creates the main page fragments on demand from a radio button id and caches each one in a map,
 * so later requests for the same id get back the same instance instead of a new one.
 */
package com.miverex.factory;

import com.miverex.R;
import com.miverex.base.BaseFragment;
import com.miverex.fragment.PengYouQuan_Fragment;
import com.miverex.fragment.WoDe_Fragment;
import com.miverex.fragment.ZhaoPinPai_Fragement;
import com.miverex.fragment.ZhaoXiangMu_Fragment;
import com.miverex.fragment.ZiXun_Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *Fragment工厂
 *主要实现动态加载页面上的Fragment
 */
public class FragmentFactory {
	private Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
	private BaseFragment fragment;

	public BaseFragment getFragment(Integer id) {
		// A cached entry is returned directly; otherwise creatFragment builds and stores it. A
		// null value in the map counts as missing.
		return 	fragments.get(id) != null ? fragments.get(id) : creatFragment(id);
	}

	
	private BaseFragment creatFragment(Integer id) {
		switch (id) {
		case R.id.rb_fragment_zixun:
			fragment = new ZiXun_Fragment();
			break;
		case R.id.rb_fragment_zhaoxiangmu:
			fragment = new ZhaoXiangMu_Fragment();
			break;
		case R.id.rb_fragment_zhaopinpai:
			fragment = new ZhaoPinPai_Fragement();
			break;
		case R.id.rb_fragment_pengyouquan:
			fragment = new PengYouQuan_Fragment();
			break;
		case R.id.rb_fragment_wode:
			fragment = new WoDe_Fragment();
			break;
		default:
			break;
		}
		// Stores the new fragment under its id so the next getFragment call reuses it.
		fragments.put(id,fragment);
		return fragments.get(id);
	}
	
	
}
