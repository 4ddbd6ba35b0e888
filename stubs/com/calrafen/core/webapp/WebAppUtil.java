// Stand-in for the host's WebAppUtil: the logs folder (core setting logs.path), made if missing.
package com.calrafen.core.webapp;

import com.calrafen.core.config.PropertyHelper;

import java.io.File;

public final class WebAppUtil {

    private WebAppUtil() {
    }

    public static String getLogsPath() {
        File dossier = new File(PropertyHelper.getCoreProperty("logs.path"));
        dossier.mkdirs();
        return dossier.getAbsolutePath();
    }
}
