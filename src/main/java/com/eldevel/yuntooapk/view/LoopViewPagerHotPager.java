/*
 * Shows the discovery banner carousel: a HeadViewPager whose pages each show a cover image, an
 * optional name and an optional intro, with an underline indicator in colorSun. Construction fills
 * the pager from JSON cached under CACHE_FIND_HOT_BANNER, then requests fresh data from the
 * discovery endpoint. The callback saves the raw JSON under the same key and passes the parsed
 * list to setData. setData swaps the list that the inner adapter reads and makes the pager rebuild
 * every page.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.TopicActivity;
import com.eldevel.yuntooapk.bean.FindHotBannerBean;
import com.eldevel.yuntooapk.bean.parser.FindHotBannerBeanParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现热门界面里面的轮播图
 */
public class LoopViewPagerHotPager extends FrameLayout {
    private final String TAG = "LoopViewPagerHotPager";
    /**
     * Queried in requestData together with ApiParams.commonParams().
     */
    private final String requestUrl = AppConfig.BASE_URL + "api/banner/discovery/";
    private HeadViewPager viewPager;
    private Context context;
    private HomeViewPagerAdapter adapter;
    // 首页轮播条目的数据源
    private List<FindHotBannerBean.DataEntity> findHotBannerList;

    public LoopViewPagerHotPager(Context context) {
        super(context);
        initView(context);
    }


