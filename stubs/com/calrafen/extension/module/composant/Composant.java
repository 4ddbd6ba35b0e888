// Stand-in for the host's Composant: a back-office module of an extension.
package com.calrafen.extension.module.composant;

import com.drarinor.objetspartages.om.AutorisationBean;

public abstract class Composant {

    public abstract boolean isVisible(AutorisationBean autorisation);
}
