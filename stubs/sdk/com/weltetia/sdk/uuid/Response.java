// Stand-in for the device id SDK (com.weltetia.sdk.uuid): the id a chain step found.
package com.weltetia.sdk.uuid;

public class Response {
    public final Request request;
    public final boolean cached;
    public String uuid;
    public boolean fromCache;

    public Response(Request request, boolean cached) {
        this.request = request;
        this.cached = cached;
    }
}
