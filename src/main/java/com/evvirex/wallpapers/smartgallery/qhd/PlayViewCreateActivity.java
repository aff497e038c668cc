/*
 * Public subclass of aq that declares no members of its own.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import com.evvirex.aq;

public class PlayViewCreateActivity extends aq {
}
