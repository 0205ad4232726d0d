package com.privilin.hmcp.beans;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): a resolution the stream offers, by name, with its size. */
public class ResolutionInfo {
    public String name;
    public int width;
    public int height;

    public ResolutionInfo(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ResolutionInfo{name=" + name + ", " + width + "x" + height + "}";
    }
}
