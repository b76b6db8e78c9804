/*
 * Wraps a subclass's data rows between one header row at position 0 and one footer row at the last
 * position, so the item count is the data count plus two. Subclasses supply the data count, row
 * types, item views, holders and binding; this class handles header, footer and the reserved empty
 * type, and shifts adapter positions down by one for data. More data is requested when the footer
 * row is bound, and when a scroll settles with the footer as the last visible row while auto-hide
 * is off. The footer's inner layout switches between a loading indicator and a tappable no-more
 * message that calls onRetry.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.ItemClickListener;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * One header instance is reused for every header holder; createItemHolder inflates a blank
     * placeholder into it when none was set.
     */
    protected View headView;
    /**
     * One footer instance; showLoading and showNoMore refill its footViewLayout child, so a footer
     * without that id makes both skip their work.
     */
    protected View footView;
    protected RecyclerView recyclerView;
    /**
     * Created once and reused, so each footer hit can remove and repost the same callback that
     * ends auto-hide.
     */
    private Runnable hideFootTask;
    private ItemClickListener itemClickListener;
    /**
     * Reserved view types are negative, and the subclasses here use positive types for data rows,
     * so the two never collide. Empty rows get a blank view and are never passed to bindDataItem.
     */
    protected final int headType = -2;
    protected final int footType = -3;
    protected final int emptyType = -1;
    protected final int loadingType = -4;
    protected boolean loadEnabled = false;
    /**
     * When true, reaching the footer scrolls it back out of view instead of requesting more, and
     * the flag is cleared 5500 ms after such a hit.
     */
    protected boolean footAutoHide = false;
    /**
     * Set while the footer shows the no-more message, which stops the delayed auto-hide from
     * hiding it.
     */
    private boolean noMoreShown = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always builds its holder through
        // createViewHolder, which returns this class's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One header plus one footer: for example, 10 data rows give 12 items, with the data at
        // positions 1 to 10.
        return getDataCount() + 2;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
        // The header row is always counted, so its row changes rather than being inserted.
        notifyItemChanged(0);
    }

    public View getHeadView() {
        return headView;
    }

    public void setFootView(View footView) {
        this.footView = footView;
        // Shown at once; showLoading and the auto-hide check may hide it later.
        this.footView.setVisibility(View.VISIBLE);
        notifyItemChanged(this.getItemCount() - 1);
    }

    public View getFootView() {
        return footView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Replaces any earlier scroll listener on the view, and the footer check runs only on
        // scroll state changes, not on every scrolled pixel.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                try {

                    if (footView != null && recyclerView != null) {
                        boolean scrolledToFooter = false;

                        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                            // Passing null lets the layout manager allocate an array with one
                            // entry per span.
                            int[] positions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                            int lastPosition = -1;
                            // Only a two-span layout is handled; any other span count leaves -1,
                            // which never equals the footer position.
                            if (positions.length == 2) {
                                lastPosition = Math.max(positions[0], positions[1]);
                            }

                            scrolledToFooter = lastPosition == getItemCount() - 1;
                        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            scrolledToFooter = linearLayoutManager.findLastVisibleItemPosition() == getItemCount() - 1;
                        }

                        if (scrolledToFooter) {

                            if (footAutoHide) {

                                if (isNotAtTop()) {
                                    // The list height minus the footer's top is how much of the
                                    // footer is showing, e.g. 1000 - 880 = 120 px, and scrolling
                                    // up by that pushes the footer just out of view.
                                    int scrollY = recyclerView.getHeight() - footView.getTop();
                                    recyclerView.smoothScrollBy(0, -scrollY);
                                    footView.setVisibility(View.GONE);

                                    if (hideFootTask == null) {
                                        hideFootTask = new Runnable() {
                                            @Override
                                            public void run() {
                                                footAutoHide = false;
                                            }
                                        };
                                    }

                                    // Removing and reposting restarts the 5500 ms delay on every
                                    // hit, so auto-hide ends 5.5 s after the last one.
                                    UiUtils.removeCallbacks2(hideFootTask);
                                    UiUtils.postDelayed2(hideFootTask, 5500);
                                }

                                // With auto-hide on, no load is requested, whether or not the list
                                // was scrolled back.
                                return;
                            }

                            // Reached only with auto-hide off; the base implementation does
                            // nothing, so subclasses define what loading more means.
                            requestLoadMore();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts the list as scrolled when the first attached child's top is not zero. With no list or
     * no children it returns false, so auto-hide leaves the footer where it is.
     */
    private boolean isNotAtTop() {

        if (recyclerView != null) {
            View view = recyclerView.getChildAt(0);

            if (view != null) {
                Logger.debug("top --> " + view.getTop());
                return view.getTop() != 0;
            }
        }

        return false;
    }

    //加载更多ItemView
    protected synchronized void requestLoadMore() {

    }

    /**
     * Puts a 40 by 40 dp loading view into the footer's layout and hides the footer; clearing
     * noMoreShown lets the delayed auto-hide act again.
     */
    protected void showLoading() {

        try {

            RelativeLayout layout = (RelativeLayout) footView.findViewById(R.id.footViewLayout);

            layout.removeAllViews();
            View loadingView = UiUtils.inflateView(R.layout.item_loadingview);
            loadingView.setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dp2px(40), UiUtils.dp2px(40)));
            // addView rejects a child that already has a parent, so the view is detached first.
            ViewUtils.removeFromParent(loadingView);
            layout.addView(loadingView);
            noMoreShown = false;
            footView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showNoMore(String tip) {

        try {

            // Only an empty list (item count 2, just header and footer) gets the message; with any
            // data row the call does nothing.
            if (getItemCount() > 2) {
                return;
            }

            RelativeLayout layout = null;

            try {
                layout = (RelativeLayout) footView.findViewById(R.id.footViewLayout);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            layout.removeAllViews();
            View noMoreView = UiUtils.inflateView(R.layout.item_nomore);
            TextView tipText = (TextView) noMoreView.findViewById(R.id.tipText);
            // A null or empty tip falls back to the built-in reload prompt.
            tipText.setText(TextUtils.isEmpty(tip) ? "点击屏幕，重新加载" : tip);

            noMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });

            // Full screen width and two thirds of screen height, e.g. 1080 by 1280 px on a 1080 by
            // 1920 screen.
            noMoreView.setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.getScreenWidth(), (int) (UiUtils.getScreenHeight() / 1.5)));
            ViewUtils.removeFromParent(noMoreView);
            layout.addView(noMoreView);
            noMoreShown = true;
            footView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    /**
     * Enabling also schedules a check one second later that hides a visible footer unless it
     * carries the no-more message; disabling only clears the flag.
     */
    protected void setFootAutoHide(boolean footAutoHide) {
        this.footAutoHide = footAutoHide;

        if (footAutoHide) {
            try {
                UiUtils.postDelayed2(new Runnable() {
                    @Override
                    public void run() {

                        if (footView.getVisibility() == View.VISIBLE && !noMoreShown) {
                            footView.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onRetry() {

    }

    /**
     * Used by bindItem only for data rows whose bindDataItem returns true.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;
    }

    //实现的方法
    public abstract int getDataCount();

    /**
     * Receives a data position, already shifted by toDataPosition, so data position 0 is adapter
     * position 1.
     */
    protected abstract int getItemType(int dataPosition);

    protected abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract ViewHolder createViewHolder(View itemView);

    protected void onHeaderBound() {

    }

    protected void onFooterBound() {

    }

    /**
     * Returning true makes the whole row call the item click listener; returning false leaves
     * click handling to the subclass.
     */
    protected abstract boolean bindDataItem(final ViewHolder holder, int dataPosition, int dataType);

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions take priority over subclass types; every other position is
        // first mapped to a data position.
        if (position == 0) {
            return headType;
        } else if (position == getItemCount() - 1) {
            return footType;
        }

        return getItemType(toDataPosition(position));
    }

    /**
     * Builds the row view for a type and falls back to a blank view when the subclass returns
     * null. It then tags the view with its type so holder constructors can read the type back.
     */
    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {

        View itemView = null;

        if (viewType == headType) {

            if (headView != null) {
                itemView = headView;
            } else {
                itemView = UiUtils.inflateView(R.layout.nullview);
                // Stored so that later header holders reuse the same view.
                headView = itemView;
            }

        } else if (viewType == footType) {

            if (footView != null) {
                itemView = footView;
            } else {
                itemView = UiUtils.inflateView(R.layout.item_foot_loadingview);
                // Stored so that later footer holders reuse the same view.
                footView = itemView;
            }
        } else if (viewType == emptyType) {
            itemView = UiUtils.inflateView(R.layout.nullview);
        } else {
            itemView = createItemView(parent, viewType);
        }

        if (itemView == null) {
            itemView = UiUtils.inflateView(R.layout.nullview);
        }

        itemView.setTag(viewType);

        return createViewHolder(itemView);
    }

    public void bindItem(final ViewHolder holder, int position) {

        final int viewType = getItemViewType(position);

        if (viewType == headType) {
            onHeaderBound();
        } else if (viewType == footType) {
            onFooterBound();
            // Binding the footer counts as reaching the end, so a short list that shows its footer
            // without scrolling still requests more.
            requestLoadMore();
        } else if (viewType == emptyType) {

        } else {
            if (bindDataItem(holder, toDataPosition(position), viewType)) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener field is read at click time, so a listener set after
                        // binding still takes effect.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, holder);
                        }
                    }
                });
            }

            try {
                holder.itemView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int toDataPosition(int position) {
        // The header occupies position 0, so adapter position 1 is data position 0.
        return position - 1;
    }

    /**
     * Base holder type that every subclass holder extends; as an inner class, each holder is tied
     * to its adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
