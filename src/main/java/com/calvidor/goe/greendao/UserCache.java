package com.calvidor.goe.greendao;

import android.text.TextUtils;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserBean;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Response;

public class UserCache {
    public interface Callback {
        void onLoaded(RongUserBean bean);

        void onError();
    }

    /**
     * The callback can fire twice: first with the cached row, then with the refreshed one. A null
     * callback or an empty uid returns without any call.
     */
    public static void fetchRongUser(String uid, boolean useCache, Callback cb) {
        if (cb == null || TextUtils.isEmpty(uid)) return;
        // Requires DbManager.init to have run. The query runs on the calling thread.
        QueryBuilder<RongUserBean> query = DbManager.getSession().getRongUserBeanDao().queryBuilder();
        query.where(RongUserBeanDao.Properties.RUserId.eq(uid));
        // Limited to one row, so if duplicates share a uid only the first is used.
        query.limit(1);
        RongUserBean cached = query.unique();

        if (cached != null) {
            cb.onLoaded(cached);
        }

        // Refresh from the server when nothing is cached, the cache is stale, or the cache must not be used
        if (cached == null || cached.isExpired() || !useCache) {
            ApiClient.create(UserApi.class).getUserInfo(uid).enqueue(new retrofit2.Callback<ApiResponse<UserBean>>() {
                @Override
                public void onResponse(Call<ApiResponse<UserBean>> call, Response<ApiResponse<UserBean>> response) {
                    // A missing body or data counts as a failure, so the caller gets onError.
                    UserBean bean = response.body() != null ? response.body().data : null;
                    if (bean == null) {
                        onFailure(call, new Throwable(""));
                        return;
                    }

                    // Reusing the cached entity keeps its id, so the stored row is written in
                    // place.
                    RongUserBean user = cached != null ? cached : new RongUserBean();

                    user.setTimeMills(System.currentTimeMillis());
                    user.setUserId(bean.getUserId());
                    user.setUserName(bean.getNickName());
                    user.setUserIcon(bean.getAvatar());

                    if (cached != null) {
                        DbManager.getSession().getRongUserBeanDao().update(user);
                    } else {
                        DbManager.getSession().getRongUserBeanDao().insert(user);
                    }

                    cb.onLoaded(user);
                }

                @Override
                public void onFailure(Call<ApiResponse<UserBean>> call, Throwable throwable) {
                    cb.onError();
                }
            });
        }
    }

}
