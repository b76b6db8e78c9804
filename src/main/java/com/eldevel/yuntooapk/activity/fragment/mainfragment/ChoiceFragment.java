/*
 * Shows a row of channel titles, drawn by a MagicIndicator, above a ViewPager whose pages come
 * from ChoiceViewPagerAdapter. createView builds the title bar and the pager, then loadChannels
 * fills them in two passes: first from the channel JSON cached in preferences (or a built-in
 * one-channel default), then from the network, whose raw JSON is saved as the next cache.
 * channelData is read both by the pager adapter and by the navigator adapter, so each time it
 * changes the code sets the channels on the pager adapter, refreshes the navigator and calls
 * syncIndicator. attachScrollListener feeds the current page list's scrolling into the
 * AppBarLayout, and a receiver registered in onCreate and removed in onDestroy updates the push
 * alias on login changes.
 */
package com.eldevel.yuntooapk.activity.fragment.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.ContinueEvent;
import com.eldevel.yuntooapk.activity.adapter.viewpager.ChoiceViewPagerAdapter;
import com.eldevel.yuntooapk.base.BaseFragment;
import com.eldevel.yuntooapk.base.CacheKeys;
import com.eldevel.yuntooapk.base.RefreshListener;
import com.eldevel.yuntooapk.bean.ChoicePagerBean;
import com.eldevel.yuntooapk.bean.parser.ChoicePagerBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.ChoiceTitleItem;
import com.eldevel.yuntooapk.view.SearchPopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * 这里是精选页碎片
 *
 */
public class ChoiceFragment extends BaseFragment
{
	/**
	 * 最新的渠道文本信息
	 */
	private final String channelUrl = AppConfig.BASE_URL + "v2/home/channel";

