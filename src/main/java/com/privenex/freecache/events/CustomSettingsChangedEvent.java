/*
 * Event object carrying the package name whose custom settings changed.
 */
package com.privenex.freecache.events;

public class CustomSettingsChangedEvent
{
    private String mPackage="";

    public CustomSettingsChangedEvent(String pkg) {
        mPackage = pkg;
    }
    public String getPackage()
    {
        return mPackage;
    }
}
