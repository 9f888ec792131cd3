// Stand-in for AMap search SDK's RegeocodeResult (reverse geocoding is never asked for here).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
