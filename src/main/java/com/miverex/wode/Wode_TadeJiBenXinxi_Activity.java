/*
 * Shows the profile of the member whose id arrives in the intent, and masks contact details unless
 * the viewer may see them. initData reads the intent extras and cached preferences, then starts
 * the async profile request. parseData moves the response onto the UI thread, and setData fills
 * the views from memberProfilesBean. Tapping the open-membership view opens Wode_KaitongHuiyuan
 * with cached or freshly fetched pay parameters. Tapping the published row checks a counter
 * against a stored limit before opening a detail screen. A pull-down refresh repeats the profile
 * request.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.bean.MemberProfilesBean;
import com.miverex.bean.PayIndexBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.zhaopinpai.ZhaoPinPai_Pinpai_Detail_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Xiangmu_Detail_Activity;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONObject;

public class Wode_TadeJiBenXinxi_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned only when a profile response has status 1; setData and getCntProject both read its
	 * data.
	 */
	protected MemberProfilesBean memberProfilesBean;
	private TextView tv_name, tv_shenfen, tv_zhiwei, tv_qiyemingcheng, tv_shouji, tv_qq, tv_youxiang,
			tv_fuzequyu,tv_quyu_type;
	private ImageView iv_image;
	private String id;
	private String type;

	private String vip;
	private ImageView iv_vip;

	private PayIndexBean payIndexBean;

	private View tv_kaitonghuiyuan;
	private View rl_yifabu;

	/**
	 * Comes from the "show" extra; when true, setData shows name, phone, QQ and email in full.
	 */
	private boolean isShow;
	@Override
	public void initView() {
		setRefresh(true, false);
		setContentView(R.layout.activity_wode_tade_jibenxiaoxi);

		tv_kaitonghuiyuan=findViewById(R.id.tv_kaitonghuiyuan);
		rl_yifabu=findViewById(R.id.rl_yifabu);

		iv_image=(ImageView) findViewById(R.id.iv_image);
		iv_vip=(ImageView) findViewById(R.id.iv_vip);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_shenfen=(TextView) findViewById(R.id.tv_shenfen);
		tv_zhiwei=(TextView) findViewById(R.id.tv_zhiwei);
		tv_qiyemingcheng=(TextView) findViewById(R.id.tv_qiyemingcheng);
		tv_fuzequyu=(TextView) findViewById(R.id.tv_fuzequyu);
		tv_quyu_type=(TextView) findViewById(R.id.tv_quyu_type);
		tv_shouji=(TextView) findViewById(R.id.tv_shouji);
		tv_qq=(TextView) findViewById(R.id.tv_qq);
		tv_youxiang=(TextView) findViewById(R.id.tv_youxiang);
		tv_name=(TextView) findViewById(R.id.tv_name);
	}

	@Override
	public void initData() {
		// Defaults to true, so callers that omit the extra get unmasked details.
		isShow=this.getIntent().getBooleanExtra("show", true);
		id = this.getIntent().getStringExtra(Constants.Id);
		type = this.getIntent().getStringExtra("type");


		tv_kaitonghuiyuan.setOnClickListener(this);
		rl_yifabu.setOnClickListener(this);

		// Cached VIP level; "1" through "4" hide the open-membership view, and any other value,
		// including the empty default, shows it.
		vip = (String) SPUtils.get(Wode_TadeJiBenXinxi_Activity.this, Constants.IsVip, "");
		if (vip.equals("1") || vip.equals("2") || vip.equals("3")|| vip.equals("4")) {
			tv_kaitonghuiyuan.setVisibility(View.GONE);
		}else{
			tv_kaitonghuiyuan.setVisibility(View.VISIBLE);
		}

		// The intent type only picks the role label and region caption; other values keep the
		// layout's own text.
		if ("1".equals(type)) {
			tv_shenfen.setText("开发商");
			tv_quyu_type.setText("负责区域");
		}else if ("2".equals(type)) {
			tv_shenfen.setText("品牌商");
			tv_quyu_type.setText("拓展区域");
		}
		// The loader shown here is dismissed in parseData on success and on every failure path.
		base_loading.show();
		getData();
		// Reuses pay parameters that getPayIndex cached earlier, so a tap can open the membership
		// screen without another request.
		if(!TextUtils.isEmpty((String) SPUtils.get(Wode_TadeJiBenXinxi_Activity.this, Constants.PayIndex, "")))
			payIndexBean=new Gson().fromJson((String) SPUtils.get(Wode_TadeJiBenXinxi_Activity.this, Constants.PayIndex, ""), PayIndexBean.class);
	
	}

	private void getData() {
		// The URL is MemberUrl + "/" + id + ProfilesUrl; the result is handed to parseData, which
		// switches to the UI thread itself.
		HttpUtils.doPostAsyn(Constants.MemberUrl + "/" + id + Constants.ProfilesUrl,"",new HttpUtils.CallBack(){

			@Override
			public void onRequestComplete(String result) {
				parseData(result);
			}
			
		});
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("基本信息");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// parseData ends both header and footer refresh, so this refresh always finishes.
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_kaitonghuiyuan:
			// Without cached parameters, getPayIndex(true) fetches them and opens the same screen
			// on success.
			if(payIndexBean!=null){
				Intent intent = new Intent(Wode_TadeJiBenXinxi_Activity.this, Wode_KaitongHuiyuan.class);
				intent.putExtra("type","1");
				intent.putExtra(Constants.Bean,payIndexBean);
				startActivity(intent);
			}
			else {
				getPayIndex(true);
			}
			break;
		case R.id.rl_yifabu:
			getCntProject();
			break;
		default:
			break;
		}
	}



	//	获取支付系统参数
	private void getPayIndex(final boolean openNext){
		// openNext decides whether a success navigates and whether a failure shows its message; a
		// silent prefetch would pass false.
		HttpUtils.doGetAsyn(Constants.PayIndexUrl,"", new HttpUtils.CallBack() {
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject payIndexJson=new JSONObject(result);
							// JSONObject.get returns an Integer for a numeric field, so only a
							// numeric 1 passes; a string "1" fails.
							if(payIndexJson.get("status").equals(1)){
								// The raw response is stored so that later calls to initData can
								// rebuild payIndexBean from preferences.
								SPUtils.put(Wode_TadeJiBenXinxi_Activity.this, Constants.PayIndex, result);
								payIndexBean=new Gson().fromJson(result, PayIndexBean.class);

								if(openNext){
									Intent intent=new Intent(Wode_TadeJiBenXinxi_Activity.this,Wode_KaitongHuiyuan.class);
									intent.putExtra("type","1");
									intent.putExtra(Constants.Bean,payIndexBean);
									startActivity(intent);
								}
							}else {
								if(openNext)
									showNetError(payIndexJson.getString("message"));
							}
						} catch (Exception e) {
							// Parse errors are only logged; the user gets no message here.
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void parseData(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Indicators are stopped before any parsing, so they end even when the response is
				// empty or malformed.
				base_loading.dismiss();
				base_pull_refresh_view.onHeaderRefreshComplete();
				base_pull_refresh_view.onFooterRefreshComplete();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("status").equals(1)) {
							memberProfilesBean = new Gson().fromJson(
									result, MemberProfilesBean.class);
							setData();
						} else {
							showNetError(jsonObject
									.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Malformed JSON or a missing field falls back to the generic error.
						showNetError(null);
					}
				} else {
					showNetError(null);
				}
			}
		});
	}

	protected void setData() {

		ImageLoader.getInstance().displayImage(memberProfilesBean.data.avatar, iv_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
		// Full values appear when isShow is set, the member is a friend, or the stored UserId
		// equals the profile id; otherwise only the first name character plus "**" is shown, e.g.
		// "Lin" becomes "L**".
		if(isShow||memberProfilesBean.data.isMyFriend||((String)SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id))
			tv_name.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.realName, "未填写"));
		else
			tv_name.setText((TextUtils.isEmpty(memberProfilesBean.data.realName) ? "未填写" : memberProfilesBean.data.realName.subSequence(0, 1)+"**"));

		// Profile type "1" shows area6 and type "2" shows area2; other types leave the region text
		// unchanged.
		if ("1".equals(memberProfilesBean.data.type)) {
			tv_fuzequyu.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.area6, "未填写"));
		}else if ("2".equals(memberProfilesBean.data.type)) {
			tv_fuzequyu.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.area2, "未填写"));
		}

		//真实姓名
		if (isShow||memberProfilesBean.data.isMyFriend||((String)SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
			tv_name.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.realName, "未填写"));
		}else {
			// The masked phone, QQ and email below follow the same visibility rule but keep three
			// leading characters and append seven asterisks, e.g. "12345678" becomes "123*******".
			tv_name.setText(TextUtils.isEmpty(memberProfilesBean.data.realName) ? "未填写" : memberProfilesBean.data.realName.substring(0, 1)+"**");
		}

		//职位
		tv_zhiwei.setText(memberProfilesBean.data.post);
		//公司名称
		tv_qiyemingcheng.setText(memberProfilesBean.data.companyName);
		//手机
		if (isShow||memberProfilesBean.data.isMyFriend||((String)SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id))
			tv_shouji.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.lianXiRenShouJi, "未填写"));
		else
			tv_shouji.setText((TextUtils.isEmpty(memberProfilesBean.data.lianXiRenShouJi) ? "未填写" :
					memberProfilesBean.data.lianXiRenShouJi.substring(0, 3)+"*******"));

		//QQ
		if (isShow||memberProfilesBean.data.isMyFriend||((String)SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id))
			tv_qq.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.qq, "未填写"));
		else
			tv_qq.setText((TextUtils.isEmpty(memberProfilesBean.data.qq) ? "未填写" : memberProfilesBean.data.qq.substring(0, 3)+"*******"));

		//邮箱
		if (isShow||memberProfilesBean.data.isMyFriend||((String)SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id))
			tv_youxiang.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.email, "未填写"));
		else
			tv_youxiang.setText((TextUtils.isEmpty(memberProfilesBean.data.email) ? "未填写" : memberProfilesBean.data.email.substring(0, 3)+"*******"));

		// The row is shown only when objectId exists, because getCntProject passes that id to the
		// detail screen.
		if(TextUtils.isEmpty(memberProfilesBean.data.objectId)){
			rl_yifabu.setVisibility(View.GONE);
		}else{
			rl_yifabu.setVisibility(View.VISIBLE);
		}
		// Levels "1" and "3" get the VIP icon and "2" and "4" the SVIP icon; any other value keeps
		// the badge's current state.
		if ("0".equals(memberProfilesBean.data.vip)) {//vip：0非vip，1vip
			iv_vip.setVisibility(View.GONE);
		}else if ("1".equals(memberProfilesBean.data.vip) || "3".equals(memberProfilesBean.data.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_vip);
		}else if ("2".equals(memberProfilesBean.data.vip) || "4".equals(memberProfilesBean.data.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_svip);
		}

		// This flag forces the badge visible whatever the level, and it keeps whichever image was
		// set last.
		if(Constants.showVip)
			iv_vip.setVisibility(View.VISIBLE);
	}

	private void getCntProject(){
		// Asks the counter service for this member's count; the response's data field is the
		// number compared below.
		HttpUtils.doGetAsyn(Constants.CounterUrl+Constants.CntProjectUrl+Constants.IncUrl,"userId="+id, new HttpUtils.CallBack() {
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(result);
								if (categoryViewObject.get("status").equals(1)) {

									// The limit comes from preferences with a default of 10, so
									// with no stored limit a count of 10 opens the detail and 11
									// shows the limit dialog.
									if(categoryViewObject.getInt("data")<=(Integer)SPUtils.get(Wode_TadeJiBenXinxi_Activity.this, Constants.limitProject,10)) {
										if ("1".equals(memberProfilesBean.data.type)) {
											// Type "1" opens ZhaoXiangMu_Xiangmu_Detail_Activity
											// and type "2" opens
											// ZhaoPinPai_Pinpai_Detail_Activity, both with the
											// profile's objectId; other types do nothing.
											startActivity(new Intent(getApplicationContext(),ZhaoXiangMu_Xiangmu_Detail_Activity.class).putExtra(Constants.Id, memberProfilesBean.data.objectId));
										}else if ("2".equals(memberProfilesBean.data.type)) {
											startActivity(new Intent(getApplicationContext(),ZhaoPinPai_Pinpai_Detail_Activity.class).putExtra(Constants.Id, memberProfilesBean.data.objectId));
										}
									}else {
										// Both button listeners only dismiss the dialog.
										showDialog(Constants.Project_Over(), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												base_dialog.dismiss();
											}
										},new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												base_dialog.dismiss();
											}
										});
										// These two dialog views are hidden after showDialog runs,
										// so they stay hidden for this message.
										base_tv_dialog_dimiss.setVisibility(View.GONE);
										base_tv_dialog_view.setVisibility(View.GONE);
									}
								} else {
									showNetError(categoryViewObject.getString("message"));
								}
							} catch (Exception e) {
								// Parse errors are only logged, and the loader has already been
								// dismissed above.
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
}
