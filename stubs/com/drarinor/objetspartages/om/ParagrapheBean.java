// Stand-in for the host's ParagrapheBean: one paragraph of a text laid out by line and column.
package com.drarinor.objetspartages.om;

import java.io.Serializable;

public class ParagrapheBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int ligne;
    private int colonne;
    private int largeur;
    private String contenu;

    public int getLigne() {
        return ligne;
    }

    public void setLigne(int ligne) {
        this.ligne = ligne;
    }

    public int getColonne() {
        return colonne;
    }

    public void setColonne(int colonne) {
        this.colonne = colonne;
    }

    public int getLargeur() {
        return largeur;
    }

    public void setLargeur(int largeur) {
        this.largeur = largeur;
    }

    public String getContenu() {
        return contenu;
    }

    public void setContenu(String contenu) {
        this.contenu = contenu;
    }

}
