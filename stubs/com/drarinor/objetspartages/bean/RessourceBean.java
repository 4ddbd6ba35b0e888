// Stand-in for the host's RessourceBean: a media attached to an object (stand-in table RESSOURCE).
package com.drarinor.objetspartages.bean;

import java.io.Serializable;

public class RessourceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long idMedia;
    private String codeParent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(Long idMedia) {
        this.idMedia = idMedia;
    }

    public String getCodeParent() {
        return codeParent;
    }

    public void setCodeParent(String codeParent) {
        this.codeParent = codeParent;
    }

}
