/*
 * Hosts a ViewPager of up to two RecyclerView pages, a story list on a GridLayoutManager and an
 * image list on a StaggeredGridLayoutManager, beneath a head view supplied by a ViewProvider.
 * setUserId creates both list adapters, and each adapter's Continuable callback adds that list's
 * page through updateHeight, so pagerNames grows from empty to at most two names. One shared
 * scroll listener sits on the shown list only; it moves the head view's topMargin within
 * [-headViewCurrentHeight, 0] and scrolls the hidden list by the same amount so both stay aligned.
 * headViewCurrentHeight comes from the head view's height-change listener, and head-margin logic
 * is skipped while it is 0.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.ArtsImageListAdapter;
import com.eldevel.yuntooapk.activity.adapter.ArtsStoryListAdapter;
import com.eldevel.yuntooapk.base.CodeProvider;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.base.ViewProvider;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.view.viewpagertab.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Pager with two pages, story list at 0 (GridLayoutManager) and image list at 1
 * (StaggeredGridLayoutManager). The view from headViewProvider acts as a head whose topMargin tracks list
 * scrolling within [-headViewCurrentHeight, 0].
 */
public class ArtsViewPager extends FrameLayout {
	
	/**
	 * Indexed by list: 0 for the story list, 1 for the image list.
	 */
	private static final String[] artsPagerNameArr = UiUtils.getStringArray2(R.array.artsPagerArray);

	/**
	 * Supplies the head view; the code casts it to ArtsHeadView and its layout params to
	 * FrameLayout.LayoutParams, and ClassCastExceptions outside try blocks are not caught.
	 */
	private ViewProvider headViewProvider;

	private ViewPager mArtsViewPagerList;
	/**
	 * When false, the image adapter is built with nulls and no callback, and the image side counts
	 * as empty at once.
	 */
	private boolean has_artwork_flag = false;

	/**
	 * Passed to both list adapters; an empty id makes setUserId stop before anything is built.
	 */
	private String id;

	/**
	 * Looked up in the head view, not in this layout, so it exists only when the head view has
	 * one.
	 */
	private PagerSlidingTabStrip mNewIndicator;

	/**
	 * Titles of the pages actually shown, in page order. Each entry is taken from
	 * artsPagerNameArr, which lets listOfPage map a page back to its list. Null until the first
	 * updateHeight call.
	 */
	private List<String> pagerNames;
	private ArtsPagerAdapter artsPagerAdapter;
	
	/**
	 * Found in the head view; getIndicatorLayoutHeight reports its measured height.
	 */
	private View indicatorLayout;
	private Context context;

	/**
	 * Each of the three constructors runs initView, so the inner ViewPager exists before setUserId
	 * is called.
	 */
	public ArtsViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public ArtsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ArtsViewPager(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context=context;
		// Passing this as the root attaches the inflated layout to this FrameLayout, and the
		// returned view is this, so the lookup below searches it.
		View view = View.inflate(context, R.layout.item_arts_vplist, this);
		mArtsViewPagerList = (ViewPager) view.findViewById(R.id.artsViewPagerList);
	}

