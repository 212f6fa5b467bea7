/*
 * Stand-in for the ad network service: the "gift ad" contract a result screen takes on
 * (ScanResultView extends it). No ads are shown, so it declares nothing.
 */
package com.valbelix.sty.Iface;

public interface IShowGiftAd {
}
