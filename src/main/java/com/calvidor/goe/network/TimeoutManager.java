/*
 * Holds a lazily created singleton whose TimeoutState accepts one positive numeric value per
 * process, persists it with the time it arrived and tells the listeners. updateState parses the
 * value, replaces the volatile state with a set-up one and hands listener notification to
 * ThreadHelper.runAsync.
 */
package com.calvidor.goe.network;

import android.text.TextUtils;

import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.utils.thread.ThreadHelper;

import java.util.WeakHashMap;

public class TimeoutManager {

    private TimeoutManager(){}

    public static TimeoutManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        private static final TimeoutManager INSTANCE = new TimeoutManager();
    }

    public interface TimeoutListener {
        void onTimeoutStateChanged(TimeoutState state);
    }

    private static class TimeoutState{
        /**
         * Stays true after the no-argument constructor whatever the stored string holds, so each
         * new process accepts one update again.
         */
        private boolean needsSetup = true;

        TimeoutState(){
            String value = Prefs.getString("mg_kstr",null);
            if(!TextUtils.isEmpty(value)){
                String[] split = value.split(",");
                if(split.length==2){
                    try{
                        Long.parseLong(split[0]);
                        Long.parseLong(split[1]);
                    }catch (Exception ex){
                        Long.valueOf(System.currentTimeMillis());
                    }
                }else{
                    Long.valueOf(System.currentTimeMillis());
                }
            }else{
                Long.valueOf(System.currentTimeMillis());
            }
        }

        TimeoutState(long millis, long now){
            // Stores the value and the arrival time joined by a comma: millis 3600 and now 1000
            // give "3600,1000".
            Prefs.putString("mg_kstr", millis + "," + now);
            needsSetup = false;
        }
    }

    private volatile TimeoutState state = new TimeoutState();


    /**
     * Keys are held weakly, so listeners no longer referenced elsewhere drop out without being
     * removed.
     */
    private WeakHashMap<TimeoutListener,Object> listeners = new WeakHashMap<>();



    private void notifyListeners(){
        for (TimeoutListener listener : listeners.keySet()) {
            if(listener!=null){
                listener.onTimeoutStateChanged(state);
            }
        }
    }

    public void updateState(String value){
        if(state.needsSetup){
            long time = 0;
            try{
                time = Long.parseLong(value);
            }catch (Exception ex){}
            // Unparsable, zero or negative input leaves the state unset, so a later valid value
            // can still be taken.
            if(time<=0){
                return;
            }
            state = new TimeoutState(time, System.currentTimeMillis());
            ThreadHelper.runAsync(()->notifyListeners());
        }
    }
}
