/*
 * Tests the newsletter extension's site services, each fetched from the "newsletter" Spring
 * context: export of models by rubrique with their media files, import of one export, deletion by
 * rubrique, the reference check that maps exported ids to new ones, and the visibility of the
 * back-office module. Most tests seed three models through troisModeles. The export helper only
 * reads rubriques R1 and R2, so M3 in R3 is the model that must stay out of the results. The
 * database is reached through the jdbc template of the base class.
 */
package com.ixtevo.newsletter.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarinor.objetspartages.om.AutorisationBean;
import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.bean.NewsletterBeanExport;
import com.ixtevo.newsletter.module.ModuleNewsletter;
import com.ixtevo.newsletter.reference.ServiceNewsletterBeanReference;
import com.ixtevo.newsletter.service.impl.beandeletion.ServiceBeanDeletionNewsletter;
import com.ixtevo.newsletter.service.impl.beanexport.ServiceBeanExportNewsletter;
import com.ixtevo.newsletter.service.impl.beanimport.ServiceBeanImportNewsletter;
import com.ixtevo.newsletter.util.NewsletterUtil;
import com.ixtevo.usinesite.reference.BeanReference;
import com.ixtevo.usinesite.reference.processor.ReferenceProcessor;
import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.datasource.exceptions.AddToDataSourceException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The site tools' services and the back-office module, as the extension's context registers them.
 */
public class ServicesDuSiteTest extends AbstractNewsletterTest {

    /**
     * Looks up a bean by id in the extension context named "newsletter", cast to the requested
     * type.
     */
    private static <T> T bean(String id, Class<T> type) {
        return ApplicationContextManager.getBean("newsletter", id, type);
    }

    /** M1 in R1 with a resource on media 5 (file logo.png), M2 in R2, M3 in R3. */
    private List<ModelemailBean> troisModeles() throws Exception {
        List<ModelemailBean> modeles = Arrays.asList(modele("M1", "", "R1"), modele("M2", "", "R2"), modele("M3", "", "R3"));
        jdbc.update("INSERT INTO MEDIA VALUES (5, 'Logo', 'logo.png')");
        // The parent code is M1's id followed by ",TYPE=NEWSLETTER", which ties the resource on
        // media 5 to M1 and to no other model.
        jdbc.update("INSERT INTO RESSOURCE (ID_MEDIA, CODE_PARENT) VALUES (5, ?)", modeles.get(0).getId() + ",TYPE=NEWSLETTER");
        new File("target/test-medias").mkdirs();
        // Writes the file content "image", which the export test later reads back from the export
        // folder.
        Files.writeString(new File("target/test-medias/logo.png").toPath(), "image");
        return modeles;
    }

    /**
     * Exports under module id "newsletter" and copies media files into dossier; M3 never appears
     * because its rubrique R3 is not asked for.
     */
    private Map<String, NewsletterBeanExport> exporter(File dossier) throws Exception {
        return bean("serviceBeanExportNewsletter", ServiceBeanExportNewsletter.class).getBeansByRubrique(Arrays.asList("R1", "R2"), "newsletter", dossier.getPath());
    }

    @Test
    public void exporteLesModelesDesRubriquesAvecLeursMedias() throws Exception {
        List<ModelemailBean> modeles = troisModeles();
        File dossier = Files.createTempDirectory("export").toFile();

        Map<String, NewsletterBeanExport> export = exporter(dossier);

        // The export holds only M1 and M2, each keyed by its model id written as a string.
        assertEquals(2, export.size());
        NewsletterBeanExport m1 = export.get(String.valueOf(modeles.get(0).getId()));
        assertEquals("newsletter", m1.getIdModule());
        assertEquals("M1", m1.getBean().getIntitule());
        // The exported bean is a different object from the saved model.
        assertNotSame(modeles.get(0), m1.getBean());
        assertEquals(1, m1.getRessources().size());
        // Media are keyed by the media id as a string, here "5".
        assertEquals("logo.png", m1.getMedias().get("5").getSource());
        assertEquals("image", Files.readString(new File(dossier, "logo.png").toPath()));
        // M2 has no resource, so its media map is empty rather than null.
        assertTrue(export.get(String.valueOf(modeles.get(1).getId())).getMedias().isEmpty());
    }

