package io.flutter.plugins.upload;

/** Posted on EventBus when the user is logged out: the open cloud-phone screens close. */
public class LogoutMessage {
}
