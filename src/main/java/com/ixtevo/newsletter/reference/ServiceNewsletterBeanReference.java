/*
 * Builds the reference rewrites needed when mail models are imported under new primary keys. check
 * reads beans keyed by their old model id and reserves a block of keys on the MODELEMAIL table. It
 * then walks the map, pairing each old id that still resolves to a stored model with a new id
 * counted down from the reserved value. Media on those beans are checked through
 * MediaServiceBeanReference, and the by-code and by-id references are returned after those media
 * results.
 */
package com.ixtevo.newsletter.reference;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.database.JDBCUtils;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.bean.NewsletterBeanExport;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.ixtevo.usinesite.exception.ErreurReferenceException;
import com.ixtevo.usinesite.reference.BeanReference;
import com.ixtevo.usinesite.reference.ServiceBeanReference;
import com.ixtevo.usinesite.reference.impl.MediaServiceBeanReference;
import com.ixtevo.usinesite.reference.processor.ReferenceProcessor;
import com.drarinor.utils.ContexteDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ServiceNewsletterBeanReference implements ServiceBeanReference {

    @Override
    public Collection<BeanReference> check(Map<String, ? extends Serializable> beansOrig, ReferenceProcessor referenceProcessor) throws ErreurReferenceException {
        Collection<BeanReference> referencesToUpdate = new ArrayList<>();

        // Only the first bean supplies the module id used in every search string; an empty map
        // makes next() throw NoSuchElementException.
        NewsletterBeanExport newsletterBean = (NewsletterBeanExport) beansOrig.values().iterator().next();

        Collection<String> moduleToSearch = new ArrayList<>();
        moduleToSearch.add(newsletterBean.getIdModule());

        BeanReference referencesByCode = new BeanReference();
        // The templates use Formatter syntax, where %1$s stands for the first argument.
        referencesByCode.addModulesBySearchString("\"code\":\"%1$s\"", moduleToSearch);
        BeanReference referencesById = new BeanReference();
        referencesById.addModulesBySearchString("\"id_modelemail\":\"%1$s\"", moduleToSearch);
        referencesById.addModulesBySearchString("\\[formabonews;%1$s\\]", Collections.<String>emptyList());

        Long maxIdModeleMail;

        try (ContexteDao ctxUtils = new ContexteDao()) {
            // Asks for as many keys as there are beans; the returned value is then handed out
            // downward, one per matched model.
            maxIdModeleMail = JDBCUtils.getNextAutoIncrement(ctxUtils.getConnection(), "MODELEMAIL", beansOrig.keySet().size());
        } catch (Exception e) {
            throw new ErreurReferenceException("Une erreur est survenue lors de la réservation des clés primaires.", e);
        }

        ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", ServiceModelemail.ID_BEAN, ServiceModelemail.class);
        // Keys must be numeric: Long.valueOf runs outside the try, so a bad key escapes as
        // NumberFormatException rather than ErreurReferenceException. The map's iteration order
        // decides which old id gets which new id.
        for (String oldIdModeleMail : beansOrig.keySet()) {
            newsletterBean = (NewsletterBeanExport) beansOrig.get(oldIdModeleMail);
            ModelemailBean modelemail = serviceModelemail.getById(Long.valueOf(oldIdModeleMail));

            if (modelemail != null) {
                try {
                    referencesById.addNewValueByOldValue(modelemail.getIdModelemail().toString(), maxIdModeleMail.toString());
                    if (MapUtils.isNotEmpty(newsletterBean.getMedias())) {
                        MediaServiceBeanReference mediaServiceBeanRef = new MediaServiceBeanReference();
                        mediaServiceBeanRef.addSearchStringForBean(newsletterBean, moduleToSearch);
                        referencesToUpdate.addAll(mediaServiceBeanRef.check(newsletterBean.getMedias(), referenceProcessor));
                    }
                    // Decremented only for models found, so an unmatched old id uses no new key;
                    // with a returned value of 50 and three matches the new ids are 50, 49 and 48.
                    maxIdModeleMail--;
                } catch (Exception e) {
                    throw new ErreurReferenceException("Erreur lors de la récupération des formulaires en bdd", e);
                }
            }
        }

        referencesToUpdate.add(referencesByCode);
        referencesToUpdate.add(referencesById);

        return referencesToUpdate;
    }
}
