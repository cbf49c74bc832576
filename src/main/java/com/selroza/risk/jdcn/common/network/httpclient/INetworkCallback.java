package com.selroza.risk.jdcn.common.network.httpclient;

/**
 * Answer of one SDK request: either an error or the response data.
 */
public interface INetworkCallback {
    void networkError(int type, int subType, String errCode);

    void networkResponse(int type, Object data);
}
