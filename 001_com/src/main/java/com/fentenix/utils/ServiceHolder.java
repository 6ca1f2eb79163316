/*
 * Three nested empty classes, each only inheriting TaskManager, NetworkMonitor or WifiInfoHelper.
 */
package com.fentenix.utils;

public class ServiceHolder extends TaskManager {

    //二级持有组件
    public static class ChildHolder extends NetworkMonitor {
        //三级持有组件
        public static class LeafHolder extends WifiInfoHelper {
        }
    }

}
