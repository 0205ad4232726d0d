/*
 * Gives every backend request one base URL, read once when the class loads.
 */
package com.chuanchuanyun.android.jsq_project;

/** The backend's base URL; a setting (system property "yunsj.host"), by default the backend stand-in on this machine. */
public class Config {
    public static final String HOST = System.getProperty("yunsj.host", "http://localhost:18080/");
}
