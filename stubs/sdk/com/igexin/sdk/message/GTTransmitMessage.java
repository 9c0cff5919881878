/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (push goes through Getui's cloud, a server not
 * available here): a pass-through message and its payload bytes.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
