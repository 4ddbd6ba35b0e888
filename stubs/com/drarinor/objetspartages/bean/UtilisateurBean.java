// Stand-in for the host's UtilisateurBean: a user (stand-in table UTILISATEUR).
package com.drarinor.objetspartages.bean;

import java.io.Serializable;

public class UtilisateurBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private String nom;
    private String adresseMail;
    private String motDePasse;
    private String codeLdap;
    private String formatEnvoi;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getAdresseMail() {
        return adresseMail;
    }

    public void setAdresseMail(String adresseMail) {
        this.adresseMail = adresseMail;
    }

    public String getMotDePasse() {
        return motDePasse;
    }

    public void setMotDePasse(String motDePasse) {
        this.motDePasse = motDePasse;
    }

    public String getCodeLdap() {
        return codeLdap;
    }

    public void setCodeLdap(String codeLdap) {
        this.codeLdap = codeLdap;
    }

    public String getFormatEnvoi() {
        return formatEnvoi;
    }

    public void setFormatEnvoi(String formatEnvoi) {
        this.formatEnvoi = formatEnvoi;
    }

}
