/*
 * Drives the automatic paging of the ViewPager owned by TopicListOldAdapter, holding the adapter
 * only weakly. Each MSG_UPDATE_IMAGE moves to the next page and queues another after MSG_DELAY
 * (3000 ms), which forms the loop. MSG_BREAK_SILENT restarts the loop, and MSG_PAGE_CHANGED copies
 * the user's page from arg1 into the counter.
 */
package com.eldevel.yuntooapk.view;

import android.os.Handler;
import android.os.Message;

import com.eldevel.yuntooapk.activity.adapter.TopicListOldAdapter;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有adapter的轮播Handler
 */
public class ImageHandler1 extends Handler {
    /**
     *请求更新显示的View
     */
    public  final static int MSG_UPDATE_IMAGE  = 1;
    /**
     *请求暂停轮播
     */
    public  final static int MSG_KEEP_SILENT   = 2;
    /**
     * 请求恢复轮播
     */
    public  final static int MSG_BREAK_SILENT  = 3;
    /**
     *记录最新的页号，当用户手动滑动时需记录新页号，否则会使轮播的页面出错。
     *例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
     *则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题
     */
    public  final static int MSG_PAGE_CHANGED  = 4;
    //轮播间隔时间
    public  final static long MSG_DELAY = 3000;

    private WeakReference<TopicListOldAdapter> weakReference;
    /**
     * The page counter this handler advances. It starts at 0 and tracks the pager only through
     * MSG_PAGE_CHANGED.
     */
    private int currentItem = 0;
    public ImageHandler1(WeakReference<TopicListOldAdapter> wk){
        weakReference = wk;
    }
    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        TopicListOldAdapter adapter = weakReference.get();
        if (adapter==null){
            //持有的弱引用adapter如果被回收了，adapter就是null
            return ;
        }
        //检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
        if (adapter.handler.hasMessages(MSG_UPDATE_IMAGE)){
            adapter.handler.removeMessages(MSG_UPDATE_IMAGE);
        }
        // Every message, including MSG_KEEP_SILENT, first cancels any pending update.
        // MSG_KEEP_SILENT has no case, so cancelling is how it pauses, and MSG_PAGE_CHANGED
        // likewise leaves the loop stopped until MSG_BREAK_SILENT.
        switch (msg.what){
            case MSG_UPDATE_IMAGE:
                // Once the counter reaches Integer.MAX_VALUE it jumps to Integer.MAX_VALUE / 2
                // (1073741823) instead of overflowing to a negative page.
                if(currentItem<Integer.MAX_VALUE){
                    currentItem++;
                    adapter.viewPager.setCurrentItem(currentItem);
                }else{
                    currentItem = Integer.MAX_VALUE/2;
                    adapter.viewPager.setCurrentItem(currentItem);
                }
                adapter.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_BREAK_SILENT:
                adapter.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                //记录当前的页号，避免播放的时候页面显示不正确。
                currentItem = msg.arg1;
                break;
        }
    }
}
