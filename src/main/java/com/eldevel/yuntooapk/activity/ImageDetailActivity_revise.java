/*
 * Full-screen pager over a list of images handed over through BaseApplication.imageList, with a
 * title bar (back, share, collect) and a bottom panel of intro text and tags. Each page change
 * resets the panel from the list entry and calls loadPictureDetail, which requests the picture's
 * detail, copies it back into the list entry, refreshes the panel and prepares an off-screen share
 * layout. The share button captures that layout and copies tags and intro to the clipboard. The
 * collect button toggles collection on the server and records in collectedIds the ids uncollected
 * here, which onDestroy broadcasts. createImageItem builds every image view, for both the pager
 * pages and the share layout.
 */
package com.eldevel.yuntooapk.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.ImageDetailInfoBean;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.ImageDetailInfoBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewCapture;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.http.core.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ExtendedViewPager;
import com.eldevel.yuntooapk.utils.image.TouchImageView;
import com.eldevel.yuntooapk.view.SharePopView;
import com.eldevel.yuntooapk.view.TagsView;
import com.eldevel.yuntooapk.view.TagsView_AddText;
import com.eldevel.yuntooapk.view.TagsView_LastView;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity showing one image per pager page; lifecycle hooks initData, createContentView and
 * initView come from BaseActivity.
 */
public class ImageDetailActivity_revise extends BaseActivity {

    /**
     * Index into imageList of the page on screen; written by onPageSelected and read by the
     * collect, overlay and adapter code.
     */
    private int currentIndex;
    /**
     * Layout rendered for the share capture; it is kept at alpha 0 and disabled so it never shows
     * or takes input while still being laid out.
     */
    private View shareLayout;
    private View rootView;

    private ImageView backButton;
    private ImageView collectButton;
    private ExtendedViewPager imagePager;

    private FrameLayout detailTitleLayout;
    private FrameLayout imageInfoLayout;

    private RelativeLayout partTagsLayout;
    private FrameLayout allTagsLayout;
    private View showButtonView;

    private ImageView shareButton;

    private YT_TextView imageInfoText;
    private TagsView_LastView shortTagsView;
    private TagsView partTagsView;
    private TagsView_AddText byWhoTagsView;
    private FrameLayout byWhoTagsLayout;
    private FrameLayout shareImageLayout;
    /**
     * Per-screen copies of the shared list entries; loadPictureDetail overwrites their fields with
     * fresh detail data.
     */
    private List<EldevelImageListBean.DataEntity> imageList;

    private ImagePagerAdapter pagerAdapter;
    /**
     * Detail of the most recently loaded page, set only on a successful response; share and
     * collect do nothing while it is null.
     */
    private ImageDetailInfoBean.DataEntity detailInfo;
    // 图片简介与标签是否显示完整
    private boolean infoFits = false,
            tagsFit = false;
    // 上次加载的图片地址
    String lastLoadedUrl = "";


    /**
     * Detail endpoint for one picture, e.g. id 42 gives BASE_URL followed by "api/picture/42".
     */
    private String buildPictureUrl(String pictureId) {
        return AppConfig.BASE_URL + "api/picture/" + pictureId;
    }

    /**
     * Comma-separated ids of pictures uncollected on this screen, e.g. "12,34"; sent in the
     * broadcast from onDestroy.
     */
    private StringBuilder collectedIds;

    // 最近一次排入的分享图片任务
    private Runnable pendingShareImage;

    /**
     * Position of the id as a whole entry of collectedIds, or -1.
     */
    private int indexOfCollectedId(String id) {
        // Wrapping both sides in commas makes only whole entries match, e.g. for "12,34" id 3
        // gives -1 while id 34 gives 3; because the wrapper adds one leading character, the match
        // index equals the index where the id starts in collectedIds.
        return ("," + collectedIds + ",").indexOf("," + id + ",");
    }

