/*
 * Immutable status-and-data pair carried by the LiveData that NetworkBoundResource fills; the
 * static helpers accept null and treat it as not being in that status.
 */
package com.calvidor.goe.network;

import androidx.lifecycle.LiveData;

public class Resource<T> {

    public enum Status {SUCCESS, ERROR, LOADING}

    private final Status status;
    private final T data;

    private Resource(Status status, T data, String message){
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> loading(T data){
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> error(T data, String message){
        return new Resource<>(Status.ERROR, data, message);
    }

    /**
     * Reads the LiveData's current value, so it returns null before any value is set and while the
     * load is still LOADING.
     */
    public static <T> T unwrap(LiveData<Resource<T>> liveData){
        if(liveData!=null){
            return dataIfSuccess(liveData.getValue());
        }else{
            return null;
        }
    }

    public static boolean isError(Resource resource){
        return resource!=null && resource.getStatus()==Status.ERROR;
    }

    public static <T> Resource<T> success(T data){
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static boolean isLoading(Resource resource){
        return resource!=null && resource.getStatus()==Status.LOADING;
    }

    public static boolean isSuccess(Resource resource){
        return resource!=null && resource.getStatus()==Status.SUCCESS;
    }

    /**
     * Returns data only for SUCCESS; a LOADING or ERROR resource, a null one, or SUCCESS with null
     * data all yield null, so callers cannot tell these cases apart.
     */
    public static <T> T dataIfSuccess(Resource<T> resource){
        if(resource!=null && Status.SUCCESS==resource.getStatus()){
            return resource.getData();
        }else{
            return null;
        }
    }

    public T getData(){
        return data;
    }

    public Status getStatus(){
        return status;
    }
}
