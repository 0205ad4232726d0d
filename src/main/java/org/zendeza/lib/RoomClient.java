package org.zendeza.lib;

/**
 * Client of a signalling room. MySurfaceViewRenderer keeps one as a field of its three-argument
 * constructor and calls nothing on it.
 */
public class RoomClient {
}
