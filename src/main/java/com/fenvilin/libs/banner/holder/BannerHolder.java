package com.fenvilin.libs.banner.holder;

import com.fenvilin.libs.animation.scale.ScaleAnimator;

/**
 * The selected-dot animation under the older name that the flat launcher screen uses.
 */
public class BannerHolder extends ScaleAnimator {
}
