// Stand-in for the AMap search SDK (not served): a forward geocode result (never produced here: the app only reverse-geocodes).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
