/*
 * Shows a feedback form and sends its two trimmed fields with UserApi.sendFeedback through a
 * Retrofit enqueue. Blank input is stopped before any request is made. A successful response shows
 * a toast and leaves the page; any other response, or a network failure, shows the save-failed
 * text and stays.
 */
package com.calvidor.goe.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.ui.BaseFragment;
import com.mangolive.video.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends an email address and a text with sendFeedback; an empty field is refused with a message.
 */
public class FeedbackFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_feedback_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> navigateBack());
        view.findViewById(R.id.btn_send).setOnClickListener(v -> send());
    }

    private void send() {
        // Because of trim(), input made only of spaces counts as empty in the check below.
        String email = ((EditText) requireView().findViewById(R.id.et_email)).getText().toString().trim();
        String content = ((EditText) requireView().findViewById(R.id.et_content)).getText().toString().trim();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(content)) {
            Toast.makeText(context, R.string.meet_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Retrofit delivers enqueue callbacks on the Android main thread, so the toasts and
        // navigateBack can run directly.
        ApiClient.create(UserApi.class).sendFeedback(email, content).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can arrive after the user has left the page, and this check stops
                // toasts and navigation on a destroyed view.
                if (isViewDestroyed()) return;
                // A non-2xx HTTP status arrives here, not in onFailure, so it gets the save-failed
                // text.
                Toast.makeText(context, response.isSuccessful() ? R.string.meet_feedback_sent : R.string.meet_save_failed, Toast.LENGTH_SHORT).show();
                if (response.isSuccessful()) navigateBack();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isViewDestroyed()) Toast.makeText(context, R.string.meet_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
