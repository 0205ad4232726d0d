package com.privilin.hmcp.listeners;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the outcome of HmcpVideoView.sendWsMessage, on the main thread. */
public interface OnSendWsMessageListener {
    void sendWsMessageSuccess();

    void sendWsMessageFail(String reason);
}
