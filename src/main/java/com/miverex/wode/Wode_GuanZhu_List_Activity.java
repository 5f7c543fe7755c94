/*
 * Shows the user's friend list sorted by the pinyin initial of each name, with a sticky letter
 * header and a letter side bar. getData fetches pages of up to 100 entries. The parsed response
 * lives in myFollowBean.data in server order, while sourceData is a separate list over the same
 * bean objects that filledData tags with initials and PinyinComparator sorts before the adapter
 * shows it. List clicks, the SectionIndexer methods and the scroll header all index sourceData.
 * Deleting a friend asks for confirmation, posts the removal and then drops the entry from both
 * lists.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.Wode_GuanZhu_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.MyFollowBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.T;
import com.miverex.view.CharacterParser;
import com.miverex.view.PinyinComparator;
import com.miverex.view.PullToRefreshView;
import com.miverex.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 我的好友
 * 
 */
public class Wode_GuanZhu_List_Activity extends BaseActivity implements
		SectionIndexer {

	/* 分页开始id */
	private String referId = "";

	/** 我的好友对象 */
	private MyFollowBean myFollowBean;

	private ListView list;

	private TextView tv_sidebar_choose;

	private SideBar sideBar;

	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;

	/**
	 * Sorted list that backs the adapter. Positions from the list, the side bar and the section
	 * lookups all refer to it, not to myFollowBean.data.
	 */
	private List<MyFollowBean.MyFollowDataBean> sourceData;

	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;

	private Wode_GuanZhu_List_Adapter adapter;

	private LinearLayout titleLayout;
	private TextView title;
	/**
	 * Starts at -1 so the first onScroll call always sets the header text. Later calls redo it
	 * only when the top row changes.
	 */
	private int lastFirstVisibleItem = -1;

	@Override
	public void initView() {
		setRefresh(true, true);
		setContentView(R.layout.activity_friends_list);

		list = (ListView) findViewById(android.R.id.list);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title_layout_catalog);

		tv_sidebar_choose = (TextView) findViewById(R.id.tv_sidebar_choose);
		sideBar = (SideBar) findViewById(R.id.sidrbar);

	}

	@Override
	public void initData() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A -1 result is taken as "no entry for this letter", and the list keeps its
				// current scroll position.
				if (position != -1) {
					list.setSelection(position);
				}
			}
		});

		sideBar.setTextView(tv_sidebar_choose);
		adapter = new Wode_GuanZhu_List_Adapter(this, titleLayout, sideBar);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes sourceData, the sorted list. Types 1 and 2 open
				// Wode_TadeJiBenXinxi_Activity, types 3 and 4 open
				// Wode_TadeJiBenXinxi_TouZiRen_Activity, and any other type does nothing.
				if ("1".equals(sourceData.get(position).type)
						|| "2".equals(sourceData.get(position).type)) {

					startActivity(new Intent(getApplicationContext(),
							Wode_TadeJiBenXinxi_Activity.class).putExtra(
							Constants.Id, sourceData.get(position).id).putExtra(
							"type", sourceData.get(position).type));

				} else if ("3".equals(sourceData.get(position).type)
						|| "4".equals(sourceData.get(position).type)) {

					startActivity(new Intent(getApplicationContext(),
							Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(
							Constants.Id, sourceData.get(position).id).putExtra(
							"type", sourceData.get(position).type));

				}
			}
		});

		adapter.setAdapterOnclickListner(new Wode_GuanZhu_List_Adapter.AdapterOnclickListner() {

			@Override
			public void onClick(final int position, View view) {

				// The first listener only closes the dialog. The second closes it, shows the
				// loading indicator and sends the delete for the position captured when the row
				// was clicked.
				showDialog("是否要删除该好友？", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						base_dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						base_dialog.dismiss();
						base_loading.show();
						getDeleteFollowData(position);
					}
				});
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Before the first successful load sourceData is null, so the sticky header is
				// left untouched.
				if(sourceData == null || sourceData.size() <= 0){
					return;
				}
				
				// 当前第一条记录的section
				int section = getSectionForPosition(firstVisibleItem);
				// 后一条记录的首字母
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				// 后一条首字母的position
				int nextSecPosition = getPositionForSection(nextSection);
				// Runs only when the top row changes. It clears any push offset and sets both the
				// header letter and the side bar choice to the top row's section.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(sourceData.get(
							getPositionForSection(section)).FristLetters);
					
					sideBar.setChoose(sourceData.get(
							getPositionForSection(section)).FristLetters);
				}
				// The row below the top one starts a new section, so the header slides up as the
				// top row leaves. With a 40 px header and the top row's bottom at 25 px, topMargin
				// becomes -15. Once the bottom is at or below the header height, the margin goes
				// back to 0.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

		base_loading.show();
		getData();

	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("我的好友");

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// An empty referId makes getData rebuild both lists instead of appending to them.
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page is keyed on the last entry in server order (myFollowBean.data), not on the
		// last sorted row. If the bean is null or its list is empty, the lookup throws and referId
		// falls back to empty, so the first page is reloaded.
		try {
			referId = myFollowBean.data.get(myFollowBean.data.size() - 1).referId;
		} catch (Exception e) {
			referId = "";
		}
		getData();

	}

	/** 获取数据 */
	private void getData() {

		// Sends referId and a limit of 100 as form fields.
		HttpUtils.doPostAsyn(Constants.MemberUrl + Constants.MyselfUrl
				+ Constants.FollowedUrl, "referId=" + referId + "&limit="
				+ 100, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {

				// Result handling touches views, so it is posted to the UI thread. The loading
				// indicator and both refresh states are cleared whatever the outcome.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();

						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(
										result);
								// The status must be the Integer 1. org.json parses a bare 1 as an
								// Integer, so a status sent as the string "1" counts as a failure.
								if (jsonObject.get("status")
										.equals(1)) {

									// An empty referId means a first page, so both lists are
									// rebuilt. Otherwise the new page is appended to both, and all
									// of sourceData is tagged and sorted again.
									if (TextUtils.isEmpty(referId)) {
										myFollowBean = new Gson().fromJson(
												result, MyFollowBean.class);
										sourceData = new ArrayList<MyFollowBean.MyFollowDataBean>();

										sourceData.addAll(myFollowBean.data);

									} else {
										MyFollowBean myBean = new Gson()
												.fromJson(result,
														MyFollowBean.class);
										myFollowBean.data.addAll(myBean.data);
										sourceData.addAll(myBean.data);

									}

									// 根据a-z进行排序源数据
									filledData(sourceData);
									Collections.sort(sourceData,
											pinyinComparator);

									adapter.updateListView(sourceData);
								} else {
									showNetError(jsonObject
											.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								showNetError(null);
							}
						} else {
							showNetError(null);
						}
					}
				});
			}
		});
	}

	/** 删除好友 */
	private void getDeleteFollowData(final int posi) {

		// The friend is identified by the referId of the sorted row at posi, sent as recordId.
		HttpUtils.doPostAsyn(Constants.MemberUrl + Constants.FriendsRemoveUrl,
				"recordId=" + sourceData.get(posi).referId,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								base_loading.dismiss();
								base_pull_refresh_view.onHeaderRefreshComplete();
								base_pull_refresh_view.onFooterRefreshComplete();

								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("status")
												.equals(1)) {

											// Removes entries with the same referId from the
											// server-order list, so both lists agree and later
											// paging reads a remaining record.
											for (int i = 0; i < myFollowBean.data
													.size(); i++) {
												if (myFollowBean.data.get(i).referId
														.equals(sourceData
																.get(posi).referId)) {
													myFollowBean.data.remove(i);
												}
											}
											// The match above reads sourceData.get(posi), so this
											// removal has to come after the loop.
											sourceData.remove(posi);

											T.showShort(
													getApplicationContext(),
													"删除好友成功");

											// 根据a-z进行排序源数据
											filledData(sourceData);
											// Tagging and sorting again after the removal keeps
											// the order that the adapter and the section lookups
											// depend on.
											Collections.sort(sourceData,
													pinyinComparator);

											adapter.updateListView(sourceData);

										} else {
											showNetError(jsonObject
													.getString("message"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										showNetError(null);
									}
								} else {
									showNetError(null);
								}
							}
						});
					}
				});
	}

	/**
	 * 为ListView数据设置首字母
	 * 
	 * @param friends
	 */
	private void filledData(List<MyFollowBean.MyFollowDataBean> friends) {

		// Sets each friend's initial to the upper-case first letter of the pinyin of realName, or
		// to "#" when that letter is outside A-Z. The beans are changed in place, so entries that
		// myFollowBean.data shares with sourceData get the same tag.
		for (int i = 0; i < friends.size(); i++) {

			MyFollowBean.MyFollowDataBean friend = friends.get(i);

			// 汉字转换成拼音
			String sortString = StringUtils.left(characterParser
					.getSelling(friend.realName), 1)
					.toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				friend.FristLetters = sortString.toUpperCase();
			} else {
				friend.FristLetters = "#";
			}
		}

	}

	/**
	 * Returns null. Sections are looked up by character code instead.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Maps a row to the character code of its initial: "B" gives 66 and "#" gives 35. A position
	 * past the end, such as firstVisibleItem + 1 on the last row, returns 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		char firstChar = 0;
		try {
			firstChar = sourceData.get(position).FristLetters
					.charAt(0);
		} catch (Exception e) {
		}
		return firstChar;
	}

	/**
	 * Scans for the first row whose initial has code section, which is the first row of that group
	 * because sourceData is sorted. Returns -1 when no row matches and 0 if the scan throws, for
	 * example while sourceData is null.
	 */
	@Override
	public int getPositionForSection(int section) {
		try {
			for (int i = 0; i < sourceData.size(); i++) {

				String sortStr = sourceData.get(i).FristLetters;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			return 0;
		}
	}

}
