/*
 * Shows a paged banner of picked images, with a page counter, a tag line and an intro caption for
 * the current page. On construction it inflates its layout, attaches the adapter and a page
 * listener, and shows any list cached in shared preferences. It then asks the server for a fresh
 * list, and the request callback saves the raw JSON back under the same key. The adapter, the page
 * listener and both click handlers read the shared homeBannerList field, which setData replaces
 * while also dropping the cached edge views. Tapping a page or the frame opens the detail screen
 * at that index, passing the list through BaseApplication.imageList.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.ImageDetailActivity_revise;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.List;

public class LoopViewPager_HomeImageList extends FrameLayout {
    private static final String requestUrl = AppConfig.BASE_URL + "api/picture/pick/";
    private static final String TAG = "LoopViewPager";
    private HomeViewPagerAdapter adapter;
    /**
     * Current entries. This is null until the cache or the network supplies data, and setData
     * stores the caller's list reference as is.
     */
    private List<EldevelImageListBean.DataEntity> homeBannerList;
    private TextView mHomeRlItemTv;
    private TextView mHomeLoopViewPagerTagText;
    private Context context;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private HeadViewPager viewPager;
    /**
     * Views for page 0 and the last page, kept so instantiateItem can re-attach them instead of
     * inflating again. Both are cleared whenever the list is replaced or refetched, so views built
     * for old data are not shown.
     */
    private View viewPagerItem_first;
    private View viewPagerItem_last;

    public LoopViewPager_HomeImageList(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPager_HomeImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoopViewPager_HomeImageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors. The order matters: the adapter and listener are attached
     * before cached data is applied, so setData can refresh the pager and fire onPageSelected for
     * the first page. The network request comes last and may replace the cached list when it
     * returns.
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.item_loopviewpager_home_images, this);
        mHomeRlItemTv = (TextView) findViewById(R.id.home_rl_item_tv);
        mHomeLoopViewPagerTagText = (TextView) findViewById(R.id.home_loopViewPagerTagText);
        final TextView indicator = (TextView) findViewById(R.id.indicator);
        this.viewPager = (HeadViewPager) findViewById(R.id.loopViewPager);
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The counter is one-based: position 2 of a 5-item list shows "3/5".
                    indicator.setText(position + 1 + "/" + homeBannerList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EldevelImageListBean.DataEntity entity = homeBannerList.get(position);
                // Tags arrive URL-encoded and comma-separated. Each gets a leading '#', and all
                // but the last are followed by ", ", so a decoded "cat,dog" becomes "#cat, #dog".
                String[] ss = StringCodec.urlDecode(entity.pro_tag_list).split(",");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < ss.length; i++) {
                    if (i == ss.length - 1) {
                        builder.append("#" + ss[i]);
                    } else {
                        builder.append("#" + ss[i] + ", ");
                    }
                }
                // The raw field is checked, so an empty tag value shows nothing instead of
                // whatever the loop built.
                if (TextUtils.isEmpty(entity.pro_tag_list)) {
                    mHomeRlItemTv.setText("");
                } else {
                    mHomeRlItemTv.setText(builder.toString());
                }
                mHomeLoopViewPagerTagText.setText(StringCodec.urlDecode(entity.picture_intro));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Cached JSON from an earlier fetch lets the banner appear before the network responds. A
        // cached reply whose success is not 1, or one that fails to parse, collapses the view to
        // zero height.
        String cacheString = AppUtils.getPrefs().getString("CACHE_HOME_BANNER", "");
        if (!TextUtils.isEmpty(cacheString)) {
            try {
                Gson gson = new Gson();
                EldevelImageListBean eldevelRefreshStateBean = gson.fromJson(cacheString, EldevelImageListBean.class);
                if (eldevelRefreshStateBean.success == 1) {
                    showView();
                    setData(eldevelRefreshStateBean.data);
                } else {
                    hideView();
                }
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
                hideView();
            }
        }
        requestData();
        setItemClick();
    }


    /**
     * Restores the natural height after hideView has collapsed it. If no layout params exist yet,
     * the exception is caught and the height stays as it was.
     */
    private void showView() {
        try {
            ViewGroup.LayoutParams layoutParams = LoopViewPager_HomeImageList.this.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            LoopViewPager_HomeImageList.this.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the banner to zero height rather than changing its visibility, so it takes no
     * space when the server reports failure or the data cannot be read.
     */
    private void hideView() {
        try {
            ViewGroup.LayoutParams layoutParams = LoopViewPager_HomeImageList.this.getLayoutParams();
            layoutParams.height = 0;
            LoopViewPager_HomeImageList.this.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One page per entry of homeBannerList. Every indicator icon uses the same selector drawable.
     */
    private class HomeViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getIconResId(int index) {
            return R.drawable.banner_indicator_selector;
        }

        @Override
        public int getCount() {
            return null == homeBannerList ? 0 : homeBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate every page, so
            // setData rebuilds all pages from the new list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            final EldevelImageListBean.DataEntity obj = homeBannerList.get(position);
            // 首页和末页复用已创建的视图
            if (position == 0 && viewPagerItem_first != null) {
                // The cached view may still be attached from an earlier instantiation, so it is
                // detached first, because adding a view that already has a parent throws.
                ViewUtils.removeFromParent(viewPagerItem_first);
                container.addView(viewPagerItem_first);
                view = viewPagerItem_first;
            } else if (position == homeBannerList.size() - 1 && viewPagerItem_last != null) {
                ViewUtils.removeFromParent(viewPagerItem_last);
                container.addView(viewPagerItem_last);
                view = viewPagerItem_last;
            } else {
                view = UiUtils.inflateView(R.layout.item_loopviewpager);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.home_rl_item_iv);
                ImageLoader.loadImage(obj.image_url, imageView);
                // The handler captures the page index, publishes the whole list through
                // BaseApplication.imageList, and passes the index as the "imageIndex" extra.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (homeBannerList.get(position) != null) {
                            Intent intent = new Intent();
                            BaseApplication.imageList = homeBannerList;
                            intent.putExtra("imageIndex", position);
                            UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                        }
                    }
                });
                if (position == 0) {
                    viewPagerItem_first = view;
                } else if (position == homeBannerList.size() - 1) {
                    viewPagerItem_last = view;
                }
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }


    /**
     * Handles taps on the frame itself by opening the detail screen at the pager's current page.
     * The null and bounds checks ignore the tap when no list is loaded or the index falls outside
     * it.
     */
    private void setItemClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                if (homeBannerList != null && position < homeBannerList.size() && position >= 0) {
                    EldevelImageListBean.DataEntity bannerSlidersEntity = homeBannerList.get(position);
                    if (bannerSlidersEntity != null) {
                        Intent intent = new Intent();

                        BaseApplication.imageList = homeBannerList;
                        intent.putExtra("imageIndex", position);
                        UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                    }
                }
            }
        });
    }


    /**
     * Public so callers can refresh. It drops the cached edge views first. On success with flag 1
     * it shows the banner and sets the list, while any other flag or a cast failure hides it. A
     * network error is only logged and leaves the current content in place.
     */
    public void requestData() {

        this.viewPagerItem_first = null;
        this.viewPagerItem_last = null;
        Http.get(requestUrl, ApiParams.commonParams(),
                new EldevelImageListBeanParser(),
                new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {

                        try {
                            EldevelImageListBean eldevelRefreshStateBean = (EldevelImageListBean) data;
                            if (eldevelRefreshStateBean.success == 1) {
                                showView();
                                setData(eldevelRefreshStateBean.data);
                            } else {
                                hideView();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "  getDataByNet data异常");
                            e.printStackTrace();
                            hideView();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Logger.info(message);
                    }

                    @Override
                    public void saveJson(String json) {
                        // Stores the raw JSON handed over by Http under the key initView reads, so
                        // a later construction can render it before its own request finishes.
                        AppUtils.getPrefs().edit().putString("CACHE_HOME_BANNER", json).commit();
                    }
                });
    }


    /**
     * Replaces the list, clears the edge-view cache, refreshes through the adapter that
     * HeadViewPager reports, and scrolls back to the first page.
     */
    public void setData(List<EldevelImageListBean.DataEntity> homeBannerList) {
        this.homeBannerList = homeBannerList;
        this.viewPagerItem_first = null;
        this.viewPagerItem_last = null;
        if (adapter != null) {
            viewPager.getMyPagerAdapter().notifyDataSetChanged();
            // If the pager is already on page 0, setCurrentItem(0) raises no page-selected event.
            // In that case the listener is called directly to refresh the counter, tags and
            // caption. A null or empty list is skipped because onPageSelected reads entry 0.
            int oldItem = viewPager.getCurrentItem();
            viewPager.setCurrentItem(0, true);
            if (oldItem == 0 && homeBannerList != null && !homeBannerList.isEmpty()) {
                pageChangeListener.onPageSelected(0);
            }
        }
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }


}
