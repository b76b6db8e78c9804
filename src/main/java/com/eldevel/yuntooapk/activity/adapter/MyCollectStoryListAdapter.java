/*
 * Shows the signed-in user's collected stories and images in a staggered grid, with a full-span
 * head and a loading footer around the data rows. The constructor starts the first request at
 * once; after it arrives, binding rows near the end calls requestLoadMore, which appends pages and
 * advances pageOffset. A long press on a story row un-collects it through AppUtils and then
 * removeStory drops it locally and shifts pageOffset back. The items list, pageOffset and the
 * inherited loadEnabled flag are shared by these paths, and the footer reflects their state.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.WebViewActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.MyCollectListBean;
import com.eldevel.yuntooapk.bean.UserInfo;
import com.eldevel.yuntooapk.bean.parser.MyCollectListBeanParser;
import com.eldevel.yuntooapk.event.CollectChangedEvent;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.TagsView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class MyCollectStoryListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Paged endpoint used by both the first-page and the load-more requests.
     */
    private final String collectedUrl = AppConfig.BASE_URL + "api/member/story/collected/";
    private List<MyCollectListBean.DataEntity> items;
    private final int storyType = 1;
    private final int imageType = 2;
    /**
     * Count of server rows already consumed; stays 0 until the first page succeeds, which keeps
     * requestLoadMore idle.
     */
    private int pageOffset = 0;
    private int pageSize = 6;
    /**
     * The first request asks for one row more than later pages, so with pageSize 6 it fetches 7
     * rows.
     */
    private int initialPageSize = pageSize + 1;

    public MyCollectStoryListAdapter() {
        // Full span makes the head stretch across every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams headParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headParams.setFullSpan(true);
        // Inflated here, so the head occupies adapter position 0 and every data row sits one
        // position later.
        View headView = UiUtils.inflateView(R.layout.item_head_52dp);
        headView.setLayoutParams(headParams);
        setHeadView(headView);

        StaggeredGridLayoutManager.LayoutParams footerParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerParams.setFullSpan(true);
        View footerView = UiUtils.inflateView(R.layout.item_foot_loadingview);
        footerView.setLayoutParams(footerParams);
        setFootView(footerView);


        // Runs from the constructor, so the network request starts as soon as the adapter is
        // created.
        loadFirstPage();
    }

    private void loadFirstPage() {
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        // Requests offset 0 with a limit of initialPageSize (7); success replaces items outright,
        // which is what lets onRetry reload from scratch.
        Http.getWithBody(collectedUrl, UserInfo.class, ApiParams.pageParams("0", "" + initialPageSize), new MyCollectListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    MyCollectListBean list = (MyCollectListBean) o;
                    // Only a success flag of 1 counts; any other value shows the no-data text in
                    // the footer.
                    if (1 == list.success) {
                        items = list.data;
                        // A null data list leaves pageOffset unchanged, so load-more stays
                        // disabled until a retry.
                        if (items != null) {
                            notifyDataSetChanged();
                            // Later pages start after the 7 rows just received.
                            pageOffset = initialPageSize;
                        }
                    } else {
                        if (footView != null) {
                            showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                        }
                    }
                } catch (Exception e) {
                    // A parse or cast failure is treated the same as a response with no data.
                    e.printStackTrace();
                    if (footView != null)
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                }

            }

            @Override
            public void onError(String e) {
                Logger.error(e);
                if (footView != null) {
                    showNoMore(UiUtils.getString2(R.string.reloadTip));
                    // The loading event is posted both here and from saveJson, so listeners hear
                    // of it on error as well.
                    EventBus.getDefault().post(new LoadingEvent(true));
                }
            }

            @Override
            public void saveJson(String s) {
                EventBus.getDefault().post(new LoadingEvent(true));
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View contentView) {
        // The holder reads the view's tag to decide which child views to look up.
        return new ItemViewHolder(contentView);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        // Image rows and story rows use different layouts; any type other than imageType gets the
        // story layout.
        if (viewType == imageType) {
            view = UiUtils.inflateView(R.layout.item_eldevel_image_collect);
        } else {
            view = UiUtils.inflateView(R.layout.item_collect_story);
        }
        return view;
    }

    @Override
    protected int getItemType(int position) {
        // An item_type of 2 marks an image; every other value, including unknown ones, is handled
        // as a story.
        return items.get(position).item_type == 2 ? imageType : storyType;
    }

    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int viewType) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // position is a data index here, not an adapter position, since it indexes items directly.
        final MyCollectListBean.DataEntity item = items.get(position);
        if (viewType == storyType) {
            // Titles are stored URL-encoded and decoded for display.
            itemHolder.titleView.setText(StringCodec.urlDecode(item.story_title));
            Glide.with(UiUtils.getContext()).load(item.story_cover_url).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(itemHolder.coverView);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stories with an activity URL open in the web view; the rest open the detail
                    // screen.
                    if (item.activity_url != null && !TextUtils.isEmpty(item.activity_url)) {
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(item.activity_url);
                        intent.putExtra("isstory", true);
                        intent.putExtra("title", item.story_title);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UiUtils.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("storyId", "" + item.story_id);
                        intent.putExtra("isStoryList", false);
                        // Every loaded story id is joined with a trailing comma, so ids 5 and 9
                        // give "5,9,", letting the detail screen page through the same list.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < MyCollectStoryListAdapter.this.items.size(); i++) {
                            sb.append(MyCollectStoryListAdapter.this.items.get(i).story_id + ",");
                        }
                        intent.putExtra("storyIdList", sb.toString());
                        intent.putExtra("limit", pageSize);
                        intent.putExtra("style", "1");
                        UiUtils.startActivity(DetailActivity_revise.class, intent);
                    }
                }
            });
            // The delete icon stays hidden; removal goes through the long-press dialog instead.
            itemHolder.deleteButton.setVisibility(View.GONE);
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The first button un-collects the story; the local row is removed only after
                    // the server confirms, otherwise a toast is shown.
                    AppUtils.showBottomDialog("取消收藏", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.setCollected("" + item.story_id, false, new AppUtils.ResultCallback() {
                                        @Override
                                        public void onSuccessResult(boolean result) {
                                            if (result) {
                                                removeStory("" + item.story_id);
                                            } else {
                                                UiUtils.showToast("操作失败");
                                            }
                                        }

                                        @Override
                                        public void successTotal(int total) {

                                        }
                                    });
                                }
                            }, "取消", null);

                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });

        } else if (viewType == imageType) {
            try {



                try {
                    if (TextUtils.isEmpty("")){
                        itemHolder.tagsView.setVisibility(View.GONE);
                    } else {
                        itemHolder.tagsView.setVisibility(View.VISIBLE);
                    }
                    itemHolder.tagsView.setMaxLines(2);
                    itemHolder.tagsView.setFlowTags(StringCodec.urlDecode(""));
                }catch (Exception e) {
                    e.printStackTrace();
                }


                // Large images go to the subsampling view and normal ones to the drawee view; the
                // other view is hidden because holders are recycled between rows.
                if (UiUtils.isLargeImage(item.image_width, item.image_height, "" + item.picture_id)){
                    itemHolder.imageView.setVisibility(View.GONE);
                    itemHolder.subsamplingImageView.setVisibility(View.VISIBLE);
                    itemHolder.subsamplingImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    try {
                        // Glide downloads the image to a file first, since the subsampling view
                        // decodes from a file URI rather than a bitmap.
                        Glide.with(BaseApplication.getInstance()).load(item.image_url).downloadOnly(new SimpleTarget(){
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation transition) {
                                this.showImage((File)resource, transition);
                            }

                            public void showImage(File resource, GlideAnimation<? super File> transition){
                                ImageSource contentUri = ImageSource.uri(Uri.fromFile(resource));
                                // Starts at scale 1.0, centred at (0,0) with orientation 0, so
                                // each recycled view begins from the same state.
                                itemHolder.subsamplingImageView.setImage(contentUri, new ImageViewState(1.0F, new PointF(0.0F, 0.0F), 0));
                            }

                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    }else{
                    itemHolder.imageView.setVisibility(View.VISIBLE);
                    itemHolder.subsamplingImageView.setVisibility(View.GONE);
                    // The average colour, when present, is painted as a placeholder while the
                    // image loads.
                    if (!TextUtils.isEmpty(item.image_ave)){
                        AppUtils.setPlaceholderColor(item.image_ave , itemHolder.imageView);
                    }
                    ImageLoader.loadImage(item.image_url,itemHolder.imageView);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }


            itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("imageUrl", AppUtils.toSafeString(item.image_url));
                    intent.putExtra("imageInfo", AppUtils.toSafeString(item.picture_intro));
                    intent.putExtra("imageId", AppUtils.toSafeString(Integer.valueOf(item.picture_id)));
                    intent.putExtra("imageAve", AppUtils.toSafeString(item.image_ave));
                    intent.putExtra("isCollected", AppUtils.toSafeString(Boolean.valueOf(item.is_collected)));
                    intent.putExtra("isBigImage", AppUtils.toSafeString(Boolean.valueOf(UiUtils.isLargeImage(item.image_width, item.image_height, "" + item.picture_id))));
                    intent.putExtra("db_ref_info", AppUtils.toSafeString(item.db_ref_info));
                }
            });

        }

        // Prefetch trigger: once at least 6 items exist, binding any of the last five starts a
        // load, e.g. with 7 items positions 2 through 6 do.
        if (items.size() >= 6 && position >= items.size() - 5) {
            requestLoadMore();
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so before the first page only the head and footer are laid
        // out.
        return items == null ? 0 : items.size();
    }

    public void removeStory(String storyId) {
        // Empty ids and a list that has not loaded are ignored.
        if (TextUtils.isEmpty(storyId)) return;
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            // Ids are compared as strings; only the first match is removed because the loop
            // returns after it.
            if (storyId.equals("" + items.get(i).story_id)) {
                try {
                    items.remove(i);
                    // The server list also shrinks by one, so the next page must start one row
                    // earlier; with 7 loaded and one removed, the next request uses offset 6.
                    pageOffset--;
                    // list positions are shifted by one for the head view
                    notifyItemRemoved(i + 1);
                    // Listeners are told the collection changed, for example to refresh counts
                    // elsewhere.
                    EventBus.getDefault().post(new CollectChangedEvent());
                    // Removing the last item switches the footer to the no-data text.
                    if (items.size() == 0) {
                        showNoMore(UiUtils.getString2(R.string.reloadTip_nodata));
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void requestLoadMore() {
        // The first page sets pageOffset to 7, so zero means it has not arrived yet.
        // Removals can bring the offset below 7, and paging continues from there.
        if (pageOffset <= 0) {
            return;
        }

        // If the first page returned no list, paging stops and the footer hides itself.
        if (items == null) {
            setFootAutoHide(true);
            return;
        }
        // loadEnabled acts as an in-flight flag: set before the request and cleared in onError and
        // saveJson, so concurrent binds do not start duplicate requests.
        if (loadEnabled) {
            return;
        }

        loadEnabled = true;
        footAutoHide = false;
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }

        // Requests pageSize rows from the current pageOffset, e.g. offset 7 limit 6, then 13, then
        // 19.
        Http.getWithBody(collectedUrl, UserInfo.class, ApiParams.pageParams("" + pageOffset, "" + pageSize), new MyCollectListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    MyCollectListBean list = (MyCollectListBean) o;
                    // Only a non-empty successful page is appended; an empty page means the end of
                    // the list.
                    if (1 == list.success && list.data != null && list.data.size() > 0) {
                        pageOffset += pageSize;
                        // Adds 1 for the head row, so with 7 items the new rows start at adapter
                        // position 8.
                        int start = items.size() + 1;
                        items.addAll(list.data);
                        notifyItemRangeInserted(start, list.data.size());
                    } else {
                        // The end of data or a failed parse hides the footer instead of leaving
                        // the spinner showing.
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
            public void onError(String e) {
                loadEnabled = false;
                Logger.error(e);
                setFootAutoHide(true);
            }

            @Override
            public void saveJson(String s) {
                loadEnabled = false;
            }

        });

    }

    @Override
    public void onRetry() {
        // Shows the loading footer again, then repeats the first-page request, which replaces
        // items and resets pageOffset to 7 on success.
        showLoading();
        loadFirstPage();
    }

    public void smoothScrollToNext(int position) {
        // Negative, out-of-range or pre-load positions are ignored.
        if (position <= -1
                || items == null
                || position >= items.size()) {
            return;
        }
        // The last item has no next row, so it scrolls to its own position instead of position +
        // 1.
        if (position == items.size() - 1) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.smoothScrollToPosition(position + 1);
        }
    }

    private class ItemViewHolder extends ViewHolder {
        /**
         * coverView is used by story rows and imageView by image rows; both come from the same id
         * in their own layouts.
         */
        private SimpleDraweeView coverView, imageView;//普通图片
        private TextView titleView;
        private ImageView deleteButton;

        /**
         * Used instead of imageView when UiUtils.isLargeImage reports the image as large.
         */
        private SubsamplingScaleImageView subsamplingImageView;//长图
        private View clickView;
        private FrameLayout imageLayout;
        private TagsView tagsView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The tag must hold an Integer equal to one of the two type constants; a tag equal to
            // neither leaves every field null.
            int tag = (int) itemView.getTag();
            // Image rows look up the click overlay, the normal and subsampling image views and the
            // tag view.
            if (tag == imageType) {
                clickView = itemView.findViewById(R.id.clickView);
                imageLayout = (FrameLayout) itemView.findViewById(R.id.searchItemImageLayout);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
                subsamplingImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);
                tagsView = (TagsView) itemView.findViewById(R.id.searchItemName);
            } else if (tag == storyType) {
                coverView = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete_collect);
            }

        }

    }

}
