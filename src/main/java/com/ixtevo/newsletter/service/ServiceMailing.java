/*
 * Thin service over MailingDAO for mailing records: save chooses insert or update from the id, and
 * the query methods forward their arguments to a matching DAO call, with only the email lookup
 * adding a choice of its own. The DAO must be injected through its setter before use.
 */
package com.ixtevo.newsletter.service;

import com.ixtevo.newsletter.bean.MailingBean;
import com.ixtevo.newsletter.dao.impl.MailingDAO;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ServiceMailing {

    public static final String ID_BEAN = "serviceMailing";

    // DAO setter injection
    private MailingDAO mailingDAO;

    public void setMailingDAO(MailingDAO mailingDAO) {
        this.mailingDAO = mailingDAO;
    }

    // Service method
    public void save(MailingBean mailing) {
        // Null or 0 means unsaved, so add is used; any other id goes to update.
        if (mailing.getId() == null || mailing.getId() == 0L) {
            mailingDAO.add(mailing);
        } else {
            mailingDAO.update(mailing);
        }
    }

    public void delete(Long id) {
        mailingDAO.delete(id);
    }

    public MailingBean getById(Long id) {
        return mailingDAO.getById(id);
    }

    public List<MailingBean> getByEmailAndIdNewsLetter(String email, String idNewsletter) {

        List<MailingBean> results;
        // A null, empty or whitespace-only email drops the email filter, so the result is all
        // mailings of the newsletter; for example an email of "  " behaves like getByIdNewsLetter.
        if (StringUtils.isNotBlank(email)) {
            results = mailingDAO.getByEmailAndIdNewsLetter(email, idNewsletter);
        } else {
            results = mailingDAO.getByIdNewsletter(idNewsletter);
        }

        return results;
    }

    public List<MailingBean> getByObjectTypeCreationDatePublic(String object, String type, Date startDate, Date endDate, boolean internPublic) {
        return mailingDAO.getByObjectTypeCreationDatePublic(object, type, startDate, endDate, internPublic);
    }

    public List<MailingBean> getByIdNewsLetter(String idNewsletter) {
        return mailingDAO.getByIdNewsletter(idNewsletter);
    }

    public List<MailingBean> getAllMailings() {
        return mailingDAO.getAll();
    }

    public List<MailingBean> getByIdNewsLetterAndState(String id, String state) {
        return mailingDAO.getByIdNewsletterAndState(id, state);
    }

    /**
     * Returns the DAO's count as given, without loading the mailings here.
     */
    public Integer getCountOfIdNewsLetterAndState(String id, String state) {
        return mailingDAO.getCountOfIdNewsLetterAndState(id, state);
    }

    /**
     * Paged variant: limit and offset go straight to the DAO.
     */
    public List<MailingBean> getByIdNewsLetterAndState(String id, String state, Integer limit, Integer offset) {
        return mailingDAO.getByIdNewsletterAndState(id, state, limit, offset);
    }

    public List<MailingBean> getByState(String state) {
        return mailingDAO.getByState(state);
    }

    /**
     * sortBy is passed unchanged; how it is checked or applied is left to the DAO.
     */
    public List<MailingBean> getByIdNewsletterAndStateOrdered(String idNewsletter, String state, String sortBy) {
        return mailingDAO.getByIdNewsletterAndStateOrdered(idNewsletter, state, sortBy);
    }
}
