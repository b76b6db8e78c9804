/*
 * Lists a story's comments and lets the user post a new comment or reply through
 * CommentEditPopView, with the comment count shown in brackets in the title. initData reads the
 * story fields from the launching intent. initView passes them to CommentListAdapter and uses them
 * to fill the title. The adapter reports back through a params map: a non-empty targetCommentId
 * opens a reply editor, and a numeric itemCount refreshes the title count. Every editor shares one
 * callback that reloads the adapter's first page. EventBus events, delivered only between onResume
 * and onPause, scroll the list or open a reply editor. onDestroy closes both pop windows.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CommentReplyEvent;
import com.eldevel.yuntooapk.event.CommentCountEvent;
import com.eldevel.yuntooapk.activity.adapter.CommentListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.CommentEditPopView;
import com.eldevel.yuntooapk.view.CommentItemPopView;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends BaseActivity {
    private String storyId;
    private String storyTitle;
    private String itemCount;
    private TextView titleCountView;
    private RecyclerView commentListView;
    private String storyContent;
    private CommentListAdapter commentAdapter;
    private boolean byDetailActivity;
    private String storyCommentId;
    private Continuable commentRefreshCallback;
    private YT_TextView openCommentButton;
    /**
     * Type code passed to the editor for a new top-level comment; typeReply is the code for a
     * reply to an existing comment.
     */
    private final String typeOpen = "1";
    private final String typeReply = "2";

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With no intent, every string field stays null and byDetailActivity stays false. An empty
        // itemCount then hides the title count.
        if (intent != null) {
            try {
                storyId = intent.getStringExtra("storyId");
                storyTitle = intent.getStringExtra("storyTitle");
                //显示在评论数
                itemCount = intent.getStringExtra("itemCount");
                //故事内容大纲
                storyContent = intent.getStringExtra("storyContent");
                storyCommentId = intent.getStringExtra("storyCommentId");
                byDetailActivity = intent.getBooleanExtra("byDetailActivity", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_comment);
    }

    @Override
    protected void initView() {
        initTitleBar();
        initCommentButton();
        commentListView = (RecyclerView) findViewById(R.id.commentList);
        // The adapter gets the story fields plus this callback, which is its only way to open the
        // reply editor or update the title count.
        commentAdapter = new CommentListAdapter(storyId, storyTitle, storyContent, byDetailActivity, new Continuable() {
            @Override
            public void continueRunnable(Map<String, String> params) {
                try {
                    String targetCommentId = params.get("targetCommentId");
                    // An absent or empty targetCommentId skips the editor, but the count update
                    // below still runs.
                    if (!TextUtils.isEmpty(targetCommentId)) {
                        showEditPopView(typeReply, storyId, targetCommentId, storyCommentId);
                    }
                    String countText = params.get("itemCount");
                    try {
                        // A null or non-numeric itemCount throws NumberFormatException, which is
                        // caught, leaving the title unchanged. For example, "12" shows "(12)",
                        // while "-1" is parsed but rejected by the check below.
                        int item_count = Integer.parseInt(countText);
                        if (item_count >= 0 && titleCountView != null) {
                            titleCountView.setText(item_count + "");
                            setCountVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RecyclerViewUtils.initRecyclerView(commentListView, commentAdapter);
    }


    private void initCommentButton() {
        openCommentButton = (YT_TextView) findViewById(R.id.commentButton_open);
        openCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发表评论
                showEditPopView(typeOpen, storyId, "0", storyCommentId);
            }
        });
    }

    private void showEditPopView(String type, String storyId, String targetCommentId, String storyCommentId) {
        // The callback is built once and reused by every editor opened from this activity, whether
        // for a comment or a reply.
        if (commentRefreshCallback == null) {
            commentRefreshCallback = new Continuable() {
                @Override
                public void continueRunnable(Map<String, String> params) {
                    if (commentAdapter != null) {
                        // After an edit, the list is reloaded from the first page rather than
                        // patched.
                        commentAdapter.loadFirstPage();
                    }
                }
            };
        }
        CommentEditPopView.showCommentEditPopView(type, storyId, targetCommentId, storyCommentId, commentRefreshCallback);
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        // This screen has no right-hand action, so the shared title bar's right button is hidden.
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.titleName);
        titleView.setText("感想");
        titleCountView = (TextView) findViewById(R.id.titleCount);
        // A null or empty extra hides the count together with both brackets.
        if (!TextUtils.isEmpty(itemCount)) {
            titleCountView.setText(itemCount);
            setCountVisibility(View.VISIBLE);
        } else {
            setCountVisibility(View.GONE);
        }
    }

    /**
     * The count sits between two bracket views, and all three are shown or hidden together.
     */
    private void setCountVisibility(int visibility) {
        findViewById(R.id.leftBracket).setVisibility(visibility);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both closes share one try, so an exception from the first skips the second.
            CommentEditPopView.closeWindow();
            CommentItemPopView.closeWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while resumed and must pair with the unregister in onPause.
        EventBus.getDefault().register(CommentActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(CommentActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        int count = event.getCount();
        // Relies on commentAdapter having been set in initView; the event's count is handed to the
        // adapter to scroll by.
        commentAdapter.smoothScrollToNext(count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentReplyEvent event) {
        String commentId = event.commentId;
        // Takes the same reply path as the adapter callback, using the event's comment id as the
        // target.
        showEditPopView(typeReply, storyId, commentId, storyCommentId);
    }

}
