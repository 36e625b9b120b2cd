package com.fenvilin.statusbarutil;

import com.fenvilin.libs.statusbar.StatusBarUtils;

/** The status bar colouring under the name {@code StatusBarHelper}; see {@link StatusBarUtils}. */
public class StatusBarHelper extends StatusBarUtils {
}
