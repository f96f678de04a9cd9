package com.draranor.model;

/**
 * One row of the side menu: its name and its icon.
 */
public class MenuListModel {

    private String menuName;
    private int menuIcon;

    public MenuListModel(String menuName, int menuIcon) {
        this.menuName = menuName;
        this.menuIcon = menuIcon;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }
}
