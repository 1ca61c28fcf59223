/*
 * Shows an about screen with a version line and two underlined links, and opens either link's page
 * inside WebFragment. Each link click builds a Bundle with the "url" and "page_title" keys that
 * WebFragment reads in its onCreate, then starts it through MEContainerMangoActivity. The back
 * icon calls navigateBack.
 */
package com.calvidor.goe.ui.my;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.mangolive.video.R;

import e.e.a.c_2;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.meet_my_about_fragment, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        c_2.a(context, Color.LTGRAY);
        TextView versionText = view.findViewById(R.id.tv_version);
        // The version is the literal 1.0.0 put into the format string; it is not read from the
        // installed package.
        versionText.setText(getString(R.string.meet_version_format, "1.0.0"));
        TextView policyText = view.findViewById(R.id.tv_policy);
        // setFlags replaces every paint flag, so any flag set before is cleared and only underline
        // and anti-aliasing remain.
        policyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        policyText.setOnClickListener(this);
        TextView serviceText = view.findViewById(R.id.tv_terms_service);
        serviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        serviceText.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three clickable views share this listener, so the branch is chosen by view id; an id
        // not listed here does nothing.
        if (v.getId() == R.id.iv_back) {
            navigateBack();
        } else if (v.getId() == R.id.tv_policy) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://docs.example/app/privacy-policy.html");
            bundle.putString("page_title", getString(R.string.meet_privacy_policy));
            MEContainerMangoActivity.start(getActivity(), WebFragment.class, bundle);
        } else if (v.getId() == R.id.tv_terms_service) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://docs.example/app/user-agreement.html");
            bundle.putString("page_title", getString(R.string.meet_terms_of_service));
            MEContainerMangoActivity.start(getActivity(), WebFragment.class, bundle);
        }
    }
}
