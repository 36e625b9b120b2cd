// Stand-in for Bugly's upgrade description (not served); never created, as no upgrade exists.
package com.tencent.bugly.beta;

public class UpgradeInfo {
}
