/*
 * Fragments extend it to get the hosting FragmentActivity as a field, to make requests that go
 * through RequestHelper, and to check isViewDestroyed before touching the screen from an answer
 * that may arrive late.
 */
package com.calvidor.goe.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.model.ApiResponse;

import retrofit2.Call;

/**
 * The app's fragments: their activity, requests whose answers arrive on the main thread, the
 * check that the fragment can still touch its screen, and leaving the page.
 */
public class BaseFragment extends Fragment {
    /** The activity, from attach on. */
    public FragmentActivity context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity is already set when onAttach runs, so requireActivity returns it
        // instead of throwing.
        this.context = requireActivity();
    }

    public <T> void request(Call<ApiResponse<T>> call, ApiCallback<? super T> callback) {
        RequestHelper.request(call, callback);
    }

    /** True when there is no activity, it is finishing, or the fragment is not added or is being removed. */
    public boolean isViewDestroyed() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || !isAdded() || isRemoving();
    }

    public void navigateBack() {
        // Finishes the whole host activity, not just this fragment; without an activity nothing
        // happens.
        if (getActivity() != null) getActivity().finish();
    }
}
