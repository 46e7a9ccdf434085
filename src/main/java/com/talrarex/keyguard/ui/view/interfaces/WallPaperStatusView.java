/*
 * Single callback asking a view to update its Gaussian-blurred background.
 */
package com.talrarex.keyguard.ui.view.interfaces;

public interface WallPaperStatusView {
    /*
     * 更新背景
     */
    void updateGaussianBlur();
}
