// Stand-in for the host's ProcessusHelper: the front servlet URL of a processus action.
package com.jaldavex.jtf.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringEscapeUtils;

public final class ProcessusHelper {

    private ProcessusHelper() {
    }

    /**
     * The relative URL of the front servlet with EXT, PROC, ACTION and the given name/value pairs
     * (values URL-encoded), HTML-escaped. The InfoBean is not read.
     */
    public static String getUrlProcessAction(InfoBean infoBean, String extension, String processus, String action, String[][] parametres) {
        StringBuilder url = new StringBuilder("/servlet/com.jaldavex.jtf.core.SG?EXT=").append(extension).append("&PROC=").append(processus).append("&ACTION=").append(action);
        if (parametres != null) {
            for (String[] parametre : parametres) {
                url.append('&').append(parametre[0]).append('=').append(URLEncoder.encode(parametre[1], StandardCharsets.UTF_8));
            }
        }
        return StringEscapeUtils.escapeHtml4(url.toString());
    }
}
