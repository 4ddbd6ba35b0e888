/*
 * Checks Mailing's selections against rows stored through its persistence bean. Also checks that
 * init resets the fields and stamps the creation date.
 */
package com.ixtevo.newsletter.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.MailingBean;

import java.util.Date;

import org.joda.time.LocalDate;
import org.junit.Test;

public class MailingTest extends AbstractNewsletterTest {

    private void mailing(String email, String etat, String typeMime, Date datePurge) {
        Mailing mailing = new Mailing();
        // init runs first, so the fields not set below are filled before save.
        mailing.init();
        mailing.setEmail(email);
        mailing.setIdNewsletter("1_1");
        mailing.setEtat(etat);
        mailing.setTypeMime(typeMime);
        mailing.setObjet("Lettre");
        mailing.setDatePurge(datePurge);
        serviceMailing.save(mailing.getPersistenceBean());
    }

    @Test
    public void selectionsParEmailDatePurgeEtArchive() throws Exception {
        mailing("a@exemple.fr", "", "0", new LocalDate(2026, 12, 1).toDate());
        mailing("[b@exemple.fr]", "SENT", "0", new LocalDate(2026, 12, 20).toDate());
        Mailing mailing = new Mailing();

        assertEquals(1, mailing.select("a@exemple.fr", "1_1"));
        assertTrue(mailing.nextItem());
        assertEquals("a@exemple.fr", mailing.getEmail());
        assertFalse(mailing.nextItem());
        assertEquals(2, mailing.select("", "1_1"));

        // Only the second row has this purge date.
        assertEquals(1, mailing.selectParDate(new LocalDate(2026, 12, 20).toDate()));
        assertTrue(mailing.nextItem());
        assertEquals("[b@exemple.fr]", mailing.getEmail());

        // Of the two "Lettre" rows, only the one in state SENT comes back here.
        assertEquals(1, mailing.selectParObjetTypeDateCreationEtPublic("Lettre", "", null, new Date(), false));
        assertTrue(mailing.nextItem());
        assertEquals("SENT", mailing.getEtat());
    }

    @Test
    public void initViderLesChampsEtDateLaCreation() {
        Mailing mailing = new Mailing();
        mailing.setEmail("a@exemple.fr");
        // init runs after setEmail and clears it, as the asserts below show.
        mailing.init();
        MailingBean bean = mailing.getPersistenceBean();

        assertEquals(Long.valueOf(0L), bean.getId());
        assertEquals("", bean.getEmail());
        assertEquals("", bean.getFichier());
        // The creation date must lie within five seconds of now.
        assertTrue(new Date().getTime() - bean.getDateCreation().getTime() < 5000);
    }
}
