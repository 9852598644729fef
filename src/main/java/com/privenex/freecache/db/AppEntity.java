/*
 * Holds one row of the exception-app table: an integer id and a package name. The package starts
 * as an empty string in both constructors, so getPackage returns null only after null is passed
 * in.
 */
package com.privenex.freecache.db;

import com.privenex.taflib.helpers.LogHelper;

public class AppEntity implements Cloneable
{
    public static String TAG = AppEntity.class.getSimpleName();


    private int mId;
    private String mPackage;

    public AppEntity() {
        init();
    }

    public AppEntity(String pkg) {
        init();
        mPackage = pkg;
    }

    private void init(){
        mPackage = "";
    }

    /**
     * Makes a shallow copy through Object.clone; if cloning throws, the error is logged and this
     * same instance is returned instead of a copy.
     */
    @Override
    public AppEntity clone() {
        AppEntity copy = this;
        try {
            copy = (AppEntity) super.clone();
        } catch (Exception e){
            LogHelper.logx(e);
        }

        return copy;
    }

    public int getId() {
        return mId;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setPackage(String pkg) {
        mPackage = pkg;
    }



}
