/*
 * Shows the signed-in user's profile header and a wallet/VIP entry area, and routes taps to the
 * profile, settings, feedback, login, VIP and wallet pages. onActivityCreated caches the wallet
 * views in lateinit fields, wires one shared click handler, and subscribes to billing-status and
 * balance LiveData scoped to the view lifecycle. Both subscriptions and the initial snapshot feed
 * updateWalletSection. It picks one of two layouts and stores a Boolean tag on the tip icon and on
 * the wallet item, which onClick later reads to choose between the VIP and wallet pages. Profile
 * text and avatar are reloaded from UserSession on resume and whenever the fragment is shown
 * again.
 */
package com.calvidor.goe.ui.my

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.calvidor.goe.AppIds
import com.calvidor.goe.core.manager.ChatManager
import com.calvidor.goe.core.manager.bean.BillingStatus
import com.calvidor.goe.config.VipConfig
import com.calvidor.goe.im.event.EventBusHelper
import com.calvidor.goe.network.Resource
import com.calvidor.goe.network.user.UserBean
import com.calvidor.goe.network.user.UserSession
import com.calvidor.goe.network.model.Balance
import com.calvidor.goe.ui.BalanceProvider
import com.calvidor.goe.ui.BaseFragment
import com.calvidor.goe.ui.VipPageLauncher
import com.calvidor.goe.ui.WalletPageLauncher
import com.calvidor.goe.ui.dialog.TDialog
import com.calvidor.goe.ui.dialog.ViewHolder
import com.calvidor.goe.ui.guide.MEContainerMangoActivity
import com.calvidor.goe.ui.login.LoginMangoActivity
import com.calvidor.goe.ui.widget.GradientColorTextView
import com.mangolive.video.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own View.OnClickListener, so every view registered in onActivityCreated is
 * dispatched through onClick by comparing view identity.
 */
class MyFragment() : BaseFragment(), View.OnClickListener {
    /**
     * The wallet views below are lateinit and are assigned only in onActivityCreated, so any
     * method that touches them must run after that point or it throws.
     */
    private lateinit var coinNumber: TextView
    private lateinit var walletTipIcon: ImageView
    private lateinit var walletItem: View
    private lateinit var walletTipText: TextView
    private lateinit var walletItemName: TextView
    private lateinit var walletItemIcon: ImageView
    /**
     * Snapshot of the session user taken in refreshUserInfo. It is null before the first refresh
     * or when no user is signed in, and the user-info dialog reads it.
     */
    private var userBean: UserBean? = null

