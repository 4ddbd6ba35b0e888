/*
 * Shows the newsletter component only for a non-null authorization that
 * NewsletterUtil.isAdministrateurNewsletter accepts; a null one is refused before that check.
 */
package com.ixtevo.newsletter.module;

import com.ixtevo.newsletter.util.NewsletterUtil;
import com.calrafen.extension.module.composant.Composant;
import com.drarinor.objetspartages.om.AutorisationBean;

public class ModuleNewsletter extends Composant {

    @Override
    public boolean isVisible(AutorisationBean autorisation) {
        return autorisation != null && NewsletterUtil.isAdministrateurNewsletter(autorisation);
    }
    
}
