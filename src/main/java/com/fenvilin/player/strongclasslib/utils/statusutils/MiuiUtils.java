/*
 * Detects device vendor features: hasSmartBar checks by reflection whether Build declares a public
 * hasSmartBar method, and isMiui reads the system build.prop file and reports whether any of three
 * MIUI version or storage keys is present.
 */
package com.fenvilin.player.strongclasslib.utils.statusutils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class MiuiUtils {
    /**
     * 判断是否包含smart系统栏
     * @return
     */
    public static boolean hasSmartBar() {
        boolean found = false;
        try {
            // getMethod throws when the method is absent, so found becomes true only when it
            // exists; the method itself is never invoked.
            Method method = Build.class.getMethod("hasSmartBar");
            if (null != method) {
                found = true;
            }
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    /**
     * 用来判断版本是否是MIUI
     * @return
     */
    public static boolean isMiui() {
        return hasAnyProperty("ro.miui.ui.version.code",
                "ro.miui.ui.version.name", "ro.miui.internal.storage");
    }

    private static boolean hasAnyProperty(String... properties) {
        if (properties == null || properties.length == 0)
            return false;
        try {
            // build.prop is read afresh on every call, and an unreadable file makes the result
            // false.
            BuildProp prop = BuildProp.load();
            for (String property : properties) {
                if (prop.getProperty(property) != null) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    private static final class BuildProp {
        private final Properties props;

        private BuildProp() throws IOException {
            props = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }

        public String getProperty(String name) {
            return props.getProperty(name);
        }

        public static BuildProp load() throws IOException {
            return new BuildProp();
        }
    }
}
