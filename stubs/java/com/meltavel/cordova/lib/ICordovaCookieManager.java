// Stand-in for the Cordova framework (a web-view host): the web view's cookie switch.
package com.meltavel.cordova.lib;

public interface ICordovaCookieManager {
    void setCookiesEnabled(boolean accept);
}
