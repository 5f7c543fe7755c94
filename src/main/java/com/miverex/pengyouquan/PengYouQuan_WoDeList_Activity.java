/*
 * Shows a paged list of feed posts loaded from Constants.DynamicsUrl plus Constants.MyselfUrl,
 * where each post can be liked, replied to or deleted, and a reply can be deleted when its
 * publisherId matches the stored user id. getData loads a page into dynamicsListBean, which every
 * adapter here reads by index; the like, reply and delete callbacks change that same object in
 * place and then call notifyDataSetChanged on the outer adapter. Each feed row owns three nested
 * adapters (images, liker avatars, replies), which are pointed at the row's current position
 * through notifyData each time the row is bound. To send a reply, the user first taps a comment
 * icon or a reply row, which stores dynamicsPosition and replyPosition, and then presses send.
 * Each request callback posts its work through runOnUiThread before it touches views or data.
 */
package com.miverex.pengyouquan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.activity.BigPhotoViewPagerActivity;
import com.miverex.base.BaseActivity;
import com.miverex.bean.DynamicsListBean;
import com.miverex.bean.LikedUser;
import com.miverex.bean.ReplyBean;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.view.HorizontalListView;
import com.miverex.view.MyGridView;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;
import com.miverex.wode.Wode_TadeJiBenXinxi_TouZiRen_Activity;

import java.util.ArrayList;

import org.json.JSONObject;

public class PengYouQuan_WoDeList_Activity extends BaseActivity
{
    /**
     * Outer list adapter; its getCount reads dynamicsListBean directly, so it reports zero rows
     * until the first load succeeds.
     */
    private PengYouQuan_List_Adapter adapter;
    private ListView list;

    /**
     * Null until the first successful getData; after that its data list is the single source that
     * every adapter in this class indexes into, and the request callbacks change it in place.
     */
    private DynamicsListBean dynamicsListBean;
    /**
     * Paging cursor: empty means load the first page and replace the list; otherwise it holds the
     * dynamicId of the last loaded post, and the next page is appended.
     */
    private String referId = "";

    private EditText edt_content;
    private Button btn_send;
    /**
     * Page size, sent as the limit parameter on each list request.
     */
    private int limit = 10;
    /**
     * Bottom input bar that holds edt_content and btn_send; it stays hidden until a comment icon
     * or a reply row is tapped.
     */
    private LinearLayout ll;

    // 图片宽度及图片布局参数
    private int imageWid;
    /**
     * One LayoutParams instance, set on every grid image, so all thumbnails share the same square
     * size and margins.
     */
    private RelativeLayout.LayoutParams params;

    // 点击具体要回复的项的position,用于接口请求参数
    protected int dynamicsPosition;
    /**
     * -1 means the reply goes to the post itself; otherwise it is the index, in that post's
     * replyList, of the reply being answered.
     */
    protected int replyPosition;


