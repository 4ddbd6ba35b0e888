/*
 * Renders the mail template for a newsletter or a mailing, chosen by the user action in the
 * request. For NEWSLETTER, a non-empty CODE_RUBRIQUE first sets the matching site into the current
 * context, then the physical screen is set to a template from the "newsletter" extension named by
 * the newsletter.template property. MAILING does the same with mailing.template and no site
 * lookup.
 */
package com.ixtevo.newsletter.processus;

import com.jaldavex.jtf.core.InfoBean;
import com.jaldavex.jtf.database.ProcessusBean;
import com.ixtevo.newsletter.util.NewsletterUtil;
import com.calrafen.extension.ExtensionHelper;
import com.drarinor.multisites.InfosSite;
import com.drarinor.multisites.Site;
import com.drarinor.utils.ContexteUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Processus de rendu d'un modèle de mail de Newsletter et de Mailing.
 */
public class RenderModeleMail extends ProcessusBean {

    private static final String ACTION_NEWSLETTER = "NEWSLETTER";
    private static final String ECRAN_NEWSLETTER = "NEWSLETTER";

    private static final String ACTION_MAILING = "MAILING";
    private static final String ECRAN_MAILING = "MAILING";

    /** Constructeur.
     * @param infoBean Container des données liées à la requête. */
    public RenderModeleMail(InfoBean infoBean) {
        super(infoBean);
    }

    @Override
    protected boolean traiterAction() throws Exception {
        // The state starts at 1, and the result is true only if it equals 2 at the end.
        etat = 1;
        ecranLogique = infoBean.getEcranLogique();
        action = infoBean.getActionUtilisateur();

        // Rendu du modèle (Newsletter)
        if (action.equals(ACTION_NEWSLETTER)) {
            ecranLogique = ECRAN_NEWSLETTER;

            // With an empty or absent section code, the site already held by the context is kept.
            if(StringUtils.isNotEmpty(infoBean.getString("CODE_RUBRIQUE"))){
                InfosSite infosSite = Site.determinerSiteRubrique(infoBean.getString("CODE_RUBRIQUE"));
                ContexteUtil.getContexteUniv().setInfosSite(infosSite);
            }

            infoBean.setEcranPhysique(ExtensionHelper.getTemplateExtension("newsletter", NewsletterUtil.getProperty("newsletter.template")));
        }

        // Rendu du modèle (Mailing)
        if (action.equals(ACTION_MAILING)) {
            // Any other action leaves the logical screen as received and keeps the physical screen
            // unchanged.
            ecranLogique = ECRAN_MAILING;
            infoBean.setEcranPhysique(ExtensionHelper.getTemplateExtension("newsletter" , NewsletterUtil.getProperty("mailing.template")));
        }


        // L'écran logique résultant de la vue
        infoBean.setEcranLogique(ecranLogique);
        return (etat == 2);
    }

}
