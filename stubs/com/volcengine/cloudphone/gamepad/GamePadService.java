package com.volcengine.cloudphone.gamepad;

/** Stand-in for the Volcengine vePhone SDK (not served; it commands remote phones): the gamepad service. VePhoneEngine only names the type; the stand-in core offers none (its getter gives null). */
public interface GamePadService {
}
