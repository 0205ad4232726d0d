package com.volcengine.cloudphone.apiservice;

/** Stand-in for the Volcengine vePhone SDK (not served; it commands remote phones): the service for the message channel to the pod. VePhoneEngine only names the type; the stand-in core offers none (its getter gives null). */
public interface IMessageChannel {
}
