/*
 * Stand-in for the push SDK com.igexin.sdk (message.GTTransmitMessage): a pass-through message
 * the push server sends to the app, carrying its payload bytes to GTIntentService.onReceiveMessageData.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
