/*
 * Base fragment that keeps its instance across configuration changes and records whether a view
 * currently exists. Subclasses check that flag so they do not update views between onDestroyView
 * and the next onCreateView.
 */
package com.talnera.android.presenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnera.android.presenter.activity.MainActivity;

public class BaseFragment extends Fragment {
    /**
     * Set true in onCreateView and false in onDestroyView. Subclasses read it through
     * isViewCreated before touching any view field.
     */
    private boolean viewCreated = false;
    public boolean isViewCreated() {
        return viewCreated;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated=true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected MainActivity getMainActivity(){
        Log.i("BaseFragment","getActivity : "+getActivity());
        // Casts the host activity, so the fragment must be attached to a MainActivity or this
        // throws ClassCastException.
        return ((MainActivity)getActivity());
    }
}
