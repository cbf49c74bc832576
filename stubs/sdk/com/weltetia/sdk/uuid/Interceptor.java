// Stand-in for the device id SDK (com.weltetia.sdk.uuid): one step of the id chain; a step answers
// or hands on to the next one.
package com.weltetia.sdk.uuid;

public interface Interceptor {
    Response intercept(Chain chain);

    interface Chain {
        Request request();

        Response proceed();
    }
}
