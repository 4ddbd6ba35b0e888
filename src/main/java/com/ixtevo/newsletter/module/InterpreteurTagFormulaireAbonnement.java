/*
 * Renders a newsletter subscription form for a tag whose opening marker is "[formabonews;". The
 * text between the markers is a comma-separated list of mail model ids, and the numeric ids are
 * loaded through the newsletter ServiceModelemail. When at least one model is found, the list and
 * its size are stored in the context data and the JSP template output is returned. Every other
 * case yields an empty string.
 */
package com.ixtevo.newsletter.module;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.ixtevo.newsletter.bean.ModelemailBean;
import com.ixtevo.newsletter.service.ServiceModelemail;
import com.calrafen.tag.interpreteur.impl.DefaultInterpreteurTemplateTag;
import com.drarinor.utils.ContexteUniv;
import com.drarinor.utils.ContexteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterpreteurTagFormulaireAbonnement extends DefaultInterpreteurTemplateTag {

    /**
	 * Logger for this class
	 */
	private static final Logger LOG = LoggerFactory.getLogger(InterpreteurTagFormulaireAbonnement.class);

    @Override
    public String interpreterTag(String texteAInterpreter, String baliseOuvrante, String baliseFermante)
        throws Exception {
        String parametres = StringUtils.substringBetween(texteAInterpreter, baliseOuvrante, baliseFermante);
        if (baliseOuvrante.equals("[formabonews;")) {
            return getContenuFormulaireAbonnement(parametres);
        }
        return "";
    }

    @Override
    public String getReferenceTag(String texteAInterpreter, String baliseOuvrante, String baliseFermante) {
        return "";
    }

    private String getContenuFormulaireAbonnement(String listeModeles) throws Exception {
        String contenuFormulaire = "";
        ContexteUniv ctx = ContexteUtil.getContexteUniv();
        // With no JSP writer, no models are looked up and the result stays empty.
        if (ctx.getJspWriter() != null) {
            ServiceModelemail serviceModelemail = ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class);
            List<String> allSerializedIds = Arrays.asList(listeModeles.split(","));
            List<Long> allIds = new ArrayList<Long>();
            for(String serializedId : allSerializedIds) {
                // Entries with spaces or signs are skipped: "3, 7,x,12" keeps only 3 and 12,
                // because " 7" is not all digits.
                if(StringUtils.isNotBlank(serializedId) && StringUtils.isNumeric(serializedId)) {
                    allIds.add(Long.valueOf(serializedId));
                }
            }
            List<ModelemailBean> results = serviceModelemail.getByIds(allIds);
            // Si il y a au moins un modèle.
            if (results.size() > 0) {
                // Both entries are put into the shared context data before getOutputJsp runs,
                // under the keys "modeleMail" and "nbModeleMail".
                ctx.getDatas().put("modeleMail", results);
                ctx.getDatas().put("nbModeleMail", results.size());
                try {
                    contenuFormulaire = this.getOutputJsp(ctx.getJspWriter(), ctx.getServletContext(), ctx.getRequeteHTTP(), ctx.getReponseHTTP());
                } catch (Exception e) {
                    // A rendering failure is logged and the form is left empty, so the tag does
                    // not fail.
                    LOG.error("impossible d'aller interpreter le tag d'abonnement de newsletter ",e);
                }
            }
        }
        return contenuFormulaire;
    }
}
