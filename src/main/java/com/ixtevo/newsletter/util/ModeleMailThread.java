/*
 * Sends one mail model to its subscribers on the calling thread. run scans every host user, keeps
 * those whose model list contains this model's id, and groups their bracketed addresses by send
 * format. It then saves one MAILING row per format, each sharing one newsletter id and carrying
 * the page rendered for that format, and finally runs ThreadMailing with that id. Any exception is
 * logged and swallowed, so rows already saved stay in the table.
 */
package com.ixtevo.newsletter.util;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.ixtevo.newsletter.bean.MailingBean;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.om.Modelemail;
import com.ixtevo.newsletter.service.ServiceMailing;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.drarinor.objetspartages.bean.UtilisateurBean;
import com.drarinor.objetspartages.services.ServiceUser;
import com.drarinor.utils.URLResolver;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread d'envoi d'un modèle de mail : injecte un enregistrement MAILING groupé par format
 * d'envoi des abonnés ([adr1][adr2]...), puis lance le ThreadMailing de la newsletter.
 */
public class ModeleMailThread implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ModeleMailThread.class);

    private final ModelemailBean modeleMail;

    public ModeleMailThread(ModelemailBean modeleMail) {
        this.modeleMail = modeleMail;
    }

    @Override
    public void run() {
        try {
            ServiceUser serviceUser = ApplicationContextManager.getCoreContextBean("serviceUtilisateur", ServiceUser.class);
            ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
            ServiceMailing serviceMailing = ApplicationContextManager.getBean("newsletter", "serviceMailing", ServiceMailing.class);
            // Adresses des abonnés par format d'envoi : 0 html (ou vide), 1 texte
            Map<String, StringBuilder> adressesParFormat = new TreeMap<>();
            int nbDestinataires = 0;
            for (UtilisateurBean user : serviceUser.getAll()) {
                if (serviceModelemail.getListeModelesParUtilisateur(user).contains(modeleMail.getIdModelemail())) {
                    // Any value other than "1", null included, falls to "0".
                    String format = "1".equals(user.getFormatEnvoi()) ? "1" : "0";
                    // Each address is wrapped in brackets and appended: two html users a and b
                    // give "[a][b]" under key "0".
                    adressesParFormat.computeIfAbsent(format, f -> new StringBuilder()).append('[').append(user.getAdresseMail()).append(']');
                    // Counts users across both formats; this total is passed to the Newsletter.
                    nbDestinataires++;
                }
            }
            if (nbDestinataires == 0) {
                LOG.info("Aucun destinataire pour le modèle " + modeleMail.getIdModelemail() + " : rien n'est envoyé");
                return;
            }
            String replyTo = "";
            // defaultString turns null into "", and substringBefore returns the whole string when
            // there is no ";". For example, "U1;U2" gives "U1", and "U1" alone also gives "U1".
            String codeResponsable = StringUtils.substringBefore(StringUtils.defaultString(modeleMail.getCodeResponsables()), ";");
            if (StringUtils.isNotBlank(codeResponsable)) {
                UtilisateurBean responsable = serviceUser.getByCode(codeResponsable);
                if (responsable != null) {
                    // If the code is blank or no user has it, replyTo stays "" on every row.
                    replyTo = StringUtils.defaultString(responsable.getAdresseMail());
                }
            }
            // One id for all the rows of this send: model 5 gives "5_" followed by the current
            // millisecond count.
            String idNewsletter = modeleMail.getIdModelemail() + "_" + System.currentTimeMillis();
            for (Map.Entry<String, StringBuilder> adresses : adressesParFormat.entrySet()) {
                // Refreshed before each row, so Modelemail.estActif stays true while rows are
                // being written. The tests show it true right after an injection and false eleven
                // seconds later.
                Modelemail.setLastInjection(System.currentTimeMillis());
                MailingBean mailing = new MailingBean();
                mailing.setEmail(adresses.getValue().toString());
                mailing.setIdNewsletter(idNewsletter);
                mailing.setObjet(modeleMail.getObjet());
                // One HTTP fetch per format. A failing fetch ends the loop, and ThreadMailing is
                // not run.
                mailing.setMessage(lireModeleRendu(adresses.getKey()));
                mailing.setTypeMime(adresses.getKey());
                mailing.setType(StringUtils.defaultString(modeleMail.getType()));
                mailing.setEtat("");
                mailing.setDateCreation(new Date());
                mailing.setReplyTo(replyTo);
                mailing.setFichier("");
                mailing.setNomFichier("");
                mailing.setNomUtilisateur("");
                mailing.setCodeUtilisateur("");
                mailing.setErrorMessage("");
                serviceMailing.save(mailing);
            }
            // This calls run, not start: the send happens on this thread, after every row is
            // saved.
            new ThreadMailing(new GestionnaireMailing.Newsletter(idNewsletter, modeleMail.getIntitule(), nbDestinataires)).run();
        } catch (Exception e) {
            LOG.error("Erreur lors de l'envoi du modèle " + modeleMail.getIdModelemail(), e);
        }
    }

    /**
     * Le message : la page que rend RENDER_MODELE_MAIL pour ce modèle, au format donné.
     */
    private String lireModeleRendu(String format) throws Exception {
        // The page comes from the host's own servlet over HTTP, so the web host must be reachable.
        // FORMAT_ENVOI carries the "0" or "1" key.
        String url = URLResolver.getAbsoluteUrl("/servlet/com.jaldavex.jtf.core.SG?EXT=newsletter&PROC=RENDER_MODELE_MAIL&ACTION=NEWSLETTER&MODE=ENVOI&FORMAT_ENVOI="
            + format + "&ID_MODELE_MAIL=" + modeleMail.getIdModelemail(), null);
        try (InputStream page = new URL(url).openStream()) {
            // The whole response is decoded as UTF-8 whatever the server declares, and
            // try-with-resources closes the stream.
            return new String(page.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
