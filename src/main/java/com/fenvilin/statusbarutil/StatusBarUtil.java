package com.fenvilin.statusbarutil;

import com.fenvilin.libs.statusbar.StatusBarUtils;

/** The status bar colouring under the name {@code StatusBarUtil}; see {@link StatusBarUtils}. */
public class StatusBarUtil extends StatusBarUtils {
}
