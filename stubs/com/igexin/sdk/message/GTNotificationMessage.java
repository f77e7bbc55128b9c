/*
 * Stand-in for the push SDK com.igexin.sdk (message.GTNotificationMessage): a notification the
 * push service showed itself, the type of GTIntentService's arrived and clicked callbacks' argument.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
