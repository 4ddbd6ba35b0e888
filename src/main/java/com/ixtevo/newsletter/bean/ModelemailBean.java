/*
 * Holds one MODELEMAIL row, a mail model, as a serializable bean with a getter and setter pair per
 * field, plus getIdModelemail and setIdModelemail over the same id. ModeleMailThread reads its id,
 * subject, type, title and responsible codes to inject a send. The tests build it through
 * ServiceModelemail.save.
 */
package com.ixtevo.newsletter.bean;

import java.io.Serializable;

/**
 * Modèle de mail (table MODELEMAIL). Les champs sont protégés : ModelemailDB les renseigne directement.
 */
public class ModelemailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Backs both getId and getIdModelemail, so either setter overwrites the value the other set.
     * The tests read it after ServiceModelemail.save, which fills it for a new model.
     */
    protected Long id;
    protected String type;
    /**
     * The tests use "" for a current model and "0003" for one that a plain select leaves out but
     * selectParEtat("0003") finds.
     */
    protected String etat;
    protected String public_interne;
    protected String numero;
    protected String intitule;
    /**
     * A ";"-separated list of user codes. ModeleMailThread keeps only the part before the first
     * ";" and uses that user's address as the reply-to.
     */
    protected String codeResponsables;
    protected String objet;
    /**
     * May hold paragraph blocks written as "[paragraphe;line;column;width]text[/paragraphe]",
     * which Modelemail parses and rebuilds.
     */
    protected String contenu;
    /**
     * May hold tags such as "[lien_desabonnement;id*label]", which Modelemail.getFormatedPied
     * turns into links.
     */
    protected String pied;
    protected String codeRubrique;
    protected String codeRattachement;
    /**
     * A media id for a banner; the test helper stores 0. Modelemail.checkCodesLibelleMedia refuses
     * a media id that a stored model uses here.
     */
    protected Long idBandeauBas;
    protected Long idBandeauHaut;
    protected String diffusionPublicVise;
    /**
     * A ";"-separated list of user codes, while diffusionPublicVise holds groups written as
     * "[.../code]". A user matched by either one gets this model in their subscription list.
     */
    protected String utilisateursVises;
    protected String formatEnvoi;
    protected String actionInscription;

    /** Même valeur que getId : l'identifiant du modèle (ID_MODELE_MAIL). */
    public Long getIdModelemail() {
        return id;
    }

    public void setIdModelemail(Long idModelemail) {
        this.id = idModelemail;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getPublicInterne() {
        return public_interne;
    }

    public void setPublicInterne(String public_interne) {
        this.public_interne = public_interne;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }

    public String getCodeResponsables() {
        return codeResponsables;
    }

    public void setCodeResponsables(String codeResponsables) {
        this.codeResponsables = codeResponsables;
    }

    public String getObjet() {
        return objet;
    }

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public String getContenu() {
        return contenu;
    }

    public void setContenu(String contenu) {
        this.contenu = contenu;
    }

    public String getPied() {
        return pied;
    }

    public void setPied(String pied) {
        this.pied = pied;
    }

    public String getCodeRubrique() {
        return codeRubrique;
    }

    public void setCodeRubrique(String codeRubrique) {
        this.codeRubrique = codeRubrique;
    }

    public String getCodeRattachement() {
        return codeRattachement;
    }

    public void setCodeRattachement(String codeRattachement) {
        this.codeRattachement = codeRattachement;
    }

    public Long getIdBandeauBas() {
        return idBandeauBas;
    }

    public void setIdBandeauBas(Long idBandeauBas) {
        this.idBandeauBas = idBandeauBas;
    }

    public Long getIdBandeauHaut() {
        return idBandeauHaut;
    }

    public void setIdBandeauHaut(Long idBandeauHaut) {
        this.idBandeauHaut = idBandeauHaut;
    }

    public String getDiffusionPublicVise() {
        return diffusionPublicVise;
    }

    public void setDiffusionPublicVise(String diffusionPublicVise) {
        this.diffusionPublicVise = diffusionPublicVise;
    }

    public String getUtilisateursVises() {
        return utilisateursVises;
    }

    public void setUtilisateursVises(String utilisateursVises) {
        this.utilisateursVises = utilisateursVises;
    }

    public String getFormatEnvoi() {
        return formatEnvoi;
    }

    public void setFormatEnvoi(String formatEnvoi) {
        this.formatEnvoi = formatEnvoi;
    }

    public String getActionInscription() {
        return actionInscription;
    }

    public void setActionInscription(String actionInscription) {
        this.actionInscription = actionInscription;
    }

}
