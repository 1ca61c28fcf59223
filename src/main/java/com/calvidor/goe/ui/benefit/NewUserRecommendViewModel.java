/*
 * Exposes the recommended-user list as a LiveData of Resource; every call to getRecommendLiveData
 * invokes NetworkBoundResource.load with UserApi::getRecList again.
 */
package com.calvidor.goe.ui.benefit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.NetworkBoundResource;
import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.model.RecUser;

import java.util.List;

public class NewUserRecommendViewModel extends ViewModel {
    public LiveData<Resource<List<RecUser>>> getRecommendLiveData() {
        return NetworkBoundResource.load(UserApi.class, UserApi::getRecList);
    }
}
