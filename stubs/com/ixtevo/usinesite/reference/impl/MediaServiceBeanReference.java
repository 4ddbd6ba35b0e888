// Stand-in for the host's MediaServiceBeanReference: the media of exported beans get new ids,
// reserved in the stand-in table MEDIA.
package com.ixtevo.usinesite.reference.impl;

import com.drarinor.utils.ContexteDao;
import com.calrafen.extension.module.bean.AbstractBeanExport;
import com.ixtevo.usinesite.exception.ErreurReferenceException;
import com.ixtevo.usinesite.reference.BeanReference;
import com.ixtevo.usinesite.reference.ServiceBeanReference;
import com.ixtevo.usinesite.reference.processor.ReferenceProcessor;
import com.jaldavex.jtf.database.JDBCUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class MediaServiceBeanReference implements ServiceBeanReference {

    private final BeanReference reference = new BeanReference();

    /** The media ids are searched in these modules, as the bean's fields and media tags write them. */
    public void addSearchStringForBean(AbstractBeanExport<?> bean, Collection<String> modules) {
        reference.addModulesBySearchString("\"id_media\":\"%1$s\"", modules);
        reference.addModulesBySearchString("\\[media;%1$s\\]", modules);
    }

    /** One new MEDIA key per media, the highest to the first. */
    @Override
    public Collection<BeanReference> check(Map<String, ? extends Serializable> medias, ReferenceProcessor referenceProcessor) throws ErreurReferenceException {
        long idMedia;
        try (ContexteDao ctx = new ContexteDao()) {
            idMedia = JDBCUtils.getNextAutoIncrement(ctx.getConnection(), "MEDIA", medias.size());
        } catch (Exception e) {
            throw new ErreurReferenceException("Réservation des clés des médias impossible", e);
        }
        for (String oldId : medias.keySet()) {
            reference.addNewValueByOldValue(oldId, String.valueOf(idMedia--));
        }
        return Collections.singletonList(reference);
    }
}