    @Override
    public void initView()
    {
        setContentView(R.layout.activity_zixun_pinglun_list);
        list = (ListView) findViewById(android.R.id.list);
        ll = (LinearLayout) findViewById(R.id.ll);
        // The shared layout's avatar and VIP icon are hidden on this screen.
        findViewById(R.id.iv_image).setVisibility(View.GONE);
        findViewById(R.id.iv_vip).setVisibility(View.GONE);
        edt_content = (EditText) findViewById(R.id.edt_content);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    @Override
    public void initData()
    {

        // Width of a thumbnail cell: the screen width minus a 60dp allowance, split into three
        // columns. For example, on a 1080px-wide screen where dp2px(this, 60) returns 180,
        // imageWid is (1080 - 180) / 3 = 300.
        imageWid = (getWindowManager().getDefaultDisplay().getWidth() - DensityUtils.dp2px(this, 60)) / 3;
        // Each image is square and 5dp smaller than its cell, and that 5dp is reused as the right
        // and top margin; with dp2px(this, 5) returning 15, the image is 285 by 285px with 15px
        // margins.
        params = new RelativeLayout.LayoutParams(imageWid - DensityUtils.dp2px(this, 5),
                imageWid - DensityUtils.dp2px(this, 5));
        params.rightMargin = DensityUtils.dp2px(this, 5);
        params.topMargin = DensityUtils.dp2px(this, 5);

        // The adapter is attached before any data exists, which is safe because getCount returns 0
        // while dynamicsListBean is null.
        adapter = new PengYouQuan_List_Adapter();
        list.setAdapter(adapter);

        // The loading indicator is dismissed in getData's callback whether or not the request
        // succeeds.
        base_loading.show();
        getData();

        ll.setVisibility(View.GONE);
        btn_send.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The content is trimmed, then digit runs are masked before sending. An 11-digit
                // run of 1, then one of 3, 5, 8 or 4, then nine digits becomes ****, and so does
                // Q, q or 扣 followed by 6 to 11 digits whose first is not 0. For example, "ok
                // 13800000000 Q123456" becomes "ok **** ****", while "Q12345" is left as it is.
                String content = edt_content.getText().toString().trim().replaceAll("[1][3584]\\d{9}", "****").replaceAll("[Qq扣][1-9][0-9]{5,10}", "****");
                // Masking never empties the text, so this check only rejects input that was blank
                // or only spaces.
                if (TextUtils.isEmpty(content))
                {
                    Toast.makeText(PengYouQuan_WoDeList_Activity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else
                {
                    base_loading.show();
                    // Send stays disabled until publishData's callback turns it back on, which
                    // blocks duplicate submissions while a request is pending.
                    btn_send.setClickable(false);
                    // The input bar is only made visible by the comment-icon or reply-row
                    // handlers, so both indexes have been set by one of those taps before send can
                    // be pressed.
                    publishData(dynamicsPosition, replyPosition, content);
                    setHidden();
                }

            }
        });

        // Touching the feed closes the input bar and discards any draft.
        list.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                setHidden();
                ll.setVisibility(View.GONE);
                edt_content.setText("");
                // Returning false leaves the event to the ListView, so scrolling and item taps
                // still work.
                return false;
            }
        });

    }

    @Override
    public void initHeadViewData()
    {
        base_tv_title.setText("我的");
    }

    /**
     * 获取我的动态列表
     **/
    private void getData()
    {
        // The query carries the cursor and the page size; for the first page it reads
        // "referId=&limit=10".
        HttpUtils.doGetAsyn(Constants.DynamicsUrl + Constants.MyselfUrl, "referId=" + referId + "&limit=" + limit,
                new HttpUtils.CallBack()
                {

                    @Override
                    public void onRequestComplete(final String result)
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // Both refresh indicators are reset on every response, so
                                // whichever pull started the request stops spinning.
                                base_loading.dismiss();
                                base_pull_refresh_view.onHeaderRefreshComplete();
                                base_pull_refresh_view.onFooterRefreshComplete();

                                if (!TextUtils.isEmpty(result))
                                {
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // org.json parses a bare JSON integer as an Integer, so
                                        // this only matches a numeric 1; a string "1" counts as
                                        // failure. The other callbacks use the same check.
                                        if (jsonObject.get("status").equals(1))
                                        {
                                            // A first-page load replaces the whole bean, and later
                                            // pages append their data to the existing list.
                                            if (TextUtils.isEmpty(referId))
                                            {
                                                dynamicsListBean = new Gson().fromJson(result, DynamicsListBean.class);
                                            } else
                                            {
                                                // If dynamicsListBean is still null here, the
                                                // resulting exception is caught below and only
                                                // printed.
                                                dynamicsListBean.data.addAll(new Gson().fromJson(result, DynamicsListBean.class).data);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else
                                        {
                                            // For any status other than 1, the server's message
                                            // field is shown.
                                            showNetError(jsonObject.getString("message"));
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                } else
                                {
                                    showNetError(null);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Clearing the cursor makes the next response replace the list instead of appending to it.
        referId = "";
        getData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        try
        {
            // The cursor becomes the dynamicId of the last loaded post. If nothing is loaded yet
            // (the bean is null or its list is empty), the lookup throws, the cursor falls back to
            // empty, and the request reloads the first page.
            referId = dynamicsListBean.data.get(dynamicsListBean.data.size() - 1).dynamicId;
        } catch (Exception e)
        {
            referId = "";
        }
        getData();
    }

    /** 发送回复的评论内容 **/
    private void publishData(final int dyPosition, final int repPosition, String cont)
    {
        String dynamicsId = dynamicsListBean.data.get(dyPosition).dynamicId;
        String replyTo;
        // A replyPosition of -1 targets the post itself, so replyTo and fid are sent empty;
        // otherwise they are the answered reply's publisherId and its own id.
        if (repPosition == -1)
        {
            replyTo = "";
        } else
        {
            replyTo = dynamicsListBean.data.get(dyPosition).replyList.get(repPosition).publisherId;
        }

        String fid = repPosition == -1 ? "" : dynamicsListBean.data.get(dyPosition).replyList.get(repPosition).id;
        // Only the content goes through Uri.encode; the ids are appended as they are.
        HttpUtils.doPostAsyn(Constants.DynamicsUrl + Constants.ReplyUrl, "content=" + Uri.encode(cont) + "&dynamicsId=" + dynamicsId + "&replyTo=" + replyTo + "&fid=" + fid, new HttpUtils.CallBack()
        {

            @Override
            public void onRequestComplete(final String result)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            // The loading state and the send button are restored before any
                            // parsing, so they recover even when the body is empty or malformed.
                            base_loading.dismiss();
                            btn_send.setClickable(true);
                            if (!TextUtils.isEmpty(result))
                            {
                                JSONObject object = new JSONObject(result);
                                if (object.get("status").equals(1))
                                {
                                    // The draft is cleared and the bar hidden only on success; on
                                    // failure both stay, so the text can be sent again.
                                    edt_content.setText("");
                                    ll.setVisibility(View.GONE);
                                    // The reply list parsed from the response replaces the post's
                                    // local list instead of appending a single reply.
                                    dynamicsListBean.data.get(dyPosition).replyList.clear();
                                    dynamicsListBean.data.get(dyPosition).replyList.addAll(new Gson().fromJson(result, ReplyBean.class).data);
                                    adapter.notifyDataSetChanged();
                                } else
                                {
                                    showNetError(object.getString("message"));
                                }
                            } else
                            {
                                showNetError(null);
                            }
                        } catch (Exception e)
                        {
                            showNetError(null);
                        }
                    }
                });
            }
        });
    }

    /** 发送点赞的内容 **/
    private void publishLikeData(final int dyPosition)
    {
        // The request path is DynamicsUrl, a slash, the post's dynamicId and then LikeUrl; the
        // same request both likes and unlikes.
        HttpUtils.doGetAsyn(Constants.DynamicsUrl + "/" + dynamicsListBean.data.get(dyPosition).dynamicId + Constants.LikeUrl, "", new HttpUtils.CallBack()
        {

            @Override
            public void onRequestComplete(final String result)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!TextUtils.isEmpty(result))
                            {
                                JSONObject object = new JSONObject(result);
                                if (object.get("status").equals(1))
                                {
                                    // A data value of 1 means the post is now liked, so a
                                    // LikedUser built from the stored avatar and user id is
                                    // appended; any other value means the like was removed.
                                    if (object.get("data").equals(1))
                                    {
                                        LikedUser likedUser = new LikedUser();
                                        likedUser.avatar = (String) SPUtils.get(PengYouQuan_WoDeList_Activity.this, Constants.Avatar, "");
                                        likedUser.id = (String) SPUtils.get(PengYouQuan_WoDeList_Activity.this, Constants.UserId, "");
                                        dynamicsListBean.data.get(dyPosition).liked = "true";
                                        dynamicsListBean.data.get(dyPosition).likedUserList.add(likedUser);
                                    } else
                                    {
                                        // Only the first entry whose id equals the stored user id
                                        // is removed, and the loop then stops; if no entry
                                        // matches, the list and the liked field stay as they are.
                                        for (int i = 0; i < dynamicsListBean.data.get(dyPosition).likedUserList.size(); i++)
                                        {
                                            if (SPUtils.get(PengYouQuan_WoDeList_Activity.this, Constants.UserId, "").equals(dynamicsListBean.data.get(dyPosition).likedUserList.get(i).id))
                                            {
                                                dynamicsListBean.data.get(dyPosition).liked = "false";
                                                dynamicsListBean.data.get(dyPosition).likedUserList.remove(i);
                                                break;
                                            }
                                        }

                                    }
                                    adapter.notifyDataSetChanged();
                                } else
                                {
                                    showNetError(object.getString("message"));
                                }
                            } else
                            {
                                showNetError(null);
                            }
                        } catch (Exception e)
                        {
                            showNetError(null);
                        }
                    }
                });
            }
        });
    }

    /** 删除自己的动态 **/
    private void deleteData(final int dePosition)
    {
        // The post is found by the row index captured when the row was bound; on success it is
        // removed locally instead of reloading the page.
        HttpUtils.doPostAsyn(Constants.DynamicsUrl + "/" + dynamicsListBean.data.get(dePosition).dynamicId + Constants.RemoveUrl, "", new HttpUtils.CallBack()
        {

            @Override
            public void onRequestComplete(final String result)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!TextUtils.isEmpty(result))
                            {
                                JSONObject object = new JSONObject(result);
                                if (object.get("status").equals(1))
                                {
                                    // RESULT_OK is set so the activity that started this one can
                                    // tell the feed was changed.
                                    setResult(RESULT_OK);
                                    dynamicsListBean.data.remove(dePosition);
                                    adapter.notifyDataSetChanged();
                                } else
                                {
                                    showNetError(object.getString("message"));
                                }
                            } else
                            {
                                showNetError(null);
                            }
                        } catch (Exception e)
                        {

                        }
                    }
                });
            }
        });
    }

    /** 删除自己的回复 **/
    private void deleteReplayData(final int dePosition, final int deReplayPosition)
    {
        // The reply is addressed by its own id under DynamicsreplyUrl; dePosition selects the post
        // and deReplayPosition the reply within it.
        HttpUtils.doPostAsyn(Constants.DynamicsreplyUrl + "/" + dynamicsListBean.data.get(dePosition).replyList.get(deReplayPosition).id + Constants.RemoveUrl, "", new HttpUtils.CallBack()
        {

            @Override
            public void onRequestComplete(final String result)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!TextUtils.isEmpty(result))
                            {
                                JSONObject object = new JSONObject(result);
                                if (object.get("status").equals(1))
                                {
                                    setResult(RESULT_OK);
                                    // Removing by index shifts the later replies up; the outer
                                    // notifyDataSetChanged rebinds the rows, so the reply adapters
                                    // and their captured positions are refreshed.
                                    dynamicsListBean.data.get(dePosition).replyList.remove(deReplayPosition);
                                    adapter.notifyDataSetChanged();
                                } else
                                {
                                    showNetError(object.getString("message"));
                                }
                            } else
                            {
                                showNetError(null);
                            }
                        } catch (Exception e)
                        {

                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one row per post in dynamicsListBean.data, and each row hosts nested adapters for
     * images, liker avatars and replies.
     */
    public class PengYouQuan_List_Adapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            try
            {
                // This throws while dynamicsListBean is null, and the catch turns that into an
                // empty list.
                return dynamicsListBean.data.size();
            } catch (Exception e)
            {
                return 0;
            }

        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            ViewHolder holder;
            // Views and nested adapters are created only for a new row; a recycled row keeps its
            // holder, and notifyData at the end of getView points its nested adapters at the new
            // position.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(PengYouQuan_WoDeList_Activity.this, R.layout.item_pengyouquan_list, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.gv_pictures = (MyGridView) convertView.findViewById(R.id.gv_pictures);
                holder.gv_adapter = new ImageGridAdapter();
                holder.gv_pictures.setAdapter(holder.gv_adapter);
                holder.view_zhanwei = convertView.findViewById(R.id.view_zhanwei);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);

                holder.iv_shoucang = (ImageView) convertView.findViewById(R.id.iv_shoucang);
                holder.iv_pinglun = (ImageView) convertView.findViewById(R.id.iv_pinglun);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                holder.list = (ListView) convertView.findViewById(android.R.id.list);
                holder.hlistview = (HorizontalListView) convertView.findViewById(R.id.hlistview);
                // Returning true consumes every touch event that reaches this listener on the
                // avatar strip.
                holder.hlistview.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        return true;
                    }
                });

                // The position passed to the constructors only counts until the first notifyData
                // call below, which rebinds the adapters to the position this row shows now.
                holder.lv_adapter = new ListAdapter(position);

                holder.hlv_adapter = new HAdapter(position);
                holder.hlistview.setAdapter(holder.hlv_adapter);
                holder.list.setAdapter(holder.lv_adapter);

                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every listener set below captures this row's position, so each bind must attach them
            // again, recycled rows included.
            ImageLoader.getInstance().displayImage(dynamicsListBean.data.get(position).publisherAvatar, holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avater));
            holder.iv_image.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A publisherType of "1" or "2" opens one profile screen, and "3" or "4" opens
                    // the other, each given the id, the type and show=false; any other type does
                    // nothing on tap.
                    if ("1".equals(dynamicsListBean.data.get(position).publisherType) || "2".equals(dynamicsListBean.data.get(position).publisherType))
                    {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, dynamicsListBean.data.get(position).publisherId).putExtra("type", dynamicsListBean.data.get(position).publisherType).putExtra("show", false));
                    } else if ("3".equals(dynamicsListBean.data.get(position).publisherType) || "4".equals(dynamicsListBean.data.get(position).publisherType))
                    {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(Constants.Id, dynamicsListBean.data.get(position).publisherId).putExtra("type", dynamicsListBean.data.get(position).publisherType).putExtra("show", false));
                    }
                }
            });
            holder.tv_name.setText(dynamicsListBean.data.get(position).publisherRealname);
            holder.tv_content.setText(dynamicsListBean.data.get(position).dynamics);
            holder.tv_time.setText(Utils.getFormDataTime(dynamicsListBean.data.get(position).createTime, "$1/$2/$3 $4:$5"));

            // The reply-and-like block is hidden when a post has neither; otherwise the reply list
            // and the avatar strip are each shown only when they have entries.
            if (dynamicsListBean.data.get(position).replyList.size() == 0 && dynamicsListBean.data.get(position).likedUserList.size() == 0)
            {
                holder.ll.setVisibility(View.GONE);
            } else
            {
                holder.ll.setVisibility(View.VISIBLE);
                if (dynamicsListBean.data.get(position).replyList.size() == 0)
                {
                    holder.list.setVisibility(View.GONE);
                } else
                {
                    holder.list.setVisibility(View.VISIBLE);
                }
                if (dynamicsListBean.data.get(position).likedUserList.size() == 0)
                {
                    holder.hlistview.setVisibility(View.GONE);
                } else
                {
                    holder.hlistview.setVisibility(View.VISIBLE);
                }
            }
            holder.iv_pinglun.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Shows the input bar and records this post with replyPosition -1, meaning a
                    // reply to the post rather than to one of its replies.
                    ll.setVisibility(View.VISIBLE);
                    dynamicsPosition = position;
                    replyPosition = -1;

                    // After a 100ms delay the outer list scrolls so the tapped post is selected,
                    // once the bar and keyboard changes have been made.
                    base_handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            list.setSelection(position);
                        }
                    }, 100);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state, so it opens the keyboard when it
                    // is hidden.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    edt_content.setHint("回复");
                    edt_content.setText("");
                    // The focus flags are set before requestFocus so the field can take focus and
                    // receive typed input.
                    edt_content.setFocusable(true);
                    edt_content.setFocusableInTouchMode(true);
                    edt_content.requestFocus();
                    edt_content.findFocus();
                }
            });
            // The delete link is shown on every post row on this screen.
            holder.tv_delete.setVisibility(View.VISIBLE);
            holder.tv_delete.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The first listener only closes the dialog; the second closes it and then
                    // deletes the post.
                    showDialog("确定要删除该动态吗？", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            base_dialog.dismiss();
                        }
                    }, new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            base_dialog.dismiss();
                            deleteData(position);
                        }
                    });
                }
            });
            holder.iv_shoucang.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    publishLikeData(position);
                }
            });
            // liked is compared as a string, and only the exact value "true" shows the liked icon.
            if ("true".equals(dynamicsListBean.data.get(position).liked))
            {
                holder.iv_shoucang.setImageResource(R.drawable.icon_pengyouquan_zan);
            } else
            {
                holder.iv_shoucang.setImageResource(R.drawable.icon_pengyouquan_zanno);
            }
            holder.gv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id)
                {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    // The post's whole image list is copied into the intent, so the viewer can
                    // page beyond the nine cells shown; index is the tapped cell.
                    imageUrls.addAll(dynamicsListBean.data.get(position).imageList);
                    startActivity(new Intent(PengYouQuan_WoDeList_Activity.this, BigPhotoViewPagerActivity.class).putStringArrayListExtra(Constants.ImageUrls, imageUrls).putExtra(Constants.Id, index).putExtra("save", true));
                }
            });

            holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int rePposition, long id)
                {
                    // Records which reply is being answered, and send later uses it to fill
                    // replyTo and fid.
                    ll.setVisibility(View.VISIBLE);
                    dynamicsPosition = position;
                    replyPosition = rePposition;

                    base_handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            list.setSelection(position);
                        }
                    }, 100);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    // The hint names the author of the reply being answered.
                    edt_content.setHint("回复" + dynamicsListBean.data.get(position).replyList.get(rePposition).publisherRealname);
                    edt_content.setText("");
                    edt_content.setFocusable(true);
                    edt_content.setFocusableInTouchMode(true);
                    edt_content.requestFocus();
                    edt_content.findFocus();
                }
            });

            // Rebinding the three nested adapters to this position is what keeps a recycled row
            // from showing another post's images, likers or replies.
            holder.gv_adapter.notifyData(position);
            holder.hlv_adapter.notifyData(position);
            holder.lv_adapter.notifyData(position);
            return convertView;
        }

        /**
         * Caches a row's views and its three nested adapters so they are kept across recycling.
         */
        public class ViewHolder
        {
            public ImageGridAdapter gv_adapter;
            public ImageView iv_image;
            public TextView tv_name;
            public TextView tv_content;
            public MyGridView gv_pictures;
            public View view_zhanwei;
            public TextView tv_time;
            public TextView tv_delete;

            public ImageView iv_shoucang;
            public ImageView iv_pinglun;

            public LinearLayout ll;

            public ListView list;
            public ListAdapter lv_adapter;

            public HorizontalListView hlistview;
            public HAdapter hlv_adapter;
        }

    }

    /**
     * Supplies the liker avatars of the single post selected by cntHList.
     */
    public class HAdapter extends BaseAdapter
    {
        /**
         * Index into dynamicsListBean.data of the post whose likers are shown; changed through
         * notifyData.
         */
        private int cntHList;

        public HAdapter(int cntHList)
        {
            this.cntHList = cntHList;
        }

        public int getCount()
        {
            int i = 0;
            try
            {
                // A null bean or a bad index throws here, and the count then stays 0.
                i = dynamicsListBean.data.get(cntHList).likedUserList.size();
            } catch (Exception e)
            {

            }
            return i;

        }

        public Object getItem(int position)
        {
            return null;
        }

        /**
         * Switches to another post and refreshes in one step; the outer getView calls it on every
         * bind.
         */
        public void notifyData(final int cntHList)
        {

            this.cntHList = cntHList;
            notifyDataSetChanged();
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(PengYouQuan_WoDeList_Activity.this, R.layout.item_pengyouquan_zan, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first avatar shows iv_zan, so the like icon appears once at the start of
            // the strip.
            if (position == 0)
            {
                holder.iv_zan.setVisibility(View.VISIBLE);
            } else
            {
                holder.iv_zan.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(dynamicsListBean.data.get(cntHList).likedUserList.get(position).avatar, holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avater));

            holder.iv_image.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Uses the same routing as the post avatar: types "1" or "2" and "3" or "4"
                    // open different profile screens, and any other type does nothing.
                    if ("1".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).type) || "2".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).type))
                    {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, dynamicsListBean.data.get(cntHList).likedUserList.get(position).id).putExtra("type", dynamicsListBean.data.get(cntHList).likedUserList.get(position).type).putExtra("show", false));
                    } else if ("3".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).type) || "4".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).type))
                    {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(Constants.Id, dynamicsListBean.data.get(cntHList).likedUserList.get(position).id).putExtra("type", dynamicsListBean.data.get(cntHList).likedUserList.get(position).type).putExtra("show", false));
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder
        {
            public ImageView iv_image;
            public ImageView iv_zan;
        }

    }

    /**
     * Supplies the thumbnails of the single post selected by cntGrid.
     */
    public class ImageGridAdapter extends BaseAdapter
    {

        private int cntGrid = 0;

        @Override
        public int getCount()
        {
            int i = 0;
            try
            {
                // At most nine thumbnails are shown: a post with 12 images reports 9, and one with
                // 4 reports 4.
                i = dynamicsListBean.data.get(cntGrid).imageList.size() >= 9 ? 9 : dynamicsListBean.data.get(cntGrid).imageList.size();
            } catch (Exception e)
            {
            }
            return i;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        public void notifyData(final int cntGrid)
        {
            this.cntGrid = cntGrid;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolderGrid holder;
            if (convertView == null)
            {
                holder = new ViewHolderGrid();
                convertView = View.inflate(PengYouQuan_WoDeList_Activity.this, R.layout.item_pengyouquan_img, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                // All cells use the shared params built in initData, and FIT_XY stretches each
                // image to fill that square.
                holder.iv_image.setLayoutParams(params);
                holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolderGrid) convertView.getTag();
            }

            // Positions never go past nine, so only the first nine URLs of imageList are loaded.
            ImageLoader.getInstance().displayImage(dynamicsListBean.data.get(cntGrid).imageList.get(position), holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));

            return convertView;
        }

        public class ViewHolderGrid
        {
            public ImageView iv_image;
        }

    }

    /**
     * Supplies the replies of the single post selected by cntList.
     */
    public class ListAdapter extends BaseAdapter
    {
        private int cntList;

        @Override
        public int getCount()
        {
            int i = 0;
            try
            {
                // A null bean or a bad index throws here, and the count then stays 0.
                i = dynamicsListBean.data.get(cntList).replyList.size();
            } catch (Exception e)
            {
            }
            return i;
        }

        public ListAdapter(int cntList)
        {
            this.cntList = cntList;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        public void notifyData(final int cntList)
        {
            this.cntList = cntList;
            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolderList holder;
            if (convertView == null)
            {
                holder = new ViewHolderList();
                convertView = View.inflate(PengYouQuan_WoDeList_Activity.this, R.layout.item_pengyouquan_huifu, null);
                holder.iv_pinglun = (ImageView) convertView.findViewById(R.id.iv_pinglun);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.ll_to = (LinearLayout) convertView.findViewById(R.id.ll_to);
                holder.tv_to_name = (TextView) convertView.findViewById(R.id.tv_to_name);
                holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolderList) convertView.getTag();
            }
            // Only the first reply row shows the comment icon; the others use INVISIBLE rather
            // than GONE, so they keep its space and the rows stay aligned.
            if (position == 0)
            {
                holder.iv_pinglun.setVisibility(View.VISIBLE);
            } else
            {
                holder.iv_pinglun.setVisibility(View.INVISIBLE);
            }
            // The part naming who is being answered is shown only when replyToRealname is not
            // empty.
            if (TextUtils.isEmpty(dynamicsListBean.data.get(cntList).replyList.get(position).replyToRealname))
            {
                holder.ll_to.setVisibility(View.GONE);
            } else
            {
                holder.ll_to.setVisibility(View.VISIBLE);
                holder.tv_to_name.setText(dynamicsListBean.data.get(cntList).replyList.get(position).replyToRealname);
            }
            // The delete link is offered only on replies whose publisherId equals the stored user
            // id; on other replies it is hidden.
            if (SPUtils.get(PengYouQuan_WoDeList_Activity.this, Constants.UserId, "").equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherId))
            {
                holder.tv_delete.setVisibility(View.VISIBLE);
                holder.tv_delete.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        showDialog("确定要删除该回复吗？", new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                base_dialog.dismiss();
                            }
                        }, new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                base_dialog.dismiss();
                                // Both indexes are the ones captured when this reply row was
                                // bound.
                                deleteReplayData(cntList, position);
                            }
                        });
                    }
                });
            } else
            {
                holder.tv_delete.setVisibility(View.GONE);
            }
            holder.tv_to_name.setText(dynamicsListBean.data.get(cntList).replyList.get(position).replyToRealname);
            holder.tv_name.setText(dynamicsListBean.data.get(cntList).replyList.get(position).publisherRealname);
            ImageLoader.getInstance().displayImage(dynamicsListBean.data.get(cntList).replyList.get(position).publisherAvatar, holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avater));
            holder.iv_image.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Uses the same type routing as the post avatar, based on the reply
                    // publisher's type and id.
                    if ("1".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType) || "2".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType))
                    {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, dynamicsListBean.data.get(cntList).replyList.get(position).publisherId).putExtra("type", dynamicsListBean.data.get(cntList).replyList.get(position).publisherType).putExtra("show", false));
                    } else if ("3".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType) || "4".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType))
                    {
                        startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(Constants.Id, dynamicsListBean.data.get(cntList).replyList.get(position).publisherId).putExtra("type", dynamicsListBean.data.get(cntList).replyList.get(position).publisherType).putExtra("show", false));
                    }
                }
            });
            holder.tv_content.setText(dynamicsListBean.data.get(cntList).replyList.get(position).content);
            return convertView;
        }

        /**
         * Holds the views of one reply row.
         */
        public class ViewHolderList
        {
            public ImageView iv_pinglun;
            public ImageView iv_image;
            public LinearLayout ll_to;
            public TextView tv_to_name;
            public TextView tv_delete;
            public TextView tv_name;
            public TextView tv_content;

        }

    }

}
