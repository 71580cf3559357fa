/*
 * Shows the alarm layout. The view is inflated only on the first onCreateView call and then
 * cached, so every later call returns the same instance.
 */
package com.ixvivex.kl.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivex.ixvivex.R;

public class AlarmFragment extends Fragment {

    private View mView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // 防止重复加载fragment的布局
        if (mView == null){
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mView = inflater.inflate(R.layout.fragment_alarm, container, false);
        }
        // onDestroyView does not clear mView, so a recreated view keeps the child views and their
        // state from the first inflation.
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
