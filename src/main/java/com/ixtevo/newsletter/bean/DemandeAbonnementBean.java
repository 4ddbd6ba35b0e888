/*
 * Carries one subscription request awaiting confirmation as a plain serializable bean:
 * DemandeAbonnementDAO fills it from a DEMANDE_ABONNEMENT row and writes every field back through
 * these getters.
 */
package com.ixtevo.newsletter.bean;

import java.io.Serializable;

/**
 * Demande d'abonnement en attente de confirmation (table DEMANDE_ABONNEMENT).
 */
public class DemandeAbonnementBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * DemandeAbonnementDAO.add assigns it a random value in 0..Long.MAX_VALUE just before the
     * insert. It then serves as the row key for update and for the row mapper, and
     * getIdDemandeAbonnement returns the same field.
     */
    private Long id;
    private String adresseMailUtilisateur;
    private String codeUtilisateur;
    private String listeModelesMails;
    private String formatSouhaite;

    /** Même valeur que getId. */
    public Long getIdDemandeAbonnement() {
        return id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdresseMailUtilisateur() {
        return adresseMailUtilisateur;
    }

    public void setAdresseMailUtilisateur(String adresseMailUtilisateur) {
        this.adresseMailUtilisateur = adresseMailUtilisateur;
    }

    public String getCodeUtilisateur() {
        return codeUtilisateur;
    }

    public void setCodeUtilisateur(String codeUtilisateur) {
        this.codeUtilisateur = codeUtilisateur;
    }

    public String getListeModelesMails() {
        return listeModelesMails;
    }

    public void setListeModelesMails(String listeModelesMails) {
        this.listeModelesMails = listeModelesMails;
    }

    public String getFormatSouhaite() {
        return formatSouhaite;
    }

    public void setFormatSouhaite(String formatSouhaite) {
        this.formatSouhaite = formatSouhaite;
    }

}
