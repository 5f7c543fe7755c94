/*
 * Builds a settings screen whose rows all share one click handler: initView inflates the layout
 * and looks up seven views, initData makes this activity the listener of each, and onClick
 * dispatches on the view id to open another screen, show a dialing dialog or log out. initData
 * depends on initView having filled the fields first. Pull-to-refresh is switched off, so both
 * refresh callbacks stay empty.
 */
package com.miverex.wode;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miverex.R;
import com.miverex.activity.Login_Activity;
import com.miverex.activity.PhoneCode_Activity;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

public class Wode_SheZhi_Activity extends BaseActivity implements
		View.OnClickListener {
	private View rl_xiugaimima, rl_tucaowomen, rl_kefudianhua, rl_guanyu,
			rl_banbenxinxi, tv_tuichu,rl_xiugaishoujihao;

	@Override
	public void initView() {
		// Both refresh directions are disabled, which is why onHeaderRefresh and onFooterRefresh
		// below do nothing.
		setRefresh(false, false);
		setContentView(R.layout.activity_wode_shezhi);
		rl_xiugaimima = findViewById(R.id.rl_xiugaimima);
		rl_tucaowomen = findViewById(R.id.rl_tucaowomen);
		rl_kefudianhua = findViewById(R.id.rl_kefudianhua);
		rl_guanyu = findViewById(R.id.rl_guanyu);
		rl_banbenxinxi = findViewById(R.id.rl_banbenxinxi);
		tv_tuichu = findViewById(R.id.tv_tuichu);
		rl_xiugaishoujihao = findViewById(R.id.rl_xiugaishoujihao);
	}

	@Override
	public void initData() {
		rl_xiugaimima.setOnClickListener(this);
		rl_tucaowomen.setOnClickListener(this);
		rl_kefudianhua.setOnClickListener(this);
		rl_guanyu.setOnClickListener(this);
		rl_banbenxinxi.setOnClickListener(this);
		tv_tuichu.setOnClickListener(this);
		rl_xiugaishoujihao.setOnClickListener(this);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("设置");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}
	/**
	 * Body text handed as the "content" extra to Wode_Text_Activity when rl_guanyu is tapped;
	 * paragraphs are split by blank lines and indented with four leading spaces, so the receiving
	 * screen shows it as-is.
	 */
	String text="    华景示例文化有限公司（简称华景示例）是国内首家儿童主题商业地产领域实战型全产业链运营服务机构，专注于儿童主题商业定位策划、儿童主题商业设计规划、儿童主题商业全业态招商、儿童主题商业品牌输出与设备采购、儿童主题商业委托运营管理、儿童主题商业咨询服务、儿童商业基金等。\n\n"+
		"    华景示例总部在北京，面向全国发展。与国内众多二三四线城市商业地产开发商深度合作，服务足迹遍布北京、江苏、浙江、陕西、甘肃、河北、内蒙古、宁夏、福建、新疆等20省100多座大型商业综合体项目。\n\n"+
		"    华景示例是国内唯一一家专注于二三四线城市商业地产项目，专业提供儿童主题商业全程服务的机构。拥有阵容强大的专家团队和经验丰富的作业团队，与国内外多家儿童品牌商家、儿童商业建筑设计单位有着密切的合作。同时公司也不段加大对儿童产业相关项目的深入与研究。组织发起国内第一个儿童产业交流合作平台“中国儿童商业品牌联盟”以及投资研发国内首个儿童主题商业社交APP等。\n\n"+
		"    华景示例凭借丰富的商业地产平台资源，对行业深入研究，不断创新。深化行业服务模式与合作模式。旨在成为中国儿童主题商业地产领域的第一服务品牌。";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_xiugaishoujihao:
			startActivity(new Intent(this,ModifyPhone_Activity.class));
			break;
		case R.id.rl_xiugaimima:
			// The same phone-code screen is reused here; the "tag" extra set to "modify" is what
			// lets that screen tell this entry apart from others.
			startActivity(new Intent(this, PhoneCode_Activity.class).putExtra(
					"tag", "modify"));
			break;
		case R.id.rl_tucaowomen:
			startActivity(new Intent(this, Wode_TuCaoWoMen_Activity.class));
			break;
		case R.id.rl_kefudianhua:
			// Both buttons dismiss base_dialog; only the second also opens the dialer. ACTION_DIAL
			// only fills in the number from Constants.Kefudianhua, and the user still places the
			// call.
			showDialog("服务时间：24小时哦。", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					base_dialog.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					base_dialog.dismiss();
					startActivity(new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + Constants.Kefudianhua))
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			});
			// Relabels the dialog's confirm button, done after showDialog so it applies to the
			// dialog just set up.
			base_tv_dialog_sure.setText("拨打");
			break;
		case R.id.rl_guanyu:
			startActivity(new Intent(this, Wode_Text_Activity.class).putExtra(
					"title", "关于我们").putExtra("content", text));
			break;
		case R.id.rl_banbenxinxi:
			startActivity(new Intent(this, Wode_BanBenXinXi_Activity.class));
			break;
		// Logout runs in this order: clear the stored login state, broadcast the Constants.exit
		// action so any listening screens can close, open the login screen, then finish this one.
		case R.id.tv_tuichu:
			Utils.notLoginStatus();
			Intent intent = new Intent(Constants.exit);
			sendBroadcast(intent);
			startActivity(new Intent(getApplicationContext(),
					Login_Activity.class));
			finish();
			break;

		default:
			break;
		}
	}

}
