/*
 * Exercises Modelemail against the test host. It covers the selection and ordering of stored
 * models, the paragraph syntax held in the content and the email address rules. It also covers
 * reading a file named by a system property, the activity window after an injection, footer tags,
 * banner media, the models of a user and clone sharing.
 */
package com.ixtevo.newsletter.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarinor.objetspartages.bean.UtilisateurBean;
import com.drarinor.objetspartages.om.ParagrapheBean;
import com.drarinor.objetspartages.om.Utilisateur;
import com.drarinor.utils.ContexteUniv;
import com.drarinor.utils.ContexteUtil;
import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.jaldavex.jtf.exception.ErreurApplicative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class ModelemailTest extends AbstractNewsletterTest {

    /**
     * Builds a paragraph at a given line, column and width in percent; the widths on one line are
     * checked against 100.
     */
    private static ParagrapheBean paragraphe(int ligne, int colonne, int largeur, String contenu) {
        ParagrapheBean paragraphe = new ParagrapheBean();
        paragraphe.setLigne(ligne);
        paragraphe.setColonne(colonne);
        paragraphe.setLargeur(largeur);
        paragraphe.setContenu(contenu);
        return paragraphe;
    }

    @Test
    public void selectCompteLesModelesPuisLesParcourtParIntitule() throws Exception {
        modele("Bêta", "", "R1");
        modele("Alpha", "", "R1");
        modele("Archivé", "0003", "R1");
        Modelemail modelemail = new Modelemail();

        // State "" in rubric R1 counts two models, leaving out "Archivé" with state 0003. The
        // cursor returns the two models sorted by title.
        assertEquals(2, modelemail.select(0L, "", "", "", "", "R1", ""));
        assertTrue(modelemail.nextItem());
        assertEquals("Alpha", modelemail.getIntitule());
        assertTrue(modelemail.nextItem());
        assertEquals("Bêta", modelemail.getIntitule());
        assertFalse(modelemail.nextItem());

        assertEquals(1, modelemail.selectParEtat("0003"));
        assertTrue(modelemail.nextItem());
        assertEquals("Archivé", modelemail.getIntitule());
    }

    /**
     * The timeout stops the test if parsing malformed content never ends.
     */
    @Test(timeout = 10000)
    public void paragraphesRangesParLigneEtColonne() throws Exception {
        Modelemail modelemail = new Modelemail();
        modelemail.init();
        // The paragraphs are given out of order. getContenu writes them sorted by line, then by
        // column.
        modelemail.setParagraphes(new Vector<>(Arrays.asList(paragraphe(2, 1, 100, "bas"), paragraphe(1, 2, 40, "droite"), paragraphe(1, 1, 60, "gauche"))));

        assertEquals("[paragraphe;1;1;60]gauche[/paragraphe][paragraphe;1;2;40]droite[/paragraphe][paragraphe;2;1;100]bas[/paragraphe]", modelemail.getContenu());
        Vector<ParagrapheBean> relus = modelemail.getParagraphes();
        assertEquals(3, relus.size());
        assertEquals("droite", relus.get(1).getContenu());
        assertEquals(2, relus.get(1).getColonne());
        assertEquals(40, relus.get(1).getLargeur());

        // The second block has no closing tag, so only the first block is parsed.
        modelemail.setContenu("[paragraphe;1;1;100]haut[/paragraphe] texte [paragraphe;2;1;100]sans fin");
        assertEquals(1, modelemail.getParagraphes().size());
        // A cut-off opening tag yields no paragraph at all.
        modelemail.setContenu("Un texte assez long [paragraphe;1;1");
        assertTrue(modelemail.getParagraphes().isEmpty());
    }

    @Test
    public void paragraphesRefusesSurLaMemeCaseOuAuDelaDeCentPourCent() throws Exception {
        Modelemail modelemail = new Modelemail();
        try {
            modelemail.setParagraphes(new Vector<>(Arrays.asList(paragraphe(1, 1, 50, "a"), paragraphe(1, 1, 10, "b"))));
            fail();
        } catch (ErreurApplicative e) {
            assertTrue(e.getMessage().startsWith("Ce paragraphe existe déjà"));
        }
        try {
            modelemail.setParagraphes(new Vector<>(Arrays.asList(paragraphe(1, 1, 60, "a"), paragraphe(1, 2, 50, "b"))));
            fail();
        } catch (ErreurApplicative e) {
            assertEquals("La largeur de la ligne 1 dépasse 100%.", e.getMessage());
        }
    }

    @Test
    public void reglesDesAdressesEmail() {
        // The cases rejected below are null, a domain without a dot, an empty local part, two
        // addresses joined by ";", a space and a doubled @.
        assertTrue(Modelemail.isValidEmailAddress("jean.dupont@exemple.fr"));
        assertFalse(Modelemail.isValidEmailAddress(null));
        assertFalse(Modelemail.isValidEmailAddress("jean@exemple"));
        assertFalse(Modelemail.isValidEmailAddress("@exemple.fr"));
        assertFalse(Modelemail.isValidEmailAddress("jean@exemple.fr;paul@exemple.fr"));
        assertFalse(Modelemail.isValidEmailAddress("jean dupont@exemple.fr"));
        assertFalse(Modelemail.isValidEmailAddress("jean@@exemple.fr"));
    }

    @Test
    public void litLeFichierNommeParUnParametre() throws Exception {
        File fichier = File.createTempFile("fin", ".html");
        Files.write(fichier.toPath(), "<p>Fin de la lettre</p>".getBytes(StandardCharsets.UTF_8));
        // The property holds the file path and the method reads the file it names. A property that
        // is not set gives "".
        System.setProperty("newsletter.fichier.fin", fichier.getPath());
        try {
            assertEquals("<p>Fin de la lettre</p>", Modelemail.lireFichierNewsLetter("newsletter.fichier.fin"));
            assertEquals("", Modelemail.lireFichierNewsLetter("newsletter.fichier.absent"));
        } finally {
            System.clearProperty("newsletter.fichier.fin");
        }
    }

    @Test
    public void actifDixSecondesApresUneInjection() {
        // Eleven seconds after the last injection the model is inactive; right after one, it is
        // active.
        Modelemail.setLastInjection(System.currentTimeMillis() - 11000);
        assertFalse(Modelemail.estActif());
        Modelemail.setLastInjection(System.currentTimeMillis());
        assertTrue(Modelemail.estActif());
    }

    @Test
    public void piedFormateAvecSesTags() throws Exception {
        Modelemail modelemail = new Modelemail();
        // The model id 5 and the label "Se désabonner" come from the tag. The link asks to
        // unsubscribe from one newsletter, with index 0 and an empty CODE0.
        modelemail.setPied("Pied [lien_desabonnement;5*Se désabonner]");
        // getFormatedPied runs with a current context set here, and the finally block resets it so
        // later tests do not inherit it.
        ContexteUtil.setContexteUniv(new ContexteUniv(""));
        try {
            assertEquals("Pied <a href=\"http://localhost:18080/servlet/com.jaldavex.jtf.core.SG?PROC=TRAITEMENT_DEMANDE_ABONNEMENT&amp;EXT=newsletter"
                + "&amp;ACTION=DESABONNER&amp;NB_NEWSLETTERS=1&amp;ID_MODELE_MAIL0=5&amp;CODE0=\" >Se désabonner</a>", modelemail.getFormatedPied());
        } finally {
            ContexteUtil.setContexteUniv(null);
        }
    }

    @Test
    public void mediasDeBandeau() throws Exception {
        ModelemailBean bean = modele("Avec bandeau", "", "R1");
        bean.setIdBandeauBas(9L);
        serviceModelemail.save(bean);
        Modelemail modelemail = new Modelemail();

        // With a stored model holding a lower banner, getCodesLibelleMedia returns this single
        // code.
        assertEquals(Collections.singletonList("0103"), modelemail.getCodesLibelleMedia());
        // Media 8 is used by no model and passes. Media 9, the stored lower banner, is refused
        // with a message ending in the model's title.
        modelemail.checkCodesLibelleMedia(8L);
        try {
            modelemail.checkCodesLibelleMedia(9L);
            fail();
        } catch (ErreurApplicative e) {
            assertTrue(e.getMessage().endsWith("Avec bandeau"));
        }
    }

    @Test
    public void modelesDunUtilisateurParSonBeanOuSonObjet() throws Exception {
        ModelemailBean bean = modeleVise("Abonné", "U1", "");
        ModelemailBean groupe = modeleVise("Groupe", "", "[groupe/G1]");
        modele("Autre", "", "R1");
        // U1 belongs to group G1, which the "Groupe" model targets.
        jdbc.update("INSERT INTO GROUPEUTILISATEUR VALUES ('U1', 'G1')");
        UtilisateurBean user = new UtilisateurBean();
        user.setCode("U1");

        // The directly targeted model comes before the group one, and "Autre" is absent. The bean
        // and the Utilisateur object give the same list.
        assertEquals(Arrays.asList(bean.getId(), groupe.getId()), Modelemail.getListeModelesParUtilisateur(null, user));
        assertEquals(Arrays.asList(bean.getId(), groupe.getId()), Modelemail.getListeModelesParUtilisateur(null, new Utilisateur(user)));
    }

    @Test
    public void unClonePartageLeBean() throws Exception {
        Modelemail modelemail = new Modelemail();
        modelemail.init();
        // The clone shares the persistence bean, so setting the clone's title changes the original
        // too.
        Modelemail clone = modelemail.clone();
        clone.setIntitule("Partagé");

        assertSame(modelemail.getPersistenceBean(), clone.getPersistenceBean());
        assertEquals("Partagé", modelemail.getIntitule());
    }
}
