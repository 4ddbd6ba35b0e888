/*
 * Checks the mailing service against the test database: create, read, update and delete, each
 * lookup by e-mail, newsletter id and state, the paging arguments, ordering, and the archive
 * search over grouped HTML sends. Rows are created in a known order and results reduced to e-mail
 * lists, so order and content are checked together.
 */
package com.ixtevo.newsletter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtevo.newsletter.AbstractNewsletterTest;
import com.ixtevo.newsletter.bean.MailingBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;

public class ServiceMailingTest extends AbstractNewsletterTest {

    private MailingBean mailing(String email, String idNewsletter, String etat) {
        // Fills the remaining fields with "0", "Objet", "T" and the current time; the archive test
        // varies them.
        return mailing(email, idNewsletter, etat, "0", "Objet", "T", new Date());
    }

    private static List<String> emails(List<MailingBean> mailings) {
        // Keeps the service's order so ordered assertions compare lists directly.
        List<String> emails = new ArrayList<>();
        for (MailingBean mailing : mailings) {
            emails.add(mailing.getEmail());
        }
        return emails;
    }

    @Test
    public void enregistreLitModifieEtSupprimeUnMailing() {
        MailingBean bean = mailing("a@exemple.fr", "1_1", "");
        assertEquals("a@exemple.fr", serviceMailing.getById(bean.getId()).getEmail());

        bean.setEtat("SENT");
        serviceMailing.save(bean);
        assertEquals("SENT", serviceMailing.getById(bean.getId()).getEtat());

        serviceMailing.delete(bean.getId());
        // After delete the lookup yields null instead of failing.
        assertNull(serviceMailing.getById(bean.getId()));
    }

    @Test
    public void unEmailVideRendToutLeMailingDeLaNewsletter() {
        mailing("a@exemple.fr", "1_1", "");
        mailing("b@exemple.fr", "1_1", "");
        mailing("a@exemple.fr", "2_1", "");

        assertEquals(Arrays.asList("a@exemple.fr"), emails(serviceMailing.getByEmailAndIdNewsLetter("a@exemple.fr", "1_1")));
        // A blank e-mail drops that filter: both mailings of 1_1 come back, as with the lookup by
        // newsletter alone.
        assertEquals(2, serviceMailing.getByEmailAndIdNewsLetter(" ", "1_1").size());
        assertEquals(2, serviceMailing.getByIdNewsLetter("1_1").size());
    }

    @Test
    public void listesParEtat() {
        mailing("a@exemple.fr", "1_1", "");
        mailing("b@exemple.fr", "1_1", "SENT");
        mailing("c@exemple.fr", "2_1", "");

        assertEquals(Arrays.asList("a@exemple.fr", "b@exemple.fr", "c@exemple.fr"), emails(serviceMailing.getAllMailings()));
        assertEquals(Arrays.asList("b@exemple.fr"), emails(serviceMailing.getByState("SENT")));
        assertEquals(Arrays.asList("a@exemple.fr"), emails(serviceMailing.getByIdNewsLetterAndState("1_1", "")));
        // An empty newsletter id drops that filter while the empty state still matches: a and c,
        // one from each newsletter.
        assertEquals(2, serviceMailing.getByIdNewsLetterAndState("", "").size());
        assertEquals(Integer.valueOf(1), serviceMailing.getCountOfIdNewsLetterAndState("1_1", ""));
    }

    @Test
    public void leTroisiemeArgumentPagineEstLaLimite() {
        mailing("a@exemple.fr", "1_1", "");
        mailing("b@exemple.fr", "1_1", "");
        mailing("c@exemple.fr", "1_1", "");

        // With three rows, 2 and null give two; 2 and 2 give one, the row left after two are
        // skipped.
        assertEquals(2, serviceMailing.getByIdNewsLetterAndState("1_1", "", 2, null).size());
        assertEquals(1, serviceMailing.getByIdNewsLetterAndState("1_1", "", 2, 2).size());
    }

    @Test
    public void triAscendantOuDescendantSeulement() {
        mailing("a@exemple.fr", "1_1", "");
        mailing("b@exemple.fr", "1_1", "");

        assertEquals(Arrays.asList("a@exemple.fr", "b@exemple.fr"), emails(serviceMailing.getByIdNewsletterAndStateOrdered("1_1", "", "ASC")));
        assertEquals(Arrays.asList("b@exemple.fr", "a@exemple.fr"), emails(serviceMailing.getByIdNewsletterAndStateOrdered("1_1", "", "DESC")));
        // Only ASC and DESC change the order; any other text still returns both rows without an
        // error.
        assertEquals(2, serviceMailing.getByIdNewsletterAndStateOrdered("1_1", "", "id; DROP TABLE MAILING").size());
    }

    @Test
    public void archivesDesEnvoisHtmlGroupes() {
        Date dixDecembre = new LocalDate(2026, 12, 10).toDate();
        mailing("[a@exemple.fr]", "1_1", "SENT", "0", "Lettre des sports", "T1", dixDecembre);
        mailing("[b@exemple.fr]", "2_1", "SENT", "0", "Lettre culture", "T2", new LocalDate(2026, 12, 12).toDate());
        mailing("c@exemple.fr", "3_1", "SENT", "0", "Lettre des sports", "T1", dixDecembre);
        mailing("[d@exemple.fr]", "4_1", "SENT", "1", "Lettre des sports", "T1", dixDecembre);
        mailing("[e@exemple.fr]", "5_1", "", "0", "Lettre des sports", "T1", dixDecembre);

        // Only rows with a bracketed e-mail, state SENT and "0" as fourth helper argument come
        // back: c, d and e each miss one. "0000" as type means any type.
        assertEquals(Arrays.asList("[a@exemple.fr]", "[b@exemple.fr]"), emails(serviceMailing.getByObjectTypeCreationDatePublic(null, "0000", null, null, false)));
        // The object filter matches a word inside the subject.
        assertEquals(Arrays.asList("[a@exemple.fr]"), emails(serviceMailing.getByObjectTypeCreationDatePublic("sports", null, null, null, false)));
        assertEquals(Arrays.asList("[b@exemple.fr]"), emails(serviceMailing.getByObjectTypeCreationDatePublic(null, "T2", null, null, false)));
        // A start day between a's and b's keeps only b.
        assertEquals(Arrays.asList("[b@exemple.fr]"), emails(serviceMailing.getByObjectTypeCreationDatePublic(null, null, new LocalDate(2026, 12, 11).toDate(), null, false)));
        // An end day equal to a's day still includes a, so the end bound is inclusive.
        assertEquals(Arrays.asList("[a@exemple.fr]"), emails(serviceMailing.getByObjectTypeCreationDatePublic(null, null, null, dixDecembre, false)));
        assertEquals(Arrays.asList("[a@exemple.fr]"), emails(serviceMailing.getByObjectTypeCreationDatePublic(null, null, null, new LocalDate(2026, 12, 11).toDate(), false)));
    }
}
