/*
 * Fills a nickname field and avatar from the session user. A tap on the avatar picks an image
 * through ACTION_GET_CONTENT, and the decoded bitmap is kept in pickedAvatar until save. save()
 * either reuses the current avatar URL or first uploads the picked bitmap and takes the returned
 * URL, then calls updateUser. The server's user replaces the session copy and the page closes.
 */
package com.calvidor.goe.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.s3.BitmapUploader;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserBean;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mangolive.video.R;

import java.io.InputStream;

/**
 * Edits the nickname and avatar. A picked image goes to S3 through BitmapUploader first; then
 * both are saved with updateUser and the session keeps the user the server returns. An empty
 * nickname is refused.
 */
public class ProfileFragment extends BaseFragment {
    /**
     * Request code that ties onActivityResult back to the picker started from the avatar click.
     */
    private static final int PICK_IMAGE = 7;
    /**
     * Assigned in onActivityResult and read by save(); null means the current avatar is kept.
     */
    private Bitmap pickedAvatar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session may have no user, in which case the field is empty and the placeholder image
        // stays.
        UserBean user = UserSession.getUserBean();
        ((EditText) view.findViewById(R.id.et_nickname)).setText(user == null ? "" : user.getNickName());
        SimpleDraweeView avatar = view.findViewById(R.id.profile_image);
        avatar.getHierarchy().setPlaceholderImage(R.drawable.meet_default_header_icon_male);
        if (user != null) avatar.setImageURI(user.getAvatar());
        avatar.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        view.findViewById(R.id.iv_back).setOnClickListener(v -> navigateBack());
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result without a content URI, leaves pickedAvatar as it
        // was; resultCode itself is not checked.
        if (requestCode != PICK_IMAGE || data == null || data.getData() == null) return;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
            pickedAvatar = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A failure clears an earlier pick too, as does a stream that decodes to null. After a
            // bad second pick, save keeps the current avatar rather than the first picked image.
            pickedAvatar = null;
        }
        // The preview shows the bitmap at once, although nothing is uploaded until save.
        if (pickedAvatar != null) ((SimpleDraweeView) requireView().findViewById(R.id.profile_image)).setImageBitmap(pickedAvatar);
    }

    private void save() {
        String nickName = ((EditText) requireView().findViewById(R.id.et_nickname)).getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(context, R.string.meet_nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a new image, the current avatar URL is sent back unchanged, or null when the
        // session has no user.
        if (pickedAvatar == null) {
            UserBean user = UserSession.getUserBean();
            updateUser(user == null ? null : user.getAvatar(), nickName);
            return;
        }
        // The upload must finish first because updateUser needs its URL; a failed upload shows a
        // toast and sends no update.
        BitmapUploader uploader = new BitmapUploader(pickedAvatar, "avatar/");
        uploader.setCallback(new BitmapUploader.UploadCallback() {
            @Override
            public void onSuccess(String key, String url) {
                updateUser(url, nickName);
            }

            @Override
            public void onFailure() {
                if (!isViewDestroyed()) Toast.makeText(context, R.string.meet_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
        uploader.start();
    }

    private void updateUser(String avatar, String nickName) {
        request(ApiClient.create(UserApi.class).updateUser(avatar, nickName), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                // The session is updated before the destroyed-view check, so the saved profile is
                // kept even if the user has already left the page.
                UserSession.saveUser(user, false);
                if (isViewDestroyed()) return;
                Toast.makeText(context, R.string.meet_saved, Toast.LENGTH_SHORT).show();
                navigateBack();
            }

            @Override
            public void onError(Throwable e) {
                if (!isViewDestroyed()) Toast.makeText(context, R.string.meet_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
