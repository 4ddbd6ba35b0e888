package com.ixtevo.newsletter.bean;

import com.calrafen.extension.module.bean.AbstractBeanExport;

/**
 * Export d'un modèle de mail, avec ses ressources et ses médias.
 */
public class NewsletterBeanExport extends AbstractBeanExport<ModelemailBean> {

    private static final long serialVersionUID = 1L;
}
