/*
 * Static helpers for list screens. initRecyclerView installs a D_LinearLayoutManager and the
 * adapter, first handing the list to adapters of the project's base type. SimpleAdapter binds a
 * list of strings to card rows and reports taps through an ItemClickListener.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntooapk.base.ItemClickListener;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.view.CardTouchHelper;

import java.util.List;

public class RecyclerViewUtils {

    /**
     * Overwritten with UiUtils.getContext() on every initRecyclerView call, and shared by all
     * callers because it is static.
     */
    private static Context context;

    /**
     * 设置recyclerView的基本属性
     *
     * @param recyclerView 列表
     * @param adapter      列表适配器
     */
    public static void initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        context = UiUtils.getContext();
        recyclerView.setLayoutManager(new D_LinearLayoutManager(context));
        recyclerView.invalidateItemDecorations();
        try {
            // Adapters derived from BaseRecyclerViewAdapter receive the RecyclerView before
            // setAdapter, so they hold the reference by the time the list first binds rows.
            if (adapter instanceof BaseRecyclerViewAdapter)
                ((BaseRecyclerViewAdapter) adapter).setRecyclerView(recyclerView);
        } catch (Exception e)   {
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * 创建无图片的文本型adapter
     */
    public static SimpleAdapter createSimpleAdapter(List<String> list) {
        return new SimpleAdapter(list);
    }

    public static class SimpleAdapter extends RecyclerView.Adapter<TestViewHolder> {
        private ItemClickListener onItemClickListener;

        public void setOnItemClickListener(ItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private List<String> list;

        public SimpleAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public TestViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new TestViewHolder(UiUtils.inflateView(R.layout.simple_item));
        }

        @Override
        public void onBindViewHolder(final TestViewHolder holder, int position) {
            if (list != null) {
                holder.textView.setText(list.get(position));
                // A listener is set on each bind. It reads onItemClickListener at tap time, so a
                // listener set after binding still gets clicks, and while it is null, taps are
                // ignored.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, holder);
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

    }

    /**
     * Holder for the simple_item layout. The card gets touch elevation once, at creation, so
     * recycled rows keep it.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public TestViewHolder(View itemView) {
            super(itemView);
            CardTouchHelper.applyTouchElevation((CardView) itemView.findViewById(R.id.simpleAdapterItemCardView));
            textView = (TextView) itemView.findViewById(R.id.simpleAdapterItem_textView);
        }
    }

}
