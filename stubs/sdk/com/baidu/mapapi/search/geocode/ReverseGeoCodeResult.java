// Stand-in for the Baidu map SDK's geocoder (a server): the answer to a point-to-address lookup,
// which the app never asks for.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
