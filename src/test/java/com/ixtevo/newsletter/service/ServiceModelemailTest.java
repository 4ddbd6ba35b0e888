/*
 * Checks the e-mail model service: storing and reading models, lists by state, rubrique and title,
 * the multi-filter search, the models that reach a given user, and the guard that keeps a banner
 * media from being deleted. The list test shows the base helper's second argument is the state and
 * its third the rubrique code; "0003" is the state left out of valid lists.
 */
package com.ixtevo.newsletter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarinor.objetspartages.bean.UtilisateurBean;
import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.jaldavex.jtf.exception.ErreurApplicative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServiceModelemailTest extends AbstractNewsletterTest {

    private static List<String> intitules(List<ModelemailBean> modeles) {
        List<String> intitules = new ArrayList<>();
        for (ModelemailBean modele : modeles) {
            intitules.add(modele.getIntitule());
        }
        return intitules;
    }

    @Test
    public void enregistreLitModifieEtSupprimeUnModele() {
        ModelemailBean bean = modele("Lettre", "", "R1");
        ModelemailBean autre = modele("Autre", "", "R1");

        assertEquals("Lettre", serviceModelemail.getById(bean.getId()).getIntitule());
        // Unknown ids such as -1 are skipped, not reported.
        assertEquals(2, serviceModelemail.getByIds(Arrays.asList(bean.getId(), autre.getId(), -1L)).size());

        bean.setIntitule("Lettre modifiée");
        serviceModelemail.save(bean);
        assertEquals("Lettre modifiée", serviceModelemail.getById(bean.getId()).getIntitule());

        serviceModelemail.delete(bean.getId());
        assertNull(serviceModelemail.getById(bean.getId()));
    }

    @Test
    public void listesParEtatRubriqueEtIntitule() {
        modele("Bêta", "", "R1");
        modele("Alpha", "0003", "R2");
        modele("Gamma", "", "R3");

        assertEquals(Arrays.asList("Alpha"), intitules(serviceModelemail.getByState("0003")));
        assertEquals(Arrays.asList("Gamma"), intitules(serviceModelemail.getByCodeRubrique("R3")));
        assertEquals(2, serviceModelemail.getByCodesRubriques(Arrays.asList("R1", "R2")).size());
        // getAll sorts by title, so Alpha comes first though created second.
        assertEquals(Arrays.asList("Alpha", "Bêta", "Gamma"), intitules(serviceModelemail.getAll()));
        // Valid state leaves out the "0003" model.
        assertEquals(Arrays.asList("Bêta", "Gamma"), intitules(serviceModelemail.getAllWithValidState()));
    }

    @Test
    public void selectAppliqueChaqueFiltre() throws Exception {
        ModelemailBean sports = modele("Lettre des sports", "", "R1");
        sports.setCodeResponsables("ab;cd");
        sports.setType("T1");
        sports.setCodeRattachement("S1");
        serviceModelemail.save(sports);
        ModelemailBean culture = modele("Lettre culture", "", "R2");
        culture.setCodeResponsables("xab");
        culture.setType("T2");
        culture.setCodeRattachement("S2");
        serviceModelemail.save(culture);
        modele("Archive sports", "0003", "R1");

        // Arguments: id, title words, responsible code, type, state, rubrique, attachment code. 0
        // and "0000" mean no filter, the empty state still leaves out the "0003" model, and
        // results sort by title.
        assertEquals(Arrays.asList("Lettre culture", "Lettre des sports"), intitules(serviceModelemail.select(0L, "", "0000", "0000", "", "0000", "0000")));
        assertEquals(Arrays.asList("Lettre des sports"), intitules(serviceModelemail.select(sports.getId(), "", "", "", "", "", "")));
        // Title words match in any order.
        assertEquals(Arrays.asList("Lettre des sports"), intitules(serviceModelemail.select(0L, "sports lettre", "", "", "", "", "")));
        // "ab" matches a whole code in "ab;cd" but not the inside of "xab".
        assertEquals(Arrays.asList("Lettre des sports"), intitules(serviceModelemail.select(0L, "", "ab", "", "", "", "")));
        assertEquals(Arrays.asList("Lettre culture"), intitules(serviceModelemail.select(0L, "", "", "T2", "", "", "")));
        assertEquals(Arrays.asList("Lettre culture"), intitules(serviceModelemail.select(0L, "", "", "", "", "R2", "")));
        assertEquals(Arrays.asList("Lettre des sports"), intitules(serviceModelemail.select(0L, "", "", "", "", "", "S1")));
        assertEquals(Arrays.asList("Archive sports"), intitules(serviceModelemail.select(0L, "", "", "", "0003", "", "")));
    }

    @Test
    public void modelesDunUtilisateurParCodeOuParGroupe() throws Exception {
        // A model reaches U1 by exact code in its target list or through a group of U1 named in
        // its public diffusion; U10 and G10 must not match U1 and G1.
        ModelemailBean parCode = modeleVise("Par code", "x;U1;y", "");
        ModelemailBean parGroupe = modeleVise("Par groupe", "", "[groupe/G1]");
        ModelemailBean autre = modeleVise("Autre", "U10", "[groupe/G10]");
        jdbc.update("INSERT INTO GROUPEUTILISATEUR VALUES ('U1', 'G1')");
        UtilisateurBean user = new UtilisateurBean();
        user.setCode("U1");

        List<Long> modeles = serviceModelemail.getListeModelesParUtilisateur(user);

        assertEquals(2, modeles.size());
        assertTrue(modeles.containsAll(Arrays.asList(parCode.getId(), parGroupe.getId())));
    }

    @Test
    public void unMediaEnBandeauNePeutEtreSupprime() throws Exception {
        ModelemailBean bean = modele("Avec bandeau", "", "R1");
        bean.setIdBandeauHaut(7L);
        serviceModelemail.save(bean);

        // Media 8 is unused and passes; media 7 is the top banner and raises ErreurApplicative
        // whose message ends with the model title.
        serviceModelemail.checkCodesLibelleMedia(8L);
        try {
            serviceModelemail.checkCodesLibelleMedia(7L);
            fail();
        } catch (ErreurApplicative e) {
            assertTrue(e.getMessage().endsWith("Avec bandeau"));
        }
    }
}
