// Stand-in for AMap search's PoiResult (AMap search SDK not available here): the app only names the type.
package com.amap.api.services.poisearch;

public class PoiResult {
}
