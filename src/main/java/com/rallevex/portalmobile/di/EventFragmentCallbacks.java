package com.rallevex.portalmobile.di;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallevex.portalmobile.event.EventDriven;
import com.rallevex.portalmobile.event.EventHandler;

public class EventFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    public final EventHandler eventHandler;

    public EventFragmentCallbacks(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
    
    /**
     * Only fragments implementing EventDriven are registered; the matching unregister happens in
     * onFragmentViewDestroyed, not at fragment destruction.
     */
    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        if (f instanceof EventDriven) {
            eventHandler.register(f);
        }
    }

    /**
     * This fires when the view is torn down, which can come before the fragment itself is
     * destroyed.
     */
    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        if (f instanceof EventDriven) {
            eventHandler.unregister(f);
        }
    }
}
