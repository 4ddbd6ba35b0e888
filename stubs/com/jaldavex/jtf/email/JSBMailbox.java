// Stand-in for the host's JSBMailbox: sends mail over SMTP (commons-email) to the host and port of
// the core settings, from the core setting mail.from.
package com.jaldavex.jtf.email;

import com.calrafen.core.config.PropertyHelper;

import java.io.File;

import javax.activation.FileDataSource;
import javax.mail.SendFailedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.SimpleEmail;

public class JSBMailbox {

    /** The host's flag for a long-lived connection; each message opens its own here. */
    public JSBMailbox(boolean connexionLongue) {
    }

    private static Email preparer(Email email, String subject) throws EmailException {
        email.setHostName(PropertyHelper.getCoreProperty("mail.host"));
        email.setSmtpPort(Integer.parseInt(PropertyHelper.getCoreProperty("mail.port")));
        email.setCharset("UTF-8");
        email.setFrom(PropertyHelper.getCoreProperty("mail.from"));
        email.setSubject(subject);
        return email;
    }

    /** A plain text message from the site. */
    public void sendSystemMsg(String to, String subject, String message) throws EmailException {
        preparer(new SimpleEmail(), subject).addTo(to).setMsg(message).send();
    }

    /**
     * A message to destinataire {address, name}: html when typeMime is "0", else text, with the
     * files attached under their names. A refused address is thrown as SendFailedException.
     */
    public void sendMsgWithAttachedFiles(String replyTo, String[] destinataire, String subject, String message, String typeMime, String[] fichiers, String[] nomsFichiers) throws Exception {
        HtmlEmail email = new HtmlEmail();
        preparer(email, subject).addTo(destinataire[0], destinataire[1]);
        if (StringUtils.isNotBlank(replyTo)) {
            email.addReplyTo(replyTo);
        }
        if ("0".equals(typeMime)) {
            email.setHtmlMsg(message);
        } else {
            email.setTextMsg(message);
        }
        if (fichiers != null) {
            for (int i = 0; i < fichiers.length; i++) {
                String nom = nomsFichiers != null && i < nomsFichiers.length ? nomsFichiers[i] : new File(fichiers[i]).getName();
                email.attach(new FileDataSource(fichiers[i]), nom, nom);
            }
        }
        try {
            email.send();
        } catch (EmailException e) {
            if (e.getCause() instanceof SendFailedException) {
                throw (SendFailedException) e.getCause();
            }
            throw e;
        }
    }
}
