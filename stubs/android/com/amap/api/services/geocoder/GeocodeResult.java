// Stand-in for AMap search's GeocodeResult (AMap search SDK not available here): the app only names the type.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
