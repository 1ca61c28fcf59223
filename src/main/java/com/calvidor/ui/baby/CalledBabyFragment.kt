/*
 * Shows a two-column grid of Baby records loaded from UserApi.chatBabys, with one full-width
 * footer row, pull-to-refresh, and an automatic reload when the list is empty or more than three
 * minutes old. loadBabies replaces the shared babyList, and BabyAdapter reads that list on every
 * bind, counting one extra position for the footer. Each card's button either sends a random
 * greeting or opens a private conversation. The choice rests on a Prefs boolean keyed by the
 * current user and the target user, which the click sets to true. onResume and onHiddenChanged
 * both run the staleness check and the page-show event, and tapping a card opens a detail screen
 * and records a click.
 */
package com.calvidor.ui.baby

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.calvidor.goe.analytics.PageTracker
import com.calvidor.goe.im.ConversationMangoActivity
import com.calvidor.goe.im.ImManager
import com.calvidor.goe.im.ImMessenger
import com.calvidor.goe.im.ImMessages
import com.calvidor.goe.im.event.EventBusHelper
import com.calvidor.goe.im.model.ConversationListItem
import com.calvidor.goe.im.model.MessageType
import com.calvidor.goe.network.ApiCallback
import com.calvidor.goe.network.ApiClient
import com.calvidor.goe.network.model.Baby
import com.calvidor.goe.network.user.UserApi
import com.calvidor.goe.network.user.UserSession
import com.calvidor.goe.prefs.Prefs
import com.calvidor.goe.ui.BaseFragment
import com.calvidor.goe.utils.DensityUtils
import com.mangolive.video.R
import io.rong.imlib.RongIMClient
import java.util.Random

class CalledBabyFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; the span lookup and both load callbacks read it.
     */
    private lateinit var mAdapter: BabyAdapter
    private lateinit var mGridLayoutManager: GridLayoutManager
    /**
     * Backing store for BabyAdapter, replaced wholesale on each successful non-null load; while it
     * is empty, refreshIfStale always reloads.
     */
    private val babyList = mutableListOf<Baby>()
    /**
     * Wall-clock millis of the last successful load; 0 means never loaded, so the first staleness
     * check always passes.
     */
    private var lastRefreshTime = 0L
    /**
     * Mirrors the last onHiddenChanged value so onResume does not record a page show while the
     * fragment is hidden.
     */
    private var isHidden = false
    /**
     * These getters look the view up on every access through requireView, so they throw if used
     * when the fragment has no view.
     */
    private val refresh_layout get() = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
    private val baby_recycler_view get() = requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
    private val tv_empty get() = requireView().findViewById<TextView>(R.id.tv_empty)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgmt_called, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isHidden = hidden
        if (!hidden) {
            refreshIfStale()
            reportCalledVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
        reportCalledVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh_layout.setColorSchemeResources(R.color.colorAccent)
        mAdapter = BabyAdapter()
        mGridLayoutManager = GridLayoutManager(activity, 2)
        // The footer spans both columns
        mGridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The last adapter position is the footer: with 5 babies itemCount is 6, so
                // position 5 gets span 2 and positions 0–4 get span 1.
                return if (position == mAdapter.itemCount - 1) 2 else 1
            }
        })
        baby_recycler_view.layoutManager = mGridLayoutManager
        baby_recycler_view.addItemDecoration(SpacingDecoration())
        baby_recycler_view.adapter = mAdapter
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadBabies()
            }
        })
        // Shows the spinner before any data arrives; only the loadBabies callbacks clear it, and
        // onResume starts that load because babyList is still empty.
        refresh_layout.isRefreshing = true
    }

    private fun loadBabies() {
        request(ApiClient.create(UserApi::class.java).chatBabys, object : ApiCallback<List<Baby>?>() {
            public override fun onSuccess(data: List<Baby>?) {
                // Skips all UI work if the fragment is detached or its activity is finishing when
                // the response arrives; lastRefreshTime then stays unchanged, so the next check
                // reloads.
                if (activity != null && !activity!!.isFinishing && isAdded && !isRemoving()) {
                    var rLayout = refresh_layout!!
                    rLayout.isRefreshing = false
                    // A null payload keeps the current list, yet still resets the refresh timer
                    // below.
                    if (data != null) {
                        babyList.clear()
                        babyList.addAll(data)
                        mAdapter.notifyDataSetChanged()
                    }
                    // isListItemEmpty is true when only the footer is counted, i.e. babyList is
                    // empty.
                    tv_empty!!.visibility =
                        if (mAdapter.isListItemEmpty) View.VISIBLE else View.GONE
                    lastRefreshTime = System.currentTimeMillis()
                }
            }

            // The list and timestamp are left as they were, so the next resume or unhide retries
            // if the list is still empty or stale.
            override fun onError(e: Throwable?) {
                if (activity != null && !activity!!.isFinishing && isAdded && !isRemoving()) {
                    refresh_layout!!.isRefreshing = false
                    tv_empty!!.visibility =
                        if (mAdapter.isListItemEmpty) View.VISIBLE else View.GONE
                }
            }
        })
    }

    private fun refreshIfStale() {
        // Example: a load finished at time t; resuming at t+200000 ms gives 200000 > 180000 and
        // reloads, while resuming at t+100000 ms does not, unless the list is empty.
        if (babyList.isEmpty() || System.currentTimeMillis() - lastRefreshTime > 180 * 1000) {
            loadBabies()
        }
    }

    private fun reportCalledVisible() {
        if (!isHidden) {
            PageTracker.trackPageShow("called_p")
        }
    }

    inner class BabyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val ItemType = 1
        private val FooterType = 2
        private val FooterCount = 1

        override fun getItemCount(): Int {
            // One footer position is always added, so the count is never zero even with no data.
            return babyList.size + FooterCount
        }

        val isListItemEmpty: Boolean
            get() = itemCount == FooterCount

        override fun getItemViewType(position: Int): Int {
            // Only the final position is the footer; every earlier position maps to a babyList
            // index.
            return if (position == itemCount - 1) FooterType else ItemType
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var viewHolder: RecyclerView.ViewHolder
            if (viewType == FooterType) {
                var footer = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_baby_list_footer, viewGroup, false)
                viewHolder = FooterViewHolder(footer)
            } else {
                var view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_baby_item, viewGroup, false)
                viewHolder = BabyViewHolder(view)
            }
            return viewHolder
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is BabyViewHolder) {
                // Safe to index because only positions below babyList.size get a BabyViewHolder.
                val babyItem = babyList[position]
                if (!TextUtils.isEmpty(babyItem.avatar)) {
                    val avatarUrl = babyItem.avatar
                    // The avatar field may hold several comma-separated URLs, and only the first
                    // one, trimmed, is shown: "a.jpg, b.jpg" gives "a.jpg".
                    val thumbs = avatarUrl.split(",".toRegex(), 0).toTypedArray()
                    viewHolder.avatarView.setImageURI(thumbs[0].trim { it <= ' ' })
                } else {
                    viewHolder.avatarView.setImageResource(R.drawable.meet_baby_placeholder)
                }
                viewHolder.ageView.text = babyItem.age + " / " + babyItem.height
                viewHolder.nameView.text = babyItem.nickName + ", " + babyItem.age
                viewHolder.nameView.requestLayout()
                // Only the exact values "online" and "busy" get an icon; any other status clears
                // the image with resource id 0.
                if ("online" == babyItem.onlineStatus) {
                    viewHolder.onlineStatusView.setImageResource(R.drawable.meet_baby_online)
                } else if ("busy" == babyItem.onlineStatus) {
                    viewHolder.onlineStatusView.setImageResource(R.drawable.meet_baby_busy)
                } else {
                    viewHolder.onlineStatusView.setImageResource(0)
                }
                // Remembers whether a greeting was already sent to this user
                val prefKey = "mg_k_s_s_hi_" + UserSession.getUserId() + "_" + babyItem.userId
                // Read at bind time and captured by the click listener below, so the click branch
                // follows the state at the last bind.
                val hasSentMessage = Prefs.getBoolean(prefKey, false)
                viewHolder.phoneButton.setImageResource(if (hasSentMessage) R.mipmap.meet_nearby_message else R.mipmap.meet_nearby_hi)
                viewHolder.phoneButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        PageTracker.trackPageClick("calledlist_item", buildTrackParams(babyItem))
                        // The flag is stored before branching. After a greeting,
                        // notifyDataSetChanged rebinds the rows, so this card switches to the
                        // message icon and its next click opens the chat.
                        Prefs.putBoolean(prefKey, true)
                        if (hasSentMessage) {
                            openChat(babyItem)
                        } else {
                            sendGreeting(babyItem)
                            notifyDataSetChanged()
                        }
                    }
                })
            } else {
                // The footer layout's root view is itself the TextView.
                var footerText = (viewHolder as FooterViewHolder).itemView as TextView
                if (babyList.isEmpty()) {
                    // With no babies the footer shows nothing, leaving tv_empty as the only
                    // visible message.
                    footerText.text = ""
                } else {
                    footerText.setText(R.string.meet_baby_footer)
                }
            }
        }
    }

    private fun sendGreeting(babyItem: Baby) {
        val hellos = requireContext().resources.getStringArray(R.array.txt_hellos)
        // nextInt(size) yields an index from 0 to size-1 into the greeting array; the same index
        // picks the text in both branches.
        val index = Random().nextInt(hellos.size)
        // With a RongCloud token, the text goes through ImMessenger after an asynchronous
        // conversation lookup; without one, it is sent through ImMessages and the toast shows at
        // once.
        if (UserSession.hasRongCloudToken()) {
            RongIMClient.getInstance().getConversation(
                io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
                babyItem.userId,
                object : RongIMClient.ResultCallback<io.rong.imlib.model.Conversation>() {
                    override fun onSuccess(conversation: io.rong.imlib.model.Conversation?) {
                        val text = hellos[index]
                        val textMessage = io.rong.message.TextMessage.obtain(text)
                        ImMessenger.send(babyItem.userId.toString(), textMessage, true)
                        // The message is sent before this check, so it still goes out after the
                        // view is gone; only the toast is skipped.
                        if (isViewDestroyed) return
                        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
                    }

                    // The greeting needs no stored conversation.
                    override fun onError(errorCode: RongIMClient.ErrorCode) = onSuccess(null)
                })
        } else {
            ImMessages.sendMessage(MessageType.TEXT, true, babyItem.userId, hellos[index])
            EventBusHelper.post(1)
            EventBusHelper.post(2)
            Toast.makeText(requireContext(), hellos[index], Toast.LENGTH_SHORT).show()
        }
        // Runs right after the request is issued in either branch and does not wait for the
        // asynchronous lookup.
        ImManager.updateLastChatTime(babyItem.userId.toLong())
    }

    private fun openChat(babyItem: Baby) {
        RongIMClient.getInstance().getConversation(
            io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
            babyItem.userId,
            object : RongIMClient.ResultCallback<io.rong.imlib.model.Conversation>() {
                override fun onSuccess(conversation: io.rong.imlib.model.Conversation?) {
                    // If the view is already destroyed when the lookup returns, no screen is
                    // opened.
                    if (isViewDestroyed) return
                    var targetConversation = conversation
                    // With no stored conversation, a private one is built from the target's userId
                    // and nickName so the chat screen always gets a non-null item.
                    if (conversation == null) {
                        targetConversation = io.rong.imlib.model.Conversation.obtain(
                            io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
                            babyItem.userId,
                            babyItem.nickName
                        )
                    }
                    ConversationMangoActivity.start(requireActivity(), ConversationListItem(targetConversation!!), "mg_called_fragment")
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {}
            })
    }

    private fun openBabyDetail(index: Int) {
        // adapterPosition can be -1 (RecyclerView.NO_POSITION) while a row is being updated, and
        // the footer index equals babyList.size; both are filtered out here.
        if (index >= 0 && index < babyList.size) {
            val babyItem = babyList[index]
            BabyInfoMangoActivity.start(activity, babyItem, "mg_called_fragment")
            val params = HashMap<String, String>()
            params["mg_baby_id"] = babyItem.userId
            PageTracker.trackPageClick("called_p", params)
        }
    }

    private fun buildTrackParams(babyItme: Baby): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["mg_baby_id"] = babyItme.userId
        // Reads the same Prefs key as the card's button; the click calls this before putBoolean,
        // so it reports the state from before that click.
        params["btn_state"] = if (Prefs.getBoolean("mg_k_s_s_hi_" + UserSession.getUserId() + "_" + babyItme.userId, false)) "message" else "sayhi"
        params["user_type"] = PageTracker.getBuyModeCode()
        return params
    }

    private inner class BabyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.iv_icon)
        val phoneButton: ImageView = itemView.findViewById(R.id.phone_btn)
        val ageView: TextView = itemView.findViewById(R.id.tv_age)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val onlineStatusView: ImageView = itemView.findViewById(R.id.iv_online_status)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Uses the holder's current adapter position rather than a bound index, so the lookup
            // follows any list changes since binding.
            openBabyDetail(adapterPosition)
        }
    }

    private inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Even positions sit in the left column and get a 3.2dp right inset, odd ones a 3.2dp
            // left inset, giving a 6.4dp gap between columns; every row also gets 6dp below it.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(0, 0, DensityUtils.dpToPx(3.2f), DensityUtils.dpToPx(6))
            } else {
                outRect.set(DensityUtils.dpToPx(3.2f), 0, 0, DensityUtils.dpToPx(6))
            }
        }
    }
}
