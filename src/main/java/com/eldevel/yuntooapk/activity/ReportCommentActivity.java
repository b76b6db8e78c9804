/*
 * Sends a report against one comment. The comment id is read from the intent on each send tap and
 * built into the request path, and the optional trimmed text is posted as the report body. The
 * outcome comes from the raw JSON in saveJson: a success flag of 1, or an empty error_message,
 * counts as success and closes the screen, and otherwise the server's message is shown.
 */
package com.eldevel.yuntooapk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.parser.CommentInspireInfoBeanParser;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import org.json.JSONObject;

public class ReportCommentActivity extends BaseActivity {

    private EditText reportTextEdit;

    @Override
    protected void initData() {

    }

    /**
     * 按照所传的 comment_id 生成请求 URL
     */
    private static String buildReportUrl(String comment_id) {
        // For an id of "42" the result is BASE_URL + "api/comment/42/bad_report/"; a null id
        // becomes the text "null" through string concatenation.
        return AppConfig.BASE_URL + "api/comment/"
                + comment_id
                + "/bad_report/";
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_report_comment);
    }

    @Override
    protected void initView() {
        reportTextEdit = (EditText) findViewById(R.id.et_report_text);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        backButton.setImageResource(R.drawable.icon_back);

        TextView tv_send = (TextView) findViewById(R.id.tv_title_send);

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at tap time, not in initData.
                String comment_id = getIntent().getStringExtra("comment_id");
                // An empty or blank report is still sent, as an empty string.
                String Comment = (!TextUtils.isEmpty(reportTextEdit.getText().toString().trim())) ? reportTextEdit.getText().toString().trim() : "";
                // A parser is passed, but onSuccess ignores its result; only saveJson decides the
                // outcome.
                Http.post(buildReportUrl(comment_id), ApiParams.infoTextParams(Comment), new CommentInspireInfoBeanParser(),
                        new Http.ResponseCallback() {
                            @Override
                            public void onSuccess(Object result) {
                            }

                            @Override
                            public void onError(String errorMessage) {
                                UiUtils.showToast("举报异常");
                            }

                            @Override
                            public void saveJson(String json) {
                                try {
                                    JSONObject object = new JSONObject(json);
                                    if (1 == object.getInt("success")) {
                                        UiUtils.showToast("举报成功");
                                        finishWithAnimation();
                                    } else if("".equals(object.getString("error_message"))){
                                        UiUtils.showToast("举报成功");
                                        finishWithAnimation();
                                    } else {
                                        UiUtils.showToast((object.getString("error_message")));
                                    }
                                } catch (Exception e) {
                                    // Covers a missing or non-numeric success flag, a missing
                                    // error_message and unparsable JSON alike.
                                    UiUtils.showToast("举报异常");
                                }
                            }
                        });
            }
        });
    }

}
