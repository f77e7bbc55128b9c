/*
 * Stand-in for the push SDK com.igexin.sdk (message.GTCmdMessage): the result of a command the
 * app gave the push service, the type of GTIntentService.onReceiveCommandResult's argument.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
