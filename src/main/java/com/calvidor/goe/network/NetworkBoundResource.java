package com.calvidor.goe.network;

import androidx.lifecycle.s;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.utils.function.ResponseChecker;
import com.calvidor.goe.utils.function.ResultMapper;

/**
 * Runs one remote fetch and reports LOADING, then SUCCESS or ERROR into a single result.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private s<Resource<ResultType>> result = new s<>();

    /**
     * result is handed a LOADING resource with null data before any fetch starts.
     */
    public NetworkBoundResource(){
        result.a((Resource.loading(null)));
    }

    public static <T, ResultType> s<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResultMapper<T, ResultType> mapper
    ){
        // Without a checker, the default rule applies: a null response, a non-success response or
        // null data is an error.
        return load(serviceClass, mapper, null);
    }

    /**
     * When a checker is given, it alone decides. check() returning true means failure, and null
     * data is then not rejected here.
     */
    public static <T, ResultType> s<Resource<ResultType>> load(
            final Class<T> serviceClass, final ResultMapper<T, ResultType> mapper, final ResponseChecker<ApiResponse> checker
    ){

        return new NetworkBoundResource<ResultType,Void>() {
            @Override
            protected void fetchRemote(s<Resource<ResultType>> liveData) {
                T service = ApiClient.create(serviceClass);
                mapper.apply(service).b(f.a.p.a.a()).a(f.a.j.b.a.a()).a(new EmptyObserver<ApiResponse<ResultType>>(){
                    @Override
                    public void b(ApiResponse<ResultType> response) {
                        if(checker!=null){
                            if(checker.check(response)) {
                                // Sent through the error callback, so a rejected response arrives
                                // as an ERROR resource.
                                a(new Throwable("response is no success ！"));
                                return;
                            }
                        }else if(response == null || !response.isSuccess() || response.data == null){
                            a(new Throwable("response is no success ！"));
                            return;
                        }
                        liveData.b(Resource.success(response.data));
                    }
                    @Override
                    public void a(Throwable throwable) {
                        // Errors carry null data.
                        liveData.b(Resource.error(null, throwable.getMessage()));
                    }
                });
            }
        }.asLiveData();

    }

    protected abstract void fetchRemote(s<Resource<ResultType>> liveData);

    /**
     * Starts a fetch on every call; calling it twice sends a second request into the same result.
     */
    public s<Resource<ResultType>> asLiveData(){
        fetchRemote(result);
        return result;
    }

}
