/*
 * Single-method callback that hands a picked int value to its listener.
 */
package com.evvirex.wallpapers.smartgallery.qhd.activity;

public interface DialogListener {
    void onPicked(int set);
}
