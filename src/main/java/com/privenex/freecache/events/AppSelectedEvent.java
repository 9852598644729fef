/*
 * Event object carrying the package name of an app that was selected.
 */
package com.privenex.freecache.events;

public class AppSelectedEvent
{
    private String mPackage="";

    public AppSelectedEvent(String pkg) {
        mPackage = pkg;
    }
    public String getPackage()
    {
        return mPackage;
    }
}
