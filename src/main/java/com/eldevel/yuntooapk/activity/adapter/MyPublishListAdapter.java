/*
 * Shows the member's published stories in a staggered grid, fetched in pages from
 * api/member/story/, and lets a story be deleted from the list. The constructor sets a header and
 * a full-width footer, then loads a first page of 7. requestLoadMore appends pages of 4 at offset,
 * which stays 0 until that first page succeeds. A long press stores a position in selectedPosition
 * and rebinds, so only that cell shows its delete icon. Tapping the icon opens a bottom dialog
 * whose delete choice calls the delete endpoint; on a success value of 1 it removes the story,
 * moves offset back by one and posts change events.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CollectChangedEvent;
import com.eldevel.yuntooapk.event.ItemRemovedEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.bean.MyPublishListBean;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.bean.parser.MyPublishListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyPublishListAdapter extends BaseRecyclerViewAdapter{
	private final String apiUrl = AppConfig.BASE_URL + "api/member/story/";
	private List<MyPublishListBean.DataEntity> publishList;
	/**
	 * -1 means no cell shows its delete icon. It is reset to -1 after a delete or a cancel.
	 */
	private int selectedPosition = -1;

	private int offset = 0;
	private int pageSize = 4;
	/**
	 * loadThreshold is the first page's limit and the offset set once that page loads. Later
	 * pages ask for pageSize items, so requests start at 7, 11, 15 and so on.
	 */
	private int loadThreshold = 7;

	public MyPublishListAdapter() {
		setHeadView(UiUtils.inflateView(R.layout.nullview));
		//底部加载视图占满整行
		StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
				StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
		params.setFullSpan(true);
		View view = UiUtils.inflateView(R.layout.item_foot_loadingview);
		view.setLayoutParams(params);
		setFootView(view);

		// Loading starts after the footer is set, so loadFirstPage can already make the footer
		// visible.
		loadFirstPage();
	}

	private void loadFirstPage() {
		if (footView != null) {
			footView.setVisibility(View.VISIBLE);
		}
		String url = apiUrl;
		Map<String,String> params = ApiParams.pageParams("0", loadThreshold + "");
		Http.getWithBody(url, UserInfo.class, params, new MyPublishListBeanParser(), new Http.ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				try{
					MyPublishListBean data = (MyPublishListBean)obj;

					if (1 == data.success) {
						publishList = data.data;
						if (publishList != null) {
							notifyDataSetChanged();
							// offset is set only when the list is non-null. Otherwise it stays 0
							// and requestLoadMore does nothing.
							offset = loadThreshold;
						}
					} else {
						if (footView != null) {
							showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
						}
					}
				} catch (Exception e){
					e.printStackTrace();
					if (footView != null) {
						showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
					}
				}
			}

			@Override
			public void onError(String msg) {
				Logger.error(msg);
				if (footView != null) {
					// A request error shows the reloadTip text rather than the no-data text. It
					// also posts LoadingEvent(true), as saveJson does.
					showNoMore(UiUtils.getString2(R.string.reloadTip));
				}
				EventBus.getDefault().post(new LoadingEvent(true));
			}

			@Override
			public void saveJson(String json) {
				EventBus.getDefault().post(new LoadingEvent(true));
			}
		});
	}

	@Override
	protected ViewHolder createViewHolder(View view) {
		return new PublishViewHolder(view);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return UiUtils.inflateView(R.layout.item_collect_story);
	}

	@Override
	protected int getItemType(int position) {
		return 99;
	}

	@Override
	protected boolean bindDataItem(final ViewHolder holder, final int position, int type) {
		final PublishViewHolder customViewHolder = (PublishViewHolder) holder;
		final MyPublishListBean.DataEntity item = publishList.get(position);
		customViewHolder.titleView.setText(StringCodec.urlDecode(item.story_title));
		ImageLoader.loadImage(item.story_cover, customViewHolder.imageView);
		// Each bind sets the icon from selectedPosition, so a recycled cell does not keep another
		// cell's icon.
		if (selectedPosition == position) {
			customViewHolder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			customViewHolder.deleteIcon.setVisibility(View.GONE);
		}
		customViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// notifyDataSetChanged rebinds every cell and hides the icon on any cell selected
				// before. Returning true consumes the long press, so the click listener does not
				// also fire.
				selectedPosition = position;
				customViewHolder.deleteIcon.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
				return true;
			}
		});
		customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (item != null) {
					Intent intent = new Intent();
					intent.putExtra("storyId", item.story_id + "");
					intent.putExtra("isStoryList", false);

					// Passes the ids of every loaded story as one comma-separated string with a
					// trailing comma, such as "12,15,20,", together with pageSize 4 as the limit.
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < publishList.size(); i++) {
						ids.append(publishList.get(i).story_id + ",");
					}
					intent.putExtra("storyIdList", ids.toString());
					intent.putExtra("limit", pageSize);
					intent.putExtra("style", "1");
					UiUtils.startActivity(DetailActivity_revise.class, intent);
				}
			}
		});
		customViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.showBottomDialog("删除", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (item != null) {
							// The result of the delete request is read in saveJson, where the raw
							// JSON must hold an int success field. onSuccess does nothing.
							final String url = AppConfig.BASE_URL + "api/story/" + item.story_id + "/delete/";
							Http.fetchRaw(url, ApiParams.commonParams(), new Http.ResponseCallback() {
								@Override
								public void onSuccess(Object obj) {
								}

								@Override
								public void onError(String msg) {
									UiUtils.showToast("删除失败");
								}

								@Override
								public void saveJson(String json) {
									try {
										JSONObject object = new JSONObject(json);
										int success = object.getInt("success");
										if (success == 1) {
											UiUtils.showToast("删除成功");

											selectedPosition = -1;
											// position is the one captured when this cell was
											// bound. notifyDataSetChanged then rebinds all cells,
											// so their listeners capture the new positions.
											publishList.remove(position);
											// The next page now starts one position earlier,
											// matching a list that holds one fewer story: offset
											// 11 becomes 10.
											offset--;
											notifyDataSetChanged();
											EventBus.getDefault().post(new CollectChangedEvent());
											EventBus.getDefault().post(new ItemRemovedEvent());

											//没有数据了
											if(publishList.size() == 0){
												showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
											}
										} else {
											UiUtils.showToast("删除失败");
										}
									} catch (Exception e) {
										UiUtils.showToast("删除失败");
									}
								}
							});
						}
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only clears the selection and rebinds, which hides the icon.
						selectedPosition = -1;
						notifyDataSetChanged();
					}
				});
			}
		});
		return false;
	}


	@Override
	public int getDataCount() {
		return publishList == null ? 0:publishList.size();
	}

	@Override
	public void requestLoadMore() {
		// offset is positive only after the first page succeeded. There is no hasMore flag here,
		// so paging stops only when a page comes back empty or fails.
		if (offset > 0) {
			if (publishList == null) {
				setFootAutoHide(true);
			} else {
				// loadEnabled marks a request in flight and is cleared in onError and saveJson, so
				// overlapping scrolls send no second request.
				if (!loadEnabled) {
					loadEnabled = true;
					footAutoHide = false;
					if (footView != null) {
						footView.setVisibility(View.VISIBLE);
					}

					String url = apiUrl;
					Map<String,String> params = ApiParams.pageParams(offset + "", pageSize + "");
					Http.getWithBody(url, UserInfo.class, params, new MyPublishListBeanParser(), new Http.ResponseCallback() {
						@Override
						public void onSuccess(Object obj) {
							try{
								MyPublishListBean data = (MyPublishListBean)obj;

								if (1 == data.success && data.data != null && data.data.size() > 0) {
									offset += pageSize;
									// start is one past the old size. With 7 stories the new cells
									// are announced from 8 onward.
									int start = publishList.size() + 1;
									publishList.addAll(data.data);
									notifyItemRangeInserted(start, data.data.size());
								} else {
									setFootAutoHide(true);
									if (footView != null && recyclerView != null) {
										footView.setVisibility(View.GONE);
									}
								}
							} catch (Exception e){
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
		// Shows the loading state and repeats the first-page request for 7 stories.
		showLoading();
		loadFirstPage();
	}



	private class PublishViewHolder extends ViewHolder {
		private SimpleDraweeView imageView;
		private TextView titleView;
		private ImageView deleteIcon;

		public PublishViewHolder(View itemView) {
			super(itemView);
			int type = (Integer) itemView.getTag();
			imageView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete_collect);
		}
	}
}