    public LoopViewPagerHotPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public LoopViewPagerHotPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates the layout as children of this FrameLayout, so the lookups that follow search
        // inside it.
        View.inflate(context, R.layout.item_loopviewpager_hotpager, this);
        // 轮播图
        viewPager = (HeadViewPager) findViewById(R.id.loopViewPager);
        //  用自定义的VewPager
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        // Attached before any data exists, so a null list yields no pages.
        viewPager.setAdapter(adapter);
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.loopIndicator);
        // The indicator is bound only here; setData does not bind it again.
        indicator.setViewPager(viewPager);
        // With fading off, the underline stays visible rather than fading out once paging stops.
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.colorSun));


        // 从sp里拿上次缓存的 Json数据
        String cacheJson = AppUtils.getPrefs().getString("CACHE_FIND_HOT_BANNER", "");
        // 看是否需要使用缓存数据 若有则连续使用缓存数据
        if (!TextUtils.isEmpty(cacheJson)) {
            // Cached JSON shows banners before the network reply arrives. A malformed cache is
            // logged and skipped, and the pager stays empty until requestData succeeds.
            try {
                Gson gson = new Gson();
                FindHotBannerBean bean = gson.fromJson(cacheJson, FindHotBannerBean.class);
                setData(bean.data);
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
            }
        }
        // Runs even after the cache was used, so a successful reply replaces the cached list.
        requestData();// 去请求数据
    }


    public void requestData() {
        // onSuccess passes the parsed list to setData, onError only logs, and saveJson stores the
        // raw reply for the next construction.
        Http.get(requestUrl, ApiParams.commonParams(), new FindHotBannerBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // A failed cast or a null bean is caught and logged, and the current pages
                    // stay as they are.
                    FindHotBannerBean bean = (FindHotBannerBean) data;
                    setData(bean.data);
                } catch (Exception e) {
                    Log.e(TAG, "  getDataByNet data异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Logger.info(msg);
            }

            @Override
            public void saveJson(String json) {
                // The key must match the one initView reads. commit writes synchronously.
                AppUtils.getPrefs().edit().putString("CACHE_FIND_HOT_BANNER", json).commit();
            }
        });
    }

    // 设置数据填充到viewPager
    public void setData(List<FindHotBannerBean.DataEntity> data) {
        // Stores the reference that getCount and instantiateItem read from now on. A null list
        // means zero pages.
        this.findHotBannerList = data;
        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this notification recreates every
            // page. The pager then scrolls back to page 0.
            viewPager.getMyPagerAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(0, true);
        }
    }


    public void setCurrentItem(int currentItem) {
        this.viewPager.setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    /**
     * Inflates a fresh page on every call, with no view caching. destroyItem removes the page
     * again.
     */
    private class HomeViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return findHotBannerList == null ? 0 : findHotBannerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object p1) {
            return view == p1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Requires findHotBannerList to be non-null and position to be below its size, which
            // getCount guarantees.
            final FindHotBannerBean.DataEntity dataEntity = findHotBannerList.get(position);
            View itemView = UiUtils.inflateView(R.layout.item_loopviewpager_findhot);
            SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);


            TextView loopViewPagerInfo_intro = (TextView) itemView.findViewById(R.id.loopViewPagerInfo_intro);
            TextView loopViewPagerInfo_name = (TextView) itemView.findViewById(R.id.loopViewPagerInfo_name);

            // A null or empty intro hides the intro view. Otherwise the intro is shown as it is.
            String intro = dataEntity.intro;
            if (TextUtils.isEmpty(intro)) {
                loopViewPagerInfo_intro.setVisibility(View.GONE);
            } else {
                loopViewPagerInfo_intro.setText(intro);
                loopViewPagerInfo_intro.setVisibility(View.VISIBLE);
            }

            // 用于作为标题
            String title = "";
            // The name comes from story_title for types 1 and 3. Type 2 uses gallery_name and
            // falls back to gallery_en_name when that is empty, so a gallery with an empty name
            // and an English name X shows X. Any other type leaves the name empty, which hides its
            // view.
            switch (dataEntity.banner_type) {
                case 1:
                    title = dataEntity.story_title;
                    break;
                case 2:
                    title = dataEntity.gallery_name;
                    if (TextUtils.isEmpty(title)) {
                        title = dataEntity.gallery_en_name;
                    }
                    break;
                case 3:
                    title = dataEntity.story_title;
                    break;
            }
            if (TextUtils.isEmpty(title)) {
                loopViewPagerInfo_name.setVisibility(View.GONE);
            } else {
                loopViewPagerInfo_name.setText(title);
                loopViewPagerInfo_name.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadImage(dataEntity.cover, imageView);
            // The listener set below captures dataEntity, so it always acts on the entry the page
            // was built from, even if setData runs later.
            container.addView(itemView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataEntity != null) {
                        // Each tap is reported to MobclickAgent as the event findpptclick, against
                        // the top activity, before the banner type is checked.
                        MobclickAgent.onEvent(UiUtils.getTopActivity(), "findpptclick");
                        switch (dataEntity.banner_type) {
                            case 1:// 跳转到某个图谱的什么故事
                                Map<String, String> params = new HashMap<>();
                                params.put("detailUrl", AppUtils.buildDetailUrl(dataEntity.story_id + "", dataEntity.gallery_id + ""));
                                break;
                            case 2:// 跳转到某个图谱的详情
                                Map<String, String> galleryParams = new HashMap<>();
                                // id  name  enName description   cover
                                galleryParams.put("id", dataEntity.gallery_id + "");
                                galleryParams.put("name", StringCodec.urlDecode(dataEntity.gallery_name));
                                galleryParams.put("enName", StringCodec.urlDecode(dataEntity.gallery_en_name));
                                galleryParams.put("description", StringCodec.urlDecode(dataEntity.intro));
                                galleryParams.put("cover", dataEntity.cover);
                                break;
                            case 3: // 跳转到H5专题界面
                                // TopicActivity receives the raw ref_url and cover together with
                                // the URL-decoded title and intro. An empty ref_url opens nothing.
                                if (!TextUtils.isEmpty(dataEntity.ref_url)) {
                                    Map<String, String> params3 = new HashMap<>();
                                    params3.put("loadUrl", dataEntity.ref_url);
                                    params3.put("title", StringCodec.urlDecode(dataEntity.story_title));
                                    params3.put("cover", dataEntity.cover);
                                    params3.put("info", StringCodec.urlDecode(dataEntity.intro));
                                    UiUtils.startActivity(TopicActivity.class, params3);
                                }
                                break;
                        }
                    }

                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
