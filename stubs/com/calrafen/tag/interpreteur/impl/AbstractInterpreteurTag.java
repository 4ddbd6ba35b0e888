// Stand-in for the host's AbstractInterpreteurTag: a tag interpreter, registered in an extension's
// Spring XML with its opening and closing tags.
package com.calrafen.tag.interpreteur.impl;

public abstract class AbstractInterpreteurTag {

    private String baliseOuvrante;

    private String baliseFermante;

    /** What replaces the tag texteAInterpreter (opening tag, parameters, closing tag). */
    public abstract String interpreterTag(String texteAInterpreter, String baliseOuvrante, String baliseFermante) throws Exception;

    public abstract String getReferenceTag(String texteAInterpreter, String baliseOuvrante, String baliseFermante);

    public String getBaliseOuvrante() {
        return baliseOuvrante;
    }

    public void setBaliseOuvrante(String baliseOuvrante) {
        this.baliseOuvrante = baliseOuvrante;
    }

    public String getBaliseFermante() {
        return baliseFermante;
    }

    public void setBaliseFermante(String baliseFermante) {
        this.baliseFermante = baliseFermante;
    }
}
