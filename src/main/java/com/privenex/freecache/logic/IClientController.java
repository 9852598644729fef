/*
 * Contract for a controller that supplies the app's Upgrader instance.
 */
package com.privenex.freecache.logic;

import com.privenex.freecache.pro.Upgrader;

public interface IClientController
{
    Upgrader upgrader();
}
