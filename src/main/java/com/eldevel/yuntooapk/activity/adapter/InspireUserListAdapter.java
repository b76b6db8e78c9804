/*
 * Lists the users inspired by one item, identified by inspiredId, in a RecyclerView with load-more
 * paging. The constructor shows the list passed in, then requests the refresh endpoint for the
 * first 50 users. That result replaces the list and reports the total to the Continuable callback.
 * requestLoadMore then asks the more endpoint for further pages of 50, starting at loadedCount,
 * and appends them. Each row shows the avatar, decoded nickname and optional intro, and a tap
 * opens AccountHomeActivity_reverse for that user.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.DetailInfoBean;
import com.eldevel.yuntooapk.bean.InspireUserListBean;
import com.eldevel.yuntooapk.bean.parser.InspireUserListParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//已激发用户
public class InspireUserListAdapter extends BaseRecyclerViewAdapter {

	/**
	 * Offset for the next more request. It stays 0 until a first page with at least one user
	 * arrives, which keeps requestLoadMore idle until then.
	 */
	private int loadedCount;
	private int pageSize;
	private int refreshSize;
	private final String inspiredId;
	/**
	 * Both URL builders place the id between the inspired path and the endpoint name.
	 */
	private final String refreshUrl(String id){
		return AppConfig.BASE_URL + "api/inspired/" + id+"/refresh";
	}
	private final String moreUrl(String id){
		return AppConfig.BASE_URL + "api/inspired/" + id+"/more";
	}
	private List<DetailInfoBean.DataEntity.InspiredUserListEntity> userList;
	private Continuable callback;
	/**
	 * list is displayed until the first refresh replaces it; callback may be null, since the
	 * response handler checks it before use.
	 */
	public InspireUserListAdapter(List<DetailInfoBean.DataEntity.InspiredUserListEntity> list,String inspiredId,Continuable callback) {
		loadedCount = 0;
		pageSize = refreshSize = 50;

		this.userList = list;
		this.inspiredId=inspiredId;
		this.callback=callback;

		setHeadView(UiUtils.inflateView(R.layout.nullview));
		setFootView(UiUtils.inflateView(R.layout.item_foot_loadingview));
		// Called after the foot view is set, so the footer can be shown during this first request.
		loadFirstPage();
	}

	private void loadFirstPage(){
		if (footView != null) {
			footView.setVisibility(View.VISIBLE);
		}
		Http.get(refreshUrl(inspiredId),
				ApiParams.pageParams("0", "" + refreshSize),
				new InspireUserListParser(), new Http.ResponseCallback() {
					@Override
					public void onSuccess(Object obj) {
						try {
							InspireUserListBean retData = (InspireUserListBean) obj;
							if(1 == retData.success){

								// The callback runs before the list is replaced and receives the
								// total as a string under count; a total of 120, for example,
								// arrives as "120".
								if(callback!=null){
									Map<String,String>params = new HashMap<String,String>();
									params.put("count",""+retData.total);
									callback.continueRunnable(params);
								}

								// The first page is read through getImageList, while later pages
								// read data directly.
								userList = retData.getImageList();
								notifyDataSetChanged();
								if (userList != null && userList.size() !=0) {
									// Set to 50 regardless of how many users came back, so a first
									// page of 30 still makes the next more request start at offset
									// 50.
									loadedCount = refreshSize;
								}else{
									// An empty or null first page shows the no-data tip, and
									// loadedCount stays 0.
									showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
								}
							}else{
								if (footView != null) {
									showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (footView != null) {
								showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
							}
						}

					}

					@Override
					public void onError(String error) {
						Logger.error(error);
						if (footView != null) {
							// Request errors show the reload tip instead of the no-data tip.
							showNoMore(UiUtils.getString2(R.string.reloadTip));
						}
					}

					@Override
					public void saveJson(String json) {
					}
				});
	}

	@Override
	public void requestLoadMore() {
		// loadedCount reaches refreshSize only after a non-empty first page.
		if (loadedCount >= refreshSize) {
			if (userList == null) {
				setFootAutoHide(true);
			} else {
				// loadEnabled marks a request in flight; only onError and saveJson clear it, not
				// onSuccess.
				if (!loadEnabled) {
					loadEnabled = true;
					footAutoHide = false;
					if (footView != null) {
						footView.setVisibility(View.VISIBLE);
					}
					Http.get(moreUrl(inspiredId),ApiParams.pageParams("" + loadedCount,
							"" + pageSize), new InspireUserListParser(),
							new Http.ResponseCallback() {
								@Override
								public void onSuccess(Object obj) {
									try {
										InspireUserListBean retData = (InspireUserListBean) obj;
										if (1 == retData.success && retData.data!= null && !retData.data.isEmpty()) {
											// Advances by the requested page size, so the offset
											// runs 50, then 100, 150 and so on, whatever each page
											// actually held.
											loadedCount += pageSize;
											// One past the old size: with 50 users held and 20
											// returned, rows 51 through 70 are reported as
											// inserted.
											int index=userList.size()+1;
											userList.addAll(retData.data);
											notifyItemRangeInserted(index, retData.data.size());
										} else {
											setFootAutoHide(true);
											if (footView != null && recyclerView!=null) {
												footView.setVisibility(View.GONE);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										setFootAutoHide(true);
									}
								}

								@Override
								public void onError(String error) {
									loadEnabled = false;
									Logger.error(error);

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
	protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View itemView) {
		return new InspireUserListViewHolder(itemView);
	}

	@Override
	protected View createItemView(ViewGroup parent, int itemType) {
		return UiUtils.inflateView(R.layout.item_mysubscribelist);
	}

	@Override
	protected int getItemType(int position) {
		// A single row type shared by every user row.
		return -4;
	}

	@Override
	protected boolean bindDataItem(ViewHolder holder, final int position, int itemType) {
		InspireUserListViewHolder h = (InspireUserListViewHolder) holder;
		try {
			final DetailInfoBean.DataEntity.InspiredUserListEntity user = userList.get(position);
			if (user != null) {
				h.nicknameView.setText(StringCodec.urlDecode(user.user_nickname));

				// Visibility is set in both branches because holders are reused across rows.
				if (TextUtils.isEmpty(user.user_intro)) {
					h.introView.setVisibility(View.GONE);
				} else {
					h.introView.setText(StringCodec.urlDecode(user.user_intro));
					h.introView.setVisibility(View.VISIBLE);
				}
				// The info line is always hidden in this list.
				h.infoView.setVisibility(View.GONE);

				ImageLoader.loadImage(user.user_avatar, h.avatarView);
			}
			// The listener is attached even for a null entry, but then a tap does nothing.
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user != null) {
						Map<String, String> params = new HashMap<String,String>();
						params.put("id", "" + user.user_id);
						// Name and cover pass through toSafeString without URL decoding, unlike
						// the displayed nickname.
						params.put("name",AppUtils.toSafeString(user.user_nickname));
						params.put("cover", AppUtils.toSafeString(user.user_avatar));
						UiUtils.startActivity(AccountHomeActivity_reverse.class, params);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int getDataCount() {
		return userList == null ? 0 : userList.size();
	}

	/**
	 * Binds to the subscribe-list row layout, where the view with the Time id carries the user's
	 * intro.
	 */
	public class InspireUserListViewHolder extends BaseRecyclerViewAdapter.ViewHolder {

		private SimpleDraweeView avatarView;
		private TextView nicknameView;
		private TextView introView;
		private TextView infoView;

		public InspireUserListViewHolder(View root) {
			super(root);
			avatarView = (SimpleDraweeView) root.findViewById(R.id.itemMySubscribeImage);
			nicknameView = (TextView) root.findViewById(R.id.itemMySubscribeTitle);
			introView = (TextView) root.findViewById(R.id.itemMySubscribeTime);
			infoView = (TextView) root.findViewById(R.id.itemMySubscribeInfo);
		}
	}
}
