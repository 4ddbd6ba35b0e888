/*
 * Imports one exported newsletter: it casts the export to NewsletterBeanExport, saves its mail
 * model through ServiceModelemail, then adds its resources and medias from pathImport. It uses a
 * ContexteDao opened for this call and closed in finally.
 */
package com.ixtevo.newsletter.service.impl.beanimport;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.datasource.exceptions.AddToDataSourceException;
import com.ixtevo.newsletter.bean.NewsletterBeanExport;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.ixtevo.usinesite.utils.UASOmHelper;
import com.calrafen.extension.module.bean.AbstractBeanExport;
import com.calrafen.extension.module.service.ServiceBeanImport;
import com.drarinor.utils.ContexteDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceBeanImportNewsletter implements ServiceBeanImport<NewsletterBeanExport> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(ServiceBeanImportNewsletter.class);

    @Override
    public String importBeanExport(final AbstractBeanExport<?> beanExport, final String pathImport) {
        // An export of any other type fails here with a ClassCastException, before the model
        // service is looked up.
        NewsletterBeanExport newsLetterBeanExport = (NewsletterBeanExport) beanExport;
        ContexteDao contexteDao = new ContexteDao();
        ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
        try {
            // The model is saved before its resources are added. A failure in either step is
            // logged and rethrown to the caller.
            serviceModelemail.save(newsLetterBeanExport.getBean());
            // ressources
            UASOmHelper.addAllRessourceMediaBean(contexteDao, newsLetterBeanExport.getRessources(), newsLetterBeanExport.getMedias(), pathImport);
        } catch (Exception e) {
            // The message embeds the export's string form so that the failing newsletter can be
            // identified in the log.
            String message = String.format("Une erreur est survenue lors de l'import de la newsletter \"%s\"", newsLetterBeanExport);
            LOGGER.error(message, e);
            throw new AddToDataSourceException(message, e);
        } finally {
            // Closing happens after the error is wrapped, so the caller receives the exception
            // with the context already released.
            contexteDao.close();
        }
        // Returns null once the import succeeded.
        return null;
    }
}
