/*
 * Lists member messages fetched in pages from the api/member/message/ endpoint and draws each one
 * as a row whose text, avatar and click target depend on message_type. The constructor requests a
 * first page of 10. After that, requestLoadMore appends pages of 7 starting at offset, and only a
 * successful first page sets offset. Both paths drop message types the rows cannot render before
 * the items reach the shared messages list. Both show the loading footer while a request runs and
 * hide it when no more data is expected or the request fails.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.CommentActivity;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.MyMessageListBean;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.bean.parser.MyMessageBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageListAdapter extends BaseRecyclerViewAdapter {

	/**
	 * Backing list for the rows. It stays null until the first page succeeds, so getDataCount
	 * reports 0 until then. loadFirstPage replaces it and requestLoadMore extends it in place.
	 */
	private List<MyMessageListBean.DataEntity> messages;
	private String apiUrl;
	/**
	 * Start index of the next page request. It is 0 until the first page arrives, then 10, then it
	 * grows by pageSize with each appended page: 10, 17, 24.
	 */
	private int offset = 0;
	private int pageSize = 7;
	private int firstPageSize = 10;
	/**
	 * Set from the raw size of the latest page before filtering, so a full page counts as having
	 * more even if some of its messages are dropped afterwards.
	 */
	private boolean hasMore = true;

	public MyMessageListAdapter() {
		apiUrl = AppConfig.BASE_URL + "api/member/message/";
		// loadFirstPage runs before setFootView, so its opening footer change is skipped while
		// footView is still null. The callbacks check footView again when they run.
		loadFirstPage();
		Logger.debug("  time  -->  " + BaseApplication.getCurrentDate());
		setHeadView(UiUtils.inflateView(R.layout.nullview));
		setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
	}

	private void loadFirstPage() {
		if (footView != null) {
			footView.setVisibility(View.VISIBLE);
		}
		String url = apiUrl;
		Map<String, String> params = ApiParams.pageParams("0", firstPageSize + "");
		Http.getWithBody(url, UserInfo.class, params, new MyMessageBeanParser(), new Http.ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					MyMessageListBean data = (MyMessageListBean) obj;
					if (1 == data.success) {
						messages = data.data;
						if (messages != null) {
							// offset jumps to the requested limit, not to the number of messages
							// kept, so the next request starts at 10 even after filtering removed
							// some.
							offset = firstPageSize;
							hasMore = messages.size() >= firstPageSize;
							//只保留支持显示的消息类型
							for (int i = 0; i < messages.size(); i++) {
								int messageType = messages.get(i).message_type;
								if (messageType == 1 || messageType == 2 || messageType == 3 || messageType == 5 || messageType == 6 || messageType == 7 || messageType == 8 || messageType == 9
										|| messageType == 10 || messageType == 20) {

								} else {
									// Removing shifts later items down, so i steps back to check
									// the item that moved into this slot. In [1, 4, 4, 7] both 4s
									// are removed and 7 is kept.
									messages.remove(i);
									i--;
								}
							}
							notifyDataSetChanged();
							// After a full first page the footer stays visible for
							// requestLoadMore. It is hidden only when the page came back short.
							if (!hasMore && footView != null) {
								footView.setVisibility(View.GONE);
							}
						}
					} else {
						if (footView != null) {
							footView.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// A response of another type, or an error thrown while reading or filtering
					// it, hides the footer the same way a non-success response does.
					if (footView != null) {
						footView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(String msg) {
				Logger.error(msg);
				if (footView != null) {
					footView.setVisibility(View.GONE);
				}
			}

			@Override
			public void saveJson(String json) {
			}
		});
	}

	@Override
	protected ViewHolder createViewHolder(View view) {
		return new MessageViewHolder(view);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return UiUtils.inflateView(R.layout.item_messagelist);
	}

	/**
	 * Every row uses the same view type, so all rows inflate item_messagelist.
	 */
	@Override
	protected int getItemType(int position) {
		return 99;
	}

	/**
	 * Fills the row in two stages. message_type first sets the notice and body strings, then the
	 * sender section puts names in the title and joins notice and body into the info line. Always
	 * returns false.
	 */
	@Override
	protected boolean bindDataItem(final ViewHolder holder, int position, int type) {
		// Any exception while binding is caught here. The row's texts and click listener are
		// then cleared.
		MessageViewHolder h = null;
		try {
			h = (MessageViewHolder) holder;
			final MyMessageListBean.DataEntity item = messages.get(position);
			if (item != null) {
				// is_new equal to 1 turns on the selected state of the layout and avatar. Any
				// other value turns it off, so a recycled row does not keep an earlier state.
				if (item.is_new == 1) {
					h.layout.setSelected(true);
					h.avatarImage.setSelected(true);
				} else {
					h.layout.setSelected(false);
					h.avatarImage.setSelected(false);
				}
				h.timeView.setText(AppUtils.formatTimeAgo(item.update_time));
				if (item.message_type == 10) {//系统消息
					ImageLoader.loadImage("res://com.eldevel.yuntooapk/" + R.drawable.system_avatar, h.avatarImage);
					h.titleView.setText(" ");
					h.infoView.setText("恭喜！你的故事《" + StringCodec.urlDecode(item.story_title) + "》被编辑推荐到首页啦");
				} else {
					String noticeContent = "";
					String bodyText = "";
					// Types 6 and 3 set infoView here. The other types set it from bodyText after
					// the switch, and bodyText stays empty for types 1, 2 and 5.
					if (item.message_type == 6) {//画廊消息，暂不显示
						noticeContent = "";
						bodyText = "";
						h.infoView.setText(bodyText);
					} else if (item.message_type == 3) {//关注类型
						h.infoView.setText("关注了你");
						noticeContent = "";
						bodyText = "关注了你";
					} else {
						switch (item.message_type) {
							case 1://点亮了你的故事
								noticeContent = "点亮了你的故事《" + StringCodec.urlDecode(item.story_title) + "》";
								break;
							case 2://分享了你的故事
								noticeContent = "分享了你的故事《" + StringCodec.urlDecode(item.story_title) + "》";
								break;
							case 7://评论
								noticeContent = "在你的《" + StringCodec.urlDecode(item.story_title) + "》发表感想：";
								bodyText = StringCodec.urlDecode(item.comment_text);
								break;
							case 8://回复
								noticeContent = "回复了你在《" + StringCodec.urlDecode(item.story_title) + "》的感想：";
								bodyText = StringCodec.urlDecode(item.comment_text);
								break;
							case 9://点赞
								noticeContent = "点亮了你在《" + StringCodec.urlDecode(item.story_title) + "》的感想：";
								bodyText = StringCodec.urlDecode(item.comment_text);
								break;
							case 5://收藏了你的故事
								noticeContent = "收藏了你的故事《" + StringCodec.urlDecode(item.story_title) + "》";
								break;
							case 20: //订阅故事
								noticeContent = "你订阅的 " + StringCodec.urlDecode(item.user_nickname) + " 发布了新故事《" + StringCodec.urlDecode(item.story_title) + "》";
								bodyText = StringCodec.urlDecode(item.comment_text);
								break;
							default:
								break;
						}
						h.infoView.setText(bodyText);
					}
					// Errors in the sender section are swallowed, so the row keeps the texts
					// already set and still receives its click listener.
					try {
						// The title names the first sender, or the first two senders plus
						// user_count. Two users with a count of 5 give "A、 B 等5人". infoView is
						// then replaced by notice and body joined by a space, so a follow message
						// reads " 关注了你".
						if (item.user_array != null && item.user_array.size() >= 1) {
							ImageLoader.loadImage(item.user_array.get(0).user_avatar, h.avatarImage);
							String name1 = StringCodec.urlDecode(item.user_array.get(0).user_nickname);
							if (item.user_array.size() >= 2) {//两个人以上
								name1 = name1 + "、 " + StringCodec.urlDecode(item.user_array.get(1).user_nickname) + " 等" + item.user_count + "人";
							}
							h.titleView.setText(name1);
							h.infoView.setText(noticeContent + " " + bodyText);
						} else if (!TextUtils.isEmpty(item.user_avatar) && !TextUtils.isEmpty(item.user_nickname)) {
							ImageLoader.loadImage(item.user_avatar, h.avatarImage);
							h.titleView.setText(StringCodec.urlDecode(item.user_nickname));
							h.infoView.setText(noticeContent + " " + bodyText);
						} else {
							// With no sender data the avatar gets an empty URI and the title is
							// cleared, while infoView keeps the text set above.
							ImageLoader.loadImage("", h.avatarImage);
							h.titleView.setText("");
						}
					} catch (Exception e) {

					}
				}
			}
			// The listener captures this row's item, so each bind replaces it. Type 3 opens the
			// account home, types 1, 2, 5 and 20 open the story detail, and types 7, 8 and 9 open
			// the comment screen with story_title as both content and title.
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item != null) {
						int messageType = item.message_type;
						if (messageType == 6) {//画廊
							Map<String, String> params = new HashMap<>();
							params.put("id", item.gallery_id + "");
							params.put("name", StringCodec.urlDecode(item.gallery_title));
							params.put("enName", "");
							params.put("description", "");
							params.put("cover", "");
						} else if (messageType == 3) {//关注类型
							Map<String, String> params = new HashMap<>();
							params.put("id", item.user_id + "");
							params.put("name", StringCodec.urlDecode(item.user_nickname));
							params.put("cover", item.user_avatar);
							UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
						} else if (messageType == 1 || messageType == 2 || messageType == 5 || messageType == 20) {
							Map<String, String> params = new HashMap<>();
							params.put("storyId", item.story_id + "");
							UiUtils.startActivity(DetailActivity_revise.class, params);
						} else if (messageType == 7 || messageType == 8 || messageType == 9) {//评论
							Intent intent = new Intent();
							intent.putExtra("storyId", item.story_id + "");
							intent.putExtra("storyContent", StringCodec.urlDecode(item.story_title));
							intent.putExtra("storyCommentId", item.comment_id + "");
							intent.putExtra("storyTitle", StringCodec.urlDecode(item.story_title));
							intent.putExtra("itemCount", "");
							UiUtils.startActivity(CommentActivity.class, intent);
						}
					}
				}
			});
		} catch (Exception e) {
			Logger.error(e.toString());
			if (h != null) {
				h.titleView.setText("");
				h.infoView.setText("");
				h.itemView.setOnClickListener(null);
			}
		}
		return false;
	}

	@Override
	public int getDataCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public void requestLoadMore() {
		// offset reaches firstPageSize only after the first page succeeded with a list, so no page
		// is appended before that.
		if (offset >= firstPageSize) {
			if (messages == null) {
				setFootAutoHide(true);
			} else {
				// loadEnabled is set before the request and cleared in onError and saveJson, so
				// another scroll to the bottom sends nothing while a request is out. hasMore stops
				// paging after a short page.
				if (!loadEnabled && hasMore) {
					loadEnabled = true;
					footAutoHide = false;
					if (footView != null) {
						footView.setVisibility(View.VISIBLE);
					}

					String url = apiUrl;
					Map<String, String> params = ApiParams.pageParams(offset + "", pageSize + "");
					Http.getWithBody(url, UserInfo.class, params, new MyMessageBeanParser(), new Http.ResponseCallback() {
						@Override
						public void onSuccess(Object obj) {
							try {
								MyMessageListBean data = (MyMessageListBean) obj;
								if (1 == data.success && data.data != null) {
									offset += pageSize;
									hasMore = data.data.size() >= pageSize;
									for (int i = 0; i < data.data.size(); i++) {
										int messageType = data.data.get(i).message_type;
										if (messageType == 1 || messageType == 2 || messageType == 3 || messageType == 5 || messageType == 6 || messageType == 7 || messageType == 8 || messageType == 9
												|| messageType == 10 || messageType == 20) {

										} else {
											data.data.remove(i);
											i--;
										}
									}
									// start is taken before addAll, so it is one past the old
									// size. With 10 messages the new rows are announced from 11
									// onward.
									int start = messages.size() + 1;
									messages.addAll(data.data);
									notifyItemRangeInserted(start, data.data.size());
									if (!hasMore) {
										setFootAutoHide(true);
										if (footView != null) {
											footView.setVisibility(View.GONE);
										}
									}
								} else {
									// A non-success response or a null list stops paging through
									// setFootAutoHide(true). The footer is hidden only when the
									// adapter has a recyclerView.
									setFootAutoHide(true);
									if (footView != null && recyclerView != null) {
										footView.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								setFootAutoHide(true);
							}
						}

						@Override
						public void onError(String msg) {
							loadEnabled = false;
							Logger.error(msg);
							setFootAutoHide(true);
						}

						@Override
						public void saveJson(String json) {
							loadEnabled = false;
						}
					});

				}
			}
		}
	}

	@Override
	public void onRetry() {
		// Shows the loading state, then repeats the first-page request, which replaces messages
		// and resets offset on success.
		showLoading();
		loadFirstPage();
	}

	private class MessageViewHolder extends ViewHolder {
		private View layout;
		private  SimpleDraweeView avatarImage;
		private TextView titleView;
		private TextView infoView;
		private TextView timeView;

		public MessageViewHolder(View itemView) {
			super(itemView);
			int type = (Integer) itemView.getTag();
			layout = itemView.findViewById(R.id.itemMessageLayout);
			avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.itemMessageImage);
			titleView = (TextView) itemView.findViewById(R.id.itemMessageTitle);
			timeView = (TextView) itemView.findViewById(R.id.itemMessageTime);
			infoView = (TextView) itemView.findViewById(R.id.itemMessageInfo);
		}
	}

}
