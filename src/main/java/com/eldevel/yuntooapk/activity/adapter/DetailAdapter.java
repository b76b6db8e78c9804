/*
 * Shows one story as a scrolling list: HTTP requests fetch the story detail, its counts and its
 * comments, and the results fill a RecyclerView with title, text, image and video rows plus a
 * closing section for tags, author, recommendations and comments. A storyId given to the
 * constructor starts the detail, count and comment requests at once. The detail callback parses
 * the story's resource JSON into resourceList and the display list contentItems, and merges runs
 * of narrow images into one group row. It also builds a parallel image index that image taps use
 * to open a viewer and scroll back to the matching row. getItemType, createItemView,
 * DetailViewHolder and bindDataItem then map each row to a layout and fill it, while toggleInspire
 * and toggleCollect flip the count flags at once and undo the change if the server reports
 * failure.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.CommentActivity;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.SearchActivity;
import com.eldevel.yuntooapk.activity.TermActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.base.VideoPlayListener;
import com.eldevel.yuntooapk.bean.CommentListBean;
import com.eldevel.yuntooapk.bean.DetailContentBean;
import com.eldevel.yuntooapk.bean.DetailInfoBean;
import com.eldevel.yuntooapk.bean.DetailInfoStateBean;
import com.eldevel.yuntooapk.bean.parser.CommentListBeanParser;
import com.eldevel.yuntooapk.bean.parser.DetailInfoBeanParser;
import com.eldevel.yuntooapk.bean.parser.ImagePopwInfoBean;
import com.eldevel.yuntooapk.event.LoadingEvent;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.AlxUrlTextView;
import com.eldevel.yuntooapk.view.FlowView;
import com.eldevel.yuntooapk.view.ImagePopView;
import com.eldevel.yuntooapk.view.ItemDetailStoryList;
import com.eldevel.yuntooapk.view.ItemVideoView;
import com.eldevel.yuntooapk.view.YT_TextView;
import com.eldevel.yuntooapk.view.imglayout.ImageLayoutUtils;
import com.eldevel.yuntooapk.view.imglayout.ImageLayoutViewGroup;
import com.eldevel.yuntooapk.view.imglayout.ImgBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailAdapter extends BaseRecyclerViewAdapter {
    /**
     * View-type codes returned by getItemType and switched on by createItemView, the holder and
     * bindDataItem. They are a separate numbering from the resource `types` values stored in
     * contentItems: resource type 5 is shown as typeVideo (3), while view type 5 is the closing
     * bottom section.
     */
    private final int typeText = 1;
    private final int typeTitle = 6;
    private final int typeImage = 2;
    private final int typeVideo = 3;
    private final int typeBottom = 5;
    private final int typeCaptionImage = 7;
    private final int typeHeader = 9;
    private final int typeImageGroup = 10;
    /**
     * Set only by the constructor; it picks the head view layout, hides the bottom row's
     * empty_temp spacer and hides loadMoreView when true.
     */
    private boolean hasHeader = false;
    private int reservedIndex = 0;
    private boolean reservedFlag = false;

    /**
     * Comment list from loadComments; it stays null until a response with success 1 arrives, and
     * the bottom row shows the "快去评论吧" prompt while it is null.
     */
    public CommentListBean comments;

    /**
     * Static, so it is shared by every instance of this adapter; it holds the video view of the
     * most recently bound video row, and stopVideo resets it.
     */
    public static ItemVideoView playingVideoView;

    private StoryInfoListener storyInfoListener;

    private StoryStatListener storyStatListener;

    /**
     * Display rows, one per adapter position (mapIndex is the identity). The last element is the
     * bottom placeholder, and getDataCount adds one more position after it for the header row;
     * null until the detail request succeeds.
     */
    public List<DetailContentBean.ResourceArrayDataEntity> contentItems;
    /**
     * One entry per image in display order, holding its content-row index, URL and display height;
     * indexOfImage searches it by URL and the viewer's callback maps a picked index back to a row
     * through it.
     */
    private List<DetailInfoStateBean.ImgsInitPostEntity> imgInitPosts;
    /**
     * Raw resources in server order plus a trailing placeholder; group rows read their images from
     * here through start and imgs, which index the parsed list the same way.
     */
    private List<DetailContentBean.ResourceArrayDataEntity> resourceList;
    /**
     * Kept in the same order as imgInitPosts, so one index addresses the same image in both lists;
     * the viewer gets this list and a start index from imgInitPosts.
     */
    private List<ImagePopwInfoBean> imagePopInfos;


    /**
     * Click handler given to loadMoreView on each bottom-row bind; set it through
     * setItemClickListener before that row binds.
     */
    private View.OnClickListener itemClickListener2;
    /**
     * Holder of the bottom row last bound; bindTags writes into it and successTotal checks it, so
     * both do nothing before the bottom row has been bound once.
     */
    private DetailViewHolder bottomHolder;
    /**
     * Holder most recently passed to recycleHolder, kept so its video or text state can be reset.
     */
    private DetailViewHolder currentHolder;

    private String storyId;


    /**
     * Each is true while its toggle request is in flight; a second tap during that time is
     * ignored, and onSuccessResult clears the flag.
     */
    private boolean inspirePending, collectPending;


    /**
     * Receives userNickname and storyTitle once the detail request succeeds; may be null.
     */
    private Continuable mProgressCallback;

    /**
     * Delegates to recycleHolder, which calls the superclass detach itself, so the base behaviour
     * still runs before videos are reset.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recycleHolder((ViewHolder) holder);
    }


    /**
     * 用于图片以及显示内容页面
     */
    public DetailAdapter(String storyId, boolean hasHeader, Continuable progressCallback) {

        // Assigned before the head view is chosen below and before any row is created, because
        // createItemView and bindDataItem both read it.
        this.hasHeader = hasHeader;
        // Empties the cached image info preference so nothing from a previously shown story
        // remains.
        AppUtils.getPrefs().edit().putString("CACHE_DETAIL_IMAGEINFO", "").apply();

        // Two slots: [0] holds the text of the last bound title or text row and [1] its resource
        // id; the comment screens receive them.
        selectedTexts = new String[2];

        // With an empty storyId no request is sent, no head view is set and contentItems stays
        // null, so the list is empty.
        if (!TextUtils.isEmpty(storyId)) {
            this.storyId = storyId;
            this.mProgressCallback = progressCallback;

            // The requests start here, before setRecyclerView; their callbacks use recyclerView,
            // loadingView and parentView, so setRecyclerView must be called right after
            // construction for the error and loading views to be handled.
            loadStoryDetail();
            loadComments();
            if (hasHeader) {
                setHeadView(UiUtils.inflateView(R.layout.item_head_50dp));
            } else {
                setHeadView(UiUtils.inflateView(R.layout.nullview));
            }
        }
    }

    /**
     * Detail endpoint, e.g. storyId "42" gives BASE_URL + "api/story/42/".
     */
    private String getDetailUrl(String storyId) {
        return AppConfig.BASE_URL + "api/story/" + storyId + "/";
    }

    /**
     * Count endpoint for likes, collections and comment totals, e.g. storyId "42" gives BASE_URL +
     * "api/story/42/story_count_info".
     */
    private String getStoryCountUrl(String storyId) {
        return AppConfig.BASE_URL + "api/story/" + storyId + "/story_count_info";
    }

    /**
     * Built from the storyId field: with storyId "42" it yields BASE_URL +
     * "api/story/42/new_comment/".
     */
    public String getCommentUrl(String storyId) {
        return AppConfig.BASE_URL + "api/story/" + this.storyId + "/new_comment/";
    }


    /**
     * Only sets the base footAutoHide flag and fetches nothing, so the comments shown are the
     * single batch from loadComments.
     */
    @Override
    protected synchronized void requestLoadMore() {
        footAutoHide = true;

    }

    /**
     * Sends no request and sets no head view; contentItems stays null, so getDataCount reports 0
     * until something else fills the list.
     */
    public DetailAdapter() {
        super();

        AppUtils.getPrefs().edit().putString("CACHE_DETAIL_IMAGEINFO", "").apply();
    }


    //内容索引与列表位置一一对应
    private int mapIndex(int indexInSouce) {
        return indexInSouce;
    }

    /**
     * Sends the detail request and the count request one after the other without waiting, so
     * either callback may run first; each callback calls notifyDataSetChanged on its own.
     */
    private void loadStoryDetail() {

        String url = getDetailUrl(storyId);

        Http.post(url, ApiParams.draftParams(storyId, "2"),
                new DetailInfoBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {


                        // The outer try sends any failure while handling the response (a wrong
                        // response class, bad resource JSON, missing data or an unparsable width
                        // rate) to the same error screen as success != 1.
                        try {
                            storyInfo = (DetailInfoBean) response;
                            if (1 == storyInfo.success) {
                            /* 通报数据加载进度 */
                                if (mProgressCallback != null) {
                                    // The progress callback gets only these two raw values; it
                                    // runs before the resources are parsed, so the caller can
                                    // update its header first.
                                    HashMap<String, String> param = new HashMap<String, String>();
                                    param.put("userNickname", storyInfo.data.user_nickname);
                                    param.put("storyTitle", storyInfo.data.story_title);
                                    mProgressCallback.continueRunnable(param);
                                }

                                if (storyInfoListener != null) {
                                    storyInfoListener.onStoryInfo(storyInfo.data);

                                }


                                // Rebuilt on every successful response, so a second load replaces
                                // the first instead of adding to it.
                                resourceList = new ArrayList<>();
                                // story_resource holds the resource list as a JSON string, so it
                                // is parsed a second time into DetailContentBean.
                                List<DetailContentBean.ResourceArrayDataEntity> temp = JsonUtil.fromJson(storyInfo.data.story_resource, DetailContentBean.class).resource_array_data;
                                resourceList.addAll(temp);

                                //末尾追加底部占位项
                                resourceList.add(new DetailContentBean.ResourceArrayDataEntity(5));

                                // Grouping pass: a resource whose description type is not 2 is
                                // copied with `types` equal to that type. For a type-2 image at i,
                                // j counts the consecutive type-2 images from i whose
                                // ImageDisplayWidthRate is below 0.9. If j is 0 the image stays a
                                // single row; otherwise the entry at i becomes a type-10 group
                                // covering i..i+j-1. Example: [text, img 0.5, img 0.5, img 1.0,
                                // text] gives rows [text, group(start 1, imgs 2), img, text]. A
                                // single narrow image also becomes a group of one.
                                DetailContentBean.ResourceArrayDataEntity resourceArrayData;
                                contentItems = new ArrayList<>();
                                //进行类型归类，主要是多个小图类型的数据集合，显示布局不一样（流式布局，指定行）
                                //所以多张小图需要合成一个item
                                for (int i = 0; i < temp.size(); i++) {
                                    resourceArrayData = temp.get(i);
                                    if (resourceArrayData.resource_description.type != 2) {
                                        resourceArrayData.types = resourceArrayData.resource_description.type;
                                        contentItems.add(resourceArrayData);
                                    } else {
                                        int j = 0;
                                        for (int k = i; k < temp.size(); k++) {
                                            // Double.parseDouble throws on a null or non-numeric
                                            // rate, which ends the whole parse in the outer catch
                                            // and shows the error layout.
                                            if (temp.get(k).resource_description.type == 2 && Double.parseDouble(temp.get(k).resource_description.ImageDisplayWidthRate) < 0.9) {
                                                j++;
                                            } else {
                                                break;
                                            }
                                        }
                                        if (j == 0) {
                                            resourceArrayData.types = resourceArrayData.resource_description.type;
                                            contentItems.add(resourceArrayData);
                                        } else {
                                            // 重新定义一种类型
                                            resourceArrayData.start = i;
                                            resourceArrayData.imgs = j;
                                            resourceArrayData.types = 10;
                                            contentItems.add(resourceArrayData);
                                            // Together with the loop's i++, this resumes at the
                                            // first resource after the group; in the example above
                                            // i goes from 1 to 2 here and 3 after the increment.
                                            i = i + j - 1;
                                        }
                                    }
                                }
                                // Closing row; getItemType reads its `type` field as 5 and gives
                                // it the bottom layout.
                                contentItems.add(new DetailContentBean.ResourceArrayDataEntity(5));
                                // The list refreshes before the image index below is built; the
                                // index is needed only when an image is tapped.
                                notifyDataSetChanged();
                                //收集图片信息，用于大图浏览和定位
                                if (imagePopInfos == null) imagePopInfos = new ArrayList<>();
                                // imagePopInfos is reused and emptied, and imgInitPosts is
                                // replaced, so both restart from zero and stay the same length.
                                imagePopInfos.clear();
                                imgInitPosts = new ArrayList<>();
                                // Every image gets one entry in both lists: rows of type 2 or 4
                                // add one, and a group adds one per image, each pointing at the
                                // group's row. The height comes from the row's own description,
                                // which for a group is its first image. Example: rows [text,
                                // group(url1, url2), image(url3)] give imgInitPosts [(1,url1),
                                // (1,url2), (2,url3)], and tapping url2 opens the viewer at index
                                // 1.
                                for (int i = 0; i < contentItems.size(); i++) {
                                    // A failing row (for example an unparsable crop) stops adding
                                    // entries for that row only; entries added earlier stay in
                                    // place and the loop continues with the next row.
                                    try {
                                        if (contentItems.get(i).types == 2 || contentItems.get(i).types == 4) {

                                            imgInitPosts.add(new DetailInfoStateBean.ImgsInitPostEntity(i, contentItems.get(i).image_url, (int) (getDisplaySize(contentItems.get(i).resource_description)[1])));
                                            imagePopInfos.add(new ImagePopwInfoBean(contentItems.get(i).image_url, contentItems.get(i).resource_description.ImageDescription, contentItems.get(i).resource_description.ImageDescription));

                                        } else if (contentItems.get(i).types == 10) {

                                            for (int j = contentItems.get(i).start; j < contentItems.get(i).start + contentItems.get(i).imgs; j++) {
                                                imgInitPosts.add(new DetailInfoStateBean.ImgsInitPostEntity(i, resourceList.get(j).image_url, (int) (getDisplaySize(contentItems.get(i).resource_description)[1])));
                                                imagePopInfos.add(new ImagePopwInfoBean(resourceList.get(j).image_url, resourceList.get(j).resource_description.ImageDescription, resourceList.get(j).resource_description.ImageDescription));

                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                            } else {

                                // The server refused the story: the decoded error_message is
                                // shown, and every view in the RecyclerView's parent is replaced
                                // with the error layout.
                                try {
                                    UiUtils.showToast(StringCodec.urlDecode(storyInfo.error_message));
                                    ViewGroup parent = (ViewGroup) recyclerView.getParent();
                                    parent.removeAllViews();
                                    parent.addView(UiUtils.inflateView(R.layout.error_layout));
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }


                            }
                        } catch (Exception e) {

                            try {
                                UiUtils.showToast(StringCodec.urlDecode(storyInfo.error_message));
                                ViewGroup parent = (ViewGroup) recyclerView.getParent();
                                parent.removeAllViews();
                                parent.addView(UiUtils.inflateView(R.layout.error_layout));
                            } catch (Exception e2) {

                                e.printStackTrace();
                            }
                        }
                    }

                    // A network failure posts LoadingEvent(true) first, so listeners can end their
                    // loading state, and then swaps in the error layout.
                    @Override
                    public void onError(String error) {
                        EventBus.getDefault().post(new LoadingEvent(true));
                        try {
                            ViewGroup parent = (ViewGroup) recyclerView.getParent();
                            parent.removeAllViews();
                            parent.addView(UiUtils.inflateView(R.layout.error_layout));
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                    // Hides loadingView and removes it from parentView, both taken in
                    // setRecyclerView, and then posts LoadingEvent(true).
                    @Override
                    public void saveJson(String json) {
                        try {
                            loadingView.setVisibility(View.GONE);
                            parentView.removeView(loadingView);
                            EventBus.getDefault().post(new LoadingEvent(true));
                            Logger.debug("当前进入了移除动画");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


        /* 点赞 收藏 评论数量 */
        String urlStatInfo = getStoryCountUrl(storyId);


        // Count request with the same parameters; its result fills storyStatInfo, which
        // toggleInspire, toggleCollect and getStoryCountData read.
        Http.post(urlStatInfo, ApiParams.draftParams(storyId, "2"),
                new DetailInfoBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            storyStatInfo = (DetailInfoBean) response;

                            // The stat listener gets the data before the refresh; a refusal
                            // replaces the list with the error layout, just as the detail request
                            // does.
                            if (1 == storyStatInfo.success) {
                                if (storyStatListener != null) {
                                    storyStatListener.onStoryStat(storyStatInfo.data);

                                }
                                notifyDataSetChanged();
                            } else {
                                try {
                                    UiUtils.showToast(StringCodec.urlDecode(storyStatInfo.error_message));
                                    ViewGroup parent = (ViewGroup) recyclerView.getParent();
                                    parent.removeAllViews();
                                    parent.addView(UiUtils.inflateView(R.layout.error_layout));
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {

                            try {
                                UiUtils.showToast(StringCodec.urlDecode(storyInfo.error_message));
                                ViewGroup parent = (ViewGroup) recyclerView.getParent();
                                parent.removeAllViews();
                                parent.addView(UiUtils.inflateView(R.layout.error_layout));
                            } catch (Exception e2) {

                                e.printStackTrace();
                            }
                        }

                    }

                    // A network failure here is silent; storyStatInfo stays null, so the toggles
                    // only check login and getStoryCountData returns null.
                    @Override
                    public void onError(String msg) {


                    }

                    // Removes the loading view as the detail callback does; whichever callback
                    // arrives first removes it.
                    @Override
                    public void saveJson(String json) {
                        try {
                            loadingView.setVisibility(View.GONE);
                            parentView.removeView(loadingView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


    }

    /**
     * Sends one request with page parameters "0" and "3". Only a response with success 1 is
     * stored, followed by a refresh; errors and exceptions leave comments as they were.
     */
    public void loadComments() {
        String url = getCommentUrl(storyId);


        Http.postWithBody(url, DetailActivity_revise.class, ApiParams.pageParams("0", "3"),
                new CommentListBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        CommentListBean commentList;
                        try {
                            commentList = (CommentListBean) response;
                            if (1 == commentList.success) {
                                comments = commentList;
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void saveJson(String json) {

                    }
                });

    }

    /**
     * The holder reads the view type from itemView's tag, so the item view must carry that tag by
     * the time this runs.
     */
    @Override
    protected BaseRecyclerViewAdapter.ViewHolder createViewHolder(View itemView) {
        return new DetailViewHolder(itemView);
    }

    /**
     * Only text, title, image, video, bottom and header get their own layouts; every other code,
     * including the 99 and -1 that getItemType can return, gets the empty nullview.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case typeText:
                view = UiUtils.inflateView(R.layout.item_detail_text);
                break;
            case typeTitle:
                view = UiUtils.inflateView(R.layout.item_detail_title);
                break;
            case typeImage:
                view = UiUtils.inflateView(R.layout.item_detail_image);
                break;
            case typeVideo:
                view = UiUtils.inflateView(R.layout.item_detail_video);
                break;
            // The empty_temp spacer is shown only when there is no header.
            case typeBottom:
                view = UiUtils.inflateView(R.layout.item_detail_source_bottom);

                View tempView = view.findViewById(R.id.empty_temp);

                if (hasHeader) {
                    tempView.setVisibility(View.GONE);
                } else {
                    tempView.setVisibility(View.VISIBLE);
                }
                break;
            case typeHeader:
                view = UiUtils.inflateView(R.layout.item_head_50dp);
                break;
            default:
                view = UiUtils.inflateView(R.layout.nullview);
                break;
        }


        return view;
    }

    /**
     * The last position, one beyond contentItems, is the header row. Otherwise the entry's `type`
     * field is checked first (6 gives title, 5 gives the bottom section), then its `types` value:
     * 3 title, 5 video, 2/4/10 image, 1 text. An unlisted `types` value returns -1, and an
     * exception such as a null list returns 99.
     */
    @Override
    protected int getItemType(int position) {

        if (position == getDataCount() - 1) {
            return typeHeader;
        }

        int _type = 0;
        try {
            _type = contentItems.get(position).type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_type == 6) {

            return typeTitle;
        } else if (_type == 5) {

            return typeBottom;
        } else {
            int indexInContent = mapIndex(position);
            if (indexInContent == -1) {
                return 99;
            }
            try {
                switch (contentItems.get(indexInContent).types) {
                    case 3:
                        return typeTitle;

                    case 5:
                        //视频播放
                        return typeVideo;

                    case 2:
                        return typeImage;
                    case 4:
                        //视频封面图片按图片显示
                        return typeImage;
                    case 10:
                        return typeImage;
                    case 1:
                        return typeText;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 99;
            }
        }


        return -1;
    }

    /**
     * Reads the view type from the tag as an Integer, which must be present. A playing video is
     * reset so it stops when scrolled away. For title rows, text selection is switched off, and
     * bindDataItem switches it back on at the next bind. Text holders have no titleView, so the
     * null check skips them.
     */
    public void recycleHolder(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int viewType = (Integer) holder.itemView.getTag();

        if (holder instanceof DetailViewHolder) {
            currentHolder = ((DetailViewHolder) holder);

            if (viewType == typeVideo && currentHolder.videoView != null) {
                if (currentHolder.videoView.isPlay()) {
                    currentHolder.videoView.resetView();

                }
            } else if (viewType == typeText || viewType == typeTitle) {
                if (currentHolder.titleView != null) {
                    currentHolder.titleView.setTextIsSelectable(false);

                }
            }

        }
    }


    private View loadingView;
    private ViewGroup parentView;

    /**
     * Inflates the full-screen loading view and keeps the RecyclerView's parent, so the response
     * callbacks can later take the loading view out of it.
     */
    @Override
    public void setRecyclerView(RecyclerView recyclerView) {
        super.setRecyclerView(recyclerView);
        loadingView = UiUtils.inflateView(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.debug("当前进入了加载动画方法中");
        parentView = (ViewGroup) recyclerView.getParent();


    }

    /**
     * Response of the detail request; bindDataItem binds nothing while it is null.
     */
    private DetailInfoBean storyInfo;
    /**
     * Response of the count request; the toggles change its data in place.
     */
    private DetailInfoBean storyStatInfo;

    /**
     * Always returns false. Content rows compute curType and lastType to size the divider above
     * images and videos and to choose between a single image and a group. The bottom row uses
     * storyInfo and comments. Header rows and any bind before storyInfo arrives fill nothing.
     */
    @Override
    protected boolean bindDataItem(ViewHolder holder, int position, int type) {

        if (type == typeHeader) {
            return false;
        }

        final DetailViewHolder vh = (DetailViewHolder) holder;
        int positionAndHeader = position;
        final int indexInContent = mapIndex(position);
        // Layout params are reset on every bind, so a reused view never keeps a size set for an
        // earlier row.
        vh.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (storyInfo == null) {
            Logger.debug("信息（网络请求部分）");


        } else {

            final DetailInfoBean.DataEntity data = storyInfo.data;


            if (data == null) {
                // 无详情数据时不绑定
            } else if (type == typeBottom) {
                // Must be stored before bindTags below, which writes the tags into bottomHolder.
                bottomHolder = vh;


                //进行加载更多的相关操作
                loadMoreView.setOnClickListener(itemClickListener2);

                if (hasHeader) {
                    loadMoreView.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(data.story_ref_info)) {
                    vh.coprView.setVisibility(View.GONE);
                } else {

                    vh.coprView.setVisibility(View.VISIBLE);

                    vh.coprView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCopyrightDialog(data.story_ref_info);
                        }
                    });
                }


                bindTags(data.story_tag);
                // Null or empty recommendations hide both the list and its title, so a reused
                // bottom row never shows stale stories.
                if (data.recommend_story_list != null && data.recommend_story_list.size() > 0) {
                    vh.storyListView.setVisibility(View.VISIBLE);
                    vh.storyListTitleView.setVisibility(View.VISIBLE);
                    vh.storyListView.setData(data.recommend_story_list);
                } else {
                    vh.storyListView.setVisibility(View.GONE);
                    vh.storyListTitleView.setVisibility(View.GONE);
                }


                vh.editNameView.setText(StringCodec.urlDecode(data.user_nickname));
                //打开作者主页
                vh.personInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAuthorHome();
                    }
                });


                //头像url地址
                ImageLoader.loadImage(data.user_avatar, vh.headImageView);


                //进行动态评论添加
                vh.commentListLayout.removeAllViews();

                // One row is inflated per comment, and the list's old children are removed first,
                // so rows never pile up across binds. Each row's avatar opens the commenter's home
                // by index through openCommenterHome.
                if (comments != null) {
                    vh.hotCommentLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < comments.data.size(); i++) {
                        final int dataPosition = i;
                        View commentView = View.inflate(UiUtils.getContext(), R.layout.item_comment_content_story, null);
                        SimpleDraweeView avatarView = (SimpleDraweeView) commentView.findViewById(R.id.itemCommentImage);
                        YT_TextView nicknameView = (YT_TextView) commentView.findViewById(R.id.itemCommentTitle);
                        YT_TextView timeView = (YT_TextView) commentView.findViewById(R.id.itemCommentTime);
                        YT_TextView contentView = (YT_TextView) commentView.findViewById(R.id.itemCommentInfo);

                        CommentListBean.DataEntity comment = comments.data.get(i);
                        //评论者用户头像
                        ImageLoader.loadImage(comment.user_avatar, avatarView);

                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCommenterHome(dataPosition);
                            }
                        });

                        nicknameView.setText(StringCodec.urlDecode(comment.user_nickname));
                        timeView.setText(AppUtils.formatTimeAgo(comment.create_time));
                        contentView.setText(StringCodec.urlDecode(comment.comment_text));
                        YT_TextView replyInfoView = (YT_TextView) commentView.findViewById(R.id.itemCommentInfoReply);

                        // Only the first reply is shown, as "nickname:text".
                        List<CommentListBean.DataEntity.ReplyCommentListEntity> replyComments = comment.reply_comment_list;
                        if (replyComments != null) {
                            if (replyComments.size() > 0) {
                                replyInfoView.setVisibility(View.VISIBLE);
                                CommentListBean.DataEntity.ReplyCommentListEntity replyComment = replyComments.get(0);
                                String str = StringCodec.urlDecode(replyComment.user_nickname) + ":" + StringCodec.urlDecode(replyComment.comment_text);
                                SpannableString replyText = new SpannableString(str);

                                //去掉下划线
                                replyText.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {

                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }

                                }, 0, StringCodec.urlDecode(replyComment.user_nickname).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                //深绿色
                                ForegroundColorSpan nicknameColor = new ForegroundColorSpan(Color.parseColor("#349b99"));
                                // Both spans cover the decoded nickname plus the colon; for
                                // nickname "Amy" the range is 0 to 4, which is "Amy:".
                                replyText.setSpan(nicknameColor, 0, StringCodec.urlDecode(replyComment.user_nickname).length() + 1, Spanned
                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                                replyInfoView.setText(replyText);
                            } else {
                                replyInfoView.setVisibility(View.GONE);
                            }

                        } else {
                            replyInfoView.setVisibility(View.GONE);
                        }

                        // Opens the comment screen with selectedTexts as they are at tap time: the
                        // text and id of whichever title or text row was bound last, not the
                        // tapped comment. An empty text falls back to the decoded story title, and
                        // an empty id to "".
                        commentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String text = selectedTexts[0];
                                String id = selectedTexts[1];

                                String title = storyInfo.data.story_title;

                                //进行跳转写评论页面（intent）
                                Intent intent = new Intent(UiUtils.getContext(), CommentActivity.class);

                                intent.putExtra("storyId", storyId);
                                intent.putExtra("storyContent", TextUtils.isEmpty(text) ? StringCodec.urlDecode(title) : text);
                                intent.putExtra("storyCommentId", TextUtils.isEmpty(id) ? "" : id);
                                intent.putExtra("storyTitle", StringCodec.urlDecode(title));
                                intent.putExtra("itemCount", comments.total + "");

                                intent.putExtra("byDetailActivity", true);
                                UiUtils.getTopActivity().startActivity(intent);

                            }
                        });
                        vh.commentListLayout.addView(commentView);
                    }
                    // The label invites the user to see more comments when a list exists and to
                    // write the first one otherwise.
                    vh.moreCommentView.setText("查看更多评论");
                } else {
                    vh.hotCommentLayout.setVisibility(View.GONE);
                    vh.moreCommentView.setText("快去评论吧");
                }

                // Both branches build the same intent; they differ only in itemCount, which is
                // comments.total or "0" when no comments have loaded.
                vh.moreCommentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (comments != null) {
                            String text = selectedTexts[0];
                            String id = selectedTexts[1];

                            String title = storyInfo.data.story_title;

                            Intent intent = new Intent(UiUtils.getContext(), CommentActivity.class);
                            intent.putExtra("storyId", storyId);
                            intent.putExtra("storyContent", TextUtils.isEmpty(text) ? StringCodec.urlDecode(title) : text);
                            intent.putExtra("storyCommentId", TextUtils.isEmpty(id) ? "" : id);
                            intent.putExtra("storyTitle", StringCodec.urlDecode(title));

                            intent.putExtra("itemCount", comments.total + "");
                            intent.putExtra("byDetailActivity", true);
                            UiUtils.getTopActivity().startActivity(intent);
                        } else {
                            String text = selectedTexts[0];
                            String id = selectedTexts[1];

                            String title = storyInfo.data.story_title;

                            Intent intent = new Intent(UiUtils.getContext(), CommentActivity.class);
                            intent.putExtra("storyId", storyId);
                            intent.putExtra("storyContent", TextUtils.isEmpty(text) ? StringCodec.urlDecode(title) : text);
                            intent.putExtra("storyCommentId", TextUtils.isEmpty(id) ? "" : id);
                            intent.putExtra("storyTitle", StringCodec.urlDecode(title));
                            intent.putExtra("itemCount", "0");
                            intent.putExtra("byDetailActivity", true);
                            UiUtils.getTopActivity().startActivity(intent);
                        }

                    }
                });

            } else {

                // Row classes for the divider rules: 1 is text or title, 2 is an image or video
                // without caption, 7 is one with a caption, and 10 is an image group. Only
                // lastType sizes the divider; curType chooses between the group and single-image
                // paths.
                int curType = 1;
                int lastType = 1;


                //当前Item的类型
                if (positionAndHeader >= 0) {
                    DetailContentBean.ResourceArrayDataEntity itemData = contentItems.get(mapIndex(positionAndHeader));
                    switch (type) {
                        case typeTitle:
                        case typeText:
                            curType = 1;
                            break;
                        case typeImage:

                            if (itemData.types == 2) {
                                if (TextUtils.isEmpty(itemData.resource_description.ImageDescription)) {
                                    curType = 2;
                                } else {
                                    curType = 7;
                                }
                            } else if (itemData.types == 4) {
                                //视频封面图片
                                if (TextUtils.isEmpty(itemData.resource_description.CoverDescription)) {
                                    curType = 2;
                                } else {
                                    curType = 7;
                                }
                            } else {
                                /*多图放入集合*/
                                curType = 10;
                            }

                            break;

                        case typeVideo:
                            if (TextUtils.isEmpty(itemData.resource_description.VideoTextInfo)) {
                                curType = 2;
                            } else {
                                curType = 7;
                            }
                            break;
                    }
                }


                //上一个Item的类型
                if (positionAndHeader > 0) {
                    // Unlike curType, this reads resource_description.type, so a preceding group
                    // row is classed by its first image's caption as 2 or 7.
                    DetailContentBean.ResourceArrayDataEntity itemData = contentItems.get(mapIndex(positionAndHeader - 1));
                    switch (getItemType(positionAndHeader - 1)) {
                        case typeTitle:
                        case typeText:
                            lastType = 1;
                            break;
                        case typeImage:

                            if (itemData.resource_description.type == 2) {
                                if (TextUtils.isEmpty(itemData.resource_description.ImageDescription)) {
                                    lastType = 2;
                                } else {
                                    lastType = 7;
                                }
                            } else if (itemData.resource_description.type == 4) {
                                //视频封面图片
                                if (TextUtils.isEmpty(itemData.resource_description.CoverDescription)) {
                                    lastType = 2;
                                } else {
                                    lastType = 7;
                                }
                            } else {
                                lastType = 10;
                            }

                            break;

                        case typeVideo:
                            if (TextUtils.isEmpty(itemData.resource_description.VideoTextInfo)) {
                                lastType = 2;
                            } else {
                                lastType = 7;
                            }
                            break;


                    }
                }

                if (indexInContent != -1) {
                    final DetailContentBean.ResourceArrayDataEntity itemData = contentItems.get(indexInContent);
                    switch (type) {
                        case typeTitle: {

                            // Selection is turned on here because recycleHolder turns it off when
                            // the row leaves the window.
                            vh.titleView.setTextIsSelectable(true);
                            String content = itemData.resource_description.TitleInfo;

                            vh.titleView.setText(content);


                            // With no channel name the fixed label "YT推荐" is shown.
                            if (data == null || data.channel_name == null || TextUtils.isEmpty(data.channel_name)) {

                                vh.channelView.setText("YT推荐");
                            } else {

                                //添加文字分类项
                                vh.channelView.setText(data.channel_name);
                            }

                            // The title's text and resource id become the default context for the
                            // comment screens.
                            selectedTexts[0] = content;
                            selectedTexts[1] = "" + itemData.resource_id;


                            vh.timeView.setText(AppUtils.formatTimeAgo(data.story_create_time));


                            break;
                        }


                        case typeText: {

                            vh.contentTextView.setTextIsSelectable(true);
                            String content = itemData.resource_description.TextInfo;

                            // Defaults are 15sp, not bold, not italic and left-aligned; each field
                            // is parsed on its own, so "18" for size gives 18 while a non-numeric
                            // value keeps 15 without affecting the others.
                            int size = 15, isBold = 0, isItalic = 0, alignment = 0;
                            try {
                                size = Integer.parseInt(itemData.resource_description.TextFontSize);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                isBold = Integer.parseInt(itemData.resource_description.TextFontIsBold);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                isItalic = Integer.parseInt(itemData.resource_description.TextFontIsItalic);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                alignment = Integer.parseInt(itemData.resource_description.TextAlignment);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // TextColor is "r,g,b,a"; an empty or unparsable value yields opaque
                            // black.
                            int color = parseTextColor(itemData.resource_description.TextColor);

                            applyTextStyle(vh.contentTextView, color, alignment, size, isBold, isItalic);

                            //需要对文字进行格式化处理
                            vh.contentTextView.setText(formatText(content));

                            // Overwrites the shared selection, so after a bind the comment screens
                            // receive this paragraph's text and id.
                            selectedTexts[0] = content;
                            selectedTexts[1] = "" + itemData.resource_id;
                            break;
                        }
                        case typeVideo: {

                            // Gap above a video: 20dp after a captioned item, 28dp after an
                            // uncaptioned image or video, and 10dp otherwise, including after
                            // text.
                            switch (lastType) {
                                case 7:
                                    vh.dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(20)));
                                    break;
                                case 2:
                                    vh.dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(28)));
                                    break;

                                default:
                                    vh.dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(10)));
                                    break;
                            }


                            // Without a video view the divider is the only change.
                            if (vh.videoView == null) {
                                break;
                            }


                            // Holds the last video row bound, whether or not it plays, so
                            // stopVideo acts on that view.
                            playingVideoView = vh.videoView;
                            // With no video URL the view gets an empty URL and only the cover
                            // picture.
                            if (TextUtils.isEmpty(itemData.resource_description.VideoUrl)) {
                                vh.videoView.setVideoUrl("", itemData.resource_description.VideoPicUrl);

                            } else {


                                vh.videoView.setVideoUrl(itemData.resource_description.VideoUrl, itemData.resource_description.VideoPicUrl);
                            }


                            // VideoTotalTime is in seconds: 125 gives "2’5”" and 45 gives "0’45”";
                            // seconds are not zero-padded, and zero or less clears the tag.
                            int total = itemData.resource_description.VideoTotalTime;
                            if (total > 0) {
                                String timeTag;
                                if (total >= 60) {
                                    timeTag = total / 60 + "’" + total % 60 + "”";
                                } else {
                                    timeTag = "0’" + total % 60 + "”";
                                }
                                vh.videoView.setTimeTag(timeTag);
                            } else {
                                vh.videoView.setTimeTag("");
                            }

                            if (TextUtils.isEmpty(itemData.resource_description.VideoTextInfo)) {
                                vh.videoInfoView.setVisibility(View.GONE);
                            } else {
                                vh.videoInfoView.setVisibility(View.VISIBLE);

                                vh.videoInfoView.setText(StringCodec.urlDecode(itemData.resource_description.VideoTextInfo));
                                // Captions share one style: gray, centred, italic, 10sp.
                                applyTextStyle(vh.videoInfoView, UiUtils.getColor2(R.color.color_999999), 1, 10, 0, 1);
                            }

                            break;
                        }
                        case typeImage:

                            // Gap above an image: 20dp after a captioned item, 28dp after text or
                            // a title, and 10dp otherwise.
                            switch (lastType) {
                                case 7:
                                    vh.dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(20)));
                                    break;
                                case 1:
                                    vh.dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(28)));
                                    break;

                                default:
                                    vh.dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(10)));
                                    break;
                            }

                            // The existing layout params are changed in place and later reused for
                            // the single or large image view; width is the list's width and height
                            // follows the crop's aspect.
                            final float[] displaySize = getDisplaySize(itemData.resource_description);
                            ViewGroup.LayoutParams layoutParams = vh.imageView.getLayoutParams();
                            layoutParams.width = (int) displaySize[0];
                            layoutParams.height = (int) displaySize[1];

                            // Group rows (curType 10) take the custom layout; every other curType
                            // goes to the single-image path below.
                            if (curType != 2 && curType != 7) {
                                switch (curType) {
                                    case 10:
                                        //显示自定义部分的布局,普通图片隐藏

                                        try {
                                            // The single-image views are hidden because this
                                            // holder may have shown a single image before.
                                            vh.imageDescView.setVisibility(View.GONE);
                                            vh.imageView.setVisibility(View.GONE);
                                            vh.largeImageView.setVisibility(View.GONE);
                                            vh.imageLayout.setVisibility(View.VISIBLE);

                                            //对当前资源项中的所有多图的数据进行遍历解析，放入到集合中，用于数据的布局展示等情况（注意图片的下标）
                                            List<DetailContentBean.ResourceArrayDataEntity> group = new ArrayList<>();
                                            // The group's images are read from resourceList at
                                            // start..start+imgs-1, e.g. start 1 and imgs 2 give
                                            // indices 1 and 2.
                                            ArrayList<ImgBean.ImgList> imgs = new ArrayList<>();

                                            group.clear();
                                            for (int i = itemData.start; i < itemData.start + itemData.imgs; i++) {
                                                group.add(resourceList.get(i));
                                            }

                                            imgs.clear();
                                            for (int i = 0; i < group.size(); i++) {

                                                // Each image carries its URL, id, pixel crop,
                                                // display width rate and fractional crop, which the
                                                // layout helper uses to size it.
                                                imgs.add(new ImgBean.ImgList(group.get(i).image_url, group.get(i).resource_id
                                                        , group.get(i).resource_description.ImageCropRect, group.get(i).resource_description.ImageDisplayWidthRate, group.get(i).resource_description.ImageCropRectRate));
                                            }

                                            //进行图片資源项相关数据的展示
                                            final ImgBean imgBean = ImageLayoutUtils.setData(JsonUtil.toJson(new ImgBean(imgs)));
                                            List<ImgBean.ImgList> measureImgs = new ArrayList<>();
                                            measureImgs.clear();
                                            // measure returns one entry per image with its imgType
                                            // and height-to-width ratio.
                                            measureImgs.addAll(ImageLayoutUtils.measure(imgBean));
                                            vh.imageLayout.setImgBean(imgBean);
                                            ViewGroup.LayoutParams layoutParams1 = vh.imageLayout.getLayoutParams();
                                            // The container spans the window width, and its height
                                            // is the tallest layout the helper reports plus 10
                                            // pixels.
                                            layoutParams1.height = ImageLayoutUtils.getMaxCustom(imgBean) + 10;
                                            layoutParams1.width = ImageLayoutUtils.getWindowWidth();
                                            vh.imageLayout.setLayoutParams(layoutParams1);
                                            //添加之前先清理一次
                                            vh.imageLayout.removeAllViews();
                                            for (int i = 0; i < measureImgs.size(); i++) {
                                                int subImageLayouWidth = 0, subImageLayouHeight = 0;

                                                // Each imgType takes a share of maxWidth for both
                                                // sides: 1_1 full, 1_2 half, 1_3 a third and 2_3 two
                                                // thirds. With maxWidth 1000 and ratio 0.75,
                                                // TYPE_1_2 gives 500 x 375 and TYPE_2_3 gives 666 x
                                                // 500 after integer division. Any other imgType
                                                // leaves both at 0.
                                                if (measureImgs.get(i).imgType.equals("TYPE_1_1")) {
                                                    subImageLayouWidth = ImageLayoutUtils.maxWidth;
                                                    subImageLayouHeight = (int) (ImageLayoutUtils.maxWidth * measureImgs.get(i).ratio);
                                                } else if (measureImgs.get(i).imgType.equals("TYPE_1_3")) {
                                                    subImageLayouWidth = ImageLayoutUtils.maxWidth / 3;
                                                    subImageLayouHeight = (int) (ImageLayoutUtils.maxWidth * measureImgs.get(i).ratio) / 3;
                                                } else if (measureImgs.get(i).imgType.equals("TYPE_1_2")) {
                                                    subImageLayouWidth = ImageLayoutUtils.maxWidth / 2;
                                                    subImageLayouHeight = (int) (ImageLayoutUtils.maxWidth * measureImgs.get(i).ratio) / 2;
                                                } else if (measureImgs.get(i).imgType.equals("TYPE_2_3")) {
                                                    subImageLayouWidth = ImageLayoutUtils.maxWidth / 3 * 2;
                                                    subImageLayouHeight = (int) (ImageLayoutUtils.maxWidth * measureImgs.get(i).ratio) / 3 * 2;
                                                }

                                                View viewCtt = View.inflate(UiUtils.getContext(), R.layout.layout_img, null);
                                                final ImageView imageView = (ImageView) viewCtt.findViewById(R.id.iv);

                                                ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
                                                // Removing 20 pixels from each side leaves a gap
                                                // between neighbouring images, e.g. 500 x 375
                                                // becomes 480 x 355.
                                                layoutParams2.height = subImageLayouHeight - 20;

                                                layoutParams2.width = subImageLayouWidth - 20;


                                                imageView.setLayoutParams(layoutParams2);
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                // A solid colour shows until the bitmap arrives.
                                                imageView.setImageResource(R.color.colorTitle);

                                                // The loop index is copied so the callbacks read
                                                // this image's entries; the crop callback reads
                                                // imgBean.imgList at that index, which relies on
                                                // measure keeping imgList's order.
                                                final int finalI = i;

                                                //按裁剪比例截取图片后显示
                                                Glide.with(UiUtils.getContext()).load(measureImgs.get(i).image_url).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                                                        try {
                                                            //定义原始图片的宽高
                                                            String[] params = imgBean.imgList.get(finalI).ImageCropRectRate.split(",");
                                                            final int height = bitmap.getHeight();
                                                            final int width = bitmap.getWidth();
                                                            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, (int) (Double.parseDouble(params[0]) * width), (int) (height * Double.parseDouble(params[1])), (int) (width * Double.parseDouble(params[2])), (int) (height * Double.parseDouble(params[3])));
                                                            imageView.setImageBitmap(bitmap1);

                                                        } catch (Exception e) {
                                                        }

                                                    }
                                                });


                                                imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {


                                                        try {


                                                            if (imagePopInfos != null && imagePopInfos.size() > 0) {


                                                                // The image is found by URL, so if the same URL
                                                                // appears twice the first entry's index is used; -1
                                                                // means it is not indexed and nothing opens.
                                                                final int index = indexOfImage(imgInitPosts, measureImgs.get(finalI).image_url);
                                                                if (index != -1) {
                                                                    ImagePopView.showImagePopw(imagePopInfos, index, new Continuable() {

                                                                        @Override
                                                                        public void continueRunnable(Map<String, String> param) {

                                                                            try {
                                                                                // The viewer reports the image it ended on; the list
                                                                                // scrolls to that image's row index plus one, with
                                                                                // an offset of half the image's height plus
                                                                                // base25dp.
                                                                                final int position = Integer.parseInt(param.get("index"));
                                                                                //找到这张图片的所属position

                                                                                DetailInfoStateBean.ImgsInitPostEntity data = imgInitPosts.get(position);


                                                                                //进行定位跳转
                                                                                ((LinearLayoutManager) DetailAdapter.this.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(data.position + 1, data.sizeHeight / 2 + UiUtils.getDimensionOffset(R.dimen.base25dp));


                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }
                                                                    });
                                                                }

                                                            }
                                                        } catch (Exception e2) {

                                                            UiUtils.showToast("error");
                                                        }
                                                    }
                                                });


                                                vh.imageLayout.addView(viewCtt);

                                            }


                                        } catch (Exception e) {
                                        }

                                        break;
                                    default:
                                        break;

                                }


                            } else {

                                //显示普通图片隐藏多图布局
                                vh.imageLayout.setVisibility(View.GONE);

                                // The single-image path hides the group container that this holder
                                // may have shown before.
                                try {


                                    //超大图的加载操作
                                    if (UiUtils.isLargeImage(layoutParams.width, layoutParams.height, "")) {
                                        vh.imageView.setVisibility(View.GONE);
                                        vh.largeImageView.setVisibility(View.VISIBLE);
                                        vh.largeImageView.setLayoutParams(layoutParams);

                                        vh.largeImageView.setMinimumScaleType(2);

                                        try {


                                            Logger.debug(itemData.image_url);
                                            // downloadOnly hands back the cached file, which the
                                            // subsampling view shows at scale 1 anchored at the
                                            // top-left corner.
                                            Glide.with(BaseApplication.getInstance())
                                                    .load(itemData.image_url)
                                                    .downloadOnly(new SimpleTarget<File>() {
                                                        @Override
                                                        public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                                            vh.largeImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1, new PointF(0, 0) //放置位置
                                                                    , 0));
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {

                                        vh.imageView.setVisibility(View.VISIBLE);
                                        vh.largeImageView.setVisibility(View.GONE);
                                        vh.imageView.setLayoutParams(layoutParams);


                                        // When image_ave is present it sets the placeholder colour
                                        // shown until the image loads.
                                        if (!TextUtils.isEmpty(itemData.image_ave)) {
                                            AppUtils.setPlaceholderColor(itemData.image_ave, vh.imageView);
                                        }
                                        ImageLoader.loadImage(itemData.image_url, vh.imageView);
                                    }
                                    vh.imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            try {
                                                if (imagePopInfos != null && imagePopInfos.size() > 0) {
                                                    // Same lookup as for group images: the tapped URL's
                                                    // first index in imgInitPosts opens the viewer, and
                                                    // its callback scrolls back to the picked image's
                                                    // row.
                                                    final int index = indexOfImage(imgInitPosts, itemData.image_url);
                                                    if (index != -1) {
                                                        ImagePopView.showImagePopw(imagePopInfos, index, new Continuable() {
                                                            //调用单个图片观察
                                                            @Override
                                                            public void continueRunnable(Map<String, String> param) {

                                                                try {
                                                                    final int position = Integer.parseInt(param.get("index"));
                                                                    //找到这张图片的所属position

                                                                    DetailInfoStateBean.ImgsInitPostEntity data = imgInitPosts.get(position);


                                                                    //进行定位跳转
                                                                    ((LinearLayoutManager) DetailAdapter.this.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(data.position + 1, data.sizeHeight / 2 + UiUtils.getDimensionOffset(R.dimen.base25dp));


                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });


                                    // Captions come from ImageDescription for type 2 and
                                    // CoverDescription for type 4; newlines are doubled before
                                    // decoding, so "a\nb" is shown as "a\n\nb", and only newlines
                                    // present before decoding are doubled.
                                    if (itemData.resource_description.type == 2) {

                                        String content = itemData.resource_description.ImageDescription;

                                        if (TextUtils.isEmpty(content)) {
                                            vh.imageDescView.setVisibility(View.GONE);
                                            // Breaking here leaves the switch, so a hidden caption
                                            // skips the style call below.
                                            break;
                                        } else {
                                            vh.imageDescView.setVisibility(View.VISIBLE);
                                            vh.imageDescView.setText(StringCodec.urlDecode(content.replace("\n", "\n\n")));

                                        }
                                    } else if (itemData.resource_description.type == 4) {

                                        String content = itemData.resource_description.CoverDescription;

                                        if (TextUtils.isEmpty(content)) {
                                            vh.imageDescView.setVisibility(View.GONE);
                                            break;
                                        } else {
                                            vh.imageDescView.setVisibility(View.VISIBLE);

                                            vh.imageDescView.setText(StringCodec.urlDecode(content.replace("\n", "\n\n")));

                                        }


                                    } else {

                                        vh.imageDescView.setVisibility(View.GONE);

                                    }


                                    // Captions share the gray, centred, italic 10sp style used for
                                    // video captions.
                                    applyTextStyle(vh.imageDescView, UiUtils.getColor2(R.color.color_999999), 1, 10, 0, 1);


                                } catch (Exception e) {
                                }

                            }


                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Linear search for the first entry whose URL equals image_url; for [(1,"a"), (1,"b"),
     * (2,"c")] and "b" it returns 1, and it returns -1 when nothing matches or the list is empty.
     */
    private int indexOfImage(List<DetailInfoStateBean.ImgsInitPostEntity> data, String image_url) {
        int index;

        for (index = 0; index < data.size(); index++) {

            final DetailInfoStateBean.ImgsInitPostEntity data2 = data.get(index);


            // image_url is the receiver, so a null URL throws, and the callers' try blocks absorb
            // it.
            if (image_url.equals(data2.image_url)) {
                break;
            }

        }

        if (index == data.size()) {
            index = -1;
        }

        return index;

    }


    /**
     * @param str
     * @return 文本原样返回
     */
    public String formatText(String str) {
        // Text rows pass their content through here before display; the string comes back
        // unchanged.
        return str;
    }

    /**
     * Applied to loadMoreView the next time the bottom row binds.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener2 = listener;
    }


    private void showCopyrightDialog(String copr) {

        final AlertDialog dialog = new AlertDialog.Builder(UiUtils.getTopActivity()).create();

        View view = UiUtils.inflateView(R.layout.dialog_copr);

        TextView content = (TextView) view.findViewById(R.id.coprText);
        content.setText(StringCodec.urlDecode(copr));

        view.findViewById(R.id.copr_term).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(TermActivity.class, new Intent());
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The zero spacing lets the custom view fill the dialog edge to edge.
        dialog.setView(view, 0, 0, 0, 0);


        dialog.show();
    }

    /**
     * 设置文字颜色、对齐方式、字号和粗斜体
     */
    private void applyTextStyle(TextView view, int color, int alignment, int size, int isBold, int isItalic) {
        try {
            view.setTextColor(color);
            switch (alignment) {
                case 0:
                    view.setGravity(Gravity.LEFT);
                    break;
                case 1:
                case 3:
                    view.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case 2:
                    view.setGravity(Gravity.RIGHT);
                    break;
                default:
                    break;
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            int style = (isBold != 0 ? Typeface.BOLD : 0) | (isItalic != 0 ? Typeface.ITALIC : 0);
            // The style is derived from the view's current typeface, so the family stays and only
            // the weight and slant change.
            view.setTypeface(Typeface.create(view.getTypeface(), style));
        } catch (Exception e) {
        }
    }

    /**
     * 解析 "r,g,b,a" 格式的颜色，失败时为黑色
     */
    private int parseTextColor(String textColor) {
        int color;
        if (TextUtils.isEmpty(textColor)) {
            color = Color.argb(255, 0, 0, 0);
        } else {
            String[] parts = textColor.split(",");
            int[] rgba = new int[4];
            int i = 0;
            try {
                for (; i < parts.length; i++) {
                    rgba[i] = Integer.parseInt(parts[i].trim());
                    Logger.debug("yanse" + rgba[i]);
                }
            } catch (Exception e) {
                rgba[0] = 0;
                rgba[1] = 0;
                rgba[2] = 0;
                rgba[3] = 255;
            }
            color = Color.argb(rgba[3], rgba[0], rgba[1], rgba[2]);
        }
        return color;
    }



    /**
     * Shared between binding and the comment screens; it holds the last title or text row bound,
     * not a user selection.
     */
    private String[] selectedTexts;

    /**
     * Looks up only the views its type uses; all other fields stay null, so bind code must touch
     * only fields that belong to the holder's view type.
     */
    public class DetailViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private SimpleDraweeView imageView;
        private YT_TextView imageDescView;

        private AlxUrlTextView contentTextView;
        private TextView secondaryTextView;

        private View dividerView;
        private TextView titleView;
        private YT_TextView timeView;


        private ImageLayoutViewGroup imageLayout;
        private ItemVideoView videoView;
        private TextView videoInfoView;
        private FlowView tagsView;
        private View coprView;
        private ItemDetailStoryList storyListView;
        private View storyListTitleView;


        private LinearLayout personInfoLayout;
        private LinearLayout hotCommentLayout;
        private LinearLayout commentListLayout;
        private YT_TextView moreCommentView;
        private SimpleDraweeView headImageView;
        private YT_TextView editNameView;

        private SubsamplingScaleImageView largeImageView;

        private YT_TextView channelView;


        public DetailViewHolder(View itemView) {
            super(itemView);
            // The view type comes from the item view's tag and must be an Integer; untyped rows
            // such as the header match no case and keep every field null.
            int type = (Integer) itemView.getTag();

            switch (type) {

                case typeImage:

                    imageLayout = (ImageLayoutViewGroup) itemView.findViewById(R.id.custom);

                    imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                    largeImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);
                    imageDescView = (YT_TextView) itemView.findViewById(R.id.imageDescription);
                    dividerView = itemView.findViewById(R.id.dividerView);




                    break;
                case typeVideo:


                    videoView = (ItemVideoView) itemView.findViewById(R.id.detail_videoView);

                    //同一时间只播放一个视频
                    videoView.setOnPlayListener(new VideoPlayListener() {
                        @Override
                        public void onVideoPlay(ItemVideoView view) {

                            if (lastVideoView != null) {
                                lastVideoView.resetView();
                            }
                            lastVideoView = view;

                        }
                    });


                    videoInfoView = (TextView) itemView.findViewById(R.id.detailVideoInfo);


                    dividerView = itemView.findViewById(R.id.dividerView);


                    break;
                case typeText:

                    contentTextView = (AlxUrlTextView) itemView.findViewById(R.id.text);
                    secondaryTextView = (TextView) itemView.findViewById(R.id.text1);
                    // The layout's second text view is hidden, so only the formatted main text
                    // shows.
                    secondaryTextView.setVisibility(View.GONE);
                    contentTextView.setVisibility(View.VISIBLE);

                    dividerView = itemView.findViewById(R.id.dividerView);


                    break;
                case typeTitle:

                    titleView = (TextView) itemView.findViewById(R.id.text);


                    channelView = (YT_TextView) itemView.findViewById(R.id.tv_channel);
                    timeView = (YT_TextView) itemView.findViewById(R.id.item_time);


                    break;
                case typeBottom:

                    // The bottom holder also assigns the adapter's public loadMoreView, so the
                    // newest bottom holder owns that reference.
                    tagsView = (FlowView) itemView.findViewById(R.id.tagLayout);
                    coprView = itemView.findViewById(R.id.coprText);
                    storyListView = (ItemDetailStoryList) itemView.findViewById(R.id.itemDetailStoryList);
                    storyListTitleView = itemView.findViewById(R.id.itemDetailStoryListTitle);


                    //进行加载更多的相关操作
                    loadMoreView = (TextView) itemView.findViewById(R.id.tv_load_more);


                    //作者动态信息框内容
                    personInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_person_info);


                    //评论部分内容
                    hotCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_hot_comment);
                    commentListLayout = (LinearLayout) itemView.findViewById(R.id.itemDetailComment_list);
                    moreCommentView = (YT_TextView) itemView.findViewById(R.id.itemDetailComment_more);


                    //作者所需个人信息部分（头像，昵称）
                    headImageView = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    editNameView = (YT_TextView) itemView.findViewById(R.id.tv_edit_name);


                    break;
            }
        }
    }

    /**
     * Counts the rows plus one trailing header position; e.g. three ungrouped resources make four
     * rows including the bottom row, so the count is 5. Returns 0 before the detail loads.
     */
    @Override
    public int getDataCount() {
        return contentItems == null ? 0 : contentItems.size() + 1;
    }


    public void setStoryStatListener(StoryStatListener storyStatListener) {
        this.storyStatListener = storyStatListener;
    }

    public void setStoryInfoListener(StoryInfoListener storyInfoListener) {
        this.storyInfoListener = storyInfoListener;
    }

    /**
     * Width of the RecyclerView, read on the first size calculation that finds it nonzero and
     * reused after that.
     */
    private float measuredWidth;

    /**
     * 根据  DetailContentBean.ResourceArrayDataEntity.ResourceDescriptionEntity 计算显示大小
     *
     * @param entry
     * @return
     */
    private float[] getDisplaySize(DetailContentBean.ResourceArrayDataEntity.ResourceDescriptionEntity entry) {

        String cropRect = "";
        float widthRate = 0;
        if (entry.type == 2) {
            //图片资源
            cropRect = entry.ImageCropRect;
            widthRate = Float.parseFloat(entry.ImageDisplayWidthRate);
        } else if (entry.type == 4) {
            cropRect = entry.CoverCropRect;

            widthRate = Float.parseFloat(entry.CoverDisplayWidthRate);

        }

        return calcSizeFromRate(cropRect, widthRate);
    }


    /**
     * Returns {width, height} in pixels: the full RecyclerView width, and a height scaled by the
     * crop rectangle read as x,y,w,h. Example: crop "0,0,800,600" at a width of 1080 gives {1080,
     * 810}. widthRate only has to be nonzero. An empty crop, a zero rate, a zero crop width or a
     * crop without four parts gives {0, 0}.
     */
    private float[] calcSizeFromRate(String cropRect, float widthRate) {

        float[] sizes = new float[]{0, 0};
        if (TextUtils.isEmpty(cropRect) || widthRate == 0) {
            //图像数据缺失，输出默认大小
            sizes = new float[]{0, 0};
        } else {

            String[] params = cropRect.split(",");
            // A crop with a non-numeric part throws NumberFormatException here, which the callers'
            // try blocks absorb.
            if (params.length == 4 && Float.parseFloat(params[2]) != 0) {
                // getRecyclerView must already be set; a zero measured width is read again on the
                // next call.
                if (measuredWidth == 0) {
                    measuredWidth = getRecyclerView().getMeasuredWidth();
                }
                sizes[0] = measuredWidth;

                sizes[1] = Float.parseFloat(params[3]) / Float.parseFloat(params[2]) * sizes[0];
            }

        }
        return sizes;

    }


    /**
     * Called after a successful count request, before the list refreshes.
     */
    public interface StoryStatListener {
        public void onStoryStat(DetailInfoBean.DataEntity data);
    }

    /**
     * Called after a successful detail request, before the resources are parsed.
     */
    public interface StoryInfoListener {
        public void onStoryInfo(DetailInfoBean.DataEntity data);
    }

    /**
     * Binds the story tags.
     *
     * @param tags
     */
    private void bindTags(String tags) {
        try {
            if (bottomHolder != null) {
                String tagStrings = tags + ",";
                String[] stringsArray = tagStrings.trim().split(",");

                bottomHolder.tagsView.removeAllViews();

                for (int i = 0; i < stringsArray.length; i++) {

                    final String tag = stringsArray[i].trim();

                    View view = UiUtils.inflateView(R.layout.item_tag);

                    TextView tagView = (TextView) view.findViewById(R.id.tag_text);

                    tagView.setText("#" + tag);

                    //进行檢索界面跳轉
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Map<String, String> params = new HashMap<>();
                            params.put("key", tag);
                            UiUtils.startActivity(SearchActivity.class, params);

                        }
                    });


                    bottomHolder.tagsView.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The listener hears the inspired state after a count total arrives and after a failed toggle
     * is undone.
     */
    public void setInspireListener(InspireListener inspireListener) {
        this.inspireListener = inspireListener;
    }


    /**
     * The listener hears the collected state after a count total arrives and after a failed toggle
     * is undone.
     */
    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }


    /**
     * A user who is not logged in is sent to login. Otherwise the flag in storyStatInfo is flipped
     * before the request, which sends the new value. A failure shows a toast, flips it back and
     * tells the listener, and a new total updates the count and tells the listener. Without stat
     * data, or while a request is pending, nothing happens.
     */
    public void toggleInspire() {
        if (!AppUtils.isLoggedIn()) {
            //activity of login.
            UiUtils.startActivity(LoginActivity.class, new Intent());


        } else if (storyStatInfo != null) {
            final DetailInfoBean.DataEntity data = storyStatInfo.data;
            if (data != null) {
                if (!inspirePending) {
                    inspirePending = true;
                    data.story_inspired = !data.story_inspired;
                    AppUtils.setInspired(data.story_id + "", data.story_inspired, new AppUtils.ResultCallback() {
                        @Override
                        public void onSuccessResult(boolean success) {
                            if (!success) {
                                UiUtils.showToast("操作失败");
                                data.story_inspired = !data.story_inspired;
                                if (inspireListener != null) {
                                    inspireListener.onInspireChanged(data.story_inspired);
                                }
                            }
                            // Cleared only in this callback, so taps stay blocked until the result
                            // arrives, success or not.
                            inspirePending = false;
                        }

                        @Override
                        public void successTotal(int total) {
                            // The server total replaces the local count; the listener then
                            // receives the current flag.
                            data.story_inspired_count = total;


                            if (bottomHolder != null) {

                                DetailInfoBean.DataEntity.InspiredUserListEntity entity = new DetailInfoBean.DataEntity.InspiredUserListEntity();

                                entity.user_avatar = AppUtils.getCurrentUser().AVATAR;

                                try {
                                    entity.user_id = Integer.parseInt(AppUtils.getCurrentUser().USER_ID);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                entity.user_intro = AppUtils.getCurrentUser().USER_INTRO;
                                entity.user_email = AppUtils.getCurrentUser().EMAIL;
                                entity.user_nickname = AppUtils.getCurrentUser().NICKNAME;

                            }

                            if (inspireListener != null) {
                                inspireListener.onInspireChanged(data.story_inspired);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Works like toggleInspire for is_collected and story_collected_count: the flag is flipped
     * first, undone on failure, and collectPending blocks repeat taps until the result arrives.
     */
    public void toggleCollect() {
        if (!AppUtils.isLoggedIn()) {
            //activity of login.
            UiUtils.startActivity(LoginActivity.class, new Intent());

        } else if (storyStatInfo != null) {
            final DetailInfoBean.DataEntity data = storyStatInfo.data;
            if (data != null) {
                if (!collectPending) {
                    collectPending = true;
                    data.is_collected = !data.is_collected;
                    AppUtils.setCollected(data.story_id + "", data.is_collected, new AppUtils.ResultCallback() {
                        @Override
                        public void onSuccessResult(boolean success) {
                            if (!success) {
                                UiUtils.showToast("操作失败");
                                data.is_collected = !data.is_collected;
                                if (collectListener != null) {
                                    collectListener.onCollectChanged(data.is_collected);
                                }
                            }
                            collectPending = false;
                        }

                        @Override
                        public void successTotal(int total) {
                            data.story_collected_count = total;
                            if (collectListener != null) {
                                collectListener.onCollectChanged(data.is_collected);
                            }
                        }
                    });
                }
            }
        }
    }

    private InspireListener inspireListener;
    private CollectListener collectListener;

    public interface InspireListener {
        void onInspireChanged(boolean inspired);
    }

    public interface CollectListener {
        void onCollectChanged(boolean collected);
    }

    /**
     * Opens the author's home with id, name and avatar from storyInfo; with no detail loaded the
     * exception is caught and nothing opens.
     */
    public void openAuthorHome() {
        try {


            if (storyInfo.data != null) {
                Map map = new HashMap<>();
                map.put("id", AppUtils.toSafeString(Integer.valueOf(storyInfo.data.user_id)));
                map.put("name", AppUtils.toSafeString(storyInfo.data.user_nickname));
                map.put("cover", AppUtils.toSafeString(storyInfo.data.user_avatar));
                UiUtils.startActivity(AccountHomeActivity_reverse.class, map);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes comments.data, the row order built in the bottom bind; an index out of
     * range is caught and nothing opens.
     */
    public void openCommenterHome(int position) {
        try {


            if (comments != null) {
                Map map = new HashMap<>();
                map.put("id", AppUtils.toSafeString(Integer.valueOf(comments.data.get(position).user_id)));
                map.put("name", AppUtils.toSafeString(comments.data.get(position).user_nickname));
                map.put("cover", AppUtils.toSafeString(comments.data.get(position).user_avatar));
                UiUtils.startActivity(AccountHomeActivity_reverse.class, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video last started in any holder of this adapter, reset when another starts.
     */
    private ItemVideoView lastVideoView;


    /**
     * Resets the video of the last video row bound by any instance, since playingVideoView is
     * static.
     */
    public void stopVideo() {
        if (playingVideoView != null) {
            playingVideoView.resetView();
        }
    }


    /**
     * @return 点赞、收藏等统计信息
     */
    public DetailInfoBean.DataEntity getStoryCountData() {

        // Null until the count request succeeds; afterwards it is the same object the toggles
        // change.
        return storyStatInfo != null ? storyStatInfo.data : null;
    }

    /**
     * Returns the live array, so later binds change what the caller sees.
     */
    public String[] getSelectedTexts() {
        return selectedTexts;
    }

    /**
     * Public and assigned by the bottom holder; null until a bottom row has been created.
     */
    public TextView loadMoreView;
}
