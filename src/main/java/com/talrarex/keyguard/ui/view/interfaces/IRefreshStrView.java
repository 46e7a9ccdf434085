/*
 * Single callback asking a view to refresh the strings it displays.
 */
package com.talrarex.keyguard.ui.view.interfaces;

public interface IRefreshStrView {
    void updateViewStr();
}
