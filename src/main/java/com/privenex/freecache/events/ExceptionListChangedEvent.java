/*
 * Event posted by ExceptionAppDB after exception-list writes; the no-argument form leaves the
 * package empty.
 */
package com.privenex.freecache.events;

public class ExceptionListChangedEvent
{
    private String mPackage="";

    public ExceptionListChangedEvent() {

    }
    public ExceptionListChangedEvent(String pkg) {
        mPackage = pkg;
    }
    public String getPackage()
    {
        return mPackage;
    }
}
