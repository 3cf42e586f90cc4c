// Stand-in for AMap search's PoiItem (AMap search SDK not available here): the app only names the type.
package com.amap.api.services.core;

public class PoiItem {
}
