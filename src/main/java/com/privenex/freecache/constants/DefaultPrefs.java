/*
 * Compile-time default values for preferences covering automatic start, the widget and its
 * transparency, scrolling speeds, acceleration, deceleration and direction.
 */
package com.privenex.freecache.constants;

public interface DefaultPrefs
{
    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;
    boolean ONE_SHAKE_WIDGET = false;

    int WIDGET_TRANSPARENCY = 90;

    int HORIZONTAL_SCROLLING_SPEED = 40;
    int VERTICAL_SCROLLING_SPEED = 75;
    int SCROLL_ACCELERATION = 27;
    int SCROLL_DECELERATION = 70;
    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;
    boolean INVERT_DIRECTION = false;
}
