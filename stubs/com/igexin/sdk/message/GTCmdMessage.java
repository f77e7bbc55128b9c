/*
 * Stand-in for the push SDK com.igexin.sdk (message.GTCmdMessage): the result of a command the
 * app gave the push service, handed to GTIntentService.onReceiveCommandResult.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
