/*
 * Wires six tab buttons to showTab with their index and opens tab 0. showTab walks every tab in
 * one transaction: it adds the chosen page the first time under the tag "tab" plus its index,
 * shows it on later calls, and hides every other page that exists. Offers run only on a fresh
 * create. Extending RequestHelper makes this an AppCompatActivity.
 */
package com.calvidor.goe.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvidor.goe.im.chat.ChatTabFragment;
import com.calvidor.goe.ui.babyfeed.FeedFragment;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.promo.offer.repurchase.OneFreeManager;
import com.calvidor.goe.promo.offer.repurchase.PromoRepository;
import com.calvidor.goe.promo.offer.repurchase.RepurchaseDialog;
import com.calvidor.goe.ui.benefit.NewUserBenefitDialog;
import com.calvidor.goe.ui.benefit.NewUserRecommendDialog;
import com.calvidor.goe.ui.my.MyFragment;
import com.calvidor.goe.ui.my.NearbyFragment;
import com.calvidor.ui.baby.BabyFragment;
import com.calvidor.ui.baby.CalledBabyFragment;
import com.mangolive.video.R;

/**
 * The main screen: a tab bar over one container. Each tab's fragment is added once and then
 * shown and hidden, so the fragments learn of it through onHiddenChanged. On its start it offers
 * what applies to the user.
 */
public class MainMangoActivity extends RequestHelper {
    /**
     * TABS and PAGES are parallel arrays: index i pairs a button with its fragment class and the
     * tag "tab" + i, so both must keep the same order and length.
     */
    private static final int[] TABS = {R.id.tab_baby, R.id.tab_called, R.id.tab_feed, R.id.tab_chat, R.id.tab_nearby, R.id.tab_me};
    private static final Class<?>[] PAGES = {BabyFragment.class, CalledBabyFragment.class, FeedFragment.class, ChatTabFragment.class, NearbyFragment.class, MyFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TABS.length; i++) {
            // A copy is needed because the lambda cannot capture the changing loop variable.
            int index = i;
            findViewById(TABS[i]).setOnClickListener(v -> showTab(index));
        }
        // After recreation the FragmentManager has already restored the pages under their tags, so
        // showTab finds them instead of adding copies.
        showTab(0);
        // A non-null saved state means the activity was recreated, and the offers are not shown
        // again.
        if (savedInstanceState == null) showOffers();
    }

    /**
     * The offers whose own conditions hold, one after the other: the recommend dialog on a first
     * run, then the benefit dialog, or else the one-free offer: first when it was never shown to
     * this user, then again while OneFreeManager holds it open.
     */
    private void showOffers() {
        // The && keeps tryShow from running when it is not a first run; when tryShow returns true,
        // showPayOffer is handed to it instead of being run here.
        if (!(UserSession.isFirstRun() && NewUserRecommendDialog.tryShow(this, this::showPayOffer, null))) showPayOffer();
    }

    private void showPayOffer() {
        if (!NewUserBenefitDialog.shouldSkipDialog()) {
            new NewUserBenefitDialog().show(getSupportFragmentManager(), "benefit");
        } else if (!PromoRepository.isAsShown() || OneFreeManager.shouldShowOneFree()) {
            RepurchaseDialog.tryShow(this, null, "main");
        }
    }

    public void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            Fragment page = fm.findFragmentByTag("tab" + i);
            // Every button's selected state is set on each call, so only the chosen tab looks
            // selected.
            findViewById(TABS[i]).setSelected(i == index);
            if (i == index && page == null) {
                // Pages are created by class name through the FragmentFactory, which needs a
                // public no-argument constructor.
                transaction.add(R.id.main_container, fm.getFragmentFactory().instantiate(getClassLoader(), PAGES[i].getName()), "tab" + i);
            } else if (i == index) {
                transaction.show(page);
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        // commitNow applies the transaction before returning, so a quick second tap finds the page
        // just added instead of adding another.
        transaction.commitNow();
    }
}
