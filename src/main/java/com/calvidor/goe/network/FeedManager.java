/*
 * Keeps an in-memory list of LikeMeItem rows and a pending count, and refreshes them from the
 * server. loadRooms checks the session and stored flags, then requests the list on the first load
 * or after the VIP flag flips. On success, for non-VIP users it tags each item with a random
 * index, stores the list and derives pendingCount from a stored count. setPendingCount and the end
 * of a successful load post numeric events through EventBusHelper.
 */
package com.calvidor.goe.network;

import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.network.model.LikeMeItem;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.RequestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FeedManager {
    private static FeedManager instance = new FeedManager();
    private List<LikeMeItem> rooms;
    /**
     * Stays true until a request succeeds, so a failed first load is retried in full on the next
     * call.
     */
    private boolean firstLoad = true;

    private int pendingCount = 0;

    private Random random = new Random();
    private ArrayList<Integer> idPool = new ArrayList<>();

    private FeedManager() {}

    public static FeedManager getInstance(){return instance;}

    private void fillIdPool(){
        idPool.clear();
        for (int i=0;i<20;i++) {
            idPool.add(i);
        }
    }

    public List<LikeMeItem> getRooms() {
        return rooms;
    }

    public void setPendingCount(int count){
        pendingCount = count;
        EventBusHelper.post(2);
    }

    /**
     * Negatives are clamped and stored as 0: 3 items against a stored count of 5 give -2, which is
     * reported as 0.
     */
    public int getPendingCount(){
        if(pendingCount<0){
            pendingCount = 0;
        }
        return pendingCount;
    }


    public void loadRooms(){
        if(UserSession.isBaby()){
            pendingCount = 0;
            rooms = null;
            return;
        }

        boolean wasVip = Prefs.getBoolean("mg_k_l_q_l_s", false);
        boolean loadAllowed = Prefs.getBoolean("mg_k_c_b_l",false) || UserSession.isOldVersion();

        boolean vipNow = UserSession.isVip();
        // Records a VIP-to-non-VIP drop with a timestamp before the load check, so it is saved
        // even when loading is not allowed.
        if(wasVip && !vipNow){
            Prefs.putBoolean("mg_k_l_q_l_s", vipNow);
            Prefs.putLong("mg_k_bo_m_t",System.currentTimeMillis());
        }

        if(!loadAllowed){
            return;
        }

        // After the first success, only a change in VIP status gets past here; the local wasVip
        // still holds the old value even if the flag was just rewritten.
        if(!firstLoad){
            if(wasVip && vipNow){
                return;
            }
            if(!wasVip && !vipNow){
                return;
            }
        }

        UserApi userApi = ApiClient.create(UserApi.class);
        RequestHelper.request(userApi.getLikeMeList(), new ApiCallback<List<LikeMeItem>>(){
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onSuccess(List<LikeMeItem> list) {
                Prefs.putBoolean("mg_k_l_q_l_s", UserSession.isVip());
                firstLoad = false;
                if(list!=null && list.size()>0){
                    // Non-VIP users get a distinct random index in 0..19 per item while the pool lasts
                    if(!UserSession.isVip()){
                        int x;
                        fillIdPool();
                        for (LikeMeItem item : list) {
                            if(idPool.size()<=0){
                                // With 25 items, the first 20 take a permutation of 0..19 and the
                                // last 5 fall back to nextInt(20), so duplicates can appear.
                                x = random.nextInt(20);
                            }else{
                                int ri = random.nextInt(idPool.size());
                                x = idPool.remove(ri);
                            }
                            item.randomIndex = x;
                        }
                    }

                    rooms = list;
                    int runSize = Prefs.getInt("mg_k_l_m_c",0);

                    setPendingCount(list.size() - runSize);
                    EventBusHelper.post(9);
                }
            }
        });
    }


}
