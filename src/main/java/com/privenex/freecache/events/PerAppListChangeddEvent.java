/*
 * Event for a per-app list change, optionally naming a package; without one, getPackage returns
 * "".
 */
package com.privenex.freecache.events;

public class PerAppListChangeddEvent
{
    private String mPackage="";

    public PerAppListChangeddEvent()
    {

    }

    public PerAppListChangeddEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage()
    {
        return mPackage;
    }
}
