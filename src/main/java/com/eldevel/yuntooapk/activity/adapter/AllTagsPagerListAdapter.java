/*
 * Shows a three-column grid of picture tags, each with a cover, a name and a subscription toggle.
 * The constructor sets a blank head view and a loading footer, then requests the first 30 tags.
 * Later pages of 20 are requested from requestLoadMore as binding nears the end of the list, with
 * the base class flag loadEnabled allowing one page request at a time. Tapping a row flips its
 * subscription through AppUtils, and a tag stored on the button keeps a late reply from restyling
 * a row that now shows another tag.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AllTagsActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.DismissListener;
import com.eldevel.yuntooapk.bean.TagsListBean;
import com.eldevel.yuntooapk.bean.parser.TagsListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.List;

public class AllTagsPagerListAdapter extends BaseRecyclerViewAdapter {
	
	private final String tagListUrl = AppConfig.BASE_URL + "api/picture/tag_list";
	
	/**
	 * Offset becomes firstPageSize after the first page, and each non-empty later page adds
	 * pageSize, so requests start at 0, 30, 50, 70.
	 */
	private int offset = 0;
	private int pageSize = 20;
	private int firstPageSize = 30;
	
	private boolean loadingFlag = false;
	
	private List<TagsListBean.DataEntity> tags;
	
	public AllTagsPagerListAdapter() {
		setHeadView(UiUtils.inflateView(R.layout.nullview));
		setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
		
		loadFirstPage();
	}
	
	@Override
	protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View view) {
		return new AllTagsPagerViewHolder(view);
	}
	
	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		// Tile width is the list width less base8dp, split in three; a 1080-pixel list with a
		// 24-pixel margin gives (1080 - 24) / 3 = 352-pixel squares, and when recyclerView is null
		// the layout keeps its own size.
		View view = UiUtils.inflateView(R.layout.item_alltags);
		if (recyclerView != null) {
			int imgW = 0;
			try {
				// Three square tiles per row
				imgW = (recyclerView.getWidth()
						- UiUtils.getDimensionOffset(R.dimen.base8dp)
					) / 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.findViewById(R.id.imageLayout)
				.setLayoutParams(new RelativeLayout.LayoutParams(imgW, imgW));
		}
		return view;
	}
	
	@Override
	protected int getItemType(int position) {
		// All rows share one type.
		return 99;
	}
	
	public class AllTagsPagerViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
		
		private SimpleDraweeView tagImage;
		private YT_TextView tagName;
		private View subscribeButton;
		
		public AllTagsPagerViewHolder(View view) {
			super(view);
			
			tagImage = (SimpleDraweeView) view.findViewById(R.id.tagImage);
			tagName = (YT_TextView) view.findViewById(R.id.tagName);
			subscribeButton = view.findViewById(R.id.subscribeButton);
		}
		
	}
	
	@Override
	protected boolean bindDataItem(BaseRecyclerViewAdapter.ViewHolder holder, int position, int viewType) {
		final AllTagsPagerViewHolder viewHolder = (AllTagsPagerViewHolder) holder;
		// Positions index tags directly, with no header offset.
		final TagsListBean.DataEntity tag = tags.get(position);
		try {
			if (tag != null) {
				ImageLoader.loadImage(tag.picture_tag_cover, viewHolder.tagImage);
				String tagName = tag.picture_tag_name_ch;
				// Falls back to the English name when the Chinese one is empty.
				if (TextUtils.isEmpty(tagName)) {
					tagName = tag.picture_tag_name_en;
				}
				viewHolder.tagName.setText(StringCodec.urlDecode(tagName));
				viewHolder.subscribeButton.setSelected(tag.is_subscribed);
				viewHolder.subscribeButton.setEnabled(true);
				// Ties the button to the tag it now shows, so the reply below can tell whether the
				// row was rebound to another tag.
				viewHolder.subscribeButton.setTag(R.id.subscribeButton, tag);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Not logged in: opens login with continueFlag false instead of toggling.
						if (!AppUtils.isLoggedIn()) {
							Intent intent = new Intent();
							intent.putExtra("continueFlag", false);
							UiUtils.startActivity(LoginActivity.class, intent);
						} else {
							// The button is disabled and flipped ahead of the reply. If the row still
							// shows this tag, it then takes the stored flag and is re-enabled.
							viewHolder.subscribeButton.setEnabled(false);
							viewHolder.subscribeButton.setSelected(!tag.is_subscribed);
							AppUtils.setTagSubscribed("" + tag.picture_tag_id,
									tag.is_subscribed ? false : true, new AppUtils.ResultCallback() {
								@Override
								public void successTotal(int total) {

								}
								@Override
								public void onSuccessResult(boolean success) {
									// The flag changes only on success; on failure the button
									// returns to the unchanged value.
									if (success) {
										tag.is_subscribed = !tag.is_subscribed;
									}
									if (viewHolder.subscribeButton.getTag(R.id.subscribeButton) == tag) {
										viewHolder.subscribeButton.setSelected(tag.is_subscribed);
										viewHolder.subscribeButton.setEnabled(true);
									}
								}
							});
						}
					}
				});
				// Prefetch the next page when nearing the end of the list
				if (tags.size() >= 30
						&& position >= tags.size() - 20) {
					// With 30 tags, binding any position from 10 to 29 calls this; loadEnabled
					// keeps the repeated calls from sending duplicate requests.
					requestLoadMore();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int getDataCount() {
		// Zero until the first page arrives.
		return tags == null ? 0 : tags.size();
	}
	
	/**
	 * Replaces tags with the reply; a failed success flag or an exception shows the no-data
	 * message in the footer, a transport error the reload message, and offset is set only when a
	 * list came back, which arms requestLoadMore.
	 */
	private void loadFirstPage() {
		if (footView != null) {
			footView.setVisibility(View.VISIBLE);
		}
		
		Http.getWithBody(tagListUrl, AllTagsActivity.class,
				ApiParams.pageParams("0", "" + firstPageSize),
				new TagsListBeanParser(), new Http.ResponseCallback() {
			
			@Override
			public void saveJson(String json) {
			}
			
			@Override
			public void onSuccess(Object obj) {
				// The listener is notified as soon as any success reply arrives, before it is
				// parsed.
				if (listener != null) {
					listener.onDismiss();
				}
				try{
					TagsListBean data = (TagsListBean)obj;
					if( 1 == data.success ){
						tags = data.data;
						if( tags != null ){
							notifyDataSetChanged();
							offset = firstPageSize;
						}
					} else {
						if (footView != null) {
							showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					if (footView != null) {
						showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
					}
				}
			}

			@Override
			public void onError(String s) {
				Logger.error(s);
				if (footView != null) {
					showNoMore(UiUtils.getString2(R.string.reloadTip));
				}
			}

		});
		
	}

	@Override
	protected void requestLoadMore() {
		// Paging stays off until the first page has set offset.
		if (offset < firstPageSize) {
			return;
		}
		if (tags == null) {
			setFootAutoHide(true);
		} else if (!loadEnabled) {
			loadEnabled = true;
			footAutoHide = false;
			if (footView != null) {
				footView.setVisibility(View.VISIBLE);
			}
			Http.getWithBody(tagListUrl, AllTagsActivity.class,
					ApiParams.pageParams("" + offset, "" + pageSize),
					new TagsListBeanParser(), new Http.ResponseCallback() {
				@Override
				public void saveJson(String json) {
					loadEnabled = false;
				}
				@Override
				public void onSuccess(Object obj) {
					try {
						TagsListBean data = (TagsListBean) obj;
						if( 1 == data.success
								&& data.data != null && data.data.size() > 0 ){
							offset += pageSize;
							if (tags != null) {
								// Insertion starts one past the old size; with 30 tags the new
								// rows are announced from position 31.
								int position = tags.size();
								tags.addAll(data.data);
								notifyItemRangeInserted(position + 1, data.data.size());
							}
						} else {
							setFootAutoHide(true);
							if (footView != null && recyclerView != null) {
								footView.setVisibility(View.GONE);
							}
						}
					} catch(Exception e) {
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
		// Shows the loading state and requests the first page again, whose reply replaces the
		// current tags and resets offset to 30.
		showLoading();
		loadFirstPage();
	}
	
	private DismissListener listener;

}
