package com.ixtevo.newsletter.util;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.email.JSBMailbox;
import com.ixtevo.newsletter.bean.MailingBean;
import com.ixtevo.newsletter.service.ServiceMailing;
import com.calrafen.core.config.PropertyHelper;
import com.calrafen.core.webapp.WebAppUtil;
import com.drarinor.batch.LogReportThread;
import com.drarinor.utils.ContexteUniv;
import com.drarinor.utils.URLResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.mail.SendFailedException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/*
 * Classe qui constitue un thread persistant pour un mailing
 */
public class  ThreadMailing extends LogReportThread {

    /**
     * Shared by all instances and refreshed after every address. estActif therefore reports
     * whether any mailing thread has progressed recently.
     */
    private static volatile long lastUpdate = 0;
    private final Hashtable<String, String> liste_mails_erreur = new Hashtable<>();
    private String id_newsletter = "";
    private String libelle_newsletter = "";
    private int nbMailsTotal = 0;
    private int nbMailsRestants = 0;

    private final ServiceMailing serviceMailing;

    /*
     * Constructeur de la classe ThreadMailing
     * sans paramètres : mode normal
     */
    public ThreadMailing() {
        this.serviceMailing = ApplicationContextManager.getBean("newsletter", "serviceMailing", ServiceMailing.class);
    }

    /*
     * Constructeur de la classe ThreadMailing
     * avec la newsletter en entree
     */
    public ThreadMailing(GestionnaireMailing.Newsletter newsletter) {
        // A recipient count of 0 means unknown. In that case perform counts the recipients from
        // the stored records.
        this.id_newsletter = newsletter.getId();
        this.libelle_newsletter = newsletter.getLibelle();
        this.nbMailsTotal = newsletter.getNbDestinataires();
        this.serviceMailing = ApplicationContextManager.getBean("newsletter", "serviceMailing", ServiceMailing.class);
    }

    /*
     * Teste si le thread est actif (lastUpdate < 10s). Ne renvoie
     * pas vrai s'il a plante.
     */
    public static boolean estActif() {
        boolean res = true;

        // 10000 ms without progress counts as inactive. A single send blocked longer than that
        // makes a live thread look stopped.
        if (System.currentTimeMillis() > lastUpdate + 10000) {
            res = false;
        }

        return res;
    }

