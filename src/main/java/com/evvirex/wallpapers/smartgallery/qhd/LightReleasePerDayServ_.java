/*
 * Public subclass of at that declares no members of its own.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import com.evvirex.at;

public class LightReleasePerDayServ_ extends at {
}
