// Stand-in for the host's SaisieFiche: the base of form processus.
package com.drarinor.objetspartages.processus;

import com.jaldavex.jtf.core.InfoBean;
import com.jaldavex.jtf.database.ProcessusBean;

public abstract class SaisieFiche extends ProcessusBean {

    protected SaisieFiche(InfoBean infoBean) {
        super(infoBean);
    }
}
