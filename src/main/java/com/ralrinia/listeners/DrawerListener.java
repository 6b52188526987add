/*
 * Hands a screen the SlidingMenu so it can set its own drawer rows.
 */
package com.ralrinia.listeners;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Implemented by the screens that put their own drawer layout into the shared sliding menu.
 */
public interface DrawerListener {

    void setMenuItem(SlidingMenu menu);
}
