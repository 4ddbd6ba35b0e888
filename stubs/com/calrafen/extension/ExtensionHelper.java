// Stand-in for the host's ExtensionHelper: where an extension's templates lie in the webapp.
package com.calrafen.extension;

public final class ExtensionHelper {

    private ExtensionHelper() {
    }

    public static String getTemplateExtension(String idExtension, String template) {
        return "/extensions/" + idExtension + "/templates/" + template;
    }
}
