/*
 * Saves, loads and deletes subscription requests by delegating to an injected
 * DemandeAbonnementDAO, which must be set before any call.
 */
package com.ixtevo.newsletter.service;

import com.ixtevo.newsletter.bean.DemandeAbonnementBean;
import com.ixtevo.newsletter.dao.impl.DemandeAbonnementDAO;

public class ServiceDemandeAbonnement {

    public static final String ID_BEAN = "serviceDemandeAbonnement";

    private DemandeAbonnementDAO demandeAbonnementDAO;

    public void setDemandeAbonnementDAO(DemandeAbonnementDAO demandeAbonnementDAO) {
        this.demandeAbonnementDAO = demandeAbonnementDAO;
    }

    /**
     * A null or zero id marks a new request and is inserted; any other id is updated in place.
     */
    public void save(DemandeAbonnementBean da) {
        if (da.getId() == null || da.getId() == 0L) {
            demandeAbonnementDAO.add(da);
        } else {
            demandeAbonnementDAO.update(da);
        }
    }

    public DemandeAbonnementBean getById(Long idDemandeAbonnement) {
        return demandeAbonnementDAO.getById(idDemandeAbonnement);
    }

    public void delete(Long idDemandeAbonnement) {
        demandeAbonnementDAO.delete(idDemandeAbonnement);
    }
}
