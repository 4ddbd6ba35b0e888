/*
 * Persistence object for newsletter mailing records, in which every property accessor reads or
 * writes the inherited persistenceBean. The constructor looks up the newsletter ServiceMailing
 * from the application context. The selection methods fill the inherited currentSelect list and
 * its iterator and return the row count, so callers can then step through the results. init resets
 * the bean to empty strings, id 0 and the current time as creation date.
 */
package com.ixtevo.newsletter.om;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.ixtevo.newsletter.bean.MailingBean;
import com.ixtevo.newsletter.dao.impl.MailingDAO;
import com.ixtevo.newsletter.service.ServiceMailing;
import com.drarinor.objetspartages.om.AbstractOm;
import com.drarinor.utils.sql.Operateur;
import com.drarinor.utils.sql.clause.ClauseWhere;
import com.drarinor.utils.sql.criterespecifique.ConditionHelper;
import com.drarinor.utils.sql.operande.TypeOperande;

import java.util.Date;

public class Mailing extends AbstractOm<MailingBean, MailingDAO> {
    
    private final ServiceMailing serviceMailing;
    
    public Mailing() {
        // The service is resolved once per instance, here, and kept in a final field for the
        // select methods.
        this.serviceMailing = ApplicationContextManager.getBean("newsletter", "serviceMailing", ServiceMailing.class); 
    }

    @Override
    public void init() {
        // The purge date is not reset here, so it keeps whatever value the bean already holds.
        setIdMailing(0L);
        setEmail("");
        setNomUtilisateur("");
        setReplyTo("");
        setObjet("");
        setTypeMime("");
        setMessage("");
        setFichier("");
        setNomFichier("");
        setEtat("");
        setErrorMessage("");
        setIdNewsletter("");
        setCodeUtilisateur("");
        // The creation date is the time at which init runs.
        setDateCreation(new Date(System.currentTimeMillis()));
        setType("");
    }

    public int select(String emailUtilisateur, String idNewsletter) throws Exception {
        // Both the list and the iterator are replaced, so each call restarts iteration from the
        // first match; the return value is the match count.
        currentSelect = serviceMailing.getByEmailAndIdNewsLetter(emailUtilisateur, idNewsletter);
        currentSelectIt = currentSelect.iterator();
        return currentSelect.size();
    }    
    
	public int selectParDate(Date date) throws Exception {
		// Keeps rows whose DATE_PURGE is on or after the given date; the condition is formatted to
		// SQL and passed to the inherited select(String).
		ClauseWhere whereDate = new ClauseWhere(
				ConditionHelper.genericConditionSurColonne("DATE_PURGE", date, TypeOperande.DATE,
						Operateur.GREATER_EQUALS));		
		return select(whereDate.formaterSQL());
	}

    public int selectParObjetTypeDateCreationEtPublic(String objet, String type, Date dateDebut, Date dateFin, boolean publicInterne) throws Exception {
		// The list and iterator are reset in the same way as in select, with rows filtered by
		// subject, type, a creation-date range and the public flag.
		currentSelect = serviceMailing.getByObjectTypeCreationDatePublic(objet, type, dateDebut, dateFin, publicInterne);
		currentSelectIt = currentSelect.iterator();
		return currentSelect.size();
    }
    
    public Long getIdMailing() {
        // init sets this id to 0L.
        return persistenceBean.getId();
    }

    public void setIdMailing(Long id) {
        persistenceBean.setId(id);
    }    

    public String getEmail() {
        return persistenceBean.getEmail();
    }
    
    public void setEmail(String email) {
        persistenceBean.setEmail(email);
    } 
    
    public String getCodeUtilisateur() {
        return persistenceBean.getCodeUtilisateur();
    }
    
    public void setCodeUtilisateur(String codeUtilisateur) {
        persistenceBean.setCodeUtilisateur(codeUtilisateur);
    }    
    
    public String getNomUtilisateur() {
        return persistenceBean.getNomUtilisateur();
    }

    public void setNomUtilisateur(String nomUtilisateur) {
        persistenceBean.setNomUtilisateur(nomUtilisateur);
    }    

    public String getReplyTo() {
        return persistenceBean.getReplyTo();
    }
    
    public void setReplyTo(String replyTo) {
        persistenceBean.setReplyTo(replyTo);
    }

    public String getObjet() {
        return persistenceBean.getObjet();
    }
    
    public void setObjet(String objet) {
        persistenceBean.setObjet(objet);
    }
    
    public String getTypeMime() {
        return persistenceBean.getTypeMime();
    }
    
    public void setTypeMime(String typeMime) {
        persistenceBean.setTypeMime(typeMime);
    }
    
    public String getMessage() {
        return persistenceBean.getMessage();
    }
    
    public void setMessage(String message) {
        persistenceBean.setMessage(message);
    }
    
    public String getFichier() {
        return persistenceBean.getFichier();
    }
    
    public void setFichier(String fichier) {
        persistenceBean.setFichier(fichier);
    }
    
    public String getNomFichier() {
        return persistenceBean.getNomFichier();
    }
    
    public void setNomFichier(String nomFichier) {
        persistenceBean.setNomFichier(nomFichier);
    }

    public String getEtat() {
        return persistenceBean.getEtat();
    }
    
    public void setEtat(String etat) {
        persistenceBean.setEtat(etat);
    }
    
    public String getErrorMessage() {
        return persistenceBean.getErrorMessage();
    }
    
    public void setErrorMessage(String errorMessage) {
        persistenceBean.setErrorMessage(errorMessage);
    }
    
    public String getIdNewsletter() {
        return persistenceBean.getIdNewsletter();
    }
    
    public void setIdNewsletter(String idNewsletter) {
        persistenceBean.setIdNewsletter(idNewsletter);
    }
    
    public Date getDatePurge() {
        return persistenceBean.getDatePurge();
    }
    
    public void setDatePurge(Date datePurge) {
        persistenceBean.setDatePurge(datePurge);
    }
    
    public String getType() {
        return persistenceBean.getType();
    }
    
    public void setType(String type) {
        persistenceBean.setType(type);
    }

    public Date getDateCreation() {
        return persistenceBean.getDateCreation();
    }
    
    public void setDateCreation(Date dateCreation) {
        persistenceBean.setDateCreation(dateCreation);
    }  
}
