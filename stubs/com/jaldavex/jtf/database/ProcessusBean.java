// Stand-in for the host's ProcessusBean: a processus served by the front servlet on an InfoBean.
package com.jaldavex.jtf.database;

import com.drarinor.utils.ContexteUtil;
import com.jaldavex.jtf.core.InfoBean;

import java.sql.Connection;

public abstract class ProcessusBean implements OMContext {

    protected InfoBean infoBean;

    protected int etat;

    protected String ecranLogique;

    protected String action;

    protected ProcessusBean(InfoBean infoBean) {
        this.infoBean = infoBean;
    }

    /** Runs the action of the InfoBean; true when the processus is over. */
    protected abstract boolean traiterAction() throws Exception;

    public boolean executer() throws Exception {
        return traiterAction();
    }

    /** The connection of the current request's context. */
    @Override
    public Connection getConnection() {
        return ContexteUtil.getContexteUniv().getConnection();
    }
}
