/*
 * Gives the extension's settings, its UTF-8 message bundle (loaded once, on first use) and the
 * admin permission check.
 */
package com.ixtevo.newsletter.util;

import com.calrafen.core.config.PropertyHelper;
import com.drarinor.objetspartages.om.AutorisationBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Paramètres et messages de l'extension newsletter.
 */
public final class NewsletterUtil {

    /** Droit d'administration des newsletters. */
    public static final String PERMISSION_ADMINISTRATION = "NEWSLETTER/ADMIN";

    /**
     * Null until the first getMessage call, and read and written only inside the synchronized
     * getMessage.
     */
    private static Properties messages;

    private NewsletterUtil() {
    }

    /**
     * Paramètre de l'extension (newsletter.properties).
     */
    public static String getProperty(String key) {
        return PropertyHelper.getProperty("newsletter", key);
    }

    /**
     * Message de l'extension (newsletter_messages.properties, UTF-8) ; la clé elle-même si elle
     * est absente.
     */
    public static synchronized String getMessage(String key) {
        if (messages == null) {
            Properties chargement = new Properties();
            // The resource is read as UTF-8 through a Reader, so accented messages load as
            // written. A read error becomes an IllegalStateException.
            try (Reader reader = new InputStreamReader(NewsletterUtil.class.getResourceAsStream("/newsletter_messages.properties"), StandardCharsets.UTF_8)) {
                chargement.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Messages de l'extension newsletter illisibles", e);
            }
            // Assigned only after a full load, so a failed load leaves it null and the next call
            // tries again.
            messages = chargement;
        }
        // A missing key returns the key itself: getMessage("X") gives "X" when X is absent.
        return messages.getProperty(key, key);
    }

    public static boolean isAdministrateurNewsletter(AutorisationBean autorisation) {
        return autorisation.possedePermission(PERMISSION_ADMINISTRATION);
    }
}
