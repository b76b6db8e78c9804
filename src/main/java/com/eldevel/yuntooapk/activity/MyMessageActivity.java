/*
 * Shows the message list in a RecyclerView under a title bar with a back button and the title
 * "消息". The right button is hidden, and the count next to the title appears only when messageCount
 * is neither empty nor "0".
 */
package com.eldevel.yuntooapk.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.adapter.MyMessageListAdapter;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.view.RecyclerViewUtils;

public class MyMessageActivity extends BaseActivity {
    private RecyclerView messageList;
    private MyMessageListAdapter messageAdapter;
    private TextView titleCountView;
    /**
     * Read once by initTitleBar; a null value counts as empty, so the count stays hidden.
     */
    private String messageCount;

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        initTitleBar();
        messageList = (RecyclerView) findViewById(R.id.messageList);
        messageAdapter = new MyMessageListAdapter();
        RecyclerViewUtils.initRecyclerView(messageList, messageAdapter);
    }
    private void initTitleBar(){
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);
        //由于本页面没有右边按钮，故隐藏右边的view按钮
        View rightButton = findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleName)).setText("消息");
        titleCountView = (TextView)findViewById(R.id.titleCount);
        // Example: null or "0" hides both brackets and the count, while "3" puts 3 into the count
        // view and shows it between the bracket views.
        if(TextUtils.isEmpty(messageCount)|| messageCount.equals("0")){
            setCountVisibility(View.GONE);
        }
        else{
            this.titleCountView.setText(messageCount);
            setCountVisibility(View.VISIBLE);
        }
    }
    /**
     * The brackets and the count are separate views, so all three are toggled together.
     */
    private void setCountVisibility(int visibility){
        findViewById(R.id.leftBracket).setVisibility(visibility);
        findViewById(R.id.titleCount).setVisibility(visibility);
        findViewById(R.id.rightBracket).setVisibility(visibility);
    }

}
