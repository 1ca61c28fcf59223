/*
 * Turns one Retrofit Observable call into a LiveData of Resource states. load builds an anonymous
 * subclass whose constructor sets LOADING. asLiveData then runs fetchRemote on that same LiveData,
 * subscribing on the io scheduler and observing on the main thread. The reply replaces LOADING
 * with SUCCESS carrying the data, or with ERROR.
 */
package com.calvidor.goe.network;

import androidx.lifecycle.MutableLiveData;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.utils.function.ResponseChecker;
import com.calvidor.goe.utils.function.ResultMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class NetworkBoundResource<ResultType, RequestType> {

    private MutableLiveData<Resource<ResultType>> result = new MutableLiveData<>();

    /**
     * setValue must run on the main thread, so load must be called there too.
     */
    public NetworkBoundResource(){
        result.setValue((Resource.loading(null)));
    }

    public static <T, ResultType> MutableLiveData<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResultMapper<T, ResultType> mapper
    ){
        return load(serviceClass, mapper, null);
    }

    public static <T, ResultType> MutableLiveData<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResultMapper<T, ResultType> mapper, final ResponseChecker<ApiResponse> checker
    ){

        return new NetworkBoundResource<ResultType,Void>() {
            @Override
            protected void fetchRemote(MutableLiveData<Resource<ResultType>> liveData) {
                T service = ApiClient.create(serviceClass);
                mapper.apply(service).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptyObserver<ApiResponse<ResultType>>(){
                    @Override
                    public void onNext(ApiResponse<ResultType> response) {
                        // A checker reverses the default test: check returning true marks failure.
                        // Passing a checker skips the null, isSuccess and data checks, so null
                        // data can be posted as SUCCESS.
                        if(checker!=null){
                            if(checker.check(response)) {
                                // This calls the observer's own onError directly, posting ERROR
                                // with this message rather than ending the stream with an error.
                                onError(new Throwable("response is no success ！"));
                                return;
                            }
                        }else if(response == null || !response.isSuccess() || response.data == null){
                            onError(new Throwable("response is no success ！"));
                            return;
                        }
                        liveData.postValue(Resource.success(response.data));
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        liveData.postValue(Resource.error(null, throwable.getMessage()));
                    }
                });
            }
        }.asLiveData();

    }

    protected abstract void fetchRemote(MutableLiveData<Resource<ResultType>> liveData);

    public MutableLiveData<Resource<ResultType>> asLiveData(){
        fetchRemote(result);
        return result;
    }

}
