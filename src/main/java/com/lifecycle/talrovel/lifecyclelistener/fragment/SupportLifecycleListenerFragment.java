package com.lifecycle.talrovel.lifecyclelistener.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.lifecycle.LifecycleDispatcher;

/**
 * A view-less fragment added to a FragmentActivity so its life cycle reaches the listeners of
 * its dispatcher.
 */
public class SupportLifecycleListenerFragment extends Fragment {
    private LifecycleDispatcher dispatcher;

    /** The dispatcher, null until set. */
    public LifecycleDispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(LifecycleDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dispatcher != null) {
            dispatcher.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dispatcher != null) {
            dispatcher.dispatchStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dispatcher != null) {
            dispatcher.dispatchResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dispatcher != null) {
            dispatcher.dispatchPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dispatcher != null) {
            dispatcher.dispatchStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dispatcher != null) {
            dispatcher.dispatchDestroy();
        }
    }
}
