/*
 * Shows the home banner carousel: a HeadViewPager of banner images, with a title line, an intro
 * line and an icon indicator beneath it. On construction it fills the pager from JSON cached in
 * shared preferences under CACHE_HOME_BANNER, then asks the server for fresh data, and the
 * callback writes the raw reply back under the same key. Both paths end in setData, which swaps
 * the list that the inner adapter and the click handlers read, clears the cached first and last
 * page views, and rebuilds the pages and the indicator. When a page is selected, the two text
 * lines update from the list entry that matches the selected position.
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
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.TopicActivity;
import com.eldevel.yuntooapk.bean.HomeBannerBean;
import com.eldevel.yuntooapk.bean.parser.HomeBannerBeanParser;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopViewPager extends FrameLayout {
    /**
     * The banner endpoint, built on AppConfig.BASE_URL. requestData queries it with
     * ApiParams.commonParams().
     */
    private static final String requestUrl = AppConfig.BASE_URL + "api/banner/index/";
    private static final String TAG = "LoopViewPager";
    private Context context;
    private HeadViewPager viewPager;
    private TextView mHomeRlItemTv;
    private TextView mHomeLoopViewPagerTagText;
    // 代表第一项和末尾的一项的View 前后用于有个缓冲ViewPager才会回到原来的位置
    private View viewPagerItem_first;
    private View viewPagerItem_last;
    /**
     * Created once in initView. It also supplies icons to the IconPageIndicator through
     * IconPagerAdapter.
     */
    private HomeViewPagerAdapter adapter;
    // 首页轮播条目的数据源
    private List<HomeBannerBean.DataEntity> homeBannerList;


    public LoopViewPager(Context context) {
        super(context);
        initView(context);
    }


    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public LoopViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates the layout as children of this FrameLayout, so the findViewById calls that
        // follow search inside it.
        View.inflate(context, R.layout.item_loopviewpager_rl, this);
        mHomeRlItemTv = (TextView) findViewById(R.id.home_rl_item_tv);
        mHomeLoopViewPagerTagText = (TextView) findViewById(R.id.home_loopViewPagerTagText);
        // 轮播图
        viewPager = (HeadViewPager) findViewById(R.id.loopViewPager);
        //  用自定义的VewPager
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        // The adapter is attached before any data arrives. With a null list, getCount returns 0
        // and no page is built.
        viewPager.setAdapter(adapter);

        viewPager.setOnRealPageChangeListener(new HeadViewPager.OnRealPageChangeListener() {
            @Override
            public void onPagerSelected(int realPosition) {
                if (homeBannerList != null) {
                    // Maps the pager position to a list index. Position 0 wraps to the last entry,
                    // count + 1 wraps to the first, and any other position steps back by one. With
                    // three banners, 0 gives 2, 4 gives 0 and 2 gives 1.
                    int itemPosition = 0;
                    // 把拿到的位置转换成数据源的位置
                    if (realPosition == 0) {
                        itemPosition = adapter.getCount() - 1;
                    } else if (realPosition == adapter.getCount() + 1) {
                        itemPosition = 0;
                    } else {
                        itemPosition = realPosition - 1;
                    }
                    HomeBannerBean.DataEntity dataEntity = homeBannerList.get(itemPosition);
                    mHomeRlItemTv.setText(StringCodec.urlDecode(dataEntity.story_title));
                    mHomeLoopViewPagerTagText.setText(StringCodec.urlDecode(dataEntity.intro));


                }
            }
        });

        // 从sp里拿上次缓存的 Json数据
        String cacheJson = AppUtils.getPrefs().getString("CACHE_HOME_BANNER", "");
        // 看是否需要使用缓存数据 若有则连续使用缓存数据
        if (!TextUtils.isEmpty(cacheJson)) {
            // Cached JSON lets banners appear before the network reply comes back. A malformed
            // cache is logged and ignored, and the pager stays empty until requestData succeeds.
            try {
                Gson gson = new Gson();
                HomeBannerBean bean = gson.fromJson(cacheJson, HomeBannerBean.class);
                setData(bean.data);
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
            }
        }
        // Runs on every construction even when the cache was used, so a successful reply replaces
        // the cached list through setData.
        requestData();// 去请求数据
        setItemClick();
    }

    /**
     * 跳转到相应的界面
     */
    private void setItemClick() {
        // 首页轮播条目的点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on the whole FrameLayout and uses the pager's current item
                // directly as the list index. An index outside the list, or a null entry, makes
                // the tap do nothing.
                int postion = viewPager.getCurrentItem();
                if (homeBannerList != null && postion < homeBannerList.size() && postion >= 0) {
                    HomeBannerBean.DataEntity dataEntity = homeBannerList.get(postion);
                    if (dataEntity != null) {
                        // Type 1 opens DetailActivity_revise with the story id. Type 3 opens
                        // TopicActivity only when ref_url is non-empty. Any other type does
                        // nothing.
                        switch (dataEntity.banner_type) {
                            case 1:// 跳转到某个图谱的什么故事
                                Map<String, String> params = new HashMap<>();
                                params.put("storyId", dataEntity.story_id + "");
                                UiUtils.startActivity(DetailActivity_revise.class, params);
                                break;
                            case 3: // 跳转到H5专题界面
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
            }
        });
    }

    public void requestData() {
        // 先置空
        viewPagerItem_first = null;
        viewPagerItem_last = null;
        // onSuccess hands the parsed list to setData, onError only logs, and saveJson stores the
        // raw reply so the next construction can show it at once.
        Http.get(requestUrl, ApiParams.commonParams(), new HomeBannerBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // A failed cast or a null bean is caught and logged, and the banners already
                    // shown stay in place.
                    HomeBannerBean bean = (HomeBannerBean) data;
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
                // commit writes synchronously. The key must match the one initView reads, or the
                // cache is never used.
                AppUtils.getPrefs().edit().putString("CACHE_HOME_BANNER", json).commit();
            }
        });
    }

    // 设置数据填充到viewPager
    public void setData(List<HomeBannerBean.DataEntity> data) {
        // Only the reference is stored, so the adapter and both click handlers read this list live
        // from now on.
        this.homeBannerList = data;
        // 先置空
        viewPagerItem_first = null;
        viewPagerItem_last = null;
        // The cached edge views still hold the old images and click targets, so they are dropped
        // above before the pages are rebuilt.
        if (adapter != null) {
            viewPager.getMyPagerAdapter().notifyDataSetChanged();
            // The indicator is re-bound at page 0 and refreshed, so its icon count follows the new
            // list size.
            IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.loopIndicator);
            indicator.setViewPager(viewPager, 0);
            indicator.notifyDataSetChanged();
            // Scrolls smoothly back to the first page after every data change.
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
     * Builds one page per banner entry. The views for page 0 and page size - 1 are kept in
     * viewPagerItem_first and viewPagerItem_last and reused by later instantiateItem calls, until
     * setData or requestData clears them.
     */
    private class HomeViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getIconResId(int index) {
            // Every page shows the same selector drawable in the icon indicator.
            return R.drawable.banner_indicator_selector;
        }

        @Override
        public int getCount() {
            return homeBannerList == null ? 0 : homeBannerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
            // keeping the old views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object p1) {
            return view == p1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Requires homeBannerList to be non-null and position to be below its size. getCount
            // keeps the pager's positions inside that range.
            final HomeBannerBean.DataEntity dataEntity = homeBannerList.get(position);
            View itemView = null;
            // A cached edge view may still be attached to a parent, so it is detached first.
            // ViewGroup.addView throws IllegalStateException for a child that already has a
            // parent.
            if (position == 0 && viewPagerItem_first != null) {
                itemView = viewPagerItem_first;
                ViewUtils.removeFromParent(itemView);
                container.addView(itemView);
            } else if (position == homeBannerList.size() - 1
                    && viewPagerItem_last != null) {
                itemView = viewPagerItem_last;
                ViewUtils.removeFromParent(itemView);
                container.addView(itemView);
            } else {
                itemView = UiUtils.inflateView(R.layout.item_loopviewpager);
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
                ImageLoader.loadImage(dataEntity.cover, imageView);
                // When tapped, the handler looks the entry up again by the captured position, so
                // it acts on whatever list is current at click time.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeBannerBean.DataEntity dataEntity = homeBannerList.get(position);
                        if (dataEntity != null) {
                            switch (dataEntity.banner_type) {
                                case 1:// 跳转到某个图谱的什么故事
                                    Map<String, String> params = new HashMap<>();
                                    params.put("storyId", dataEntity.story_id + "");
                                    UiUtils.startActivity(DetailActivity_revise.class, params);
                                    break;
                                case 3: // 跳转到H5专题界面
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
                // Only freshly built edge views are cached. With a single banner, position 0
                // matches the first branch, so viewPagerItem_last stays null.
                if (position == 0) {
                    viewPagerItem_first = itemView;
                } else if (position == homeBannerList.size() - 1) {
                    viewPagerItem_last = itemView;
                }
                container.addView(itemView);
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
