/*
 * Stand-in for the Getui push SDK's GTCmdMessage (push goes through Getui's cloud, a server not
 * available here): the result of a command sent to the push cloud; none is ever sent here.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
