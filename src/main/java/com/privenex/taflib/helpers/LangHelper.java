package com.privenex.taflib.helpers;

public class LangHelper {

    /**
     * An interrupt ends the sleep early and is logged, not thrown.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            LogHelper.logx(e);
        }
    }
}
