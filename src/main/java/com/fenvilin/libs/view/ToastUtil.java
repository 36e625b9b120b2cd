package com.fenvilin.libs.view;

/** Toasts under the name {@code ToastUtil}; see {@link ToastUtils}. */
public class ToastUtil extends ToastUtils {
}
