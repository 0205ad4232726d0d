/*
 * Describes one entry of the drawer menu. Its action type is fixed at construction, while the
 * title, icon and visibility can change later.
 */
package io.flutter.plugins.baidu;

/**
 * One entry of the drawer's menu grid.
 */
public class MenuBean {

    private String title;
    /** Drawable resource id. */
    private int icon;
    /** The action the entry runs (0 upload, 1 restart, 2 virtual keys, ...). */
    private final int type;
    /** Hidden entries are left out of the grid. */
    private boolean hide;

    /**
     * An entry can be created hidden and shown later with setHide, or renamed and given a new
     * icon, as the menu's state changes. The type stays tied to one action throughout.
     */
    public MenuBean(String title, int icon, int type, boolean hide) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.hide = hide;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
