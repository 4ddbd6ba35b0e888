// Stand-in for the host's UASOmHelper: copies beans, and stores imported resources and media
// (stand-in tables RESSOURCE and MEDIA, files under the core setting medias.path).
package com.ixtevo.usinesite.utils;

import com.calrafen.core.config.PropertyHelper;
import com.drarinor.objetspartages.bean.MediaBean;
import com.drarinor.objetspartages.bean.RessourceBean;
import com.drarinor.utils.ContexteDao;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public final class UASOmHelper {

    private UASOmHelper() {
    }

    public static void copyProperties(Object destination, Object source) {
        BeanUtils.copyProperties(source, destination);
    }

    /** Stores the media (their files taken from pathImport) and the resources, with their ids. */
    public static void addAllRessourceMediaBean(ContexteDao ctx, List<RessourceBean> ressources, Map<String, MediaBean> medias, String pathImport) throws Exception {
        if (medias != null) {
            for (MediaBean media : medias.values()) {
                try (PreparedStatement stmt = ctx.getConnection().prepareStatement("REPLACE INTO MEDIA (ID_MEDIA, TITRE, SOURCE) VALUES (?, ?, ?)")) {
                    stmt.setObject(1, media.getId());
                    stmt.setString(2, media.getTitre());
                    stmt.setString(3, media.getSource());
                    stmt.executeUpdate();
                }
                File cible = new File(PropertyHelper.getCoreProperty("medias.path"), media.getSource());
                cible.getParentFile().mkdirs();
                Files.copy(new File(pathImport, media.getSource()).toPath(), cible.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (ressources != null) {
            for (RessourceBean ressource : ressources) {
                try (PreparedStatement stmt = ctx.getConnection().prepareStatement("REPLACE INTO RESSOURCE (ID_RESSOURCE, ID_MEDIA, CODE_PARENT) VALUES (?, ?, ?)")) {
                    stmt.setObject(1, ressource.getId());
                    stmt.setObject(2, ressource.getIdMedia());
                    stmt.setString(3, ressource.getCodeParent());
                    stmt.executeUpdate();
                }
            }
        }
    }
}
