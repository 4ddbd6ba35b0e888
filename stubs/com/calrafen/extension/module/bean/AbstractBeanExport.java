// Stand-in for the host's AbstractBeanExport: an exported object with its module, resources and
// media.
package com.calrafen.extension.module.bean;

import com.drarinor.objetspartages.bean.MediaBean;
import com.drarinor.objetspartages.bean.RessourceBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class AbstractBeanExport<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String idModule;

    private T bean;

    private List<RessourceBean> ressources;

    private Map<String, MediaBean> medias;

    public String getIdModule() {
        return idModule;
    }

    public void setIdModule(String idModule) {
        this.idModule = idModule;
    }

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public List<RessourceBean> getRessources() {
        return ressources;
    }

    public void setRessources(List<RessourceBean> ressources) {
        this.ressources = ressources;
    }

    public Map<String, MediaBean> getMedias() {
        return medias;
    }

    public void setMedias(Map<String, MediaBean> medias) {
        this.medias = medias;
    }
}
