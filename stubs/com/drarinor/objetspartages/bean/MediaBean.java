// Stand-in for the host's MediaBean: a media (stand-in table MEDIA); source is its file, under the core setting medias.path.
package com.drarinor.objetspartages.bean;

import java.io.Serializable;

public class MediaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String titre;
    private String source;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
