/*
 * Declares two methods, register and unregister, each taking any Object.
 */
package com.rallevex.portalmobile.event;

/**
 * 事件的订阅/解绑
 */
public interface EventHandler {
    void register(Object object);

    void unregister(Object object);
}