    @Override
    public void perform() {
        boolean isPersonnalise;
        List<MailingBean> mailingBeans;

        String texteAnomalies = "";
        // initialisation du contexteUniv utilisé dans le thread par la suite
        ContexteUniv ctxEnvoi = new ContexteUniv("");
        ctxEnvoi.setConnectionLongue(true);
        int nbErreurs = 0;
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String log = "";
        // The resume file is written only after a blocking error in grouped (non-personalised)
        // mode. It is read and deleted at the next start. Its name comes from getLogFileName, so
        // changing that name orphans existing resume files.
        String sFileUsers = WebAppUtil.getLogsPath() + File.separator + this.getLogFileName() + ".users";
        try {
            ArrayList<String[]> oldSentUsers;
            ArrayList<String[]> sentUsers;

            String objetMailing = "";
            sentUsers = new ArrayList<>();
            oldSentUsers = new ArrayList<>();
            ArrayList<String> oldSentMails = new ArrayList<>();
            if (new File(sFileUsers).exists()) {
                try {
                		// charge la liste des utilisateurs traités en cas de reprise sur erreurs
                    FileInputStream fileContents = new FileInputStream(sFileUsers);
                    ObjectInputStream ois = new ObjectInputStream(fileContents);
                    oldSentUsers = (ArrayList<String[]>) ois.readObject();
                    for (String user[] : oldSentUsers) {
                        oldSentMails.add(user[0]);
                    }
                    ois.close();
                    fileContents.close();
                    logger.info("Chargement de la liste des destinataires traités");
                    // The file is removed once loaded so a later successful run does not reuse it.
                    // If another blocking error occurs, it is rewritten with these entries
                    // included (see the blocking-error handler). If loading fails, the error is
                    // only logged and the file is kept.
                    new File(sFileUsers).delete();
                } catch (Exception e) {
                    logger.error("Erreur de chargement de la liste des destinataires traités", e);
                }
            }

            isPersonnalise = false;
            logger.info("[ThreadMailing " + df.format(new Date(System.currentTimeMillis())) + "] Début envoi newsletter ID : " + this.id_newsletter);

            // These records are fetched only to detect the sending mode and are reused for the
            // report. The mode is decided from the first record, whether one or two come back.
            mailingBeans = serviceMailing.getByIdNewsLetterAndState(this.id_newsletter, "", 2,null);

            // Si les "[" sont présents dans le premier des deux enregistrements à l'état
            // "A traiter", les adresses sont regroupées par enregistrement.
            if (CollectionUtils.isNotEmpty(mailingBeans)) {
                if (StringUtils.contains(mailingBeans.get(0).getEmail(), "[")) { // envoi non personnalisé
                    // le nombre de destinataires n'a pas été renseigné
                	if (this.nbMailsTotal == 0) {
                        // Comme plusieurs adresses sont regroupées dans un même enregistrement ([adr1][adr2]),
                        // on compte les "[" pour avoir le nombre total
                        // Each "[" opens one address. For example "[a@x][b@x]" and "[c@x]" give a
                        // total of 3.
                        for (MailingBean mailingBean : mailingBeans) {
                            this.nbMailsTotal += StringUtils.countMatches(mailingBean.getEmail(), "[");
                        }
                    }
                } else {
                    isPersonnalise = true;// envoi personnalisé
                    if (this.nbMailsTotal == 0) {
                        this.nbMailsTotal = this.serviceMailing.getCountOfIdNewsLetterAndState(this.id_newsletter,"");
                    }
                }
            }

            if (isPersonnalise) {
                this.nbMailsRestants = this.nbMailsTotal;
            } else {
                // Addresses handled before the interruption are subtracted. The resume file is
                // written only in grouped mode, so the personalised count is left as is.
                this.nbMailsRestants = this.nbMailsTotal - oldSentMails.size();
            }

            boolean isInitialise = false;
            int boucleAttente = 100;
            String user[] = new String[2];

            // Temporisation en ms entre chaque envoi
            long sleep = 100;
            if (NewsletterUtil.getProperty("mail.sleep") != null) {
                try {
                    // A value that is not a number is ignored and the 100 ms default stays. Zero
                    // or a negative value disables the pauses.
                    sleep = Long.parseLong(NewsletterUtil.getProperty("mail.sleep"));
                } catch (Exception e) {
                }
            }
            logger.info("Temporisation entre chaque envoi : " + sleep + "ms");

            // on parcourt chaque personne afin de lancer l'envoi de mail
            List<MailingBean> mailings = this.serviceMailing.getByIdNewsLetterAndState(this.id_newsletter, "",(isPersonnalise ? 100 : 2), null);
            try {
                JSBMailbox mailbox = new JSBMailbox(false);
                // The loop ends only when the query returns no records still in state "". Every
                // record handled below leaves that state: grouped records are saved as UNSENT
                // before sending and SENT after, personalised ones as SENT (UNSENT when refused). A
                // change that left a record in "" would refetch it forever.
                while (CollectionUtils.isNotEmpty(mailings)) {
                    // On parcourt tous les enregistrements d'un mailing
                    for (MailingBean currentMailing : mailings) {
                        // On récupère le libellé de la newsletter envoyé en fin de mailing (compte-rendu)
                        if (this.libelle_newsletter.length() == 0) {
                            this.libelle_newsletter = currentMailing.getObjet();
                        }

                        String adresseDest = currentMailing.getEmail();
                        List<String> adressesDestinataires = new ArrayList<>();
                        if (!isPersonnalise) {
                            // On repasse l'enregistrement en "UNSENT",
                            // il sera passé en "SENT" plus bas
                            currentMailing.setEtat("UNSENT");
                            // On enregistre en base
                            this.serviceMailing.save(currentMailing);
                            // On a les adresses séparées par [ et ] : [adr1][adr2]
                            // On enlève les "[" et on découpe l'adresse selon le séparateur "]"
                            adresseDest = adresseDest.replaceAll("\\[", "");
                            // For example "[a@x][b@x]" becomes "a@x]b@x]", which splits into "a@x"
                            // and "b@x". String.split drops the trailing empty element.
                            adressesDestinataires.addAll(Arrays.asList(adresseDest.split("]")));
                        } else {
                        	adressesDestinataires.add(adresseDest);
                        }

                        // The counter restarts for each record and drops only on an actual send.
                        // The pause below therefore happens after every 100 addresses sent within
                        // one grouped record.
                        boucleAttente = 100;
                        String[] tabFichiers = null;
                        String[] tabNomFichiers = null;
                        for (String destinataire : adressesDestinataires) {
                            try {
                                // si déjà envoyé, on ne le tente pas
                                if (!oldSentMails.contains(destinataire)) {
                                    // Only addresses missing from the resume file reach this
                                    // point. That file also lists addresses that failed in the
                                    // earlier run (see the blocking-error handler), so those
                                    // addresses are not retried either.
                                    user[0] = destinataire;
                                    user[1] = currentMailing.getNomUtilisateur();

                                    // This block runs for the first address of each record;
                                    // isInitialise is cleared again once the record is done.
                                    if (!isInitialise) {
                                        objetMailing = currentMailing.getObjet();
                                        String fichiers = currentMailing.getFichier();
                                        // A ";"-separated value such as "a.pdf;b.pdf" gives two
                                        // entries, a single name gives one, and an empty string
                                        // leaves the array null.
                                        if (fichiers.contains(";")) {
                                            tabFichiers = fichiers.split(";");
                                        } else if (!fichiers.equals("")) {
                                            tabFichiers = new String[1];
                                            tabFichiers[0] = fichiers;
                                        }

                                        String nomFichiers = currentMailing.getNomFichier();
                                        if (nomFichiers.contains(";")) {
                                            tabNomFichiers = nomFichiers.split(";");
                                        } else if (!nomFichiers.equals("")) {
                                            tabNomFichiers = new String[1];
                                            tabNomFichiers[0] = nomFichiers;
                                        }

                                        isInitialise = true;
                                    }

                                logger.debug("envoi mail au format " + (currentMailing.getTypeMime().equals("0") ? "html" : "texte") + " à <" + destinataire + ">");
                                mailbox.sendMsgWithAttachedFiles(currentMailing.getReplyTo(), user, currentMailing.getObjet(), currentMailing.getMessage(), currentMailing.getTypeMime(), tabFichiers, tabNomFichiers);

                                // permet de ne pas retenter l'envoi à une même adresse mail en cas de reprise
                                boucleAttente -= 1;
                                // A fresh array is stored because user is reused for every
                                // address. Storing user itself would leave every entry holding the
                                // last address.
                                sentUsers.add(new String[]{user[0], user[1]});
                                logger.info("mail envoyé au format " + (currentMailing.getTypeMime().equals("0") ? "html" : "texte") + " à <" + destinataire + "> ");
                                this.nbMailsRestants -= 1;
                            }
                        } catch (Exception e) {
            	        // Au besoin on augmente la valeur de la propriété mail.sleep

                                if (!(e instanceof SendFailedException)) {
                                    // Any other exception is counted in the report and the loop
                                    // moves on to the next address. It does not stop the mailing.
                                    texteAnomalies = addErrorMessage(e, currentMailing, texteAnomalies, destinataire, isPersonnalise);
                                    nbErreurs += 1;
                                } else {	//ce n'est pas bloquant si erreurs sur certaines adresses
	                                boolean hasInvalidAddresses =  ((SendFailedException) e).getInvalidAddresses() != null && ((SendFailedException) e).getInvalidAddresses().length > 0;
	                                boolean hasValidUnsentAddresses =  ((SendFailedException) e).getValidUnsentAddresses() != null && ((SendFailedException) e).getValidUnsentAddresses().length > 0;
                                	if(hasInvalidAddresses || hasValidUnsentAddresses){
                                		texteAnomalies = addErrorMessage(e, currentMailing, texteAnomalies, destinataire, isPersonnalise);
                                        nbErreurs += 1;
                                    }
                                    else {	//aucune adresse en cause : erreur bloquante
                                        // A SendFailedException that names no invalid or unsent
                                        // address is treated as blocking. Rethrowing it leaves the
                                        // send loop and reaches the handler below, which stops the
                                        // whole mailing.
                                        throw e; //on transmet à l'exterieur du while
                                    }
                                }
                            }
                            
                            if (isPersonnalise) {
                                // la newsletter est considérée comme envoyée pour les envois personnalisés, sauf adresse refusée
                                currentMailing.setEtat(StringUtils.defaultIfEmpty(currentMailing.getEtat(), "SENT"));
                                // On enregistre en base
                                this.serviceMailing.save(currentMailing);
                            } else {
                                // pause de sleep ms toutes les 100 adresses
                                if (boucleAttente == 0) {
                                    if (sleep > 0) {
                                        Thread.sleep(sleep);
                                    }
                                    boucleAttente = 100;
                                }
                            }

                            // mise à jour du timestamp
                            ThreadMailing.lastUpdate = System.currentTimeMillis();
                        }

                        // The grouped record is marked SENT only after all its addresses were
                        // tried. A blocking error in the middle leaves it as UNSENT until the
                        // blocking-error handler resets the batch.
                        if (!isPersonnalise) {
                            // la newsletter est considérée comme envoyée avec succès
                            currentMailing.setEtat("SENT");
                            // On enregistre en base
                            this.serviceMailing.save(currentMailing);
                        }

                        isInitialise = false;
                    }
                    //	Si on est sur des envois personnalisés, on pose une pause de x ms.
                    if ((isPersonnalise) && (sleep > 0)) {
                        Thread.sleep(sleep);
                    }
                    mailings = this.serviceMailing.getByIdNewsLetterAndState(this.id_newsletter, "", (isPersonnalise ? 100 : 2), null);
                }
                logger.debug("fin normale thread");

                log = "Le mailing s'est terminé normalement.";
                logger.info(log);
            } catch (Exception e) {
                // Erreur bloquante : arrêt du mailing
                logger.error("Arrêt du mailing", e);

                log = "Le mailing ne s'est pas terminé normalement.";
                log += "\n\nUne erreur bloquante est survenue : " + e.getMessage();
                if (e instanceof SendFailedException) {
                    log += "\nSi le problème relève du serveur SMTP, relancez l'envoi après y avoir remédié.";
                    log += "\nSi le problème relève d'une adresse refusée par le serveur SMTP, supprimez l'enregistrement dans la table MAILING puis relancer l'envoi.";
                } else {
                    log += "\nRelancez l'envoi après avoir remédié au problème.";
                }

                // Personalised mode writes no resume file. Progress there is kept only through
                // each record's state.
                if (!isPersonnalise) {
                    try {
                        // On réinitialise l'état des enregistrements du lot en cours
                        for (MailingBean currentMailing : mailings) {
                            currentMailing.setEtat("");
                            // On enregistre en base
                            this.serviceMailing.save(currentMailing);
                        }
                    } catch (Exception ex) {
                        logger.error("Erreur de sauvegarde de l'état du mailing");
                    }
                    try {
                        ArrayList<String[]> allSentUsers = new ArrayList<>();
                        // Earlier entries are carried forward so a second resume still skips the
                        // addresses from every previous run.
                        allSentUsers.addAll(oldSentUsers);
                        allSentUsers.addAll(sentUsers);
                        // on ajoute les mails en erreur
                        if (liste_mails_erreur.size() > 0) {
                            for (String mail : liste_mails_erreur.keySet()) {
                                allSentUsers.add(new String[]{mail, ""});
                            }
                        }
                        FileOutputStream fos = new FileOutputStream(sFileUsers);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(allSentUsers);
                        oos.flush();
                        oos.close();
                        fos.flush();
                        fos.close();
                        logger.info("Sauvegarde des destinataires traités");
                    } catch (Exception ex) {
                        logger.error("Erreur de sauvegarde des utilisateurs traités");
                    }
                }
            } // Fin de l'envoi

            try {
                logger.info("Envoi du compte rendu par mail");

                // Récupération de l'adresse mail du responsable
                String to;
                // This is true whenever a resume file was loaded with at least one entry.
                boolean reprise = oldSentUsers.size() > 0;

                // Envoi du récapitulatif
                String sujet = "[Mailing] Compte-rendu " + (reprise ? "reprise " : "") + "envoi newsletter : " + objetMailing;
                logger.info("Sujet : " + sujet);

                String rapport = log;

                log = "Nombre de mail total : " + this.nbMailsTotal;
                logger.info(log);
                rapport += "\n\n" + log;

                if (reprise) {
                    // This counts down from the total using every entry loaded, including
                    // addresses that had failed before.
                    log = "Nombre de mail restant à traiter : " + (this.nbMailsTotal - oldSentUsers.size());
                    logger.info(log);
                    rapport += "\n\n" + log;
                }
                log = "Nombre de mail envoyé : " + sentUsers.size();
                logger.info(log);
                rapport += "\n" + log;

                if (nbErreurs > 0) {
                    log = "Nombre d'erreurs survenues : " + nbErreurs;
                    logger.info(log);
                    rapport += "\n" + log + texteAnomalies;
                }
                rapport += "\n\nObjet du mail : " + objetMailing;
                // URL d'aperçu de la newsletter envoyée
                String idModeleMail = this.id_newsletter;
                // Only the part before the first "_" identifies the mail template, e.g. "12_3"
                // gives "12".
                if (idModeleMail.contains("_")) {
                    idModeleMail = idModeleMail.substring(0, idModeleMail.indexOf("_"));
                }
                // If the initial fetch returned no records, this throws. The report is then
                // skipped, with only an error logged.
                MailingBean finalMailingBean = mailingBeans.get(0);
                String urlNewsletter = URLResolver.getAbsoluteUrl("/servlet/com.jaldavex.jtf.core.SG?PROC=RENDER_MODELE_MAIL"
                        + "&ACTION=NEWSLETTER"
                        + "&EXT=newsletter"
                        + "&MODE=APERCU"
                        + "&ID_MODELE_MAIL=" + idModeleMail
                        + "&FORMAT_ENVOI=" + finalMailingBean.getTypeMime(),
                    ctxEnvoi);
                rapport += "\n\nContenu du mail : " + urlNewsletter;
                log = "Liste des destinataires ayant reçu le mail :";
                rapport += "\n\n" + log;

                for (String[] currentUser : sentUsers) {
                    log = "";
                    if (currentUser[1].trim().length() > 0) {
                        log = currentUser[1] + " ";
                    }
                    log += "<" + currentUser[0] + ">";
                    rapport += "\n" + log;
                }
                rapport += "\n\nCordialement.\n";

                JSBMailbox mailbox = new JSBMailbox(false);
                // The report goes to the first record's reply-to address, or to the webmaster
                // property when that is blank.
                if(StringUtils.isNotBlank((finalMailingBean.getReplyTo()))){
                    to = finalMailingBean.getReplyTo();
                }else{
                    to =PropertyHelper.getCoreProperty("mail.webmaster");
                }                            
                mailbox.sendSystemMsg(to, sujet, rapport);
                logger.info("Fin envoi compte rendu");
            } catch (Exception e) {
                logger.error("Erreur dans l'envoi du compte rendu par mail", e);
            }
        } finally {
            // The context created for the run is released whatever happens, including when the
            // report fails.
            ctxEnvoi.release();
        }
    }

