/*
 * Stand-in for the AMap navigation SDK's AMapNaviInfo, the trip information of a guided trip (the older callback): only the type that
 * AMapNaviListener's callbacks take. The stand-in runs no guided trip, so none is ever made.
 */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
