/*
 * Drives subscription and unsubscription through the request procedure as a visitor would, then
 * checks pages, stored requests, model target lists, group memberships, users and mails caught by
 * the test SMTP server. Subscribing stores a pending request and mails a confirmation link;
 * confirming turns it into a user, adds that user to each chosen model's target list or group and
 * deletes the request, after which the same id is refused. Unsubscribing first lists an address's
 * letters, then removes the user from the chosen models and groups.
 */
package com.ixtevo.newsletter.processus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.DemandeAbonnementBean;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.service.ServiceDemandeAbonnement;
import com.ixtevo.newsletter.util.NewsletterUtil;
import com.jaldavex.jtf.core.ApplicationContextManager;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;

/**
 * Subscription and unsubscription as visitors run them, over HTTP through the front servlet.
 */
public class TraitementDemandeAbonnementTest extends AbstractNewsletterTest {

    /**
     * Ends with & so any query can follow it directly.
     */
    private static final String PROC = "EXT=newsletter&PROC=TRAITEMENT_DEMANDE_ABONNEMENT&";

    private static String page(String query) throws Exception {
        // Pages are compared after HTML entities are decoded, so messages with accents or
        // apostrophes match the text from NewsletterUtil.
        return StringEscapeUtils.unescapeHtml4(get(PROC + query));
    }

    private String vises(ModelemailBean modele) {
        // Re-reads the model so the assertion sees what the procedure stored, not the caller's
        // bean.
        return serviceModelemail.getById(modele.getId()).getUtilisateursVises();
    }

    private List<String> groupes(String code) {
        return jdbc.queryForList("SELECT CODE_GROUPE FROM GROUPEUTILISATEUR WHERE CODE_UTILISATEUR = ? ORDER BY CODE_GROUPE", String.class, code);
    }

    /**
     * Stores a pending request straight through the service, skipping the form and its mail, with
     * format "1"; the id is set by the save.
     */
    private long demande(String adresse, String code, String modeles) {
        DemandeAbonnementBean demande = new DemandeAbonnementBean();
        demande.setAdresseMailUtilisateur(adresse);
        demande.setCodeUtilisateur(code);
        demande.setListeModelesMails(modeles);
        demande.setFormatSouhaite("1");
        ApplicationContextManager.getBean("newsletter", ServiceDemandeAbonnement.ID_BEAN, ServiceDemandeAbonnement.class).save(demande);
        return demande.getId();
    }

