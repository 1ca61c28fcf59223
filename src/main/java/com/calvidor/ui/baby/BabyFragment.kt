/*
 * Shows a two-column grid of profiles fetched from the baby list API, with a full-width footer,
 * pull-to-refresh and a per-profile button that either sends a random greeting or opens the chat
 * with that profile. onViewCreated sets up the grid and starts the first load. loadBabies replaces
 * the shared babies list that the adapter reads, then toggles the empty view. onResume and
 * onHiddenChanged reload when the last successful load is over three minutes old, and log a page
 * view while the fragment is visible. A boolean in Prefs, kept for each pair of signed-in user and
 * profile, records whether a greeting was sent and decides both the button icon and what a tap
 * does.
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
import com.calvidor.goe.AppIds
import com.calvidor.goe.analytics.PageTracker
import com.calvidor.goe.prefs.Prefs
import com.calvidor.goe.im.ConversationMangoActivity
import com.calvidor.goe.im.event.EventBusHelper
import com.calvidor.goe.im.ImManager
import com.calvidor.goe.im.ImMessages
import com.calvidor.goe.im.ImMessenger
import com.calvidor.goe.im.model.ConversationListItem
import com.calvidor.goe.im.model.MessageType
import com.calvidor.goe.network.ApiCallback
import com.calvidor.goe.network.ApiClient
import com.calvidor.goe.network.api.BabyApi
import com.calvidor.goe.network.user.UserSession
import com.calvidor.goe.network.model.Baby
import com.calvidor.goe.ui.BaseFragment
import com.calvidor.goe.utils.DensityUtils
import com.mangolive.video.R
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.message.TextMessage
import java.util.Random

/**
 * 相亲页
 */
class BabyFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; the span lookup and the loadBabies callbacks read adapter, so
     * they must not run before that.
     */
    private lateinit var adapter: BabyAdapter
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Mirrors the last value passed to onHiddenChanged, so reportPageView skips tracking while the
     * fragment is hidden.
     */
    private var hidden = false
    /**
     * The only data source for the adapter: positions 0 until size map straight to these entries,
     * and loadBabies replaces the whole contents.
     */
    private val babies = ArrayList<Baby>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgmt_baby, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (!hidden) {
            checkStale()
            reportPageView()
        }
    }

    override fun onResume() {
        super.onResume()
        checkStale()
        reportPageView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(AppIds.refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.colorAccent)

        adapter = BabyAdapter()
        gridLayoutManager = GridLayoutManager(activity, 2)
        // The last adapter position is always the footer, so it takes both columns; with 5
        // profiles itemCount is 6, position 5 spans 2 and positions 0 to 4 take one column each.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (position == adapter.itemCount - 1) {
                    return 2
                }
                return 1
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(AppIds.baby_recycler_view)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(SpacingDecoration())
        recyclerView.adapter = adapter

        // Pull-to-refresh and the first load both go through loadBabies, whose callbacks turn the
        // spinner off again.
        refreshLayout.setOnRefreshListener { loadBabies() }
        refreshLayout.isRefreshing = true
        loadBabies()
    }

    private fun openBabyDetail(position: Int) {
        // Ignores NO_POSITION (-1) from a holder that is being rebound, and the footer position,
        // which is one past the last profile.
        if (position in 0 until babies.size) {
            val baby = babies[position]
            BabyInfoMangoActivity.start(activity, baby, "mg_baby_fragment")
            val params = HashMap<String, String>()
            params["mg_baby_id"] = baby.userId
            PageTracker.trackPageClick("baby_p", params)
        }
    }

    private fun greetBaby(baby: Baby) {
        // nextInt(size) returns a value from 0 until size, so the array must not be empty; the
        // same index picks both the sent text and the toast, so they always match.
        val hellos = requireContext().resources.getStringArray(R.array.txt_hellos)
        // 1/最大随机数(排除最大数)
        val ran =  Random().nextInt(hellos.size)

        // With an IM token the text goes through ImMessenger after a conversation lookup; without
        // one it goes through ImMessages, and events 1 and 2 are posted.
        if (UserSession.hasRongCloudToken()) {
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, baby.userId, object :
                RongIMClient.ResultCallback<Conversation?>() {
                override fun onSuccess(conversation: Conversation?) {
                    val textMessage = TextMessage.obtain(hellos[ran])
                    ImMessenger.send(baby.userId.toString(), textMessage, true)
                    // The message above is sent even after the view is gone; only the toast needs
                    // a live context.
                    if (isViewDestroyed) return
                    Toast.makeText(requireContext(), hellos[ran], Toast.LENGTH_SHORT).show()
                }

                // The greeting needs no stored conversation.
                override fun onError(errorCode: RongIMClient.ErrorCode) = onSuccess(null)
            })
        } else {
            ImMessages.sendMessage(MessageType.TEXT, true, baby.userId, hellos[ran])
            EventBusHelper.post(1)
            EventBusHelper.post(2)
            Toast.makeText(requireContext(), hellos[ran], Toast.LENGTH_SHORT).show()
        }

        // Runs at once, before the asynchronous lookup returns; userId must parse as a Long or
        // this call throws.
        ImManager.updateLastChatTime(baby.userId.toLong())
    }

    private fun openConversation(baby: Baby) {
        // If no stored conversation exists, a new private one is built with the nickname as its
        // title so the chat screen still opens; errors are dropped, so a failed lookup opens
        // nothing.
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, baby.userId, object :
            RongIMClient.ResultCallback<Conversation?>() {
            override fun onSuccess(conversation: Conversation?) {
                if (isViewDestroyed) return
                var conv = conversation
                if (conv == null) {
                    val nick = baby.nickName
                    conv = Conversation.obtain(Conversation.ConversationType.PRIVATE, baby.userId, nick)
                }
                ConversationMangoActivity.start(requireActivity(), ConversationListItem(conv!!), "mg_baby_fragment")
            }

            override fun onError(e: RongIMClient.ErrorCode) {}
        })
    }

    /**
     * Reloads when the last successful load is more than 180000 ms old: a load at t and a resume
     * at t+200000 gives 200000 > 180000, so the list reloads. A stored time of 0 is skipped.
     */
    private fun checkStale() {
        val lastFetchTime = Prefs.getLastRefreshTime()
        if (lastFetchTime != 0L) {
            val expired = System.currentTimeMillis() - lastFetchTime > 1000 * 60 * 3
            if (expired) {
                loadBabies()
            }
        }
    }

    private fun reportPageView() {
        // onResume calls this even while the fragment is hidden, so the page show is only tracked
        // when the fragment is visible.
        if (!hidden) {
            PageTracker.trackPageShow("baby_p")
        }

        if (babies.isEmpty()) {
        }
    }

    private inner class BabyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The footer is the only extra row, so itemCount is babies.size + 1 and an empty list
         * still shows one row.
         */
        private val extraCount = 1 // 其他类型的item数量
        private val itemType = 1 // item类型
        private val footerType = 2 // footer类型

        override fun getItemCount(): Int {
            return babies.size + extraCount
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) footerType else itemType
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == footerType) {
                val inflater = LayoutInflater.from(viewGroup.context)
                val view = inflater.inflate(R.layout.layout_baby_list_footer, viewGroup, false)
                return FooterViewHolder(view)
            }

            val inflater = LayoutInflater.from(viewGroup.context)
            val view = inflater.inflate(R.layout.layout_baby_item, viewGroup, false)
            return BabyViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is BabyViewHolder) {
                // Every position below itemCount - 1 gets a profile holder, so the position
                // indexes babies directly.
                val baby = babies[position]
                //头像
                if (!TextUtils.isEmpty(baby.avatar)) {
                    // avatar may hold several comma-separated URLs; only the first is shown,
                    // trimmed of spaces and control characters, so " a.jpg ,b.jpg" gives "a.jpg".
                    val avatarUrl = baby.avatar.split(",")[0].trim { it <= ' '}
                    viewHolder.icon.setImageURI(avatarUrl)
                } else {
                    viewHolder.icon.setImageResource(R.drawable.meet_baby_placeholder)
                }
                viewHolder.ageText.text = baby.age + " / " + baby.location
                viewHolder.nameText.text = baby.nickName + ", " + baby.age
                viewHolder.nameText.requestLayout()

                if ("online" == baby.onlineStatus) {
                    viewHolder.onlineStatus.setImageResource(R.drawable.meet_baby_online)
                } else if ("busy" == baby.onlineStatus)  {
                    viewHolder.onlineStatus.setImageResource(R.drawable.meet_baby_busy)
                } else {
                    // Resource 0 clears the icon for any status other than online or busy.
                    viewHolder.onlineStatus.setImageResource(0)
                }

                // The key joins the signed-in user id and this profile's id, so each account keeps
                // its own greeting flags.
                val key = "mg_k_s_s_hi_" + UserSession.getUserId() + "_" + baby.userId
                val hasMessaged = Prefs.getBoolean(key, false)
                val drawableId = if (hasMessaged) R.mipmap.meet_nearby_message else R.mipmap.meet_nearby_hi
                viewHolder.messageButton.setImageResource(drawableId)

                // hasMessaged is fixed at bind time. Tracking runs before the flag is stored, so
                // btn_state reports the state before this tap. On the first tap the profile is
                // greeted, true is stored, and notifyDataSetChanged rebinds the row so the icon
                // switches and the next tap opens the conversation.
                viewHolder.messageButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        PageTracker.trackPageClick("babylist_item", buildTrackParams(baby))
                        Prefs.putBoolean(key, true)
                        if (hasMessaged) {
                            openConversation(baby)
                        } else {
                            greetBaby(baby)
                            notifyDataSetChanged()
                        }
                    }
                })
            } else if (viewHolder is FooterViewHolder) {
                // The footer layout's root must be a TextView; its text stays blank with no
                // profiles, so only the empty view shows.
                val footerView = viewHolder.itemView as TextView
                if (babies.isEmpty()) {
                    footerView.text = ""
                } else {
                    footerView.setText(R.string.meet_baby_footer)
                }
            }
        }

        /**
         * True exactly when babies is empty, because the footer is always counted.
         */
        val isDataEmpty: Boolean
            get() = itemCount == extraCount
    }

    private inner class BabyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val icon: SimpleDraweeView = itemView.findViewById(R.id.iv_icon)
        val ageText: TextView = itemView.findViewById(R.id.tv_age)
        val nameText: TextView = itemView.findViewById(R.id.tv_name)
        val onlineStatus: ImageView = itemView.findViewById(R.id.iv_online_status)
        val messageButton: ImageView = itemView.findViewById(R.id.phone_btn)

        init {
            // A tap anywhere on the card opens the detail page; the message button has its own
            // listener.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            openBabyDetail(adapterPosition)
        }
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Even positions form the left column and get a 3.2dp right gap, odd ones the right
            // column with a 3.2dp left gap, giving a 6.4dp gutter; every item gets a 6dp bottom
            // gap. outRect[l, t, r] = b is Kotlin's indexed-assignment form of Rect.set(left, top,
            // right, bottom), and the footer takes whichever side its parity gives.
            val margin = parent.getChildAdapterPosition(view) % 2
            if (margin == 0) {
                outRect[0, 0, DensityUtils.dpToPx(3.2f)] = DensityUtils.dpToPx(6)
            } else {
                outRect[DensityUtils.dpToPx(3.2f), 0, 0] = DensityUtils.dpToPx(6)
            }
        }
    }

    /**
     * Reads the flag from Prefs again instead of reusing the bound value; the click handler calls
     * this before it stores true.
     */
    private fun buildTrackParams(baby: Baby): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.put("mg_baby_id", baby.userId)
        val key = "mg_k_s_s_hi_" + UserSession.getUserId() + "_" + baby.userId
        val hasMessaged = Prefs.getBoolean(key, false)
        params.put("btn_state", if (hasMessaged) "message" else "sayhi")
        params.put("user_type", PageTracker.getBuyModeCode())
        return params
    }

    private fun loadBabies() {
        val babyApi = ApiClient.create(BabyApi::class.java)
        request(babyApi.babyList, object : ApiCallback<List<Baby>>() {
            override fun onError(e: Throwable?) {
                // Both callbacks return early once the fragment has left its activity or is being
                // removed, before any view is touched.
                if (activity == null || requireActivity().isFinishing) return
                if (!isAdded || isRemoving) return
                val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(AppIds.refresh_layout)
                refreshLayout.isRefreshing = false
                val textView = requireView().findViewById<TextView>(AppIds.tv_empty)
                // On error the previous list stays, and the empty text shows only if that list is
                // empty.
                textView.visibility = if (!adapter.isDataEmpty) View.GONE else View.VISIBLE
            }

            override fun onSuccess(result: List<Baby>?) {
                if (activity == null || requireActivity().isFinishing) return
                if (!isAdded || isRemoving) return
                val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(AppIds.refresh_layout)
                refreshLayout.isRefreshing = false
                // A null result keeps the current list, while an empty one clears it.
                if (result != null) {
                    babies.clear()
                    babies.addAll(result)
                    adapter.notifyDataSetChanged()
                }
                val textView = requireView().findViewById<TextView>(AppIds.tv_empty)
                textView.visibility = if (!adapter.isDataEmpty) View.GONE else View.VISIBLE
                // Only a success updates the timestamp, so after failures checkStale keeps
                // retrying on each resume once three minutes have passed since the last success.
                Prefs.setLastRefreshTime(System.currentTimeMillis())
            }
        })
    }
}
