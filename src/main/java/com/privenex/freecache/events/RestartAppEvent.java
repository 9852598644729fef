/*
 * Marker event with no data, used to signal an app restart.
 */
package com.privenex.freecache.events;

public class RestartAppEvent
{

    public RestartAppEvent() {
    }
}
