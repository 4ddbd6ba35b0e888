/*
 * Builds the export map of mail models for a set of rubric codes. Each model returned by
 * ServiceModelemail is copied into a new bean and wrapped in a NewsletterBeanExport along with its
 * module id, its newsletter resources and the medias those resources point to. The injected
 * ServiceRessource must be set through its setter before getBeansByRubrique runs. Entries are
 * keyed by the model id as a string.
 */
package com.ixtevo.newsletter.service.impl.beanexport;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.bean.NewsletterBeanExport;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.ixtevo.usinesite.utils.UASOmHelper;
import com.ixtevo.usinesite.utils.UASServicesHelper;
import com.calrafen.extension.module.bean.BeanExportMap;
import com.calrafen.extension.module.service.ServiceBeanExport;
import com.drarinor.objetspartages.bean.MediaBean;
import com.drarinor.objetspartages.bean.RessourceBean;
import com.drarinor.objetspartages.services.ServiceRessource;

import java.util.List;
import java.util.Map;

public class ServiceBeanExportNewsletter implements ServiceBeanExport<NewsletterBeanExport> {
    private ServiceRessource serviceRessource;

    public void setServiceRessource(ServiceRessource serviceRessource) {
        this.serviceRessource = serviceRessource;
    }

    @Override
    public BeanExportMap<NewsletterBeanExport> getBeansByRubrique(final List<String> codesRubrique, String idModule, final String pathExport, final String... params) throws Exception {
        BeanExportMap<NewsletterBeanExport> modelesMailsBeans = new BeanExportMap<>();

        // The model service is looked up from the newsletter context on each call instead of being
        // injected like the resource service.
        ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);

        List<ModelemailBean> newsletterByRubrique = serviceModelemail.getByCodesRubriques(codesRubrique);
        for(ModelemailBean modeleMail: newsletterByRubrique) {

            if(!modelesMailsBeans.containsKey(modeleMail.getIdModelemail())) {
                ModelemailBean modeleMailBean = new ModelemailBean();
                UASOmHelper.copyProperties(modeleMailBean, modeleMail);

                NewsletterBeanExport modeleBean = new NewsletterBeanExport();
                modeleBean.setIdModule(idModule);
                modeleBean.setBean(modeleMailBean);

                // ressources
                List<RessourceBean> vRessources = serviceRessource.getFilesOrderBy(modeleMail.getIdModelemail()+",TYPE=NEWSLETTER", "CODE_PARENT");
                modeleBean.setRessources(vRessources);

                // medias
                Map<String, MediaBean> medias = UASServicesHelper.getMediasByRessources(vRessources, pathExport);
                modeleBean.setMedias(medias);
                modelesMailsBeans.put(String.valueOf(modeleMail.getIdModelemail()), modeleBean);
            }
        }
        return modelesMailsBeans;
    }
}
