/*
 * Holds the state of one baby card: the baby shown, play and video flags, and a loading flag that
 * callers set and read. It persists a per-user seen mark for each baby in Prefs. It also loads two
 * things asynchronously into LiveData: the private IM conversation with the baby through
 * RongIMClient, and the baby's bitmap on a background thread. Both loaders use postValue, so
 * observers get results on the main thread whichever thread finishes the work.
 */
package com.calvidor.goe.ui.babyfeed;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.im.model.ConversationListItem;
import com.calvidor.goe.im.model.ImListItem;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.network.model.FeedBaby;
import com.calvidor.goe.utils.BitmapLoader;
import com.calvidor.goe.utils.thread.ThreadHelper;

import com.calvidor.goe.cache.ImageCache;

import kotlin.jvm.internal.Intrinsics;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public final class BabyViewModel extends ViewModel {
    private FeedBaby baby;
    private MutableLiveData<ImListItem>              conversationLiveData  = new MutableLiveData<>();
        private MutableLiveData<Bitmap>              bitmapLiveData  = new MutableLiveData<>();
        private boolean  loading;
        private boolean  playAllowed;
        private boolean  vdoShow;


        public final void setBaby(FeedBaby baby) {
            this.baby = baby;
        }

        public final FeedBaby getBaby() {
            return this.baby;
        }

        /**
         * The key joins the current user id and the baby id, so a mark set under one user is not
         * seen under another; a null id counts as unseen.
         */
        public final boolean isBabySeen(Long babyId) {
            if (babyId == null) {
                return false;
            }
            return Prefs.getBoolean("mg_k_s_c_za_" + UserSession.getUserId() + "_" + babyId, false);
        }

        public final void markBabySeen(Long babyId) {
            if (babyId == null) {
                return;
            }
            // Besides the per-baby key, a single shared flag is set true on every mark.
            Prefs.putBoolean("mg_k_c_b_l", true);
            Prefs.putBoolean("mg_k_s_c_za_" + UserSession.getUserId() + "_" + babyId, true);
        }

        public final void setPlayAllowed(boolean playAllowed) {
            this.playAllowed = playAllowed;
        }

        public final boolean isPlayAllowed() {
            return this.playAllowed;
        }

        public final void setVdoShow(boolean vdoShow) {
            this.vdoShow = vdoShow;
        }

        public final boolean isVdoShow() {
            return this.vdoShow;
        }

        public final MutableLiveData<ImListItem> getConversationLiveData() {
            return this.conversationLiveData;
        }

        public final void loadConversation(final FeedBaby baby) {
            if (baby == null) {
                return;
            }
            // The conversation target id is the baby id in decimal, so 42 becomes "42".
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, String.valueOf(baby.getId()), new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // When no stored conversation exists, a new private one is built from the
                    // baby's id and name, so success always posts an item.
                    if (conversation == null) {
                        conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, String.valueOf(baby.getId()), baby.getName());
                    }
                    BabyViewModel.this.getConversationLiveData().postValue(new ConversationListItem(conversation));
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Errors post nothing, so observers keep their previous value.
                    Intrinsics.checkNotNullParameter(errorCode, "errorCode");

                }


            });
        }

        public final MutableLiveData<Bitmap> getBitmapLiveData() {
            return this.bitmapLiveData;
        }

        public final void loadBitmap(final String uriStr) {
            Intrinsics.checkNotNullParameter(uriStr, "uriStr");
            ThreadHelper.runAsync(new Runnable() {
                @Override
                public final void run() {
                    // The cache is tried first and the loader only on a miss; whatever the loader
                    // returns, null included, is posted as is.
                    Bitmap bitmap = ImageCache.getInstance().get(uriStr);
                    if (bitmap == null) {
                        bitmap = BitmapLoader.load(uriStr);
                    }
                    BabyViewModel.this.getBitmapLiveData().postValue(bitmap);
                }
            });
        }

        public final void setLoading(boolean loading) {
            this.loading = loading;
        }


        public final boolean isLoading() {
            return this.loading;
        }
}
