package com.calvidor.goe.greendao;

import android.text.TextUtils;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.response.ApiResponse;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserBean;

import k.r;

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
        j.a.a.k.f_2<RongUserBean> query = DbManager.getSession().getRongUserBeanDao().f();
        query.a(RongUserBeanDao.Properties.RUserId.a(uid));
        // Limited to one row, so if duplicates share a uid only the first is used.
        query.a(1);
        RongUserBean cached = query.c();

        if (cached != null) {
            cb.onLoaded(cached);
        }

        // Refresh from the server when nothing is cached, the cache is stale, or the cache must not be used
        if (cached == null || cached.isExpired() || !useCache) {
            ApiClient.create(UserApi.class).getUserInfo(uid).a(new k.d_2<ApiResponse<UserBean>>() {
                @Override
                public void a(k.b_2<ApiResponse<UserBean>> call, r<ApiResponse<UserBean>> response) {
                    // A missing body or data counts as a failure, so the caller gets onError.
                    UserBean bean = response.a() != null ? response.a().data : null;
                    if (bean == null) {
                        a(call, new Throwable(""));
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
                        DbManager.getSession().getRongUserBeanDao().e(user);
                    } else {
                        DbManager.getSession().getRongUserBeanDao().d(user);
                    }

                    cb.onLoaded(user);
                }

                @Override
                public void a(k.b_2<ApiResponse<UserBean>> call, Throwable throwable) {
                    cb.onError();
                }
            });
        }
    }

}
