// Stand-in for the host's UASServicesHelper: the media of resources (stand-in table MEDIA), their
// files copied from the core setting medias.path under pathExport.
package com.ixtevo.usinesite.utils;

import com.calrafen.core.config.PropertyHelper;
import com.drarinor.objetspartages.bean.MediaBean;
import com.drarinor.objetspartages.bean.RessourceBean;
import com.jaldavex.jtf.core.ApplicationContextManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public final class UASServicesHelper {

    private UASServicesHelper() {
    }

    /** The media of the resources by id. */
    public static Map<String, MediaBean> getMediasByRessources(List<RessourceBean> ressources, String pathExport) throws Exception {
        JdbcTemplate jdbc = new JdbcTemplate(ApplicationContextManager.getCoreContextBean("dataSource", DataSource.class));
        Map<String, MediaBean> medias = new HashMap<>();
        for (RessourceBean ressource : ressources) {
            for (MediaBean media : jdbc.query("SELECT ID_MEDIA AS ID, TITRE, SOURCE FROM MEDIA WHERE ID_MEDIA = ?", new BeanPropertyRowMapper<>(MediaBean.class), ressource.getIdMedia())) {
                File cible = new File(pathExport, media.getSource());
                cible.getParentFile().mkdirs();
                Files.copy(new File(PropertyHelper.getCoreProperty("medias.path"), media.getSource()).toPath(), cible.toPath(), StandardCopyOption.REPLACE_EXISTING);
                medias.put(String.valueOf(media.getId()), media);
            }
        }
        return medias;
    }
}
