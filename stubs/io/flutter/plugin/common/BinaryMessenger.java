/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served). Messages stay decoded:
 * a channel name and a method call.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
