// Stand-in for vivo push's state listener (not served).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
