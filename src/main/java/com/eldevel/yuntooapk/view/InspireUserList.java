/*
 * Shows a story's inspired users as an avatar grid capped at two rows, and asks a listener to hide
 * or show the section. setData stores the list, row count and story id, then swaps in a grid
 * layout manager and resizes the view. The adapter reads imageList and spanCount directly, so
 * these must be set before the list is notified. insertItem and removeItem change imageList in
 * place and send narrow change notices, so the shown cells stay in step with the two-row cap.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.InspireUserActivity;
import com.eldevel.yuntooapk.bean.DetailInfoBean;
import com.eldevel.yuntooapk.bean.InspireUserListBean;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspireUserList extends FrameLayout {
    private RecyclerView userListView;
    private Context context;
    private List<DetailInfoBean.DataEntity.InspiredUserListEntity> imageList;
    private int spanCount;
    private String storyId;
    /**
     * View-type codes: IMAGE_TYPE is an avatar cell and OMIT_TYPE is the closing cell that opens
     * the full list.
     */
    private final int IMAGE_TYPE = 1;
    private final int OMIT_TYPE = 2;

    public InspireUserList(Context context) {
        super(context);
        initView(context);
    }

    public InspireUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InspireUserList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.item_detail_userlist, this);
        userListView = (RecyclerView) findViewById(R.id.userList);
        userListView.invalidateItemDecorations();
        userListView.setItemAnimator(new DefaultItemAnimator());
        // This linear manager is only a placeholder; setData replaces it with a grid of spanCount
        // columns.
        userListView.setLayoutManager(new LinearLayoutManager(context));
        userListView.setAdapter(new UserListAdapter());
    }

    private OnViewHideListener onViewHideListener;

    public void setOnViewHideListener(OnViewHideListener onViewHideListener) {
        this.onViewHideListener = onViewHideListener;
    }

    /**
     * Each call replaces the list, the column count, the story id and the listener, and builds a
     * new layout manager. The resize and refresh run only when the RecyclerView was found in the
     * inflated layout.
     */
    public void setData(List<DetailInfoBean.DataEntity.InspiredUserListEntity> imageList, int spanCount, OnViewHideListener onViewHideListener,String storyId) {
        this.spanCount = spanCount;
        this.imageList = imageList;
        this.storyId=storyId;
        this.onViewHideListener=onViewHideListener;
        if (userListView != null) {
            userListView.setLayoutManager(new GridLayoutManagerFix(context, spanCount, LinearLayoutManager.VERTICAL, false));
            updateListHeight(imageList);
            userListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sizes the view to 0, 1 or 2 rows of base44dp. For example, with spanCount 4, three users
     * give one row and six give two. The listener is told to hide on a null or empty list and to
     * show otherwise; a null list leaves the height unchanged.
     */
    private void updateListHeight(List<DetailInfoBean.DataEntity.InspiredUserListEntity> imageList) {
        if (imageList == null) {
            if (onViewHideListener != null) {
                onViewHideListener.onViewHide(true);
            }
        } else {
            int size = imageList.size();
            if (size == 0) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = 0;
                setLayoutParams(layoutParams);
            } else if (size <= spanCount) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = UiUtils.getDimensionOffset(R.dimen.base44dp);
                setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = UiUtils.getDimensionOffset(R.dimen.base44dp) * 2;
                setLayoutParams(layoutParams);
            }
            if (size > 0) {
                if (onViewHideListener != null) {
                    onViewHideListener.onViewHide(false);
                }
            } else {
                if (onViewHideListener != null) {
                    onViewHideListener.onViewHide(true);
                }
            }
        }
    }

    /**
     * 插入一条数据
     */
    public void insertItem(DetailInfoBean.DataEntity.InspiredUserListEntity item) {
        // A list that was never set is created here, so insertItem works before setData.
        if (imageList == null)
            imageList = new ArrayList<>();
        try {
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).user_id == item.user_id) {
                    return;
                }
            }
            imageList.add(0, item);
            updateListHeight(imageList);
            if (imageList.size() > spanCount * 2) {
                userListView.getAdapter().notifyItemRangeChanged(0, spanCount * 2);
            } else {
                userListView.getAdapter().notifyItemInserted(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一条数据
     */
    public void removeItem(DetailInfoBean.DataEntity.InspiredUserListEntity item) {
        if (imageList == null || imageList.size() <= 0) return;
        try {
            for (int i = 0; i < imageList.size(); i++) {
                if (item.user_id==(imageList.get(i).user_id)) {
                    imageList.remove(i);
                    updateListHeight(imageList);
                    // While the list still fills the cap, the shown cells from i onward change.
                    // Otherwise the cell is removed, and a former omit cell becomes an image cell.
                    if (imageList.size() >= spanCount * 2) {
                        if (i < spanCount * 2) {
                            userListView.getAdapter().notifyItemRangeChanged(i, spanCount * 2 - i);
                        }
                    } else {
                        userListView.getAdapter().notifyItemRemoved(i);
                        if (imageList.size() == spanCount * 2 - 1 && i < spanCount * 2 - 1) {
                            userListView.getAdapter().notifyItemChanged(spanCount * 2 - 2);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with true when the section has no users to show and false when it has some.
     */
    public interface OnViewHideListener {
        void onViewHide(boolean isHide);
    }

    /**
     * Reads the outer imageList and spanCount on every call, so it has no data of its own.
     */
    private class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListViewHolder> {
        @Override
        public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Each type inflates its own layout; only the avatar layout holds the my_head_image
            // view.
            if (viewType == IMAGE_TYPE) {
                itemView = UiUtils.inflateView(R.layout.item_user_image);
            } else {
                itemView = UiUtils.inflateView(R.layout.item_user_image_omit);
            }
            // The view type is stored as the tag before the holder is built, because the holder's
            // constructor reads it to decide whether to look up the avatar view.
            itemView.setTag(viewType);
            return new UserListViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(final UserListViewHolder holder, int position) {
            if (getItemViewType(position) == IMAGE_TYPE) {
                final DetailInfoBean.DataEntity.InspiredUserListEntity inspiredUserEntity = imageList.get(position);
                ImageLoader.loadImage(inspiredUserEntity.user_avatar, holder.mUserImage);
                // Opens the user's account page with id, name and cover passed as strings.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", AppUtils.toSafeString(inspiredUserEntity.user_id));
                            map.put("name", AppUtils.toSafeString(inspiredUserEntity.user_nickname));
                            map.put("cover", AppUtils.toSafeString(inspiredUserEntity.user_avatar));
                            UiUtils.startActivity(AccountHomeActivity_reverse.class, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (getItemViewType(position) == OMIT_TYPE) {
                // The omit cell passes the whole list, not just the visible part, plus the story
                // id, to the full user list screen.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (imageList != null) {
                                Intent intent = new Intent();
                                intent.putExtra("inspireList", new InspireUserListBean(imageList));
                                intent.putExtra("storyId", storyId);
                                UiUtils.startActivity(InspireUserActivity.class,intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Clears any listener left over from a recycled view.
                holder.itemView.setOnClickListener(null);
            }
        }

        public class UserListViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView mUserImage;

            public UserListViewHolder(View itemView) {
                super(itemView);
                if ((int) itemView.getTag() == IMAGE_TYPE) {
                    mUserImage = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A zero spanCount makes getItemCount return 0, so this branch only guards the cap
            // arithmetic below.
            if (spanCount == 0) {
                return IMAGE_TYPE;
            } else if (getItemCount() == spanCount * 2 && position == getItemCount() - 1) {
                return OMIT_TYPE;
            } else {
                return IMAGE_TYPE;
            }
        }

        @Override
        public int getItemCount() {
            int size = imageList == null ? 0 : imageList.size();
            // Caps the shown cells at two full rows: min(size, spanCount * 2), or 0 before a span
            // count is set.
            return spanCount == 0 ? 0 : size < spanCount * 2 ? size : spanCount * 2;
        }
    }

    /**
     * Grid manager that logs and drops any exception thrown while laying out children instead of
     * letting it escape.
     */
    private class GridLayoutManagerFix extends GridLayoutManager {
        public GridLayoutManagerFix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public GridLayoutManagerFix(Context context, int spanCount) {
            super(context, spanCount);
        }

        public GridLayoutManagerFix(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
