// Stand-in for Getui push's notification message (not served).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