    /**
     * Empty text is ignored, so the clipboard keeps its previous content; otherwise the text
     * replaces the primary clip under a fixed label.
     */
    private fun copyToClipboard(text: String) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        // activity!! throws if the fragment is detached; the only callers are the dialog's click
        // handlers, which run while the dialog is shown.
        val clipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        clipboardManager.setPrimaryClip(clip)
    }

    /**
     * A user who is VIP, either by session or by the billing flag passed in, gets the coin layout;
     * everyone else gets the VIP-promotion layout. The call is skipped while hidden, so the last
     * layout stays in place. Example: a non-VIP session with isVipBilling false goes to
     * applyVipWalletState.
     */
    private fun updateWalletSection(isVipBilling: Boolean) {
        if (isHidden) {
            return
        }
        if (UserSession.isVip() || isVipBilling) {
            applyCoinWalletState()
        } else {
            applyVipWalletState()
        }
    }

    private fun trackEvent(entrance: String) {
        // No-op
    }

    /**
     * Does nothing without a cached user. Touching outside does not dismiss the dialog; the close
     * icon and both copy buttons dismiss it explicitly.
     */
    private fun showUserInfoDialog() {
        if (userBean == null) {
            return
        }
        TDialog.Builder(activity!!)
            .setLayoutRes(R.layout.meet_dialog_show_user_info)
            .setWidthRatio(0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.6f)
            .setCancelableOutside(false)
            .setOnDismissListener(EmptyDismissListener)
            .setOnBindViewListener(object : TDialog.OnBindViewListener {
                // Fills the dialog with the cached user's password and id; userBean was checked
                // for null before the dialog was built.
                override fun bindView(bindViewHolder: ViewHolder) {
                    val passwordTv = bindViewHolder.getView(R.id.user_pass_value) as TextView
                    val idTv = bindViewHolder.getView(R.id.user_id_value) as TextView
                    passwordTv.text = userBean!!.getPassword()
                    idTv.text = userBean!!.getUserId()
                }
            })
            .addOnClickListener(R.id.user_id_copy, R.id.user_pass_copy, R.id.close_icon)
            .setOnViewClickListener(object : TDialog.OnViewClickListener {
                // Each copy button copies its value, dismisses the dialog, then shows a
                // confirmation toast; the close icon only dismisses.
                override fun onViewClick(holder: ViewHolder, view: View, dialog: TDialog) {
                    when (view.id) {
                        R.id.user_id_copy -> {
                            copyToClipboard(userBean!!.getUserId())
                            dialog.dismiss()
                            showToast(R.string.meet_copy_user_info_tip_message)
                        }
                        R.id.user_pass_copy -> {
                            copyToClipboard(userBean!!.getPassword())
                            dialog.dismiss()
                            showToast(R.string.meet_copy_user_info_tip_message)
                        }
                        R.id.close_icon -> {
                            dialog.dismiss()
                        }
                    }
                }
            })
            .create()
            .show()
    }

    /**
     * Layout for non-VIP users: the tip invites the user to VIP, and its icon's tag true routes
     * taps to the VIP page. Unless walletItemSwitch hides it, the wallet item becomes a wallet
     * entry with the coin count visible, and its tag false makes taps open the wallet.
     */
    private fun applyVipWalletState() {
        val vipConfig = VipConfig.load()
        walletTipText.setText(R.string.meet_my_cell_vip)
        walletTipIcon.setImageResource(R.drawable.meet_my_vip_tip)
        walletTipIcon.setTag(true)
        if (vipConfig.walletItemSwitch) {
            walletItem.setVisibility(View.GONE)
        } else {
            walletItem.setVisibility(View.VISIBLE)
            walletItemName.setText(R.string.meet_my_cell_wallet)
            walletItemIcon.setImageResource(R.drawable.meet_my_wallet_icon)
            coinNumber.setVisibility(View.VISIBLE)
            walletItem.setTag(false)
        }
    }

    /**
     * Mirror of applyVipWalletState for VIP users: the tip offers coins with tag false, which
     * opens the wallet page. Unless vipItemSwitch hides it, the wallet item becomes a VIP entry
     * with the coin count hidden and tag true. In both layouts the two entries therefore lead to
     * opposite pages.
     */
    private fun applyCoinWalletState() {
        val vipConfig = VipConfig.load()
        walletTipText.setText(R.string.meet_get_coins)
        walletTipIcon.setImageResource(R.drawable.meet_my_wallet_tip)
        walletTipIcon.setTag(false)
        if (vipConfig.vipItemSwitch) {
            walletItem.setVisibility(View.GONE)
        } else {
            walletItem.setVisibility(View.VISIBLE)
            walletItemName.setText(R.string.meet_vip_fragment_title)
            walletItemIcon.setImageResource(R.drawable.meet_my_vip_icon)
            coinNumber.setVisibility(View.GONE)
            walletItem.setTag(true)
        }
    }

    /**
     * Re-reads the session user and redraws the header. With no user, only the sign-in entry is
     * shown and the change-profile icon is hidden; name, id and avatar keep whatever they showed
     * before.
     */
    private fun refreshUserInfo() {
        userBean = UserSession.getUserBean()
        if (userBean != null) {
            val userNameTv = requireView().findViewById<TextView>(AppIds.user_name)
            userNameTv.setText(userBean!!.getNickName())
            val userIdTv = requireView().findViewById<GradientColorTextView>(AppIds.user_id)
            userIdTv.setText("ID ${userBean!!.getUserId()}")
            val vipIcon = requireView().findViewById<ImageView>(AppIds.vip_tip_icon)
            vipIcon.setVisibility(if (UserSession.isVip()) View.VISIBLE else View.GONE)
            val signIn = requireView().findViewById<TextView>(AppIds.sign_in_entrance)
            val changeProfileIcon = requireView().findViewById<ImageView>(AppIds.change_profile_icon)
            // Sign-in is offered only when neither a Facebook nor a Google binding is present;
            // TextUtils.isEmpty treats null and empty alike.
            if (TextUtils.isEmpty(userBean!!.getFacebook()) && TextUtils.isEmpty(userBean!!.getGoogle())) {
                signIn.setVisibility(View.VISIBLE)
                changeProfileIcon.setVisibility(View.GONE)
            } else {
                signIn.setVisibility(View.GONE)
                changeProfileIcon.setVisibility(View.VISIBLE)
            }
            // A sex of 1 selects the female placeholder; every other value keeps the male one.
            var defaultImageId = R.drawable.meet_default_header_icon_male
            if (userBean!!.sex == 1) {
                defaultImageId = R.drawable.meet_default_header_icon_female
            }
            val profileImage = requireView().findViewById<SimpleDraweeView>(AppIds.profile_image)
            val hierarchy: GenericDraweeHierarchy = profileImage.hierarchy as GenericDraweeHierarchy
            hierarchy.setPlaceholderImage(defaultImageId)
            val profile = userBean!!.getAvatar()
            // An avatar that is null or starts with this fixed path is not loaded, so the
            // placeholder set above stays visible.
            if (profile != null && !profile.startsWith("meet/avatar/tou.png")) {
                val picture = requireView().findViewById<SimpleDraweeView>(AppIds.profile_image)
                picture.setImageURI(profile)
            }
        } else {
            val signIn = requireView().findViewById<TextView>(AppIds.sign_in_entrance)
            signIn.setVisibility(View.VISIBLE)
            val changeProfileIcon = requireView().findViewById<ImageView>(AppIds.change_profile_icon)
            changeProfileIcon.setVisibility(View.GONE)
        }
    }

    /**
     * Skipped when the fragment has no activity or the activity is finishing; the toast is built
     * from the application context.
     */
    protected fun showToast(resId: Int) {
        if (activity != null) {
            if (!activity!!.isFinishing) {
                Toast.makeText(activity!!.applicationContext, resId, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fgmt_my, container, false)
    }

    /**
     * Setup order matters: the lateinit wallet fields are assigned first because the initial
     * updateWalletSection call and both observers below read them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val userIdTv = requireView().findViewById<GradientColorTextView>(AppIds.user_id)
        userIdTv.setSelected(true)
        // Each wallet view is looked up inside the wallet_layout container, so the search is
        // scoped to that sub-layout.
        coinNumber = requireView().findViewById<View>(AppIds.wallet_layout).findViewById(R.id.coin_number)
        walletTipIcon = requireView().findViewById<View>(AppIds.wallet_layout).findViewById(R.id.iv_wallet_tip)
        walletItem = requireView().findViewById<View>(AppIds.wallet_layout).findViewById(R.id.wallet)
        walletTipText = requireView().findViewById<View>(AppIds.wallet_layout).findViewById(R.id.tv_wallet_tip)
        walletItemName = requireView().findViewById<View>(AppIds.wallet_layout).findViewById(R.id.wallet_name)
        walletItemIcon = requireView().findViewById<View>(AppIds.wallet_layout).findViewById(R.id.wallet_ic)
        requireView().findViewById<LinearLayout>(AppIds.faq).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(AppIds.feedback).setOnClickListener(this)
        requireView().findViewById<View>(AppIds.wallet_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(AppIds.setting).setOnClickListener(this)
        requireView().findViewById<ImageView>(AppIds.change_profile_icon).setOnClickListener(this)
        requireView().findViewById<GradientColorTextView>(AppIds.user_id).setOnClickListener(this)
        requireView().findViewById<TextView>(AppIds.user_name).setOnClickListener(this)
        requireView().findViewById<SimpleDraweeView>(AppIds.profile_image).setOnClickListener(this)
        requireView().findViewById<TextView>(AppIds.sign_in_entrance).setOnClickListener(this)
        walletTipIcon.setOnClickListener(this)
        walletItem.setOnClickListener(this)
        // For isBaby users the whole wallet area is hidden, although its contents are still
        // updated below.
        if (UserSession.isBaby()) {
            requireView().findViewById<View>(AppIds.wallet_layout).setVisibility(View.GONE)
        }
        // The initial state comes from the last known billing snapshot; a null snapshot counts as
        // not VIP.
        val value = ChatManager.getInstance().getBillingStatus()
        var isVip = false
        if (value != null && value.isVip) {
            isVip = true
        }
        updateWalletSection(isVip)
        requireView().findViewById<LinearLayout>(AppIds.faq).setVisibility(View.GONE)
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // Only successful billing resources update the section; other results leave it unchanged,
        // and data!! expects every success to carry data.
        ChatManager.getInstance().getBillingStatusLiveData().observe(viewLifecycleOwner, object : Observer<Resource<BillingStatus>> {
            override fun onChanged(userBillingStatusResource: Resource<BillingStatus>) {
                if (Resource.isSuccess(userBillingStatusResource)) {
                    updateWalletSection(userBillingStatusResource.data!!.isVip)
                }
            }
        })
        // Each balance emission updates the VIP badge and the coin count, then re-runs
        // updateWalletSection from the billing snapshot. balance!! expects the LiveData to emit
        // only non-null balances.
        BalanceProvider.getInstance().getBalanceLiveData().observe(viewLifecycleOwner, object : Observer<Balance?> {
            override fun onChanged(balance: Balance?) {
                // While hidden nothing is updated, including the coin count.
                if (isHidden) {
                    return
                }
                val vipIcon = requireView().findViewById<ImageView>(AppIds.vip_tip_icon)
                vipIcon.setVisibility(if (UserSession.isVip()) View.VISIBLE else View.GONE)
                coinNumber.setText(balance!!.getBalance().toString())
                var isVip = false
                val value = ChatManager.getInstance().getBillingStatus()
                if (value != null && value.isVip) {
                    isVip = true
                }
                updateWalletSection(isVip)
            }
        })
    }

    /**
     * Skipped while hidden, because onHiddenChanged refreshes the header when the fragment is
     * shown.
     */
    override fun onResume() {
        super.onResume()
        if (isHidden) {
            return
        }
        refreshUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshUserInfo()
        }
    }

    /**
     * Dispatches by comparing the clicked view with views looked up from the root on each call;
     * the first matching branch decides which page opens.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<View>(AppIds.user_id)) {
            showUserInfoDialog()
        } else if (v == requireView().findViewById<View>(AppIds.change_profile_icon) || v == requireView().findViewById<View>(AppIds.profile_image) || v == requireView().findViewById<View>(AppIds.user_name)) {
            // For isBaby users, taps on the avatar and name do nothing, while the change-profile
            // icon still opens the profile page.
            if (v == requireView().findViewById<View>(AppIds.profile_image) || v == requireView().findViewById<View>(AppIds.user_name)) {
                if (UserSession.isBaby()) {
                    return
                }
            }
            MEContainerMangoActivity.start(activity, ProfileFragment::class.java, null, 1)
        } else if (v == requireView().findViewById<View>(AppIds.setting)) {
            MEContainerMangoActivity.start(activity, SettingFragment::class.java, null, 1)
        } else if (v == walletItem) {
            // The tag was set by applyVipWalletState or applyCoinWalletState: true opens the VIP
            // page, false opens the wallet. The two launches pass the source under different keys,
            // from_page and mg_k_from.
            if (walletItem.getTag() as Boolean) {
                trackEvent("vip")
                val arg = Bundle()
                arg.putString("from_page", "mg_userinfo")
                VipPageLauncher.launch(activity, arg, 1)
            } else {
                trackEvent("wallet")
                val arg = Bundle()
                arg.putString("mg_k_from", "mg_userinfo")
                WalletPageLauncher.launch(activity, arg, 1)
            }
        } else if (v == walletTipIcon) {
            // Same routing as the wallet item, but read from the tip icon's own tag, which in each
            // layout is the opposite of the item's tag.
            if (walletTipIcon.getTag() as Boolean) {
                trackEvent("vip")
                val arg = Bundle()
                arg.putString("from_page", "mg_userinfo")
                VipPageLauncher.launch(activity, arg, 1)
            } else {
                trackEvent("wallet")
                val arg = Bundle()
                arg.putString("mg_k_from", "mg_userinfo")
                WalletPageLauncher.launch(activity, arg, 1)
            }
        } else if (v == requireView().findViewById<View>(AppIds.sign_in_entrance)) {
            LoginMangoActivity.start(activity)
        } else if (v == requireView().findViewById<View>(AppIds.feedback)) {
            MEContainerMangoActivity.start(activity, FeedbackFragment::class.java, null, 1)
        } else if (v == requireView().findViewById<View>(AppIds.faq)) {
            val arg = Bundle()
            arg.putString("url", "")
            arg.putString("page_title", getString(R.string.meet_my_cell_faq))
            MEContainerMangoActivity.start(activity, WebFragment::class.java, arg, 1)
        }
    }

    /**
     * Registration lasts for the fragment's whole lifetime, paired with the unregister in
     * onDestroy, so events are delivered even while the view is hidden or destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives Integer events on the main thread, only between the register in onCreate and the
     * unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventCode: Integer) {
        // Event codes are received but not handled
        eventCode.toInt()
    }
}
