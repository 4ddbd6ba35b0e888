// Stand-in for the host's InfoBean: the data of one request to the front servlet, the screens
// chosen by the processus and its error messages.
package com.jaldavex.jtf.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoBean {

    private final Map<String, Object> valeurs = new HashMap<>();

    private final List<String> messagesErreur = new ArrayList<>();

    private String actionUtilisateur;

    private String ecranLogique;

    private String ecranPhysique;

    public Object get(String key) {
        return valeurs.get(key);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(valeurs.get(key));
    }

    /** Null for an absent key. */
    public String getString(String key) {
        Object valeur = valeurs.get(key);
        return valeur == null ? null : valeur.toString();
    }

    public void set(String key, Object value) {
        valeurs.put(key, value);
    }

    public String getActionUtilisateur() {
        return actionUtilisateur;
    }

    public void setActionUtilisateur(String actionUtilisateur) {
        this.actionUtilisateur = actionUtilisateur;
    }

    public String getEcranLogique() {
        return ecranLogique;
    }

    public void setEcranLogique(String ecranLogique) {
        this.ecranLogique = ecranLogique;
    }

    public String getEcranPhysique() {
        return ecranPhysique;
    }

    public void setEcranPhysique(String ecranPhysique) {
        this.ecranPhysique = ecranPhysique;
    }

    public void addMessageErreur(String message) {
        messagesErreur.add(message);
    }

    public List<String> getMessagesErreur() {
        return messagesErreur;
    }
}