    /**
     * This logs the failure and returns texteAnomalies with one more line added. In personalised
     * mode the record is also saved as UNSENT with the message. The address is the key in
     * liste_mails_erreur, so a second failure for the same address replaces the first message.
     */
    private String addErrorMessage(Exception e, MailingBean mailing, String texteAnomalies, String sDestinataire, boolean isPersonnalise) throws Exception {
        logger.error("mail non envoyé à " + sDestinataire, e);
        String message = "";
        if (e.getMessage() != null) {
            message = e.getMessage();
        }
        if (isPersonnalise) {
            sDestinataire = mailing.getEmail();
            mailing.setEtat("UNSENT");
            mailing.setErrorMessage(message);
            this.serviceMailing.save(mailing);
        }
        texteAnomalies = texteAnomalies + "\n - mail non envoyé à <" + sDestinataire + "> : " + e.toString();

        this.liste_mails_erreur.put(sDestinataire, message);
        return texteAnomalies;
    }

    /*
     * Accesseur de l'ID de la newsletter
     */
    public String getIdNewsletter() {
        return this.id_newsletter;
    }

    /*
     * Accesseur du libellé de la newsletter
     */
    public String getLibelleNewsletter() {
        return this.libelle_newsletter;
    }

    /*
     * Accesseur de la liste des mails en erreur
     */
    public Hashtable<String, String> getListeMailsErreur() {
        return this.liste_mails_erreur;
    }

    /*
     * Accesseur de nombre de mails restant à envoyer
     */
    public int getNbMailsRestants() {
        return this.nbMailsRestants;
    }

    /*
     * Accesseur de nombre de mails total
     */
    public int getNbMailsTotal() {
        return this.nbMailsTotal;
    }

    /**
     * This name is also the base of the ".users" resume file built in perform.
     */
    public String getLogFileName() {
        return "mailing_" + this.id_newsletter;
    }

    public String getLogDescription() {
        // compte rendu envoi newsletter
        return NewsletterUtil.getMessage("NEWSLETTER.DESCRIPTION_LOG_REPORT");
    }
}
