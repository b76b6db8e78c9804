/*
 * Lets the signed-in user edit their nickname, intro and avatar, starting from the values held by
 * AppUtils.getCurrentUser(). Saving checks with the server that a changed nickname is free, then
 * posts both fields through updateProfile. updateProfile copies the fields onto the current user
 * object only after the server confirms, then closes the screen. Tapping the avatar checks storage
 * permission and opens the image picker. The picked image goes to UCrop with request code 2, and
 * the cropped file is uploaded with OkGo; on success the current user's AVATAR is replaced with
 * the URL the server returns.
 */
package com.eldevel.yuntooapk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.yalantis.ucrop.UCrop;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.bean.RegistCheckBean;
import com.eldevel.yuntooapk.bean.parser.RegistCheckBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends BaseActivity {
    private SimpleDraweeView headImage;
    private EditText nameEdit;
    private EditText introEdit;
    private TextView saveButton;
    /**
     * Absolute path of the latest cropped avatar file, set when a crop result arrives.
     */
    private String avatarPath;
    /**
     * Profile save endpoint, posted to by updateProfile.
     */
    private final String settingApiUrl       =AppConfig.BASE_URL+"api/setting/";
    /**
     * Multipart upload endpoint for the cropped avatar file.
     */
    private final String avatarUploadUrl     =AppConfig.BASE_URL+"api/setting/avatar/";


    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_usersetting);
    }

    @Override
    protected void initView() {
        //返回按钮
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        saveButton = (TextView) findViewById(R.id.saveButton);
        //头像
        headImage = (SimpleDraweeView) findViewById(R.id.my_head_image);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When write permission is missing, this tap opens no picker. Both storage
                // permissions are requested under request code 1.
                if (ActivityCompat.checkSelfPermission(UiUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UiUtils.getTopActivity(), storagePermissions,
                            1);
                } else {
                    pickImage();
                }
            }
        });
        // Shows the avatar URL currently stored on the in-memory user.
        ImageLoader.loadImage(AppUtils.  getCurrentUser().AVATAR,headImage);
        nameEdit = (EditText) findViewById(R.id.userSettingName);
        // Any exception while filling the field is only printed, and the field stays empty.
        try {
            nameEdit.setText(AppUtils.getCurrentUser().NICKNAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        introEdit = (EditText) findViewById(R.id.userSettingInfo);
        try {
            introEdit.setText(AppUtils.getCurrentUser().USER_INTRO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both values are trimmed, so surrounding spaces are neither saved nor counted
                // when comparing with the stored nickname.
                final String nickname = nameEdit.getText().toString().trim();
                final String intro = introEdit.getText().toString().trim();
                if (nickname != null && intro != null) {
                    // The typed name is compared with the stored name. An unchanged
                    // nickname skips the availability check and is saved straight away.
                    if(nickname.equals(AppUtils.getCurrentUser().NICKNAME)){

                        updateProfile(nickname,intro);

                    }else{
                        // A changed nickname is sent URL-encoded to the availability check. The
                        // profile is saved only when success is 1 and exist is 0. Network errors
                        // show a toast; exceptions while reading the result show nothing. Both
                        // leave the screen open.
                        Http.get(AppConfig.BASE_URL+"api/member/nickname/", ApiParams.nicknameParams(StringCodec.urlEncode(nickname)), new RegistCheckBeanParser(), new Http.ResponseCallback() {
                            @Override
                            public void saveJson(String json) {
                            }
                            @Override
                            public void onSuccess(Object data) {
                                try {
                                    // The data arrives already parsed by RegistCheckBeanParser, so
                                    // the cast matches that parser's output.
                                    RegistCheckBean bean = (RegistCheckBean) data;
                                    if (1 == bean.success) {
                                        if (bean.result.exist == 0) {
                                            updateProfile(nickname,intro);
                                        } else {
                                            UiUtils.showToast("用户名已被使用");
                                        }
                                    } else {
                                        UiUtils.showToast(bean.error_message);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(String error) {
                                Logger.error(error);
                                UiUtils.showToast("连接异常");
                            }
                        });

                    }


                }
            }
        });
    }

    /**
     * Posts the URL-encoded nickname and intro. The reply is read in saveJson because no parser is
     * passed, so onSuccess receives nothing to use.
     */
    private void updateProfile(final String nickname, final String intro) {

        Http.post(settingApiUrl, ApiParams.profileParams(StringCodec.urlEncode(nickname), StringCodec.urlEncode(intro)), null, new Http.ResponseCallback() {
            @Override
            public void saveJson(String json) {
                try {
                    JSONObject  object    =new JSONObject(json);
                    int success           =object.getInt("success");
                    // The in-memory user is updated only after success is 1, so a rejected save
                    // leaves the old values for every screen that reads getCurrentUser().
                    if(success==1){
                        AppUtils.getCurrentUser().NICKNAME  =nickname;
                        AppUtils.getCurrentUser().USER_INTRO=intro;
                        UiUtils.showToast("修改成功");
                        // Uses plain finish(), so this screen closes without the back button's
                        // animation.
                        finish();
                    }else{
                        UiUtils.showToast("修改异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiUtils.showToast("修改异常");
                }
            }

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String error) {
                Logger.error(error);
                UiUtils.showToast("连接异常");
            }
        });

    }

    public void pickImage() {
        // ACTION_PICK with an image MIME type lets the user choose one image from any gallery app.
        final Intent intents = new Intent(Intent.ACTION_PICK);
        intents.setType("image/*");
        // Request code 2 is what onActivityResult matches to send the result to cropping.
        startActivityForResult(intents, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked for the picker, so only a non-null result intent leads to
        // cropImage.
        if (requestCode == 2) {
            //如果从相册选择图片
            if (data != null) {
                final Uri uri = data.getData();
                cropImage(uri);
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            // The local crop is shown right away, before the upload finishes.
            headImage.setImageURI(resultUri);
            //上传头像
            final File file = new File(resultUri.getPath());
            avatarPath = file.getAbsolutePath();
            UiUtils.showToast("上传头像中...");
            // The request is tagged with this activity, and the file is sent as the multipart part
            // "file" together with the common API parameters.
            PostRequest request = OkGo.post(avatarUploadUrl).tag(this).params("file", file);
            request.params(ApiParams.commonParams()).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleAvatarUploadResult(s,call,response);
                }
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    UiUtils.showToast("上传失败");
                }
                public void handleAvatarUploadResult(String s, Call call, Response response) {
                    JSONObject json=null;
                    try {
                        json = new JSONObject(s);
                        int success = json.getInt("success");
                        if(success==1){
                            UiUtils.showToast("上传成功");
                            // The cropped file is deleted only after a successful upload; after a
                            // failure it stays in the cache directory.
                            file.delete();
                            // Reads data.user_avatar from the reply. A missing key throws and
                            // lands in the catch below, which reports the upload as failed.
                            AppUtils.getCurrentUser().AVATAR=json.getJSONObject("data").getString("user_avatar");
                        }else{
                            UiUtils.showToast("上传失败");
                        }
                    }catch (Exception e){
                        UiUtils.showToast("上传失败");
                    }

                }
            });
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = UCrop.getError(data);
            Logger.error(String.valueOf(cropError));
            UiUtils.showToast("裁剪失败");
        }
        // The base class sees every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cropImage(Uri sourceUri) {
        Logger.debug(sourceUri.getPath());
        File file = new File(getCacheDir().getAbsolutePath(), "tempHeadImage.jpg");
        Uri uri = Uri.fromFile(file);
        Logger.debug(uri.getPath());
        // The timestamp makes each crop write a new file in the cache directory, for example
        // tempHeadImage+<millis>.jpg, so earlier outputs are not overwritten.
        File file1 = new File(getCacheDir().getAbsolutePath(), "tempHeadImage+" + System.currentTimeMillis() + ".jpg");
        Uri cropUri = Uri.fromFile(file1);

		UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

		// Forces a square crop no larger than 250×250 pixels, saved as JPEG.
		UCrop uCrop = UCrop.of(sourceUri, cropUri)
				.withAspectRatio(1, 1) //宽高比例
				.withMaxResultSize(250, 250)//最大输出尺寸
				.withOptions(options);
		// Started from this activity, so the result comes back to onActivityResult with
		// UCrop.REQUEST_CROP.
		uCrop.start(this);
    }

    @Override
    protected void initData() {

    }
    /**
     * Requested together whenever write permission is missing.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
