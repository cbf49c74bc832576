/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message): a pass-through message whose
 * payload is the text the server sent.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
