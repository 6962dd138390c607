/*
 * Stand-in for the AMap navigation SDK's AMapNaviLocation, the position on a guided trip: only the type that
 * AMapNaviListener's callbacks take. The stand-in runs no guided trip, so none is ever made.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
