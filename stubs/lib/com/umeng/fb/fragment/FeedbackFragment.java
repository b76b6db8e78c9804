/*
 * Builds its form in code, with no layout resource. Send trims the input and ignores it if blank.
 * Otherwise it appends the text as a line to the shown history, saves that whole text under the
 * conversation id and clears the input.
 */
package com.umeng.fb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

/**
 * Stands in for Umeng feedback's FeedbackFragment: a plain form (welcome text, the messages sent so far,
 * an input and a send button). There is no feedback service: the messages sent are kept in the app's
 * prefs "umeng_fb" under the conversation id and listed again when the form opens.
 */
public class FeedbackFragment extends Fragment {
    private static final String CONVERSATION_ID = "conversation_id";

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView welcome = new TextView(getActivity());
        welcome.setText(FeedbackAgent.getWelcomeInfo());
        layout.addView(welcome);

        final SharedPreferences prefs = getActivity().getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
        final String conversationId = getArguments().getString(CONVERSATION_ID);
        final TextView sent = new TextView(getActivity());
        sent.setText(prefs.getString(conversationId, ""));
        layout.addView(sent);

        final EditText input = new EditText(getActivity());
        input.setHint("请输入您的反馈");
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sent.append(text + "\n");
                    prefs.edit().putString(conversationId, sent.getText().toString()).apply();
                    input.setText("");
                }
            }
        });
        layout.addView(send);
        return layout;
    }
}
