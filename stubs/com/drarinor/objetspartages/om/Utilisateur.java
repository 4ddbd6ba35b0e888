// Stand-in for the host's Utilisateur object model: gives its persistence bean.
package com.drarinor.objetspartages.om;

import com.drarinor.objetspartages.bean.UtilisateurBean;

public class Utilisateur {

    private final UtilisateurBean persistenceBean;

    public Utilisateur(UtilisateurBean persistenceBean) {
        this.persistenceBean = persistenceBean;
    }

    public UtilisateurBean getPersistenceBean() {
        return persistenceBean;
    }
}
