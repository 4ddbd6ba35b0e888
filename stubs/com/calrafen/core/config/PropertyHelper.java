// Stand-in for the host's PropertyHelper: settings files on the classpath (core.properties in
// stubs/, an extension's <id>.properties); a system property of the same name overrides a setting.
package com.calrafen.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class PropertyHelper {

    private static final Map<String, Properties> FICHIERS = new HashMap<>();

    private PropertyHelper() {
    }

    public static String getCoreProperty(String key) {
        return getProperty("core", key);
    }

    public static synchronized String getProperty(String fichier, String key) {
        String valeur = System.getProperty(key);
        if (valeur != null) {
            return valeur;
        }
        return FICHIERS.computeIfAbsent(fichier, f -> {
            Properties proprietes = new Properties();
            try (InputStream in = PropertyHelper.class.getResourceAsStream("/" + f + ".properties")) {
                proprietes.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Paramètres illisibles : " + f, e);
            }
            return proprietes;
        }).getProperty(key);
    }
}
