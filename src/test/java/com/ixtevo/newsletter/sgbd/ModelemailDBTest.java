/*
 * Exercises the model's persistence class directly: add, retrieve, update, delete, and selects
 * that return a count and are then walked with nextItem. setParam with a context and qualifier
 * comes before every operation. The last test routes all work through a proxied connection with no
 * default database, to check that table names carry the qualifier and that each statement opened
 * is closed, even after a failing select.
 */
package com.ixtevo.newsletter.sgbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrafen.core.config.PropertyHelper;
import com.drarinor.utils.ContexteUniv;
import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.jaldavex.jtf.database.OMContext;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ModelemailDBTest extends AbstractNewsletterTest {

    /**
     * One context per test, released after each test by liberer.
     */
    private final ContexteUniv ctx = new ContexteUniv("");

    @After
    public void liberer() {
        ctx.release();
    }

    /**
     * These fields are set before add, which assigns the id that the tests read back.
     */
    private static ModelemailDB ajouter(OMContext contexte, String qualifier, String intitule, String etat) throws Exception {
        ModelemailDB db = new ModelemailDB();
        db.setParam(contexte, qualifier);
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
        ModelemailDB db = ajouter(ctx, "", "Lettre", "");
        assertTrue(db.getIdModelemail() > 0);

        ModelemailDB relu = new ModelemailDB();
        relu.setParam(ctx, "");
        relu.setIdModelemail(db.getIdModelemail());
        relu.retrieve();
        assertEquals("Lettre", relu.getIntitule());
        // An unset bottom banner reads back as 0, not null.
        assertEquals(Long.valueOf(0L), relu.getIdBandeauBas());

        relu.setIntitule("Lettre modifiée");
        relu.update();
        assertEquals("Lettre modifiée", serviceModelemail.getById(db.getIdModelemail()).getIntitule());
        // toString starts with a dot, then the id and fields joined by dots, unset ones printed as
        // null; the comparison stops at the end of the title.
        assertEquals("." + db.getIdModelemail() + ".null..null.null.Lettre modifiée", relu.toString().substring(0, relu.toString().indexOf("modifiée") + 8));

        relu.delete();
        // A second delete affects no rows and fails; retrieve of the deleted id finds nothing and
        // fails.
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
        ajouter(ctx, "", "Bêta", "");
        ajouter(ctx, "", "Alpha", "");
        ajouter(ctx, "", "Archivé", "0003");
        ModelemailDB db = new ModelemailDB();
        db.setParam(ctx, "newsletter");

        // select returns the row count and stands before the first row; nextItem moves forward and
        // returns false past the end.
        assertEquals(2, db.select("WHERE T1.ETAT = '' ORDER BY T1.INTITULE"));
        assertTrue(db.nextItem());
        assertEquals("Alpha", db.getIntitule());
        assertTrue(db.nextItem());
        assertEquals("Bêta", db.getIntitule());
        assertFalse(db.nextItem());

        // selectNoCount runs the same kind of query without counting.
        db.selectNoCount("WHERE T1.ETAT = '0003'");
        assertTrue(db.nextItem());
        assertEquals("Archivé", db.getIntitule());
        assertFalse(db.nextItem());
    }

    @Test
    public void schemaQualifieEtInstructionsFermees() throws Exception {
        String url = PropertyHelper.getCoreProperty("datasource.url");
        List<Statement> instructions = new ArrayList<>();
        // A connection with no default database, which keeps each statement that it gives.
        try (Connection sansBase = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1), PropertyHelper.getCoreProperty("datasource.user"), PropertyHelper.getCoreProperty("datasource.password"))) {
            // Every call is forwarded to the real connection; each Statement it returns, prepared
            // ones included, is recorded for the final check.
            Connection connexion = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (proxy, methode, arguments) -> {
                Object resultat = methode.invoke(sansBase, arguments);
                if (resultat instanceof Statement) {
                    instructions.add((Statement) resultat);
                }
                return resultat;
            });

            // OMContext is met by a lambda returning the proxy; with no default database, these
            // calls only reach the table through the newsletter qualifier.
            ModelemailDB db = ajouter(() -> connexion, "newsletter", "Lettre", "");
            db.setIntitule("Lettre modifiée");
            db.update();
            assertEquals("Lettre modifiée", serviceModelemail.getById(db.getIdModelemail()).getIntitule());
            assertEquals(1, db.select("WHERE T1.ETAT = ''"));
            // Both result sets are read to the end before the closing check.
            while (db.nextItem()) {
            }
            db.selectNoCount("");
            while (db.nextItem()) {
            }
            try {
                // An unknown column makes select fail with SELECT_FAILED; its statement must be
                // closed too.
                db.select("WHERE T1.ABSENTE = 1");
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage().startsWith("SELECT_FAILED"));
            }
            for (Statement instruction : instructions) {
                assertTrue(instruction.isClosed());
            }
        }
    }
}