    @Test
    public void abonnerEnvoieLeLienQuiConfirmeLAbonnement() throws Exception {
        ModelemailBean sports = modele("Sports", "", "R1");
        ModelemailBean culture = modele("Culture", "", "R1");

        String reponse = page("ACTION=ABONNER&ECRAN_LOGIQUE=ABONNEMENT&EMAIL=jean@exemple.fr&FORMAT_ENVOI=1&NB_NEWSLETTERS=2&NEWSLETTER0=" + sports.getId() + "&NEWSLETTER1=" + culture.getId());

        assertTrue(reponse.contains("Votre demande d'abonnement a bien été envoyée"));
        Map<String, Object> demande = jdbc.queryForMap("SELECT * FROM DEMANDE_ABONNEMENT");
        // Chosen models are stored as ids joined by ';' in the order of the NEWSLETTERn fields.
        assertEquals(sports.getId() + ";" + culture.getId(), demande.get("LISTE_MODELES_MAILS"));
        MimeMessage[] mails = SMTP.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("jean@exemple.fr", mails[0].getAllRecipients()[0].toString());
        assertEquals(NewsletterUtil.getMessage("ST_NEWSLETTER_SUJET_EMAIL_CONFIRMATION"), mails[0].getSubject());
        // Undoes the two quoted-printable effects that would break the link: soft line breaks and
        // the encoded '='.
        String corps = GreenMailUtil.getBody(mails[0]).replace("=\r\n", "").replace("=3D", "=");
        assertTrue(corps.contains("- Sports"));
        assertTrue(corps.contains("- Culture"));
        // \S+ stops at whitespace, so the match is the confirmation URL up to this request's id.
        Matcher lien = Pattern.compile("http://localhost:18080/\\S+ACTION=CONFIRMER&ID_DEMANDE=" + demande.get("ID_DEMANDE_ABONNEMENT")).matcher(corps);
        assertTrue(corps, lien.find());

        // Opens the mailed URL itself rather than going through the page helper, so the exact link
        // is what gets tested.
        String confirmation = StringEscapeUtils.unescapeHtml4(new String(new URL(lien.group()).openStream().readAllBytes(), "UTF-8"));

        assertTrue(confirmation.contains(NewsletterUtil.getMessage("ST_NEWSLETTER_MESSAGE_INSCRIT")));
        Map<String, Object> user = jdbc.queryForMap("SELECT * FROM UTILISATEUR");
        // A new user gets an eight-digit generated code.
        assertTrue(((String) user.get("CODE")).matches("\\d{8}"));
        assertEquals("jean@exemple.fr", user.get("ADRESSE_MAIL"));
        assertEquals("1", user.get("FORMAT_ENVOI"));
        assertEquals(user.get("CODE"), vises(sports));
        assertEquals(user.get("CODE"), vises(culture));
        // Confirmation consumes the request, so the repeated confirmation below gets the
        // outdated-request message.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM DEMANDE_ABONNEMENT", Integer.class));
        assertTrue(page("ACTION=CONFIRMER&ID_DEMANDE=" + demande.get("ID_DEMANDE_ABONNEMENT")).contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_DEMANDE_DEPASSEE")));
    }

    @Test
    public void leLienDeConfirmationNeSeDeduitPasDUneAutreDemande() throws Exception {
        ModelemailBean sports = modele("Sports", "", "R1");
        String abonner = "ACTION=ABONNER&ECRAN_LOGIQUE=ABONNEMENT&NB_NEWSLETTERS=1&NEWSLETTER0=" + sports.getId() + "&EMAIL=";
        page(abonner + "moi@exemple.fr");
        page(abonner + "autre@exemple.fr");
        // mienne is the first of the two requests, made for the same letter from two addresses.
        long mienne = jdbc.queryForObject("SELECT ID_DEMANDE_ABONNEMENT FROM DEMANDE_ABONNEMENT WHERE ADRESSE_MAIL_UTILISATEUR = 'moi@exemple.fr'", Long.class);

        // Confirming the id after this request's own must confirm nothing: the outdated message
        // shows and Sports keeps an empty target list.
        assertTrue(page("ACTION=CONFIRMER&ID_DEMANDE=" + (mienne + 1)).contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_DEMANDE_DEPASSEE")));
        assertEquals("", vises(sports));
    }

    @Test
    public void abonnerRefuseLesDemandesIncompletesOuDejaFaites() throws Exception {
        ModelemailBean sports = modeleVise("Sports", "U1", "");
        utilisateur("U1", "u1@exemple.fr", "0");
        String abonner = "ACTION=ABONNER&ECRAN_LOGIQUE=ABONNEMENT&NB_NEWSLETTERS=1&";

        // Rejected in turn: empty address, address without a dot in its domain, -1 as the only
        // choice, and an already subscribed address. None may send a mail or store a request.
        assertTrue(page(abonner + "EMAIL=&NEWSLETTER0=" + sports.getId()).contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_EMAIL_VIDE")));
        assertTrue(page(abonner + "EMAIL=jean@exemple&NEWSLETTER0=" + sports.getId()).contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_EMAIL_VALIDE")));
        assertTrue(page(abonner + "EMAIL=jean@exemple.fr&NEWSLETTER0=-1").contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_SELECTION")));
        assertTrue(page(abonner + "EMAIL=u1@exemple.fr&NEWSLETTER0=" + sports.getId()).contains(NewsletterUtil.getMessage("ST_NEWSLETTER_DEJA_ABONNE")));
        assertEquals(0, SMTP.getReceivedMessages().length);
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM DEMANDE_ABONNEMENT", Integer.class));
    }

    @Test
    public void unUtilisateurConnecteChoisitSonAdresse() throws Exception {
        ModelemailBean sports = modele("Sports", "", "R1");
        utilisateur("U1", "u1@exemple.fr", "0");

        // A user identified by CODE who types another address is asked to choose between it and
        // the account address.
        String choix = page("ACTION=ABONNER&ECRAN_LOGIQUE=ABONNEMENT&CODE=U1&EMAIL=autre@exemple.fr&NB_NEWSLETTERS=1&NEWSLETTER0=" + sports.getId());
        assertTrue(choix.contains("value=\"CHOISIR\""));
        assertTrue(choix.contains("l'adresse de votre compte : u1@exemple.fr"));

        // CHOIX_MAIL=1 keeps the account address and code, 2 the typed one; sorting by address
        // descending puts u1@ first, and the first mail, from choice 1, goes to u1@.
        String choisir = "ACTION=CHOISIR&ECRAN_LOGIQUE=CHOIX&CODE=U1&EMAIL=autre@exemple.fr&LISTE_LIBELLES_MODELES=-+Sports&LISTE_MODELES_CHOISIS=" + sports.getId() + "&CHOIX_MAIL=";
        page(choisir + "1");
        page(choisir + "2");

        List<Map<String, Object>> demandes = jdbc.queryForList("SELECT * FROM DEMANDE_ABONNEMENT ORDER BY ADRESSE_MAIL_UTILISATEUR DESC");
        assertEquals("u1@exemple.fr", demandes.get(0).get("ADRESSE_MAIL_UTILISATEUR"));
        assertEquals("U1", demandes.get(0).get("CODE_UTILISATEUR"));
        assertEquals("autre@exemple.fr", demandes.get(1).get("ADRESSE_MAIL_UTILISATEUR"));
        assertEquals(2, SMTP.getReceivedMessages().length);
        assertEquals("u1@exemple.fr", SMTP.getReceivedMessages()[0].getAllRecipients()[0].toString());
    }

    @Test
    public void confirmerAjouteUnUtilisateurConnuAChaqueModeleEtAuGroupe() throws Exception {
        // dejaAbonne already targets U1 and must not get it twice; nouveau gains U1 after y.
        ModelemailBean dejaAbonne = modeleVise("Déjà abonné", "x;U1", "");
        ModelemailBean nouveau = modeleVise("Nouveau", "y", "");
        ModelemailBean parGroupe = modele("Par groupe", "", "R1");
        // Inscription action G,GRP makes confirmation subscribe through group GRP instead of the
        // target list.
        parGroupe.setActionInscription("G,GRP");
        serviceModelemail.save(parGroupe);
        utilisateur("U1", "u1@exemple.fr", "0");
        utilisateur("U2", "u2@exemple.fr", "0");
        // SOUS is inserted with GRP in its second column and U2 already belongs to SOUS; the test
        // expects U2 to stay in SOUS and not be added to GRP.
        jdbc.update("INSERT INTO GROUPEDSI VALUES ('GRP', NULL), ('SOUS', 'GRP')");
        jdbc.update("INSERT INTO GROUPEUTILISATEUR VALUES ('U2', 'SOUS')");
        String modeles = dejaAbonne.getId() + ";" + nouveau.getId() + ";" + parGroupe.getId();

        assertTrue(page("ACTION=CONFIRMER&ID_DEMANDE=" + demande("u1@exemple.fr", "U1", modeles)).contains(NewsletterUtil.getMessage("ST_NEWSLETTER_MESSAGE_INSCRIT")));
        page("ACTION=CONFIRMER&ID_DEMANDE=" + demande("u2@exemple.fr", "U2", String.valueOf(parGroupe.getId())));

        assertEquals("x;U1", vises(dejaAbonne));
        assertEquals("y;U1", vises(nouveau));
        assertEquals(Arrays.asList("GRP"), groupes("U1"));
        assertEquals(Arrays.asList("SOUS"), groupes("U2"));
        // Confirmation also overwrites U1's format "0" with the request's "1".
        assertEquals("1", jdbc.queryForObject("SELECT FORMAT_ENVOI FROM UTILISATEUR WHERE CODE = 'U1'", String.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM DEMANDE_ABONNEMENT", Integer.class));
        // A non-numeric id gets the same outdated-request message.
        assertTrue(page("ACTION=CONFIRMER&ID_DEMANDE=x").contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_DEMANDE_DEPASSEE")));
    }

    @Test
    public void demanderLeDesabonnementListeLesLettresDeLAdresse() throws Exception {
        ModelemailBean sports = modeleVise("Sports", "U1", "");
        utilisateur("U1", "u1@exemple.fr", "0");
        utilisateur("U2", "u2@exemple.fr", "0");
        String demander = "ACTION=DEMANDER_DESABONNEMENT&ECRAN_LOGIQUE=DEMANDE_DESABONNEMENT&EMAIL=";

        String liste = page(demander + "u1@exemple.fr");
        // Each letter appears as a checkbox with its hidden user code, indexed from 0, ready for
        // DESABONNER.
        assertTrue(liste.contains("name=\"ID_MODELE_MAIL0\" value=\"" + sports.getId() + "\"> Sports"));
        assertTrue(liste.contains("name=\"CODE0\" value=\"U1\""));
        // An unknown address and a known one with no letters get distinct errors.
        assertTrue(page(demander + "inconnu@exemple.fr").contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_USER_INEXISTANT")));
        assertTrue(page(demander + "u2@exemple.fr").contains(NewsletterUtil.getMessage("ST_NEWSLETTER_ERROR_PAS_ABONNE")));
    }

    @Test
    public void desabonnerRetireDesModelesEtDesGroupesPuisSupprimeLUtilisateur() throws Exception {
        // Sports targets the user by code after x; parGroupe reaches the user through group G1.
        ModelemailBean sports = modeleVise("Sports", "x;12345678", "");
        ModelemailBean parGroupe = modeleVise("Par groupe", "", "[groupe/G1]");
        utilisateur("12345678", "jean@exemple.fr", "0");
        jdbc.update("UPDATE UTILISATEUR SET NOM = 'jean@exemple.fr'");
        jdbc.update("INSERT INTO GROUPEUTILISATEUR VALUES ('12345678', 'G1'), ('12345678', 'G2')");

        // Without a user code the procedure answers with the unsubscribe request form instead.
        assertTrue(page("ACTION=DESABONNER&NB_NEWSLETTERS=1&ID_MODELE_MAIL0=" + sports.getId() + "&CODE0=").contains("value=\"DEMANDER_DESABONNEMENT\""));
        String reponse = page("ACTION=DESABONNER&NB_NEWSLETTERS=2&ID_MODELE_MAIL0=" + sports.getId() + "&CODE0=12345678&ID_MODELE_MAIL1=" + parGroupe.getId() + "&CODE1=12345678");

        assertTrue(reponse.contains(NewsletterUtil.getMessage("ST_NEWSLETTER_MESSAGE_DESABO_OK")));
        // The code is removed and x stays; G1 membership is dropped while G2 stays; the user row
        // is then deleted.
        assertEquals("x", vises(sports));
        assertEquals(Arrays.asList("G2"), groupes("12345678"));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM UTILISATEUR", Integer.class));
    }
}
