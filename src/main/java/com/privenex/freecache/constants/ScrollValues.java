/*
 * String constants for two scroll styles and for constant or variable speed.
 */
package com.privenex.freecache.constants;

public interface ScrollValues
{
    String SMOOTH = "smooth";
    String RECYCLING = "recycling";

    String SPEED_CONSTANT = "speedConstant";
    String SPEED_VARIABLE = "speedVariable";
}
