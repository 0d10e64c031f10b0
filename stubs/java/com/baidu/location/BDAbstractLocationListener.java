// Stand-in for com.baidu.location.BDAbstractLocationListener (Baidu location SDK), written from
// this project's callers: told each location answer.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
