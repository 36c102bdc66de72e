/*
 * Builds the profile form in code. A picked image is shrunk and kept as Base64 JPEG text until the
 * user saves. Saving runs as a chain of callbacks: with no new image the name goes straight to
 * MODIFY_USER_INFO. With a new image it first fetches an upload url and token, posts the image
 * there, then sends the name with the returned url. Only success of the last step updates the
 * stored user and closes the screen, and any failure clears mSaving so saving can be tried again.
 */
package qsbk.app.werewolf.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.model.User;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * Sets up (first login) or edits the avatar and nickname. A new avatar is uploaded with a token
 * from UPLOAD_HEAD_TOKEN; name and avatar URL are then posted to MODIFY_USER_INFO and stored.
 */
public class EditAvatarAndNameActivity extends Activity {

    /**
     * Only EDIT changes anything on this screen: it selects the edit title, while BIND and SETUP
     * both get the setup title.
     */
    public enum StartType {EDIT, BIND, SETUP}

    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Target for the shorter side of a picked image: decodeAvatar keeps halving while the result
     * would stay at or above this size.
     */
    private static final int AVATAR_SIZE = 256;

    private SimpleDraweeView mAvatar;
    private EditText mName;
    /**
     * Null until an image is picked; while null, save skips the upload steps.
     */
    private String mAvatarData;
    private boolean mToMain;
    private boolean mCanBack;
    /**
     * Set before the first request and cleared only by onSaveFailed, so repeated taps during a
     * save are ignored; after a success the screen finishes instead.
     */
    private boolean mSaving;

    /**
     * toMain opens the home screen when done (login path); canBack lets BACK leave unsaved.
     */
    public static void launch(Context context, StartType type, String name, String avatar, boolean toMain, boolean canBack) {
        Intent intent = new Intent(context, EditAvatarAndNameActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("toMain", toMain);
        intent.putExtra("canBack", canBack);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mToMain = intent.getBooleanExtra("toMain", false);
        // Defaults to true, so a launch without the extra lets BACK leave without saving.
        mCanBack = intent.getBooleanExtra("canBack", true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(0xFF23232E);
        int pad = WerewolfUtils.dp2Int(24);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setText(intent.getSerializableExtra("type") == StartType.EDIT ? "编辑资料" : "完善资料");
        root.addView(title);

        mAvatar = new SimpleDraweeView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WerewolfUtils.dp2Int(80), WerewolfUtils.dp2Int(80));
        lp.topMargin = pad;
        root.addView(mAvatar, lp);
        ImageLoader.getInstance().loadAvatar(mAvatar, intent.getStringExtra("avatar"), ImageLoader.getInstance().getEditAvatarOverlayDrawable());
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type from the system picker; the chosen URI comes back in
                // onActivityResult.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            }
        });

        mName = new EditText(this);
        mName.setTextColor(Color.WHITE);
        mName.setSingleLine();
        mName.setHint("昵称");
        mName.setText(intent.getStringExtra("name"));
        root.addView(mName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored and leave any earlier pick in
        // place.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decodeAvatar(data.getData());
            if (bitmap == null) {
                ToastQueue.show("图片读取失败");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 85, Base64 with NO_WRAP so the text has no line breaks when sent as
            // the "file" field.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            mAvatarData = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // The preview uses the picked URI, not the shrunk bitmap that will be uploaded.
            mAvatar.setImageURI(data.getData());
        }
    }

    private Bitmap decodeAvatar(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Example: for 3000x2000 the shorter side is 2000; 2000/2=1000 and 2000/4=500 pass,
            // 2000/8=250 fails, so inSampleSize is 4, giving about 750x500. A shorter side under
            // 512 stays at 1.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= AVATAR_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void save() {
        final String name = mName.getText().toString().trim();
        // Blank names are rejected before the busy check, so this toast shows even during a save.
        if (TextUtils.isEmpty(name)) {
            ToastQueue.show("请输入昵称");
            return;
        }
        if (mSaving) {
            return;
        }
        mSaving = true;
        if (mAvatarData == null) {
            modify(name, null);
            return;
        }
        HttpClient.getInstance().get(UrlConfig.UPLOAD_HEAD_TOKEN, new WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                // The token reply supplies both the upload endpoint and its token; upload posts to
                // that url rather than a fixed one.
                upload(response.getSimpleDataStr("url"), response.getSimpleDataStr("token"), name);
            }

            @Override
            public void onFailed(int code, String message) {
                onSaveFailed(message);
            }
        }, "upload_token");
    }

    private void upload(String url, final String token, final String name) {
        HttpClient.getInstance().post(url, new WerewolfHttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // mAvatarData is read when the params are built, not when upload was called.
                params.put("file", mAvatarData);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optString returns "" when "url" is absent, and modify then leaves the avatar
                // out.
                modify(name, response.optString("url"));
            }

            @Override
            public void onFailed(int code, String message) {
                onSaveFailed(message);
            }
        }, "upload_avatar");
    }

    private void modify(final String name, final String avatar) {
        HttpClient.getInstance().post(UrlConfig.MODIFY_USER_INFO, new WerewolfHttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                // With no avatar the field is omitted, so only the name is changed.
                if (!TextUtils.isEmpty(avatar)) {
                    params.put("avatar", avatar);
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Mirrors the change into the stored account user, so screens that read
                // AccountManager see the new name and avatar without fetching again.
                User user = AccountManager.getInstance().getUser();
                user.name = name;
                if (!TextUtils.isEmpty(avatar)) {
                    user.avatar = avatar;
                }
                AccountManager.getInstance().setUser(user);
                ToastQueue.show("保存成功");
                // On the login path the home screen opens before this one finishes.
                if (mToMain) {
                    MainActivity.launch(EditAvatarAndNameActivity.this);
                }
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                onSaveFailed(message);
            }
        }, "modify_user_info");
    }

    private void onSaveFailed(String message) {
        mSaving = false;
        ToastQueue.show(message);
    }

    @Override
    public void onBackPressed() {
        // When canBack is false BACK is swallowed, and finish is reached only through a successful
        // save.
        if (mCanBack) {
            super.onBackPressed();
        }
    }
}