	/**
	 * Loading cover. loadChannels shows it at the start of each load and hides it once cached or
	 * network data arrives or the request fails.
	 */
	private View loadLayout;
	private View rootView;
	private MagicIndicator magicIndicator;
	private ViewPager choiceViewPager;
	private ChoiceViewPagerAdapter pagerAdapter;
	/**
	 * Channel list shared by the pager adapter and the navigator adapter. getCount returns 0 while
	 * it is null, so no titles are drawn before the first load.
	 */
	private List<ChoicePagerBean.DataEntity> channelData;
	private BroadcastReceiver userInfoReceiver;
	/**
	 * Error page. It is shown only when a load fails while no channels are displayed, and tapping
	 * it runs loadChannels again.
	 */
	private View reloadView;
	/**
	 * One listener instance, created lazily and reused for every page, so it can be removed from a
	 * list before being added and is never attached twice.
	 */
	private RecyclerView.OnScrollListener scrollListener;
	private CommonNavigator commonNavigator;
	private AppBarLayout appBarLayout;
	private View titleLayout;
	private FrameLayout indicatorLayout;
	int currentPage = 0;
	boolean isScrolling = false;
	boolean isExpanded = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The receiver reacts only to broadcasts with the action "USER_INFO_STATE".
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("USER_INFO_STATE");
		// The receiver is built once per instance, registered with the activity here and
		// unregistered in onDestroy.
		if (userInfoReceiver == null)
		{
			userInfoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						// When logged in, the current user's USER_ID becomes the push alias;
						// otherwise an empty alias is passed. Both callbacks ignore the result.
						if (AppUtils.isLoggedIn()) {
							JPushInterface.setAlias(UiUtils.getContext(), AppUtils.getCurrentUser().USER_ID, new TagAliasCallback() {
								@Override
								public void gotResult(int i, String s, Set<String> set) {

								}
							});
						} else {
							JPushInterface.setAlias(UiUtils.getContext(), "", new TagAliasCallback() {
								@Override
								public void gotResult(int i, String s, Set<String> set) {

								}
							});
						}
					} catch (Exception e) {
						// Any exception is printed and swallowed, so a broadcast cannot throw out
						// of onReceive.
						e.printStackTrace();
					}
				}
			};
		}
		getActivity().registerReceiver(userInfoReceiver, intentFilter);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_choice, null);
		// Order matters: initTitleBar finds reloadView and appBarLayout, initViewPager creates
		// choiceViewPager and commonNavigator, and loadChannels then uses all of them together
		// with pagerAdapter.
		initTitleBar();

		loadLayout = rootView.findViewById(R.id.loadLayout);
		loadLayout.setVisibility(View.VISIBLE);
		loadLayout.setBackgroundColor(UiUtils.getColor2(R.color.color_ffffff));
		// The empty click listener consumes taps so they do not reach the views underneath the
		// cover.
		loadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});

		initViewPager();
		// The adapter has to exist before loadChannels, whose cache path calls setChannels on it.
		if (pagerAdapter == null)
		{
			pagerAdapter = new ChoiceViewPagerAdapter(getChildFragmentManager());
			choiceViewPager.setAdapter(pagerAdapter);
		}
		if (loadLayout != null)
		{
			loadLayout.setVisibility(View.VISIBLE);
		}

		loadChannels();

		return rootView;
	}

	private void initTitleBar()
	{
		titleLayout = rootView.findViewById(R.id.titleLayout);
		// The empty listener consumes taps on the title bar.
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		ImageView backButton = (ImageView) rootView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This button opens the search popup.
				SearchPopView.showSearchPopView();
			}
		});
		appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
		indicatorLayout = (FrameLayout) rootView.findViewById(R.id.indicatorLayout);

		/**
		 * 设置重新加载页面的高度
		 */
		reloadView = rootView.findViewById(R.id.reload);
		ViewGroup.LayoutParams params = reloadView.getLayoutParams();
		// The height is two thirds of the screen plus 40 dp. For example, with a 1920 px screen
		// and dp2px(40) returning 120, (int)(1920 / 1.5) is 1280, plus 120 gives 1400 px.
		params.height = (int) (UiUtils.getScreenHeight() / 1.5) + UiUtils.dp2px(40);
		reloadView.setLayoutParams(params);
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadChannels();
			}
		});
	}

	/**
	 * Intentionally empty, because the channels are loaded from createView.
	 */
	@Override
	protected void loadData(Bundle savedInstanceState)
	{

	}

	private void loadChannels()
	{
		// Each load, including a retry from reloadView, starts with the cover shown and the error
		// page hidden.
		if (loadLayout != null)
		{
			loadLayout.setVisibility(View.VISIBLE);
		}
		if (reloadView != null)
		{
			reloadView.setVisibility(View.GONE);
		}

		try
		{
			SharedPreferences cache = AppUtils.getPrefs();
			// The cache holds the raw JSON that saveJson stored after the last network response
			// under the same key.
			String channelsJson = cache.getString(CacheKeys.CACHE_CHOICE_TITLE, "");
			//如果一开始没有缓存，就造一个缓存
			if(TextUtils.isEmpty(channelsJson)){
				// On first run the fallback is a default payload with one channel (channel_id 1,
				// style 1), so a page can be built before the network answers.
				channelsJson = "{"+
						"\"success\":true,"+
						"\"data\":[{" +
						"\"channel_id\":1," +
						"\"channel_name\":\"推荐\"," +
						"\"channel_description\":\"最有能量的人（最新的作品和故事）\"," +
						"\"sequence\":3," +
						"\"style\":1" +
						"}]," +
						"\"total\":1" +
						"}";
			}

			Logger.debug("当前CacheJson的数据："+channelsJson);
			ChoicePagerBean choicePagerBean = JsonUtil.fromJson(channelsJson, ChoicePagerBean.class);
			Logger.debug("当前精选页"+choicePagerBean.data.toString());
			// The cover is hidden here only if the cached data parsed with success 1 and a
			// non-empty list. Otherwise it stays until a network callback.
			if(loadLayout!=null && choicePagerBean!=null && choicePagerBean.success==1 && choicePagerBean.data.size()!=0){
				loadLayout.setVisibility(View.GONE);
			}
			if (choicePagerBean.success == 1 && choicePagerBean.data != null)
			{
				// The channels go to the adapter first, then the scroll listener is attached to
				// the current page, then the navigator redraws its titles and syncIndicator moves
				// the line to the current item.
				channelData = choicePagerBean.data;
				Logger.debug("当前获得的数据："+choicePagerBean.data.toString());
				pagerAdapter.setChannels(channelData);
				attachScrollListener();
				commonNavigator.notifyDataSetChanged();
				syncIndicator();
			}
		} catch (Exception e) {
			// A parse failure only logs. The network request below still runs.
			e.printStackTrace();
			Logger.debug("当前:错误信息："+e);

		}

		// The request is sent after every cache pass. ChoicePagerBeanParser turns the response
		// into a ChoicePagerBean, and saveJson receives the raw text.
		Http.get(channelUrl, ApiParams.commonParams(), new ChoicePagerBeanParser(),new Http.ResponseCallback(){

			/**
			 * 成功回调
			 */
			@Override
			public void onSuccess(Object responseObject) {
				try
				{
					if (loadLayout != null)
					{
						// The cover is hidden for any successful response, including one whose
						// success flag is not 1.
						loadLayout.setVisibility(View.GONE);
					}

					ChoicePagerBean choicePagerBean = (ChoicePagerBean) responseObject;
					if (choicePagerBean.success == 1)
					{
						if (choicePagerBean.data != null)
						{
							channelData = choicePagerBean.data;
							// A new adapter replaces the one used for the cache pass and is set on
							// the pager before it receives the channels. The rest follows the same
							// sequence as the cache path.
							pagerAdapter = new ChoiceViewPagerAdapter(getChildFragmentManager());
							choiceViewPager.setAdapter(pagerAdapter);
							pagerAdapter.setChannels(channelData);
							attachScrollListener();
							commonNavigator.notifyDataSetChanged();
							syncIndicator();
						}
					} else if (reloadView != null && (channelData == null || channelData.size() <= 0)) //当网络请求信息错误的时候，显示网络中断页面
					{
						reloadView.setVisibility(View.VISIBLE);
					}
				}catch (Exception e){
					// An exception while handling the response, such as a failed cast, is treated
					// the same way as a failure response.
					if (reloadView != null && (channelData == null || channelData.size() <= 0)) //当网络请求信息错误的时候，显示网络中断页面
					{
						reloadView.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
			}

			/**
			 * 失败回调
			 */
			@Override
			public void onError(String error) {
				if (loadLayout != null)
				{
					loadLayout.setVisibility(View.GONE);
				}
				// Same rule as in onSuccess: the error page appears only if no channels are
				// displayed.
				if (reloadView != null && (channelData == null || channelData.size() <= 0)) //当网络请求信息错误的时候，显示网络中断页面
				{
					reloadView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void saveJson(String jsonString) {
				// apply writes asynchronously, and the next loadChannels reads this string as its
				// cache.
				AppUtils.getPrefs().edit().putString(CacheKeys.CACHE_CHOICE_TITLE, jsonString).apply();
			}
		});
	}

	/**
	 * 初始化PagerView
	 */
	private void initViewPager()
	{
		choiceViewPager = (ViewPager) rootView.findViewById(R.id.choiceViewPager);
		magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);

		/**
		 * 监听切换事件
		 */
		choiceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				try
				{
					magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onPageSelected(int position)
			{
				magicIndicator.onPageSelected(position);
				if (appBarLayout != null)
				{
					appBarLayout.setExpanded(true);
					attachScrollListener();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				magicIndicator.onPageScrollStateChanged(state);
			}
		});

		commonNavigator = new CommonNavigator(getActivity());
		commonNavigator.setFollowTouch(true);
		commonNavigator.notifyDataSetChanged();
		commonNavigator.setAdapter(new CommonNavigatorAdapter()
		{
			@Override
			public int getCount()
			{
				// The count follows channelData, so it is 0 before any load succeeds.
				return channelData == null ? 0 : channelData.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int i)
			{
				final CommonPagerTitleView simplePagerTitleView = new CommonPagerTitleView(getActivity());
				final ChoiceTitleItem choiceTitleItem = new ChoiceTitleItem(getActivity());
				simplePagerTitleView.setContentView(choiceTitleItem);

				simplePagerTitleView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// Clicking a title only switches the pager, and the page-change
							// listener then updates the indicator.
							choiceViewPager.setCurrentItem(i);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				// Channels with channel_id 3 show a fixed label. Every other channel shows its
				// channel_name after URL decoding.
				if (channelData.get(i).channel_id == 3)
				{
					choiceTitleItem.setText("专题");
				} else
				{
					choiceTitleItem.setText(StringCodec.urlDecode(channelData.get(i).channel_name));
				}
				simplePagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener()
				{
					@Override
					public void onSelected(int index, int totalCount) {
						// Selected titles are black and deselected titles are gray. Both keep size
						// 12, so only the color changes.
						choiceTitleItem.setTextColor(UiUtils.getColor2(R.color.color_000000));
						choiceTitleItem.setTextSize(12.0F);
					}

					@Override
					public void onDeselected(int index, int totalCount) {
						choiceTitleItem.setTextColor(UiUtils.getColor2(R.color.color_999999));
						choiceTitleItem.setTextSize(12.0F);
					}

					@Override
					public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

					}

					@Override
					public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

					}
				});
				return simplePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context)
			{
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				List<String> list = new ArrayList<>();
				list.add("#000000");
				indicator.setColorList(list);
				indicator.setLineHeight(UiUtils.dp2px(1));
				indicator.setMode(2); //控制Indicator的宽度模式
				indicator.setLineWidth(UiUtils.dp2px(30));
				return indicator;
			}
		});
		magicIndicator.setNavigator(commonNavigator);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Realigns the indicator with the pager each time the fragment resumes.
		syncIndicator();
	}

	private void syncIndicator()
	{
		// This can be reached before createView, through onResume, so it returns while the views
		// are missing.
		if (magicIndicator == null || choiceViewPager == null)
		{
			return;
		}

		try
		{
			/**
			 * 然后设置指示器开始移动的位置就行
			 */
			magicIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
			// Replays a drag, a tiny scroll (0.01 offset, 10 px) and a selection for the current
			// item, which makes the indicator jump to the current page's title without a real
			// swipe.
			magicIndicator.onPageScrolled(choiceViewPager.getCurrentItem(), 0.01f, 10);
			magicIndicator.onPageSelected(choiceViewPager.getCurrentItem());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (userInfoReceiver != null) {
			// Undoes the registration made in onCreate.
			getActivity().unregisterReceiver(userInfoReceiver);
		}
	}

	@Override
	protected void onHidden()
	{
		super.onHidden();
		// When this page is hidden, posts a ContinueEvent whose shouldContinue() returns false.
		org.greenrobot.eventbus.EventBus.getDefault().post(new ContinueEvent()
		{
			@Override
			public boolean shouldContinue()
			{
				return false;
			}
		});
	}

	/**
	 * The current page's list only exists after that page's loadData has run. If the page is not
	 * loaded yet, the listener is stored on it and runs later from its loadData; otherwise it runs
	 * at once.
	 */
	private void attachScrollListener()
	{
		try
		{
			// The page is looked up by the pager's current index on the current adapter, so this
			// must follow setChannels and setAdapter.
			final BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(choiceViewPager.getCurrentItem());
			RefreshListener listener = new RefreshListener()
			{
				@Override
				public void onRefresh()
				{
					RecyclerView recyclerView = fragment.getRecyclerView();
					if (scrollListener == null)
					{
						scrollListener = new RecyclerView.OnScrollListener()
						{
							@Override
							public void onScrolled(RecyclerView recyclerView, int dx, int dy)
							{
								// 把列表的滚动距离交给AppBarLayout的行为处理
								((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior().onNestedPreScroll((CoordinatorLayout) rootView, appBarLayout, choiceViewPager, 0, dy, new int[]{0, 0});
							}
						};
					}
					try
					{
						// Removing before adding keeps the shared listener from being attached
						// twice when the same page is selected again.
						recyclerView.removeOnScrollListener(scrollListener);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					recyclerView.addOnScrollListener(scrollListener);
				}
			};

			if (fragment.isLoaded())
			{
				listener.onRefresh();
			} else
			{
				fragment.setListener(listener);
			}
		} catch (Exception e)
		{
			// Errors are printed and ignored, and the app bar then simply does not follow that
			// list.
			e.printStackTrace();
		}
	}

}
