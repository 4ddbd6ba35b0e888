/*
 * Holds one MAILING row as a plain serializable bean, with one getter and setter per column.
 * ModeleMailThread builds one per send format and saves it through ServiceMailing. The tests store
 * rows with every string column set, mostly to empty strings, rather than left null.
 */
package com.ixtevo.newsletter.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Un envoi de mailing (table MAILING).
 */
public class MailingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String email;
    private String replyTo;
    private String objet;
    /**
     * Set by ModeleMailThread from its format key: "0" for html or an empty format, "1" for text.
     */
    private String typeMime;
    /**
     * For rows built by ModeleMailThread, this is the page rendered for the model in this row's
     * format.
     */
    private String message;
    private String fichier;
    private String nomUtilisateur;
    private String codeUtilisateur;
    private String nomFichier;
    /**
     * ModeleMailThread sets it to "" when it injects a row. MailingTest stores "SENT" in another
     * row.
     */
    private String etat;
    private String errorMessage;
    /**
     * Groups the rows of one send. ModeleMailThread puts the same value on every row it saves for
     * a send: the model id, then "_", then the current millisecond count. It then runs
     * ThreadMailing with that value.
     */
    private String idNewsletter;
    /**
     * The date that Mailing.selectParDate matches in MailingTest; ModeleMailThread leaves it null.
     */
    private Date datePurge;
    private Date dateCreation;
    private String type;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getObjet() {
        return objet;
    }

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public String getTypeMime() {
        return typeMime;
    }

    public void setTypeMime(String typeMime) {
        this.typeMime = typeMime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFichier() {
        return fichier;
    }

    public void setFichier(String fichier) {
        this.fichier = fichier;
    }

    public String getNomUtilisateur() {
        return nomUtilisateur;
    }

    public void setNomUtilisateur(String nomUtilisateur) {
        this.nomUtilisateur = nomUtilisateur;
    }

    public String getCodeUtilisateur() {
        return codeUtilisateur;
    }

    public void setCodeUtilisateur(String codeUtilisateur) {
        this.codeUtilisateur = codeUtilisateur;
    }

    public String getNomFichier() {
        return nomFichier;
    }

    public void setNomFichier(String nomFichier) {
        this.nomFichier = nomFichier;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getIdNewsletter() {
        return idNewsletter;
    }

    public void setIdNewsletter(String idNewsletter) {
        this.idNewsletter = idNewsletter;
    }

    public Date getDatePurge() {
        return datePurge;
    }

    public void setDatePurge(Date datePurge) {
        this.datePurge = datePurge;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
