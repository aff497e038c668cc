/*
 * Public subclass of ar that declares no members of its own.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import com.evvirex.ar;

public class TestReceivedActivityExecuteTask_ extends ar  {
}