	/**
	 * The three fields are stored before the empty-id check, so later calls still see the provider
	 * even when nothing is built. Failures while wiring the tab strip are printed and swallowed,
	 * which leaves the pager working without tabs.
	 */
	public void setUserId(String id, boolean has_artwork_flag, ViewProvider headViewProvider) {
		this.id = id;
		this.headViewProvider = headViewProvider;
		this.has_artwork_flag = has_artwork_flag;
		if (TextUtils.isEmpty(id)) {
			return;
		}
		initViewPager();
		try {
			View rootView = headViewProvider.getView();
			if (rootView != null) {
				indicatorLayout = rootView.findViewById(R.id.indicatorLayout);
				mNewIndicator = (PagerSlidingTabStrip) headViewProvider.getView().findViewById(R.id.newIndicator);
				// A missing strip (findViewById returning null) surfaces as an exception inside
				// initViewPagerIndicator and is caught below.
				initViewPagerIndicator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getIndicatorLayoutHeight(){
		// Gives 0 before setUserId has found the layout and also before the layout has been
		// measured.
		return indicatorLayout == null?0:indicatorLayout.getMeasuredHeight();
	}

	private void initViewPagerIndicator() {
		mNewIndicator.setTextSize(UiUtils.getDimensionOffset(R.dimen.base16dp));
		mNewIndicator.setUnderlineHeight(1);
		mNewIndicator.setUnderlineColorResource(R.color.colorWhiteS);
		mNewIndicator.setIndicatorColorResource(R.color.colorSun);
		ColorStateList csl = getResources().getColorStateList(R.color.tab_vp_textcolor);
		mNewIndicator.setTextColor(csl);
		mNewIndicator.setViewPager(mArtsViewPagerList);
		mNewIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The pager position is turned into a list index because page order can differ
				// from list order. With only the image list loaded, page 0 is list 1.
				setScrollListener(listOfPage(position));
				if (artsStoryListAdapter != null ) {
					final View footView = artsStoryListAdapter.getFootView();
					// A positive bottom margin means the foot view was stretched while the head
					// collapsed. The list is smooth-scrolled by footHeight - scrollY (for example
					// a height of 40 and scrollY 0 give 40 px toward the end). The margin is
					// cleared 500 ms later so the scroll runs first.
					if (getFootViewMarginBottom(footView)>0) {
						RecyclerView recyclerView = artsStoryListAdapter.getRecyclerView();
						int footViewHeigth = footView.getLayoutParams().height;
						int moveY = -(recyclerView.getScrollY()-footViewHeigth);
						recyclerView.smoothScrollBy(0, moveY);
						postDelayed(new Runnable(){
							@Override
							public void run() {
								resetFootView(footView);
							}
						},500);
					}
				}
				// Checked whichever page was selected, so both lists lose any stretched foot
				// margin.
				if (artsImageListAdapter != null ) {
					final View footView = artsImageListAdapter.getFootView();
					if (getFootViewMarginBottom(footView)>0) {
						RecyclerView recyclerView = artsImageListAdapter.getRecyclerView();
						int footViewHeigth = footView.getLayoutParams().height;
						int moveY = -(recyclerView.getScrollY()-footViewHeigth);
						recyclerView.smoothScrollBy(0, moveY);
						postDelayed(new Runnable(){
							@Override
							public void run() {
								resetFootView(footView);
							}
						},500);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * position is a list index (0 story, 1 image) reported by that list's successful load. A third
	 * success finds two names already present and adds nothing. It still registers the height
	 * listener again.
	 */
	private void updateHeight(int position) {
		if (pagerNames==null) {
			pagerNames = new ArrayList<String>();
		}
		switch (pagerNames.size()) {
		case 0:
			pagerNames.add(artsPagerNameArr[position]);
			if (artsPagerAdapter != null) {
				// Together with getItemPosition returning POSITION_NONE, this makes the pager
				// rebuild every page.
				artsPagerAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			int index = Arrays.binarySearch(artsPagerNameArr, pagerNames.get(0));
			if(index != position){
				// With one name present, inserting at index position puts the story name before
				// the image name, whichever load finished first.
				pagerNames.add(position, artsPagerNameArr[position]);
				if (headViewProvider != null ) {
					try {
						ArtsHeadView rootView = (ArtsHeadView) headViewProvider.getView();
						// A second page now exists, so the head shows its tab indicator.
						rootView.showIndicator();
						// After 200 ms the head is fully expanded and both lists go back to the
						// top, so they start aligned with each other.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								resetHeadView();
								try {
									artsStoryListAdapter.getRecyclerView().scrollToPosition(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									artsImageListAdapter.getRecyclerView().scrollToPosition(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},200);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (artsPagerAdapter != null) {
				artsPagerAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			break;
		default:
			break;
		}
		// Delayed by 100 ms. Each height change is stored and passed to both adapters through the
		// getters. The getters create an adapter if it is missing, and with has_artwork_flag false
		// the image getter also reruns showEmptyMessage.
		postDelayed(new Runnable(){
			@Override
			public void run() {
				if (headViewProvider != null ) {
					ArtsHeadView rootView = (ArtsHeadView) headViewProvider.getView();
					if (rootView == null) {
						return;
					}
					rootView.setOnHeightChangeListener(new ArtsHeadView.OnHeightChangeListener(){
						@Override
						public void onHeightChange(int height) {
							headViewCurrentHeight = height;
							try {
								getArtsStoryRecyclerViewAdapter().setHeaderHeight(height);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								getArtsImageRecyclerViewAdapter().setHeaderHeight(height);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		},100);
	}

	/**
	 * The adapter starts with zero pages because pagerNames is still null. The image adapter is
	 * created now and the story adapter 200 ms later; pages appear only when their callbacks
	 * report success.
	 */
	private void initViewPager() {
		if(artsPagerAdapter == null) {
			artsPagerAdapter = new ArtsPagerAdapter();
		}
		mArtsViewPagerList.setAdapter(artsPagerAdapter);
		getArtsImageRecyclerViewAdapter();
		postDelayed(new Runnable(){
			@Override
			public void run() {
				getArtsStoryRecyclerViewAdapter();
			}
		}, 200);
	}
	
	//获取顶部当前已经有多大高度
	private int headViewCurrentHeight=0;

	/**
	 * The list shown on the given page: 0 for the story list, 1 for the image list.
	 */
	private int listOfPage(int position) {
		// Returns -1 for a name not in artsPagerNameArr and throws while pagerNames is null or
		// position is past its end.
		return Arrays.asList(artsPagerNameArr).indexOf(pagerNames.get(position));
	}
	
	private class ArtsPagerAdapter extends PagerAdapter {
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come straight from pagerNames, so the tab strip shows the same names the page
			// mapping uses.
			return pagerNames.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RecyclerView view = null;
			// The adapters hold one RecyclerView each, and a rebuild adds the same view again. It
			// is detached from any earlier parent first, because adding a view that still has a
			// parent throws.
			switch (listOfPage(position)) {
			case 0:
				view = getArtsStoryRecyclerViewAdapter().getRecyclerView();
				ViewUtils.removeFromParent(view);
				container.addView(view);
				break;
			case 1:
				view = getArtsImageRecyclerViewAdapter().getRecyclerView();
				ViewUtils.removeFromParent(view);
				container.addView(view);
				break;
			}
			// Whichever position is being built, the shared listener moves to the list shown on
			// page 0.
			ArtsViewPager.this.setScrollListener(listOfPage(0));
			return view;
		}

		@Override
		public int getCount() {
			// Zero pages until the first list reports success.
			return pagerNames == null ? 0 : pagerNames.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object is the RecyclerView itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * Gives the top of adapter position 1 in the story list. It returns 0 when the list has fewer
	 * than three items, when position 1 is not laid out (the null child throws and is caught) or
	 * on any other error.
	 */
	private int getStoryListFirstItemTop(){
		try {
			RecyclerView recyclerView = artsStoryListAdapter.getRecyclerView();
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (artsStoryListAdapter.getItemCount()>2) {
				View childAt = layoutManager.findViewByPosition(1);
				int top = childAt.getTop();
				return top;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Same as the story version but for the image list. Callers treat 0 as "nothing to align".
	 */
	private int getImageListFirstItemTop(){
		try {
			RecyclerView recyclerView = artsImageListAdapter.getRecyclerView();
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (artsImageListAdapter.getItemCount()>2) {
				View childAt = layoutManager.findViewByPosition(1);
				int top = childAt.getTop();
				return top;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Records which list last reported a scroll; -1 until the first event.
	 */
	private int currentScrollView=-1;//0: story list, 1: image list
	private boolean isFirst=true;
	/**
	 * One listener instance, attached to at most one list at a time by setScrollListener.
	 */
	private RecyclerView.OnScrollListener onScrollListener;
	/**
	 * pagePosition is a list index, not a pager position. Any value other than 0 or 1 leaves the
	 * listener detached from both lists.
	 */
	private void setScrollListener(int pagePosition) {
		if (onScrollListener == null) {
			onScrollListener = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					// When scrolling stops, head and hidden list are aligned to the idle list.
					// With a head height of 300 and item 1 at top 120, the margin becomes -180. If
					// the other list's item 1 is at 150, it scrolls by 30 so that item also sits
					// at 120.
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						if (recyclerView == artsStoryListAdapter.getRecyclerView()) {
							currentScrollView = 0;
						}else if(recyclerView == artsImageListAdapter.getRecyclerView()){
							currentScrollView = 1;
						}
						
						switch (currentScrollView) {
						case 0:
							try {
								int firstItemTop = getStoryListFirstItemTop();
								// A top of 0 also covers the error and short-list cases, so those
								// leave the head unchanged.
								if (firstItemTop > 0) {
									if (headViewCurrentHeight > 0) {
										int topMargin = -(headViewCurrentHeight - firstItemTop);
										setHeadViewMarginTop(topMargin);
										
										int firstItemTop2 = getImageListFirstItemTop();
										int dy2 = -(firstItemTop-firstItemTop2);
										artsImageListAdapter.getRecyclerView().scrollBy(0, dy2);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1:
							try {
								int firstItemTop = getImageListFirstItemTop();
								if (firstItemTop > 0) {
									if (headViewCurrentHeight > 0) {
										int topMargin = -(headViewCurrentHeight - firstItemTop);
										setHeadViewMarginTop(topMargin);
										int firstItemTop2 = getStoryListFirstItemTop();
										int dy2 = -(firstItemTop-firstItemTop2);
										artsStoryListAdapter.getRecyclerView().scrollBy(0, dy2);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					if (recyclerView == artsStoryListAdapter.getRecyclerView()) {
						currentScrollView = 0;
					}else if(recyclerView == artsImageListAdapter.getRecyclerView()){
						currentScrollView = 1;
					}
					// dy > 0 moves content toward the end. While the head is not fully collapsed,
					// the hidden list and the head margin follow the same dy.
					if (dy > 0) {
						if(headViewCurrentHeight > 0 && getHeadViewMarginTop() > -headViewCurrentHeight){
							syncScrollBy(recyclerView,dy);
							
							// while the head view collapses, grow the other list's foot view so it can follow
							switch (currentScrollView) {
							case 0:
								try {
									// The last visible position is taken only when there are
									// exactly two spans; otherwise it stays -1 and the foot view
									// is never stretched.
									StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) artsImageListAdapter.getRecyclerView().getLayoutManager();
									int[] positions = layoutManager.findLastVisibleItemPositions(null);
									int position = -1;
									if (positions.length == 2) {
										int max = Math.max(positions[0], positions[1]);
										position = max;
									}
									// The hidden list has more than two items and its last adapter
									// position is on screen. Its foot margin grows so the hidden
									// list has room to scroll along with the shown one.
									if(artsImageListAdapter.getItemCount() > 2 && position == (artsImageListAdapter.getItemCount()-1) ){
										View footView = artsImageListAdapter.getFootView();
										if (footView != null) {
											try {
												RecyclerView.LayoutParams layoutParams = (android.support.v7.widget.RecyclerView.LayoutParams) footView.getLayoutParams();
												// Room is the pager height minus estimateListHeight(). The
												// margin grows by dy while it is at or below that
												// room, and is cut back to the room once it goes
												// over it.
												int canMoveHeight = mArtsViewPagerList.getMeasuredHeight() - artsImageListAdapter.estimateListHeight();
												if(canMoveHeight > 0){
													if(layoutParams.bottomMargin > canMoveHeight){
														layoutParams.bottomMargin = canMoveHeight;
													}else{
														layoutParams.bottomMargin += dy;
													}
													footView.setLayoutParams(layoutParams);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									// Same stretching as the image branch, using the
									// GridLayoutManager's single last visible position.
									GridLayoutManager layoutManager = (GridLayoutManager) artsStoryListAdapter.getRecyclerView().getLayoutManager();
									int position = layoutManager.findLastVisibleItemPosition();
									if(artsStoryListAdapter.getItemCount() > 2 && position == (artsStoryListAdapter.getItemCount()-1) ){
										View footView = artsStoryListAdapter.getFootView();
										if (footView != null) {
											try {
												RecyclerView.LayoutParams layoutParams = (android.support.v7.widget.RecyclerView.LayoutParams) footView.getLayoutParams();
												// As in the image branch, room is the pager height
												// minus estimateListHeight().
												int canMoveHeight = mArtsViewPagerList.getMeasuredHeight() -artsStoryListAdapter.estimateListHeight();
												if (canMoveHeight>0) {
													if(layoutParams.bottomMargin > canMoveHeight){
														layoutParams.bottomMargin = canMoveHeight;
													}else{
														layoutParams.bottomMargin += dy;
													}
													footView.setLayoutParams(layoutParams);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}else {
						// Reached for dy <= 0. The head expands only while the shown list is at
						// its top (isCanScroll) and the head is at least partly collapsed.
						if (isCanScroll()) {
							if (headViewCurrentHeight > 0 && getHeadViewMarginTop() < 0) {//dy<0
								// At full collapse the hidden list jumps to position 1 and
								// everything moves by 1 px. For example, with a height of 300 the
								// margin goes from -300 to -299, so later events take the plain
								// sync path.
								if(headViewCurrentHeight > 0 && headViewCurrentHeight == Math.abs(getHeadViewMarginTop())){
									switch (currentScrollView) {
									case 0:
										artsImageListAdapter.getRecyclerView().getLayoutManager().scrollToPosition(1);
										syncScrollBy(recyclerView, -1);
										break;
									case 1:
										artsStoryListAdapter.getRecyclerView().getLayoutManager().scrollToPosition(1);
										syncScrollBy(recyclerView, -1);
										break;
									}
								}else{
									syncScrollBy(recyclerView, dy);
								}
							}
						}
					}
				}
			};
		}
		try {
			// Removing from both lists first keeps the listener from being registered twice or on
			// a hidden list.
			ArtsImageListAdapter artsImageListAdapter = getArtsImageRecyclerViewAdapter();
			artsImageListAdapter.getRecyclerView().removeOnScrollListener(onScrollListener);
			ArtsStoryListAdapter artsStoryListAdapter = getArtsStoryRecyclerViewAdapter();
			artsStoryListAdapter.getRecyclerView().removeOnScrollListener(onScrollListener);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		switch (pagePosition) {
		case 0:
			try {
				ArtsStoryListAdapter artsStoryListAdapter = getArtsStoryRecyclerViewAdapter();
				artsStoryListAdapter.getRecyclerView().addOnScrollListener(onScrollListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				ArtsImageListAdapter artsImageListAdapter = getArtsImageRecyclerViewAdapter();
				artsImageListAdapter.getRecyclerView().addOnScrollListener(onScrollListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	
	private ArtsImageListAdapter artsImageListAdapter;
	/**
	 * Set when the image load fails or has_artwork_flag is false. Together with storyIsEmpty it
	 * drives showEmptyMessage.
	 */
	private boolean imageIsEmpty = false;
	/**
	 * Creates the adapter once. On success the callback adds the image page through
	 * updateHeight(1). On any other outcome it marks the image side empty.
	 */
	private ArtsImageListAdapter getArtsImageRecyclerViewAdapter() {
		if (!has_artwork_flag) {
			imageIsEmpty = true;
			showEmptyMessage();
			if(artsImageListAdapter == null){
				artsImageListAdapter = new ArtsImageListAdapter(null, null,null);
			}
		}else {
			if (artsImageListAdapter == null) {
				artsImageListAdapter = new ArtsImageListAdapter(id, new Continuable(){
					@Override
					public void continueRunnable(Map<String, String> map) {
						try {
							if (map != null) {
								String success =map.get("success");
								// Only the exact string "true" counts as success. A null map, a
								// missing or other value, or an exception all mark the image side
								// empty.
								if (!TextUtils.isEmpty(success) && success.equals("true")) {
									updateHeight(1);
								}else {
									imageIsEmpty = true;
									showEmptyMessage();
								}
							}else {
								imageIsEmpty = true;
								showEmptyMessage();
							}
						} catch (Exception e) {
							e.printStackTrace();
							imageIsEmpty = true;
							showEmptyMessage();
						}
					}
				},new CodeProvider(){
					// Reports how much of the head is still on screen: height plus topMargin, for
					// example 300 + (-180) = 120. It gives -1 while the height is unknown, when
					// the sum is negative or when there is no provider.
					@Override
					public int getValue() {
						//获得跟布局H
						if (headViewProvider != null) {
							View rootView = headViewProvider.getView();
							LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
							int height = -1;
							if (headViewCurrentHeight > 0) {
								height = headViewCurrentHeight + layoutParams.topMargin;
							}
							if (height >= 0) {
								return height;
							}
						}
						return -1;
					}
				});
			}
		}
		return artsImageListAdapter;
	}
	
	private ArtsStoryListAdapter artsStoryListAdapter;
	private boolean storyIsEmpty = false;
	/**
	 * Created once whatever has_artwork_flag says. Its success callback adds the story page
	 * through updateHeight(0).
	 */
	private ArtsStoryListAdapter getArtsStoryRecyclerViewAdapter() {
		if (artsStoryListAdapter == null) {
			artsStoryListAdapter = new ArtsStoryListAdapter(id, new Continuable(){
				@Override
				public void continueRunnable(Map<String, String> map) {
					try {
						if (map != null) {
							String success = map.get("success");
							if (!TextUtils.isEmpty(success) && success.equals("true")) {
								updateHeight(0);
							}else {
								storyIsEmpty = true;
								showEmptyMessage();
							}
						}else {
							storyIsEmpty = true;
							showEmptyMessage();
						}
					} catch (Exception e) {
						e.printStackTrace();
						storyIsEmpty = true;
						showEmptyMessage();
					}
				}
			});
		}
		return artsStoryListAdapter;
	}
	
	/**
	 * The message needs both sides empty. This class only ever sets the two flags to true, so once
	 * shown the condition stays met.
	 */
	private void showEmptyMessage() {
		if (headViewProvider != null ) {
			if(storyIsEmpty && imageIsEmpty){
				ArtsHeadView rootView = (ArtsHeadView) headViewProvider.getView();
				rootView.showEmptyMessage();
			}
		}
	}
	
	/**
	 * True only when the current page's list shows position 0 or 1 first and item 1's top is at or
	 * below the list's top edge. Any exception, including an unlaid item 1, gives false.
	 */
	public boolean isCanScroll() {
		if (mArtsViewPagerList != null) {
			switch (listOfPage(mArtsViewPagerList.getCurrentItem())) {
			case 0:
				RecyclerView recyclerView = getArtsStoryRecyclerViewAdapter().getRecyclerView();
				try {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					View findViewByPosition = layoutManager.findViewByPosition(1);
					int top = findViewByPosition.getTop();
					int findFirstVisibleItemPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					return (findFirstVisibleItemPosition == 1 || findFirstVisibleItemPosition == 0) && (top >= 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				RecyclerView recyclerView1 = getArtsImageRecyclerViewAdapter().getRecyclerView();
				try {
					RecyclerView.LayoutManager layoutManager1 = recyclerView1.getLayoutManager();
					View findViewByPosition1 = layoutManager1.findViewByPosition(1);
					int top1 = findViewByPosition1.getTop();
					StaggeredGridLayoutManager layoutManager2 = (StaggeredGridLayoutManager)recyclerView1.getLayoutManager();
					int[] firstVisibleItemPositions = layoutManager2.findFirstVisibleItemPositions(null);
					int firstVisibleItemPosition = -1;
					// With a span count other than two the position stays -1, so the result is
					// false.
					if (firstVisibleItemPositions.length == 2) {
						firstVisibleItemPosition = Math.max(firstVisibleItemPositions[0],
								firstVisibleItemPositions[1]);
					}
					return (firstVisibleItemPosition == 1 || firstVisibleItemPosition == 0) && (top1 >= 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return false;
	}
	
	private boolean isDown=false;
	
	public int idTag=-1;
	
	/**
	 * Needs the story adapter, which exists only after setUserId with a non-empty id plus the 200
	 * ms delay in initViewPager.
	 */
	public void setScrollToTag2(int idTag) {
		this.idTag = idTag;
		artsStoryListAdapter.scrollToItem(idTag);
	}
	
	/**
	 * Scrolls the list that was not passed in. The shared listener sits only on the shown list, so
	 * this scroll does not call back into onScrolled. The head margin moves by dy even when an
	 * adapter is missing.
	 */
	private void syncScrollBy(RecyclerView recyclerView, int dy) {
		if (artsStoryListAdapter != null && artsImageListAdapter != null) {
			try {
				if (recyclerView == artsStoryListAdapter.getRecyclerView()) {
						artsImageListAdapter.getRecyclerView().scrollBy(0, dy);
				} else if (recyclerView == artsImageListAdapter.getRecyclerView()){ 
						artsStoryListAdapter.getRecyclerView().scrollBy(0, dy);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		updateHeadViewMarginTop(dy);
	}
	
	/**
	 * dy >= 0 collapses and dy < 0 expands; both clamp to [-headViewCurrentHeight, 0]. With a
	 * height of 300, a margin of -290 and dy 25 give -300; a margin of -10 and dy -25 give 0.
	 */
	private void updateHeadViewMarginTop(int dy) {
		if (headViewProvider != null) {
			View headViewRoot = headViewProvider.getView();
			if (headViewRoot != null) {
				if (headViewCurrentHeight > 0) {
					LayoutParams layoutParams = (LayoutParams) headViewRoot.getLayoutParams();
					if(dy >= 0){
						if (getHeadViewMarginTop() > -headViewCurrentHeight) {
							layoutParams.topMargin -= dy;
						}else {
							layoutParams.topMargin = -headViewCurrentHeight;
						}
						if (layoutParams.topMargin < -headViewCurrentHeight) {
							layoutParams.topMargin = -headViewCurrentHeight;
						}
					}else {
						if (getHeadViewMarginTop() < 0) {
							layoutParams.topMargin -= dy;
						}else {
							layoutParams.topMargin = 0;
						}
						if (layoutParams.topMargin>0) {
							layoutParams.topMargin = 0;
						}
					}
					headViewRoot.setLayoutParams(layoutParams);
				}
			}
		}
	}
	
	/**
	 * Clamps to [-headViewCurrentHeight, 0]; while the height is 0 any value ends up as 0.
	 */
	private void setHeadViewMarginTop(int topMargin) {
		if (headViewProvider != null) {
			View headViewRoot = headViewProvider.getView();
			LayoutParams layoutParams = (LayoutParams) headViewRoot.getLayoutParams();
			layoutParams.topMargin=topMargin;
			if (layoutParams.topMargin>0) {
				layoutParams.topMargin = 0;
			}
			if (layoutParams.topMargin<-headViewCurrentHeight) {
				layoutParams.topMargin = -headViewCurrentHeight;
			}
			headViewRoot.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Reports 0 while the head height is unknown, whatever the real margin is. This keeps the
	 * scroll checks from acting on a stale margin.
	 */
	private int getHeadViewMarginTop() {
		int topMargin=0;
		if(headViewCurrentHeight!=0){
			if (headViewProvider != null && headViewProvider.getView() != null) {
				LayoutParams layoutParams = (LayoutParams) headViewProvider.getView().getLayoutParams();
				topMargin = layoutParams.topMargin;
			}
		}
		return topMargin;
	}
	
	/**
	 * A margin of 0 shows the head fully expanded.
	 */
	private void resetHeadView() {
		if (headViewProvider != null) {
			View headViewRoot = headViewProvider.getView();
			if (headViewRoot != null) {
				try {
					LayoutParams layoutParams = (LayoutParams) headViewRoot.getLayoutParams();
					layoutParams.topMargin=0;
					headViewRoot.setLayoutParams(layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Clears the bottom margin that onScrolled grew to let a short list follow the head.
	 */
	private void resetFootView(View footView) {
		if (footView != null) {
			try {
				RecyclerView.LayoutParams layoutParams = (android.support.v7.widget.RecyclerView.LayoutParams) footView.getLayoutParams();
				layoutParams.bottomMargin = 0;
				footView.setLayoutParams(layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gives 0 for a null view or for layout params that are not RecyclerView.LayoutParams.
	 */
	private int getFootViewMarginBottom(View footView) {
		int bottomMargin = 0;
		if (footView != null) {
			try {
				RecyclerView.LayoutParams layoutParams = (android.support.v7.widget.RecyclerView.LayoutParams) footView.getLayoutParams();
				return layoutParams.bottomMargin;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bottomMargin;
	}
	
}
