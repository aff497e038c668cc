/*
 * Public subclass of as that declares no members of its own.
 */
package com.evvirex.wallpapers.smartgallery.qhd;

import com.evvirex.as;

public class FileSupportEmptyR extends as {
}
