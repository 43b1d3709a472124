// Stand-in for the Baidu map renderer's OverlayItem (com.baidu.nplatform.comapi.map): the type of an
// ItemizedOverlay's places.
package com.baidu.nplatform.comapi.map;

public class OverlayItem {
}
