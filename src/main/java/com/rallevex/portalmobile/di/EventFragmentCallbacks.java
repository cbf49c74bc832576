/*
 * Keeps EventDriven fragments registered with an EventHandler, registering them at creation and
 * unregistering them whenever their view is destroyed. Fragments unregistered this way are
 * remembered in a weak set. When such a fragment gets a new view it is registered again and leaves
 * the set. The first view after creation finds no entry, so nothing is registered twice.
 */
package com.rallevex.portalmobile.di;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rallevex.portalmobile.event.EventDriven;
import com.rallevex.portalmobile.event.EventHandler;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class EventFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    public final EventHandler eventHandler;
    /**
     * Weak keys let fragments that never get a new view be garbage-collected with no explicit
     * removal.
     */
    private final Set<Fragment> unregisteredWithView =
            Collections.newSetFromMap(new WeakHashMap<Fragment, Boolean>());

    public EventFragmentCallbacks(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
    
    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        if (f instanceof EventDriven) {
            eventHandler.register(f);
        }
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        if (f instanceof EventDriven && unregisteredWithView.remove(f)) {
            eventHandler.register(f);
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        if (f instanceof EventDriven) {
            eventHandler.unregister(f);
            unregisteredWithView.add(f);
        }
    }
}
