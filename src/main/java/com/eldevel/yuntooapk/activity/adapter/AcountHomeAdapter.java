/*
 * Drives a RecyclerView for one member's home page: a profile header row at data position 0,
 * followed by that member's stories. The constructor installs a blank head view and a loading
 * footer. It then fires two independent requests, one for the first story page and one for the
 * profile. Each reply stores its bean and calls notifyDataSetChanged, so the header is rebound
 * whenever either reply arrives. Binding the last story calls requestLoadMore, which appends
 * further pages while the base class flag loadEnabled allows one page request at a time.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.ArtsInfoBean;
import com.eldevel.yuntooapk.bean.ArtsStoryListBean;
import com.eldevel.yuntooapk.bean.parser.ArtsInfoBeanParser;
import com.eldevel.yuntooapk.bean.parser.ArtsStoryListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcountHomeAdapter extends BaseRecyclerViewAdapter {
	
	/**
	 * Member whose stories and profile are requested; when empty, both story requests are skipped
	 * but the profile request still runs.
	 */
	private String memberId;
	
	/**
	 * Offset for the next story page; it stays 0 until the first page returns a list, and
	 * requestLoadMore refuses to run while it is below initialPageSize, so paging cannot start
	 * before the first page.
	 */
	private int storyOffset = 0;
	/**
	 * The first request asks for 8 stories from offset 0; later pages ask for 6 from storyOffset,
	 * so offsets go 8, 14, 20 as non-empty pages arrive.
	 */
	private int pageSize = 6;
	private int initialPageSize = 8;
	
	/**
	 * Stays null until the profile reply succeeds; until then header binding falls back to
	 * userInfo and isSubscribed returns false.
	 */
	private ArtsInfoBean.DataEntity profile = null;
	/**
	 * Latest first-page reply; its total drives the header's article count, while stories holds
	 * the rows, including pages appended later.
	 */
	private ArtsStoryListBean storyList;
	private List<ArtsStoryListBean.DataEntity> stories;
	
	/**
	 * Set from the profile reply's owner_intro; empty until then.
	 */
	public String ownerIntro = "";
	
	/**
	 * Receives three kinds of argument: a map with a success key after the first page, null when
	 * the first page fails, and a name/info/cover/has_artwork map each time the header binds with
	 * a profile.
	 */
	private Continuable dataCallback;
	/**
	 * Caller-supplied fallback for the header, read through the keys name, info and cover, the
	 * same keys sent to dataCallback from a profile bind.
	 */
	private Map<String, String> userInfo;
	private String buildStoryUrl(String userId) {
		return AppConfig.BASE_URL + "api/member/" + userId + "/story/";
	}
	
	/**
	 * Creating the adapter starts both requests; head and foot views are set first because
	 * loadFirstPage shows the footer.
	 */
	public AcountHomeAdapter(String userId, Map<String, String> userInfo, Continuable dataCallback) {
		this.memberId = userId;
		this.dataCallback = dataCallback;
		this.userInfo = userInfo;
		
		setHeadView(UiUtils.inflateView(R.layout.nullview));
		setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
		
		loadFirstPage();
		loadProfile();
	}
	
	/**
	 * A success with a list reports true or false to dataCallback depending on whether it is
	 * empty; a success with no list hides the footer and reports false; a failed success flag or
	 * an exception hides the footer and passes null; a transport error only hides the footer and
	 * leaves dataCallback uncalled.
	 */
	private void loadFirstPage() {
		if (!TextUtils.isEmpty(memberId)) {
			if (footView != null) {
				footView.setVisibility(View.VISIBLE);
			}
			
			Http.getWithBody(buildStoryUrl(memberId), AccountHomeActivity_reverse.class,
					ApiParams.pageParams("0", "" + initialPageSize),
					new ArtsStoryListBeanParser(), new Http.ResponseCallback(){
						@Override
						public void saveJson(String json) {

						}
						@Override
						public void onSuccess(Object obj) {
							try{
								storyList = (ArtsStoryListBean)obj;
								if( 1 == storyList.success ){
									stories = storyList.data;
									if( stories != null ){
										notifyDataSetChanged();
										if (dataCallback != null) {
											Map<String, String> callbackObj = new HashMap<String, String>();
											if (stories.size() > 0) {
												callbackObj.put("success", "true");
											} else {
												callbackObj.put("success", "false");
											}
											dataCallback.continueRunnable(callbackObj);
										}

										// Set even for an empty list, which arms requestLoadMore
										// from offset 8.
										storyOffset = initialPageSize;
									} else {
										notifyDataSetChanged();
										if (footView != null) {
											footView.setVisibility(View.GONE);
										}
										if (dataCallback != null) {
											Map<String, String> callbackObj = new HashMap<String, String>();
											callbackObj.put("success", "false");
											dataCallback.continueRunnable(callbackObj);
										}
									}
								} else {
									if (footView != null) {
										footView.setVisibility(View.GONE);
									}
									if (dataCallback != null) {
										dataCallback.continueRunnable(null);
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
								if (footView != null) {
									footView.setVisibility(View.GONE);
								}
								if (dataCallback != null) {
									dataCallback.continueRunnable(null);
								}
							}
						}
						@Override
						public void onError(String s) {
							Logger.error(s);
							if (footView != null) {
								footView.setVisibility(View.GONE);
							}
						}
			});
		}
	}
	
	private String buildProfileUrl(String userId) {
		return AppConfig.BASE_URL + "api/profile/" + userId + "/";
	}
	/**
	 * Fetched independently of the story page; on success the rebind switches the header from
	 * userInfo to profile data, while errors are only logged and leave the fallback in place.
	 */
	private void loadProfile() {
		Http.get(buildProfileUrl(memberId),
				ApiParams.commonParams(),
				new ArtsInfoBeanParser(), new Http.ResponseCallback() {
			@Override
			public void saveJson(String json) {
			}
			@Override
			public void onSuccess(Object obj) {
				try {
					ArtsInfoBean artsInfoBean = (ArtsInfoBean) obj;
					if (1 == artsInfoBean.success) {
						profile = artsInfoBean.data;
						if (profile != null) {
							notifyDataSetChanged();
						}
						ownerIntro = profile.owner_intro;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String s) {
				Logger.error(s);
			}
		});
	}
	
	/**
	 * One holder class for both row kinds; only the views of the row's own layout are looked up,
	 * so the other group of fields stays null for that kind.
	 */
	private class ArtsViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
		private TextView nameView;
		private TextView infoView;
		private SimpleDraweeView avatarView;
		private TextView subscribeButton;
		private TextView storyCountView;
		private View emptyView;
		private View lineView;
		
		private SimpleDraweeView coverView;
		private TextView titleView;
		private TextView pointView;
		private TextView timeView;
		private TextView contentView;
		
		public ArtsViewHolder(View view) {
			super(view);
			// The view tag holds the view type: 0 is the profile header
			if ((Integer)view.getTag() == 0) {
				nameView = (TextView) view.findViewById(R.id.name);
				infoView = (TextView) view.findViewById(R.id.info);
				avatarView = (SimpleDraweeView) view.findViewById(R.id.my_head_image);
				subscribeButton = (TextView) view.findViewById(R.id.subscribeButton);
				storyCountView = (TextView) view.findViewById(R.id.tv_story_count);
				emptyView = view.findViewById(R.id.artsEmptyMessage);
				lineView = view.findViewById(R.id.line);
			} else {
				coverView = (SimpleDraweeView) view.findViewById(R.id.searchItemImage);
				contentView = (TextView) view.findViewById(R.id.searchItemcontext);
				timeView = (TextView) view.findViewById(R.id.tv_story_time);
				pointView = (TextView) view.findViewById(R.id.view_point);
				titleView = (TextView) view.findViewById(R.id.searchItemName);
			}
		}
	}
	
	@Override
	protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View view) {
		return new ArtsViewHolder(view);
	}
	
	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return viewType == 0 ?
			UiUtils.inflateView(R.layout.item_arts_head_revised_2) :
			UiUtils.inflateView(R.layout.item_art_image);
	}
	
	@Override
	protected int getItemType(int position) {
		if (position == 0) {
			return 0;
		}
		return 99;
	}
	
	@Override
	protected boolean bindDataItem(BaseRecyclerViewAdapter.ViewHolder holder, final int position, int viewType) {
		if (viewType == 0) {
			final ArtsViewHolder artsHolder = (ArtsViewHolder)holder;
			// Text and selection are flipped at once, before the server answers; the callback then
			// sets them from profile.is_subscribed_user, which changes only on success, so a
			// failure restores the previous look.
			artsHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtils.isLoggedIn()) {
						UiUtils.startActivity(LoginActivity.class, new Intent());
					} else if (profile != null) {
						MobclickAgent.onEvent(UiUtils.getTopActivity(), "MuseumSubscribeClick");
						if (profile.is_subscribed_user) {
							artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText_add));
							artsHolder.subscribeButton.setSelected(false);
						} else {
							artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText));
							artsHolder.subscribeButton.setSelected(true);
						}
						// Sends the opposite of the current flag: subscribe when not subscribed,
						// unsubscribe when subscribed.
						AppUtils.setSubscribed("" + profile.user_id, profile.is_subscribed_user ? false : true,
								new AppUtils.ResultCallback() {
							@Override
							public void successTotal(int total) {

							}
							@Override
							public void onSuccessResult(boolean success) {
								if (success) {
									profile.is_subscribed_user = !profile.is_subscribed_user;
									if (profile.is_subscribed_user) {
										artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText));
										artsHolder.subscribeButton.setSelected(true);
									} else {
										artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText_add));
										artsHolder.subscribeButton.setSelected(false);
									}
								} else {
									if (profile.is_subscribed_user) {
										artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText));
										artsHolder.subscribeButton.setSelected(true);
									} else {
										artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText_add));
										artsHolder.subscribeButton.setSelected(false);
									}
								}
							}
						});
					}
				}
			});
			// The article count prefers the server's storyList.total; with no stored reply it
			// falls back to the loaded list size, and with neither it hides the count, the line
			// and the empty message.
			if (storyList != null) {
				artsHolder.storyCountView.setText("全部文章（" + storyList.total + "）");
				if (storyList.total == 0) {
					artsHolder.emptyView.setVisibility(View.VISIBLE);
					artsHolder.storyCountView.setVisibility(View.GONE);
					artsHolder.lineView.setVisibility(View.INVISIBLE);
				} else {
					artsHolder.emptyView.setVisibility(View.GONE);
					artsHolder.storyCountView.setVisibility(View.VISIBLE);
					artsHolder.lineView.setVisibility(View.VISIBLE);
				}
			} else if (stories != null) {
				if (stories.size() == 0) {
					artsHolder.emptyView.setVisibility(View.VISIBLE);
					artsHolder.storyCountView.setVisibility(View.GONE);
					artsHolder.lineView.setVisibility(View.INVISIBLE);
				} else {
					artsHolder.emptyView.setVisibility(View.GONE);
					artsHolder.storyCountView.setVisibility(View.VISIBLE);
					artsHolder.lineView.setVisibility(View.VISIBLE);
				}
			} else {
				artsHolder.emptyView.setVisibility(View.GONE);
				artsHolder.storyCountView.setVisibility(View.GONE);
				artsHolder.lineView.setVisibility(View.GONE);
			}
			
			// Without a profile the header uses userInfo; with no userInfo the name and intro are
			// cleared and hidden.
			if (profile == null) {
				if (userInfo != null) {
					artsHolder.nameView.setText(userInfo.get("name"));
					if (TextUtils.isEmpty(userInfo.get("info"))) {
						artsHolder.infoView.setVisibility(View.GONE);
					} else {
						artsHolder.infoView.setText(userInfo.get("info"));
						artsHolder.infoView.setVisibility(View.VISIBLE);
					}
					ImageLoader.loadImage(userInfo.get("cover"), artsHolder.avatarView);
				} else {
					artsHolder.nameView.setText("");
					artsHolder.infoView.setText("");
					artsHolder.nameView.setVisibility(View.GONE);
					artsHolder.infoView.setVisibility(View.GONE);
				}
			} else {
				artsHolder.nameView.setText(StringCodec.urlDecode(profile.user_nickname));
				artsHolder.nameView.setVisibility(View.VISIBLE);
				String introText = StringCodec.urlDecode(profile.user_intro);
				artsHolder.infoView.setText(introText);
				if (TextUtils.isEmpty(introText)) {
					artsHolder.infoView.setVisibility(View.GONE);
				} else {
					artsHolder.infoView.setVisibility(View.VISIBLE);
				}
				ImageLoader.loadImage(profile.user_avatar, artsHolder.avatarView);
				
				// Runs on every header bind, so dataCallback may receive the same profile map many
				// times.
				if (dataCallback != null) {
					Map<String, String> callbackObj = new HashMap<String, String>();
					callbackObj.put("name", StringCodec.urlDecode(profile.user_nickname));
					callbackObj.put("info", introText);
					callbackObj.put("cover", profile.user_avatar);
					callbackObj.put("has_artwork", profile.has_artwork + "");
					dataCallback.continueRunnable(callbackObj);
				}
				if (profile.is_subscribed_user) {
					artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText));
					artsHolder.subscribeButton.setSelected(true);
				} else {
					artsHolder.subscribeButton.setText(UiUtils.getResources2().getString(R.string.subscribeText_add));
					artsHolder.subscribeButton.setSelected(false);
				}
			}
		} else {
			final ArtsViewHolder artsHolder = (ArtsViewHolder) holder;
			// Position 0 is the header, so stories start at position 1
			final ArtsStoryListBean.DataEntity story = stories.get(position - 1);
			// A null entry leaves the recycled row as it was and skips the load-more check below.
			if (story == null) {
				return false;
			}
			try {
				artsHolder.titleView.setText(StringCodec.urlDecode(story.story_title));
				if (story.story_desc != null
						&& !TextUtils.isEmpty(StringCodec.urlDecode(story.story_desc))) {
					artsHolder.contentView.setText(StringCodec.urlDecode(story.story_desc));
					artsHolder.contentView.setVisibility(View.VISIBLE);
				} else {
					artsHolder.contentView.setVisibility(View.GONE);
				}
				// The creation time is cut to its first ten characters; a shorter string makes
				// substring throw, and the full value is shown instead.
				try {
					artsHolder.timeView.setText(StringCodec.urlDecode(story.story_create_time.substring(0, 10)));
				} catch (Exception e) {
					artsHolder.timeView.setText(StringCodec.urlDecode(story.story_create_time));
				}
				// The first story, at position 1, gets the highlighted dot; every later one gets
				// the gray dot.
				if (position == 1) {
					artsHolder.pointView.setBackgroundResource(R.drawable.oval_accounthome_point);
				} else {
					artsHolder.pointView.setBackgroundResource(R.drawable.oval_accounthome_point_gray);
				}
				ImageLoader.loadImage(story.story_cover_url, artsHolder.coverView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			artsHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stories with an activity URL open in WebViewActivity, with the URL carried
					// as the intent action; the rest open the detail screen.
					if (story.activity_url != null
						&& !TextUtils.isEmpty(story.activity_url)) {
						Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
						intent.setAction(story.activity_url);
						intent.putExtra("isstory", true);
						intent.putExtra("title", story.story_title);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UiUtils.getContext().startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("storyId", "" + story.story_id);
						intent.putExtra("storyTitle", story.story_title);
						intent.putExtra("userNickname", story.user_nickname);
						intent.putExtra("isStoryList", false);
						// Every loaded story id is joined with commas, including a trailing comma,
						// so ids 3 and 5 give "3,5,"; pageSize is passed as the limit.
						StringBuilder storyBuilder = new StringBuilder();
						for (int i = 0; i < stories.size(); i++) {
							storyBuilder.append(stories.get(i).story_id + ",");
						}
						intent.putExtra("storyIdList", storyBuilder.toString());
						intent.putExtra("limit", pageSize);
						intent.putExtra("style", "1");
						UiUtils.startActivity(DetailActivity_revise.class, intent);
					}
				}
			});
		}
		// The last data position equals stories.size(), so binding the last story asks for the
		// next page; with no stories this fires on the header, but requestLoadMore returns while
		// storyOffset is still 0.
		if (position == getDataCount() - 1) {
			requestLoadMore();
		}
		return false;
	}
	
	@Override
	public int getDataCount() {
		return stories == null ? 1 : stories.size() + 1;
	}
	
	@Override
	public void requestLoadMore() {
		if (storyOffset < initialPageSize
				|| TextUtils.isEmpty(memberId)) {
			return;
		}
		if (stories == null) {
			setFootAutoHide(true);
		} else if (!loadEnabled) {
			loadEnabled = true;
			footAutoHide = false;
			if (footView != null) {
				footView.setVisibility(View.VISIBLE);
			}
			Http.getWithBody(buildStoryUrl(memberId), AccountHomeActivity_reverse.class,
					ApiParams.pageParams("" + storyOffset, "" + pageSize),
					new ArtsStoryListBeanParser(), new Http.ResponseCallback() {
						@Override
						public void saveJson(String json) {
							loadEnabled = false;
						}
						@Override
						public void onSuccess(Object obj) {
							try {
								ArtsStoryListBean data = (ArtsStoryListBean) obj;
								if (1 == data.success
										&& data.data != null && data.data.size() > 0) {
									storyOffset += pageSize;
									// Taken from the old size plus two before addAll; with 8
									// stories the new rows are announced from position 10.
									int position = stories.size() + 1 + 1;
									stories.addAll(data.data);
									notifyItemRangeInserted(position, data.data.size());
								} else {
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
						public void onError(String errorMsg) {
							loadEnabled = false;
							Logger.error(errorMsg);
							setFootAutoHide(true);
						}
			});
		}
	}
	
	@Override
	public void onRetry() {
		showLoading();
		loadFirstPage();
	}
	
	/**
	 * False until a profile has loaded.
	 */
	public boolean isSubscribed() {
		return profile != null ? profile.is_subscribed_user : false;
	}
	
}
