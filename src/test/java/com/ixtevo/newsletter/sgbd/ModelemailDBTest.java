package com.ixtevo.newsletter.sgbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarinor.utils.ContexteUniv;
import com.ixtevo.newsletter.AbstractNewsletterTest;

import org.junit.After;
import org.junit.Test;

public class ModelemailDBTest extends AbstractNewsletterTest {

    private final ContexteUniv ctx = new ContexteUniv("");

    @After
    public void liberer() {
        ctx.release();
    }

    private ModelemailDB ajouter(String intitule, String etat) throws Exception {
        ModelemailDB db = new ModelemailDB();
        db.setCtx(ctx);
        db.setIntitule(intitule);
        db.setEtat(etat);
        db.setUtilisateursVises("");
        db.setDiffusionPublicVise("");
        db.setActionInscription("U");
        db.add();
        return db;
    }

    @Test
    public void ajouteRelitModifieEtSupprime() throws Exception {
        ModelemailDB db = ajouter("Lettre", "");
        assertTrue(db.getIdModelemail() > 0);

        ModelemailDB relu = new ModelemailDB();
        relu.setParam(ctx, "");
        relu.setIdModelemail(db.getIdModelemail());
        relu.retrieve();
        assertEquals("Lettre", relu.getIntitule());
        assertEquals(Long.valueOf(0L), relu.getIdBandeauBas());

        relu.setIntitule("Lettre modifiée");
        relu.update();
        assertEquals("Lettre modifiée", serviceModelemail.getById(db.getIdModelemail()).getIntitule());
        assertEquals("." + db.getIdModelemail() + ".null..null.null.Lettre modifiée", relu.toString().substring(0, relu.toString().indexOf("modifiée") + 8));

        relu.delete();
        try {
            relu.delete();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("METHOD_AFFCTD_NOROWS"));
        }
        try {
            relu.retrieve();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("METHOD_NO_RESULTS"));
        }
    }

    @Test
    public void selectCompteEtParcourt() throws Exception {
        ajouter("Bêta", "");
        ajouter("Alpha", "");
        ajouter("Archivé", "0003");
        ModelemailDB db = new ModelemailDB();
        db.setParam(ctx, "newsletter");

        assertEquals(2, db.select("WHERE T1.ETAT = '' ORDER BY T1.INTITULE"));
        assertTrue(db.nextItem());
        assertEquals("Alpha", db.getIntitule());
        assertTrue(db.nextItem());
        assertEquals("Bêta", db.getIntitule());
        assertFalse(db.nextItem());

        db.selectNoCount("WHERE T1.ETAT = '0003'");
        assertTrue(db.nextItem());
        assertEquals("Archivé", db.getIntitule());
        assertFalse(db.nextItem());
    }
}