    @Override
    protected void initData() {
        // Scans from the end of the activity list and finishes only the first
        // ImageDetailActivity_revise it meets; failures are logged and ignored.
        try { // 关闭之前打开的图片详情界面
            List<Activity> activityList = UiUtils.getActivityList();
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity activity = activityList.get(i);
                if (activity instanceof ImageDetailActivity_revise) {
                    activity.finish();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created here so the collect callback and onDestroy always have a builder to use.
        collectedIds = new StringBuilder();
    }

    @Override
    protected View createContentView() {
        // Kept in rootView so createImageItem can pass it to AppUtils.bindImageButtons.
        rootView = UiUtils.inflateView(R.layout.activity_image_detail_revise);
        return rootView;
    }

    @Override
    protected void initView() {
        imagePager = (ExtendedViewPager) findViewById(R.id.imageViewPager);
        shareLayout = findViewById(R.id.shareLayout);
        shareImageLayout = (FrameLayout) shareLayout.findViewById(R.id.shareLayout_image);
        // Invisible and disabled from the start; it exists only to be captured by ViewCapture when
        // sharing.
        shareLayout.setAlpha(0);
        shareLayout.setEnabled(false);

        detailTitleLayout = (FrameLayout) findViewById(R.id.detailTitleLayout);
        setupClickListener(detailTitleLayout);
        backButton = (ImageView) findViewById(R.id.backButton);
        setupClickListener(backButton);
        shareButton = (ImageView) findViewById(R.id.shareButton);
        setupClickListener(shareButton);
        collectButton = (ImageView) findViewById(R.id.collectButton);
        setupClickListener(collectButton);


///////////////////////////// 底部信息布局  ////////////////////////////////////////////////////////////////////////////////
        imageInfoLayout = (FrameLayout) findViewById(R.id.imageInfoLayout);
        setupClickListener(imageInfoLayout);
        imageInfoText = (YT_TextView) findViewById(R.id.imageInfo);
        allTagsLayout = (FrameLayout) findViewById(R.id.allTagsLayout);
        partTagsLayout = (RelativeLayout) findViewById(R.id.partTagsLayout);

        // Panel starts collapsed: the full tag layout is hidden and expanded matches that state.
        collectButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        allTagsLayout.setVisibility(View.GONE);
        expanded = false;

        shortTagsView = (TagsView_LastView) findViewById(R.id.tagsView_s);
        partTagsView = (TagsView) findViewById(R.id.tagsView_p);
        final TagsView tagsView = partTagsView;
        // After the first layout pass the partial tag view is limited to one line; the listener
        // removes itself so this runs once.
        tagsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tagsView.setMaxLines(1);
                tagsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        showButtonView = findViewById(R.id.showButton);
        setupClickListener(showButtonView);
        setupClickListener(findViewById(R.id.hideButton));
        byWhoTagsLayout = (FrameLayout) findViewById(R.id.byWhoTagsLayout);
        byWhoTagsView = (TagsView_AddText) findViewById(R.id.byWhoTagsView);

///////////////////////////// 底部信息布局  ////////////////////////////////////////////////////////////////////////////////

        // 初始化数据
        Intent intent = getIntent();
        // Copies each shared entry with copy() so later field writes here do not touch the
        // caller's list; an entry whose copy throws is skipped, shifting the following indexes
        // down by one.
        imageList = new ArrayList<>();
        if (BaseApplication.imageList != null) {
            for (int i = 0; i < BaseApplication.imageList.size(); i++) {
                try {
                    EldevelImageListBean.DataEntity dataEntity = BaseApplication.imageList.get(i).copy();
                    imageList.add(dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The static hand-off is cleared so it is consumed once and not kept alive by the
        // application.
        BaseApplication.imageList = null;

        // If imageIndex is missing it defaults to 0; when it is out of range nothing is set up and
        // the pager stays empty.
        currentIndex = intent.getIntExtra("imageIndex", 0);
        if (currentIndex < imageList.size()) {
            collectButton.setSelected(imageList.get(currentIndex).is_collected);
            setupViewPager();
            applyBackgroundColors();
            // First fill uses list data without layout listeners; the detail request repeats this
            // with listeners once real data arrives.
            updateTagsAndIntro(false, StringCodec.urlDecode(imageList.get(currentIndex).tag_list), StringCodec.urlDecode(imageList.get(currentIndex).picture_intro));
            //初始化 第一次点击后的大图页面需要 加载该张图片的详情页
            loadPictureDetail(currentIndex);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new ImagePagerAdapter();
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(currentIndex);
        // Only onPageSelected does work; the scroll callbacks are empty.
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page restores the overlay, collapses the panel, shows the
                // list entry's data at once and then requests its detail.
                currentIndex = position;
                detailTitleLayout.setVisibility(View.VISIBLE);
                imageInfoLayout.setVisibility(View.VISIBLE);
                collapseInfo();
                collectButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);

                collectButton.setSelected(imageList.get(currentIndex).is_collected);
                updateTagsAndIntro(false, StringCodec.urlDecode(imageList.get(currentIndex).tag_list), StringCodec.urlDecode(imageList.get(currentIndex).picture_intro));
                loadPictureDetail(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 设置标签与图片简介
     *
     * @param addListener 是否添加布局监听
     */
    private void updateTagsAndIntro(boolean addListener, String tags, String intro) {
        // Non-empty tags show the one-line tag view and hide the full layout; empty tags hide the
        // tag view and clear both flow views.
        if (!TextUtils.isEmpty(tags)) {
            partTagsLayout.setVisibility(View.VISIBLE);
            allTagsLayout.setVisibility(View.GONE);
            partTagsView.setVisibility(View.VISIBLE);
            setFlowTags(tags);
        } else {
            partTagsView.setVisibility(View.GONE);
            setFlowTags("");
        }
        if (!TextUtils.isEmpty(intro)) {
            imageInfoText.setVisibility(View.VISIBLE);
            imageInfoText.setText(intro);
        } else {
            imageInfoText.setVisibility(View.GONE);
        }
        // Listeners are added only when addListener is true, so the fit flags are measured after
        // layout of fresh detail data; each listener removes itself after its first call.
        if (addListener) {
            // 检测标签是否一行内显示完整
            partTagsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A first measured height of 0 counts as fitting; otherwise the tags fit when
                    // the line height is at least that first height, meaning a single line holds
                    // them all.
                    if (partTagsView.getFlowView().getFirstMeasuredHeight() != 0) {
                        if (partTagsView.getFlowView().getLineHeight() >= partTagsView.getFlowView().getFirstMeasuredHeight()) {
                            tagsFit = true;
                        } else {
                            tagsFit = false;
                        }
                    } else {
                        tagsFit = true;
                    }
                    updateButtonsVisibility();
                    partTagsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // 检测图片简介是否显示完整
            imageInfoText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The intro fits when YT_TextView reports no overflow at its current line
                    // limit.
                    if (!imageInfoText.isOverFlowed()) {
                        infoFits = true;
                    } else {
                        infoFits = false;
                    }
                    updateButtonsVisibility();
                    imageInfoText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        // The panel hides only when intro, tags, and the current list entry's pro_tag_list and
        // update_time are all empty; those two fields are read from imageList, not from the
        // arguments.
        if (TextUtils.isEmpty(intro) && TextUtils.isEmpty(tags) && TextUtils.isEmpty(imageList.get(currentIndex).pro_tag_list) && TextUtils.isEmpty(imageList.get(currentIndex).update_time)) {
            imageInfoLayout.setVisibility(View.GONE);
        } else {
            imageInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标签与图片简介都显示完整时隐藏[展开]按钮，否则显示[展开]按钮
     */
    private void updateButtonsVisibility() {

        // With both flags true the expand button is hidden; the partial tag row then hides if
        // there are no tags, and is shown only while the full tag layout is hidden.
        if (infoFits && tagsFit) {
            showButtonView.setVisibility(View.GONE);
            if (partTagsView.getVisibility() == View.GONE) {
                // 无标签
                partTagsLayout.setVisibility(View.GONE);
            } else {
                if (allTagsLayout.getVisibility() == View.GONE) {

                    partTagsLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // If either part overflows, the expand button and the partial tag row both show.
            showButtonView.setVisibility(View.VISIBLE);
            partTagsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one image view for a URL, or returns null when the URL is empty; callers must check
     * for null. Synchronized because it reads and writes lastLoadedUrl.
     */
    private synchronized View createImageItem(boolean isLargeImage, String imageUrl, String imageAve, Continuable continuable) {
        View view = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            // A continuation is passed on only when the same URL is requested twice in a row; for
            // a new URL it is dropped before the loader sees it.
            if (!TextUtils.equals(lastLoadedUrl, imageUrl)) {
                continuable = null;
            }
            lastLoadedUrl = imageUrl;
            // Three view kinds: large images go to SubsamplingScaleImageView, URLs containing
            // ".gif" to a SimpleDraweeView, and all others to TouchImageView; a tap on any of them
            // toggles the overlay.
            if (isLargeImage) {
                view = UiUtils.inflateView(R.layout.item_image_detail_image_s);
                SubsamplingScaleImageView touchImageView = (SubsamplingScaleImageView) view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleDetailOverlay();
                    }
                });
                try {

                    // Loader failures are logged and the empty view is still returned.
                    ImageLoader.displayLargeImage(imageUrl, touchImageView, imageAve);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (imageUrl.contains(".gif")) {
                view = UiUtils.inflateView(R.layout.item_image_detail_image_gif);
                SimpleDraweeView touchImageView = (SimpleDraweeView) view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleDetailOverlay();
                    }
                });
                com.eldevel.yuntooapk.utils.image.ImageLoader.loadImage(imageUrl, touchImageView);
                // imageAve is applied as a placeholder colour only when present.
                if (!TextUtils.isEmpty(imageAve)) {
                    AppUtils.setPlaceholderColor(imageAve, touchImageView);
                }
            } else {
                view = UiUtils.inflateView(R.layout.item_image_detail_image);
                TouchImageView touchImageView = (TouchImageView) view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleDetailOverlay();
                    }
                });
                try {
                    // Only this branch hands the continuation to the loader; the large and gif
                    // branches ignore it.
                    ImageLoader.displayImageWithPlaceholder(imageUrl, touchImageView, imageAve, continuable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for every view kind, after loading has started.
            AppUtils.bindImageButtons(rootView, view, imageUrl);
        }
        return view;
    }

    /**
     * Hides both bars when the title is visible; when showing, the info panel stays hidden if
     * intro, tags and pro_tag_list of the current entry are all empty.
     */
    private void toggleDetailOverlay() {
        if (detailTitleLayout.getVisibility() == View.GONE) {
            detailTitleLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(imageList.get(currentIndex).picture_intro) && TextUtils.isEmpty(imageList.get(currentIndex).tag_list) && TextUtils.isEmpty(imageList.get(currentIndex).pro_tag_list)) {
                imageInfoLayout.setVisibility(View.GONE);
            } else {
                imageInfoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            detailTitleLayout.setVisibility(View.GONE);
            imageInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pager and both bars get the same white; the info panel is drawn at 85% opacity over the
     * image.
     */
    private void applyBackgroundColors() {

        imagePager.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
        detailTitleLayout.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
        imageInfoLayout.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
        imageInfoLayout.setAlpha(0.85f);
    }

    /**
     * One shared listener dispatches on view id, so it only acts for the ids listed in the switch;
     * detailTitleLayout and imageInfoLayout match no case and only consume taps.
     */
    private void setupClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finishWithAnimation();
                        break;

                    case R.id.shareButton:
                        ClipboardManager clipboard = (ClipboardManager) UiUtils.getContext().getSystemService("clipboard");
                        // Sharing runs only when the share layout's tag equals the current
                        // detail's picture id, so a capture left over from an earlier page is not
                        // shared.
                        if (detailInfo != null && shareImageLayout.getTag().equals(detailInfo.picture_id + "")) {

                            StringBuilder tagBuilder = new StringBuilder();
                            try {
                                // Decoded pro_tag_list is split on commas; blank parts are skipped
                                // and each tag gets a "#" prefix, joined with a full-width comma.
                                String[] proTagList = StringCodec.urlDecode(detailInfo.pro_tag_list).split(",");
                                for (int i = 0; i < proTagList.length; i++) {
                                    if (!TextUtils.isEmpty(proTagList[i]) && !TextUtils.isEmpty(proTagList[i].trim())) {
                                        if (i == proTagList.length - 1) {
                                            tagBuilder.append("#" + proTagList[i]);
                                        } else {
                                            tagBuilder.append("#" + proTagList[i] + "，");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Example: pro tags "a,b" and intro "hi" give "#a，#b：hi"; with no tags
                            // only the intro remains, and with neither the message is empty and
                            // the clipboard is left alone.
                            String shareMessage = (TextUtils.isEmpty(tagBuilder.toString()) ? "" : tagBuilder.toString() + "：") + (TextUtils.isEmpty(detailInfo.picture_intro) ? "" : StringCodec.urlDecode(detailInfo.picture_intro));
                            if (!TextUtils.isEmpty(shareMessage)) {
                                clipboard.setText
                                        (shareMessage);
                                UiUtils.showToast("图片信息已为你复制到剪贴板");
                            }
                            // Storage permission is requested before capturing because the capture
                            // path is passed to the share popup.
                            UiUtils.requestStoragePermission();
                            // The share popup opens only when a capture path was produced.
                            String capture = ViewCapture.capture(shareLayout);
                            if (!TextUtils.isEmpty(capture)) {
                                SharePopView.showSharePopw_Imagepath(shareMessage, detailInfo.image_url, "", capture);
                            }
                        }
                        break;

                    case R.id.collectButton:
                        // Logged-out users are sent to login and nothing is toggled.
                        if (!AppUtils.isLoggedIn()) {
                            startActivity(new Intent(ImageDetailActivity_revise.this, LoginActivity.class));
                            return;
                        }
                        if (detailInfo != null && !TextUtils.isEmpty(detailInfo.db_ref_info)) {
                            // Index and detail are captured so the callback updates the entry that
                            // was tapped even if the user has paged on.
                            final int collectIndex = currentIndex;
                            final ImageDetailInfoBean.DataEntity info = detailInfo;
                            // The button is disabled and its state flipped at once; the callback
                            // re-enables it and, on failure, resets the selected state.
                            collectButton.setEnabled(false);//避免用户重复点
                            collectButton.setSelected(!detailInfo.is_collected);
                            if (!TextUtils.isEmpty(detailInfo.db_ref_info)) {
                                AppUtils.setPictureCollected(detailInfo.picture_id + "", detailInfo.db_ref_info, !detailInfo.is_collected, new AppUtils.ResultCallback() {
                                    @Override
                                    public void successTotal(int total) {
                                    }

                                    @Override
                                    public void onSuccessResult(boolean isSuccess) {
                                        if (isSuccess) {
                                            // On success the new state is written to both the
                                            // detail and the list entry, so returning to that page
                                            // shows it.
                                            info.is_collected = !info.is_collected;
                                            imageList.get(collectIndex).is_collected = info.is_collected;
                                            // Re-collecting removes the id from collectedIds;
                                            // deletion covers the id and one following comma, e.g.
                                            // "12,34" minus 12 gives "34".
                                            if (info.is_collected) {
                                                int collectedIdIndex = indexOfCollectedId(info.picture_id + "");
                                                if (collectedIdIndex >= 0) {
                                                    collectedIds.delete(collectedIdIndex, collectedIdIndex + (info.picture_id + "").length() + 1);
                                                }
                                            } else {
                                                // Uncollecting appends the id once, with a comma
                                                // separator unless the builder is empty.
                                                if (indexOfCollectedId(info.picture_id + "") < 0) {
                                                    if (collectedIds.length() == 0) {
                                                        collectedIds.append(info.picture_id);
                                                    } else {
                                                        collectedIds.append("," + info.picture_id);
                                                    }
                                                }
                                            }
                                        } else {
                                            collectButton.setSelected(detailInfo.is_collected);
                                        }
                                        collectButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                        break;

                    case R.id.showButton:
                        expandInfo();
                        break;

                    case R.id.hideButton:
                        collapseInfo();
                        break;
                }
            }
        });
    }

    /**
     * True while the panel shows the full tag layout and up to 10 intro lines; both methods below
     * return at once if already in the wanted state.
     */
    private boolean expanded = false;

    private void collapseInfo() {
        if (expanded) {
            imageInfoText.setMaxLines(2);
            allTagsLayout.setVisibility(View.GONE);
            partTagsLayout.setVisibility(View.VISIBLE);
            expanded = false;
        }
    }

    private void expandInfo() {
        if (!expanded) {
            imageInfoText.setMaxLines(10);
            allTagsLayout.setVisibility(View.VISIBLE);
            partTagsLayout.setVisibility(View.GONE);
            expanded = true;
        }
    }

    /**
     * Both flow views get the same tag string, so the one-line and the last-item views stay in
     * step.
     */
    private void setFlowTags(String tags) {
        shortTagsView.setFlowTags(tags);
        partTagsView.setFlowTags(tags);
    }

    /**
     * 根据position得到图片详情：用于显示简介、收藏信息
     */
    private void loadPictureDetail(final int position) {
        // Requests are tagged with this activity, and the tag is cancelled before each new
        // request.
        Http.cancelByTag(this);
        // Positions past the end of the list are ignored.
        if (imageList != null && imageList.size() - 1 >= position) {
            EldevelImageListBean.DataEntity infoBean = imageList.get(position);
            final String imageId = infoBean.picture_id + "";
            String dbRefInfo = infoBean.db_ref_info + "";
            if (!TextUtils.isEmpty(imageId) && !TextUtils.isEmpty(dbRefInfo)) {
                Http.getWithBody(buildPictureUrl(imageId), this, ApiParams.dbRefParams(dbRefInfo), new ImageDetailInfoBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            ImageDetailInfoBean imageDetailInfo = (ImageDetailInfoBean) result;
                            // Anything other than success == 1 hides share and collect; a success
                            // with null data changes nothing.
                            if (imageDetailInfo != null && imageDetailInfo.success == 1) {
                                if (imageDetailInfo.data != null) {
                                    detailInfo = imageDetailInfo.data;
                                    collectButton.setSelected(imageDetailInfo.data.is_collected);
                                    collectButton.setVisibility(View.VISIBLE);
                                    shareButton.setVisibility(View.VISIBLE);
                                    // Refresh with listeners on, so the fit flags and the expand
                                    // button follow the fresh text.
                                    updateTagsAndIntro(true, StringCodec.urlDecode(imageDetailInfo.data.tag_list), StringCodec.urlDecode(imageDetailInfo.data.picture_intro));
                                    final EldevelImageListBean.DataEntity bean = imageList.get(position);
                                    bean.image_width = imageDetailInfo.data.image_width;
                                    bean.image_height = imageDetailInfo.data.image_height;
                                    bean.picture_id = imageDetailInfo.data.picture_id;
                                    bean.db_ref_info = imageDetailInfo.data.db_ref_info;
                                    bean.is_collected = imageDetailInfo.data.is_collected;
                                    bean.picture_intro = imageDetailInfo.data.picture_intro;
                                    bean.update_time = imageDetailInfo.data.update_time;
                                    bean.pro_tag_list = imageDetailInfo.data.pro_tag_list;
                                    bean.tag_list = imageDetailInfo.data.tag_list;
                                    // Only when the URL differs is the adapter notified;
                                    // getItemPosition then rebuilds just the current page with the
                                    // new image.
                                    if (bean.image_url == null || !TextUtils.equals(bean.image_url, imageDetailInfo.data.image_url)) {
                                        bean.image_ave = imageDetailInfo.data.image_ave;
                                        bean.image_url = imageDetailInfo.data.image_url;
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                    shareImageLayout.removeAllViews();
                                    ViewGroup.LayoutParams layoutParams = shareImageLayout.getLayoutParams();
                                    layoutParams.width = UiUtils.getDimensionOffset(R.dimen.base310dp);
                                    // Height keeps the image's aspect ratio at the fixed width,
                                    // e.g. width 620 for a 1000x500 image gives 620 / 2.0 = 310.
                                    layoutParams.height = (int) (layoutParams.width / (bean.image_width * 1.0 / bean.image_height));
                                    shareImageLayout.setLayoutParams(layoutParams);
                                    // Each successful load replaces pendingShareImage, and an
                                    // older runnable still queued returns at once, so the share
                                    // layout only gets the latest picture.
                                    pendingShareImage = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pendingShareImage != this) {
                                                return;
                                            }
                                            // The continuation adds a second view built without a
                                            // continuation to the share layout when the loader
                                            // calls back.
                                            shareImageLayout.addView(createImageItem(UiUtils.isLargeImage(bean.image_width, bean.image_height, bean.picture_id + ""), bean.image_url, bean.image_ave, new Continuable() {
                                                @Override
                                                public void continueRunnable(Map<String, String> params) {
                                                    shareImageLayout.addView(createImageItem(UiUtils.isLargeImage(bean.image_width, bean.image_height, bean.picture_id + ""), bean.image_url, bean.image_ave, null));
                                                }
                                            }));
                                        }
                                    };
                                    // The runnable is posted with a 300 ms delay, after the
                                    // resized layout params are set.
                                    UiUtils.postDelayed2(pendingShareImage, 300);
                                    // This tag is what the share button compares against the
                                    // current detail's picture id.
                                    shareImageLayout.setTag(bean.picture_id+"");
                                    // The author row hides when both pro tags and update time are
                                    // empty; otherwise it shows the decoded tags with the time
                                    // formatted by AppUtils.formatTimeAgo.
                                    if (TextUtils.isEmpty(imageDetailInfo.data.pro_tag_list) && TextUtils.isEmpty(imageDetailInfo.data.update_time) ) {
                                        byWhoTagsLayout.setVisibility(View.GONE);
                                    } else {
                                        byWhoTagsLayout.setVisibility(View.VISIBLE);
                                        byWhoTagsView.setFlowTags(StringCodec.urlDecode(imageDetailInfo.data.pro_tag_list), AppUtils.formatTimeAgo(imageDetailInfo.data.update_time), true, null);
                                    }
                                }
                            } else {
                                collectButton.setVisibility(View.GONE);
                                shareButton.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            collectButton.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // A failed request hides share and collect for the current page.
                        collectButton.setVisibility(View.GONE);

                        shareButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void saveJson(String response) {
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Broadcasts the ids uncollected on this screen under "imageIdList" as one
            // comma-separated string, possibly empty.
            Intent intent = new Intent("IMAGE_DE_COLLECT_STATE");
            intent.putExtra("imageIdList", collectedIds.toString());
            sendBroadcast(intent);
            for (int i = currentIndex; i >= 0; i--) {
                if (imageList.get(i).is_collected) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager pages are FrameLayouts tagged with their position, each holding one view from
     * createImageItem.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // No list means no pages.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final EldevelImageListBean.DataEntity bean = imageList.get(position);
            final FrameLayout frame = new FrameLayout(ImageDetailActivity_revise.this);
            // If the loader calls the continuation, the page is rebuilt without one and its frame
            // content replaced; a null view leaves the frame as it was.
            View view = createImageItem(UiUtils.isLargeImage(bean.image_width, bean.image_height, bean.picture_id + ""), bean.image_url, bean.image_ave, new Continuable() {
                @Override
                public void continueRunnable(Map<String, String> params) {
                    View view = createImageItem(UiUtils.isLargeImage(bean.image_width, bean.image_height, bean.picture_id + ""), bean.image_url, bean.image_ave, null);
                    if (view != null) {
                        frame.removeAllViews();
                        frame.addView(view);
                        frame.setTag(position);
                    }
                }
            });
            if (view != null) {
                frame.removeAllViews();
                frame.addView(view);
            }
            // The position tag is set even when no image view was made, so getItemPosition can
            // always read it.
            frame.setTag(position);
            container.addView(frame);
            return frame;
        }

        @Override
        public int getItemPosition(Object object) {
            int position;
            View view = (View) object;
            // POSITION_NONE for the page at currentIndex makes notifyDataSetChanged destroy and
            // re-create only that page; all others are kept.
            int pagerPosition = (int) view.getTag();
            if (currentIndex == pagerPosition) {
                position = POSITION_NONE;
            } else {
                position = POSITION_UNCHANGED;
            }
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the frame returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the frame itself, so identity is the match.
            return view == object;
        }
    }
}
