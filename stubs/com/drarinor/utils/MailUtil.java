// Stand-in for the host's MailUtil: checks an email address.
package com.drarinor.utils;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public final class MailUtil {

    private MailUtil() {
    }

    /** True for a single address of the form name@domain.tld. */
    public static boolean verifMail(String adresse) {
        if (adresse == null || !adresse.matches("[^@\\s;,]+@[^@\\s;,]+\\.[^@\\s;,]+")) {
            return false;
        }
        try {
            new InternetAddress(adresse, true);
            return true;
        } catch (AddressException e) {
            return false;
        }
    }
}
