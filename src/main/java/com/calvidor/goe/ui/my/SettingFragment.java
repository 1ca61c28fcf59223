/*
 * Shows the settings page and wires its rows. About opens AboutFragment inside
 * MEContainerMangoActivity, and the background-start row opens its guide activity. Log out clears
 * the session through UserSession.logout, starts the launcher and finishes the current activities
 * of the task.
 */
package com.calvidor.goe.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.calvidor.goe.ui.login.LoginMangoActivity;
import com.calvidor.goe.ui.permission.EnableBgStartGuideMangoActivity;
import com.mangolive.video.R;

/**
 * Settings: About, the background-start guide, and log out, which signs out (the credentials are
 * kept) and returns to the launcher.
 */
public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> navigateBack());
        // context is used as an Activity here and for finishAffinity below. The null args leave
        // AboutFragment without arguments.
        view.findViewById(R.id.about).setOnClickListener(v -> MEContainerMangoActivity.start(context, AboutFragment.class, null));
        view.findViewById(R.id.bg_start_guide).setOnClickListener(v -> startActivity(new Intent(context, EnableBgStartGuideMangoActivity.class)));
        view.findViewById(R.id.log_out).setOnClickListener(v -> {
            // The launcher is started before finishAffinity, so a new screen is already on its way
            // when the old ones close. The launcher's onCreate then tries to sign in again right
            // away.
            UserSession.logout();
            LoginMangoActivity.start(context);
            context.finishAffinity();
        });
    }
}
