/*
 * Renders stored e-mail models over HTTP and checks the HTML, plain-text and mailing output, the
 * unsubscribe link built from the footer tag, and the subscription form built from the form tag.
 * Each test stores a model through the service, requests the render procedure with extra
 * parameters, and checks fragments of the returned page; two tests then follow a produced link or
 * form to see that it works.
 */
package com.ixtevo.newsletter.processus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.ModelemailBean;

import org.junit.Test;

/**
 * Rendering of a model and of the two tags, over HTTP through the front servlet.
 */
public class RenderModeleMailTest extends AbstractNewsletterTest {

    /**
     * Unsubscribe link template: %1$s is the parameter separator ("&amp;" inside HTML, "&" in
     * plain text), %2$s the model id and %3$s the form-encoded user code.
     */
    private static final String LIEN = "http://localhost:18080/servlet/com.jaldavex.jtf.core.SG?PROC=TRAITEMENT_DEMANDE_ABONNEMENT%1$sEXT=newsletter%1$sACTION=DESABONNER"
        + "%1$sNB_NEWSLETTERS=1%1$sID_MODELE_MAIL0=%2$s%1$sCODE0=%3$s";

    /**
     * The base helper creates the model; the second save stores body and footer so the render,
     * which loads the model by id, sees them.
     */
    private ModelemailBean modele(String contenu, String pied) {
        ModelemailBean bean = modele("Lettre", "", "R1");
        bean.setContenu(contenu);
        bean.setPied(pied);
        serviceModelemail.save(bean);
        return bean;
    }

    /**
     * The extra parameters are appended as they are, so each must start with "&"; an empty string
     * adds none.
     */
    private static String rendre(String action, ModelemailBean bean, String parametres) throws Exception {
        return get("EXT=newsletter&PROC=RENDER_MODELE_MAIL&ACTION=" + action + "&ID_MODELE_MAIL=" + bean.getId() + parametres);
    }

    @Test
    public void rendLaNewsletterEtLeMailing() throws Exception {
        // Both tags share the first number 1 and differ in the second; the test expects two
        // adjacent cells of one row, with the last number as the width in percent.
        ModelemailBean bean = modele("[paragraphe;1;1;60]Gauche[/paragraphe][paragraphe;1;2;40]Droite[/paragraphe]", "Le pied");
        // The site label is shown only when the request names R9, as the check without
        // CODE_RUBRIQUE confirms.
        jdbc.update("INSERT INTO SITE VALUES ('sports', 'Site des sports', 'R9')");

        String newsletter = rendre("NEWSLETTER", bean, "&CODE_RUBRIQUE=R9");
        assertTrue(newsletter.contains("<h1>Objet Lettre</h1>"));
        assertTrue(newsletter.contains("<td style=\"width: 60%; vertical-align: top\">Gauche</td>\n<td style=\"width: 40%; vertical-align: top\">Droite</td>"));
        assertTrue(newsletter.contains("<div class=\"pied\">Le pied</div>"));
        assertTrue(newsletter.contains("Site des sports"));
        assertFalse(rendre("NEWSLETTER", bean, "").contains("Site des sports"));
        // FORMAT_ENVOI=1 yields plain text: subject, each paragraph and the footer, separated by
        // blank lines and with no tags.
        assertEquals("Objet Lettre\n\nGauche\n\nDroite\n\nLe pied", rendre("NEWSLETTER", bean, "&FORMAT_ENVOI=1"));

        String mailing = rendre("MAILING", bean, "");
        assertTrue(mailing.contains("<div>Gauche</div>\n<div>Droite</div>"));
        assertTrue(mailing.contains("<div class=\"pied\">Le pied</div>"));
    }

    @Test
    public void lienDeDesabonnementDuPied() throws Exception {
        // The second tag has no label after the asterisk and is expected to render as nothing,
        // leaving only the space between the tags.
        ModelemailBean bean = modele("", "[lien_desabonnement;7*Se désabonner] [lien_desabonnement;7]");

        // The code sent as a%20b arrives as "a b" and comes back form-encoded as a+b.
        assertTrue(rendre("NEWSLETTER", bean, "&CODE_UTILISATEUR=a%20b").contains("<div class=\"pied\"><a href=\"" + String.format(LIEN, "&amp;", 7, "a+b") + "\" >Se désabonner</a> </div>"));
        assertTrue(rendre("NEWSLETTER", bean, "&MODE=APERCU").contains("<a href=\"" + String.format(LIEN, "&amp;", 7, "") + "\" >"));
        assertTrue(rendre("NEWSLETTER", bean, "&MODE=ENVOI&FORMAT_ENVOI=1&CODE_UTILISATEUR=U1").endsWith("<a href=\"" + String.format(LIEN, "&", 7, "U1") + "\" >Se désabonner</a> "));
    }

    @Test
    public void leLienDesabonne() throws Exception {
        ModelemailBean lettre = modeleVise("Lettre", "U1;U2", "");
        ModelemailBean bean = modele("", "[lien_desabonnement;" + lettre.getId() + "*Se désabonner]");

        String pied = rendre("NEWSLETTER", bean, "&MODE=ENVOI&FORMAT_ENVOI=1&CODE_UTILISATEUR=U1");
        // Follows the link by taking everything between '?' and the closing quote as the query.
        assertTrue(get(pied.substring(pied.indexOf('?') + 1, pied.indexOf("\" >"))).contains("pris en compte"));

        assertEquals("U2", serviceModelemail.getById(lettre.getId()).getUtilisateursVises());
    }

    @Test
    public void formulaireDAbonnementDesModelesExistants() throws Exception {
        ModelemailBean culture = modele("Culture", "", "R1");
        ModelemailBean sports = modele("Sports", "", "R1");
        // The first list mixes Culture's id, a non-numeric entry, an unknown id and Sports' id
        // after a space; only Culture gets a checkbox. The second tag names only an unknown id and
        // renders as nothing inside its <p>.
        ModelemailBean bean = modele("[paragraphe;1;1;100][formabonews;" + culture.getId() + ",x,999999, " + sports.getId() + "][/paragraphe]"
            + "[paragraphe;2;1;100]<p>[formabonews;999999]</p>[/paragraphe]", "");

        String page = rendre("NEWSLETTER", bean, "");

        assertTrue(page.contains("<input type=\"hidden\" name=\"ACTION\" value=\"ABONNER\">"));
        assertTrue(page.contains("<input type=\"hidden\" name=\"NB_NEWSLETTERS\" value=\"1\">"));
        assertTrue(page.contains("<input type=\"checkbox\" name=\"NEWSLETTER0\" value=\"" + culture.getId() + "\"> Culture"));
        assertFalse(page.contains("> Sports"));
        assertTrue(page.contains("<p></p>"));
        // Posts what the form sends for Culture; one confirmation mail is expected.
        assertTrue(get("EXT=newsletter&PROC=TRAITEMENT_DEMANDE_ABONNEMENT&ACTION=ABONNER&ECRAN_LOGIQUE=ABONNEMENT&NB_NEWSLETTERS=1&NEWSLETTER0=" + culture.getId()
            + "&EMAIL=jean@exemple.fr&FORMAT_ENVOI=0").contains("envoyée"));
        assertEquals(1, SMTP.getReceivedMessages().length);
    }
}
