/*
 * Holds a drawer row's title, which NavMenuAdapter uses as its click-action key, and the drawable
 * resource id shown as the icon.
 */
package com.fenralor.nugget.kid.navigation;

public class NavMenuItem {
  private String title;
  private int icon;

  public NavMenuItem(String title, int icon){
    setTitle(title);
    setIcon(icon);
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

}
