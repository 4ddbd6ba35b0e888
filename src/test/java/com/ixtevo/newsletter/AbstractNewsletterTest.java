/*
 * Base for the integration tests. A static block sets system properties and brings the host up.
 * Each test instance then looks up the datasource and services, and viderBase wipes the tables and
 * mailboxes before every test. Helpers store models, MAILING rows and users, setting to an empty
 * value every column a test does not care about, and get fetches a page from the front servlet.
 */
package com.ixtevo.newsletter;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ixtevo.newsletter.bean.MailingBean;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.service.ServiceMailing;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.core.SG;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.Before;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The host as the tests run it: MariaDB (emptied before each test), GreenMail on port 3025 and the
 * web host on port 18080, started once for all the tests.
 */
public abstract class AbstractNewsletterTest {

    protected static final String URL_SG = "http://localhost:18080/servlet/com.jaldavex.jtf.core.SG";

    protected static final GreenMail SMTP;

    static {
        // Set before SG.demarrer so the host starts with the test ports, the URL base and output
        // paths under target.
        System.setProperty("mail.port", "3025");
        System.setProperty("http.port", "18080");
        System.setProperty("url.base", "http://localhost:18080");
        System.setProperty("mail.sleep", "0");
        System.setProperty("logs.path", "target/test-logs");
        System.setProperty("medias.path", "target/test-medias");
        SMTP = new GreenMail(ServerSetupTest.SMTP);
        SMTP.start();
        try {
            // A startup failure is rethrown unchecked. This fails class initialisation, and with
            // it every test of every subclass.
            SG.demarrer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Instance fields are built after the static block, so the host's contexts already exist when
     * these beans are looked up.
     */
    protected final JdbcTemplate jdbc = new JdbcTemplate(ApplicationContextManager.getCoreContextBean("dataSource", DataSource.class));

    protected final ServiceMailing serviceMailing = ApplicationContextManager.getBean("newsletter", ServiceMailing.ID_BEAN, ServiceMailing.class);

    protected final ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", ServiceModelemail.ID_BEAN, ServiceModelemail.class);

    @Before
    public void viderBase() throws Exception {
        // Each listed table is emptied before every test, so each test starts from empty tables.
        for (String table : new String[] {"MODELEMAIL", "MAILING", "DEMANDE_ABONNEMENT", "UTILISATEUR", "GROUPEDSI", "GROUPEUTILISATEUR", "SITE", "MEDIA", "RESSOURCE"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // Also drops the mail that GreenMail received during earlier tests.
        SMTP.purgeEmailFromAllMailboxes();
    }

    /** The page that the front servlet returns for this query string. */
    protected static String get(String query) throws Exception {
        HttpURLConnection connexion = (HttpURLConnection) new URL(URL_SG + "?" + query).openConnection();
        // A status of 400 or more is read from the error stream, so error pages come back as text
        // instead of throwing IOException.
        try (InputStream in = connexion.getResponseCode() < 400 ? connexion.getInputStream() : connexion.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A stored model of this title, with empty lists, subscribing users with action U. */
    protected ModelemailBean modele(String intitule, String etat, String codeRubrique) {
        ModelemailBean bean = new ModelemailBean();
        bean.setIntitule(intitule);
        bean.setObjet("Objet " + intitule);
        bean.setEtat(etat);
        bean.setType("");
        bean.setCodeRubrique(codeRubrique);
        bean.setCodeResponsables("");
        bean.setContenu("");
        bean.setPied("");
        bean.setDiffusionPublicVise("");
        bean.setUtilisateursVises("");
        bean.setActionInscription("U");
        bean.setIdBandeauBas(0L);
        bean.setIdBandeauHaut(0L);
        // Tests read the id after this call, relying on save to fill it.
        serviceModelemail.save(bean);
        return bean;
    }

    /** A stored model aimed at these user codes (";" list) and groups ("[.../code]"). */
    protected ModelemailBean modeleVise(String intitule, String utilisateursVises, String diffusionPublicVise) {
        // Saved twice: first empty, through modele, in rubric R1 with state "", and then again
        // with the target lists.
        ModelemailBean bean = modele(intitule, "", "R1");
        bean.setUtilisateursVises(utilisateursVises);
        bean.setDiffusionPublicVise(diffusionPublicVise);
        serviceModelemail.save(bean);
        return bean;
    }

    /** A stored MAILING row. */
    protected MailingBean mailing(String email, String idNewsletter, String etat, String typeMime, String objet, String type, Date dateCreation) {
        MailingBean bean = new MailingBean();
        bean.setEmail(email);
        bean.setIdNewsletter(idNewsletter);
        bean.setEtat(etat);
        bean.setTypeMime(typeMime);
        bean.setObjet(objet);
        bean.setType(type);
        bean.setDateCreation(dateCreation);
        bean.setReplyTo("");
        bean.setMessage("Message");
        bean.setFichier("");
        bean.setNomFichier("");
        bean.setNomUtilisateur("");
        bean.setCodeUtilisateur("");
        bean.setErrorMessage("");
        serviceMailing.save(bean);
        return bean;
    }

    /** A stored host user. */
    protected void utilisateur(String code, String adresse, String formatEnvoi) {
        // NOM repeats the code; the other UTILISATEUR columns keep their defaults.
        jdbc.update("INSERT INTO UTILISATEUR (CODE, NOM, ADRESSE_MAIL, FORMAT_ENVOI) VALUES (?, ?, ?, ?)", code, code, adresse, formatEnvoi);
    }
}