    @Test
    public void importeLeModeleEtSesMedias() throws Exception {
        List<ModelemailBean> modeles = troisModeles();
        File dossier = Files.createTempDirectory("export").toFile();
        NewsletterBeanExport m1 = exporter(dossier).get(String.valueOf(modeles.get(0).getId()));
        // Media rows, resources and the file are wiped, so the import has to recreate all of them
        // from the export.
        jdbc.update("DELETE FROM MEDIA");
        jdbc.update("DELETE FROM RESSOURCE");
        new File("target/test-medias/logo.png").delete();
        ServiceBeanImportNewsletter service = bean("serviceBeanImportNewsletter", ServiceBeanImportNewsletter.class);

        m1.getBean().setIntitule("M1 importé");
        // The first import keeps the exported id and returns null. The assertion below finds two
        // rows titled "M1 importé", so this import renamed M1 in place.
        assertNull(service.importBeanExport(m1, dossier.getPath()));
        // With no id, the second import adds a new row.
        m1.getBean().setId(null);
        assertNull(service.importBeanExport(m1, dossier.getPath()));

        assertEquals(Arrays.asList("M1 importé", "M1 importé"), jdbc.queryForList("SELECT INTITULE FROM MODELEMAIL WHERE INTITULE LIKE 'M1%'", String.class));
        // Media 5 comes back under the same id, and only one resource row exists even though the
        // model was imported twice.
        assertEquals("logo.png", jdbc.queryForObject("SELECT SOURCE FROM MEDIA WHERE ID_MEDIA = 5", String.class));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM RESSOURCE", Integer.class));
        assertTrue(new File("target/test-medias/logo.png").exists());

        // The id is cleared again so that this call would also insert. Reading from a missing
        // folder then fails with AddToDataSourceException, whose cause is NoSuchFileException.
        m1.getBean().setId(null);
        try {
            service.importBeanExport(m1, "/dossier/absent");
            fail();
        } catch (AddToDataSourceException e) {
            assertTrue(e.getCause() instanceof NoSuchFileException);
        }
    }

    @Test
    public void supprimeLesModelesDesRubriques() throws Exception {
        troisModeles();

        bean("serviceBeanDeletionNewsletter", ServiceBeanDeletionNewsletter.class).deleteByRubrique(Arrays.asList("R1", "R2"));

        assertEquals(Arrays.asList("M3"), jdbc.queryForList("SELECT INTITULE FROM MODELEMAIL", String.class));
    }

    @Test
    public void referencesDesModelesExportes() throws Exception {
        List<ModelemailBean> modeles = troisModeles();
        Map<String, NewsletterBeanExport> export = exporter(Files.createTempDirectory("export").toFile());
        // A LinkedHashMap keeps this order: M1, then an unknown key "999999" that carries M2's
        // export, then M2.
        Map<String, NewsletterBeanExport> beans = new LinkedHashMap<>();
        beans.put(String.valueOf(modeles.get(0).getId()), export.get(String.valueOf(modeles.get(0).getId())));
        beans.put("999999", export.get(String.valueOf(modeles.get(1).getId())));
        beans.put(String.valueOf(modeles.get(1).getId()), export.get(String.valueOf(modeles.get(1).getId())));

        // The result is copied into a list so that the references can be read by position.
        List<BeanReference> references = new ArrayList<>(bean("serviceNewsletterBeanReference", ServiceNewsletterBeanReference.class).check(beans, new ReferenceProcessor()));

        // The model created after the check takes the next auto-increment id, so max is the
        // highest id the check could have used. For example, if the check used up to 14, "Après"
        // gets 15 and max is 14.
        long prochain = modele("Après", "", "R9").getId();
        long max = prochain - 1;
        assertEquals(3, references.size());
        // The first reference maps the old media id "5" to the newest MEDIA id, which is
        // AUTO_INCREMENT minus one.
        assertEquals(Collections.singletonMap("5", String.valueOf(jdbc.queryForObject("SELECT AUTO_INCREMENT - 1 FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'MEDIA'", Long.class))),
            references.get(0).getNewValuesByOldValues());
        assertEquals(Arrays.asList("newsletter"), references.get(1).getModulesBySearchString().get("\"code\":\"%1$s\""));
        Map<String, String> ids = new LinkedHashMap<>();
        // M1 is mapped to max and M2 to max - 1. The "999999" key has no entry in the expected
        // map.
        ids.put(String.valueOf(modeles.get(0).getId()), String.valueOf(max));
        ids.put(String.valueOf(modeles.get(1).getId()), String.valueOf(max - 1));
        assertEquals(ids, references.get(2).getNewValuesByOldValues());
        assertEquals(Arrays.asList("newsletter"), references.get(2).getModulesBySearchString().get("\"id_modelemail\":\"%1$s\""));
        assertTrue(references.get(2).getModulesBySearchString().get("\\[formabonews;%1$s\\]").isEmpty());
        // The new ids lie above M3's id, so none of them reuses an existing model id.
        assertTrue(max - 2 >= modeles.get(2).getId());
    }

    @Test
    public void moduleVisibleDesSeulsAdministrateurs() {
        ModuleNewsletter module = bean("moduleNewsletter", ModuleNewsletter.class);

        assertTrue(module.isVisible(new AutorisationBean(Arrays.asList(NewsletterUtil.PERMISSION_ADMINISTRATION))));
        assertFalse(module.isVisible(new AutorisationBean(Arrays.asList("AUTRE/DROIT"))));
        // A null authorisation yields false rather than an exception.
        assertFalse(module.isVisible(null));
    }
}
