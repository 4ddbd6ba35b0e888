// Stand-in for the host's InfosSite: a site of the host (stand-in table SITE).
package com.drarinor.multisites;

import java.io.Serializable;

public class InfosSite implements Serializable {

    private static final long serialVersionUID = 1L;

    private String alias;
    private String intitule;
    private String codeRubrique;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }

    public String getCodeRubrique() {
        return codeRubrique;
    }

    public void setCodeRubrique(String codeRubrique) {
        this.codeRubrique = codeRubrique;
    }

}
