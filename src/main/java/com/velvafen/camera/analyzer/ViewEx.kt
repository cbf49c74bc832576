/*
 * Wraps EditText text changes and View clicks as RxJava Observables. Each Observable attaches its
 * listener when subscribed, and the click stream uses throttleFirst to drop repeat clicks within a
 * time window.
 */
package com.velvafen.camera.analyzer

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

//获取EditText实时输入的变化
fun EditText.getAfterTextChangedObservable(): Observable<Editable> {
    // Each subscription adds its own TextWatcher, so several subscribers each get every change.
    return Observable.create<Editable> { emitter ->
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                emitter.onNext(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}

/**
 *  Rx 防重复点击
 */
fun View.getAvoidMultipleClickObservable(interval: Long = 500): Observable<View> {
    // setOnClickListener replaces the view's earlier listener, so only the latest subscription
    // receives clicks.
    return Observable.create<View> { emitter ->
        this.setOnClickListener {
            emitter.onNext(it)
        }
    }.throttleFirst(interval, TimeUnit.MILLISECONDS)
}

/**
 *  Rx 防重复点击
 */
fun View.setOnAvoidMultipleClickListener(interval: Long = 500, listener: (View) -> Unit) {
    // Subscribes at once, so the listener is live as soon as this returns.
    getAvoidMultipleClickObservable(interval)
        .subscribe({ listener(it) })
}
