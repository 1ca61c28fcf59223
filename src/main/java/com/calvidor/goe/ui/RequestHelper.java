package com.calvidor.goe.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiException;
import com.calvidor.goe.network.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a call that answers an ApiResponse and hands its data, or the error, to the callback; ApiClient
 * delivers Retrofit's answers on the main thread. Activities that make such calls extend it.
 */
public class RequestHelper extends AppCompatActivity {
    /**
     * Success means a body whose isSuccess holds; its data, which may be null, goes to onSuccess.
     * Every other outcome, a network failure from Retrofit included, ends in callback.onError.
     */
    public static <T> void request(Call<ApiResponse<T>> call, ApiCallback<? super T> callback) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                // Retrofit leaves the body null for a non-2xx status.
                ApiResponse<T> body = response.body();
                if (body != null && body.isSuccess()) {
                    callback.onSuccess(body.data);
                } else {
                    // This goes through onFailure so that errors take one path. For example, an
                    // HTTP 500 with no body gives ApiException(500, its message), and a body with
                    // code 3 gives ApiException(3, msg).
                    onFailure(call, body == null ? new ApiException(response.code(), response.message())
                            : new ApiException(body.code, body.msg));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }
}
