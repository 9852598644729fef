/*
 * String constants that identify the automatic and manual gesture modes.
 */
package com.privenex.freecache.constants;

public interface GestureValues
{
    String AUTOMATIC_MODE = "automaticMode";

    String MANUAL_MODE = "manualMode";
}
