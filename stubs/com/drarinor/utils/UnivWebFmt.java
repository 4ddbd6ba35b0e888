// Stand-in for the host's UnivWebFmt: interprets the tags that the extensions register in a text.
package com.drarinor.utils;

import com.calrafen.tag.interpreteur.impl.AbstractInterpreteurTag;
import com.jaldavex.jtf.core.ApplicationContextManager;

public final class UnivWebFmt {

    private UnivWebFmt() {
    }

    /**
     * Replaces each tag (opening tag ... closing tag) of each registered interpreter with what
     * its interpreterTag returns. A null text gives "".
     */
    public static String formaterEnHTML(ContexteUniv ctx, String texte) throws Exception {
        if (texte == null) {
            return "";
        }
        for (AbstractInterpreteurTag interpreteur : ApplicationContextManager.getBeansOfType(AbstractInterpreteurTag.class)) {
            String ouvrante = interpreteur.getBaliseOuvrante();
            String fermante = interpreteur.getBaliseFermante();
            int debut = texte.indexOf(ouvrante);
            while (debut != -1) {
                int fin = texte.indexOf(fermante, debut + ouvrante.length());
                if (fin == -1) {
                    break;
                }
                fin += fermante.length();
                String resultat = interpreteur.interpreterTag(texte.substring(debut, fin), ouvrante, fermante);
                texte = texte.substring(0, debut) + resultat + texte.substring(fin);
                debut = texte.indexOf(ouvrante, debut + resultat.length());
            }
        }
        return texte;
    }
}
