// Stand-in for the host's URLResolver: absolute URLs on the base URL of the core settings.
package com.drarinor.utils;

import com.calrafen.core.config.PropertyHelper;
import com.jaldavex.jtf.database.OMContext;

public final class URLResolver {

    private URLResolver() {
    }

    /** The URL itself when already absolute, else the core setting url.base followed by it. */
    public static String getAbsoluteUrl(String url, OMContext ctx) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return PropertyHelper.getCoreProperty("url.base") + url;
    }
}
