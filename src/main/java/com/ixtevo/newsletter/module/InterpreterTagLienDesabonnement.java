/*
 * Expands an unsubscribe tag into an HTML link. The text between the opening and closing markers
 * must hold exactly two '*'-separated values: a mail model id and a link label. Any other count
 * yields an empty string. The link calls the TRAITEMENT_DEMANDE_ABONNEMENT processing with
 * ACTION=DESABONNER for one newsletter. It reads MODE, FORMAT_ENVOI and CODE_UTILISATEUR from the
 * current HTTP request when there is one.
 */
package com.ixtevo.newsletter.module;

import com.calrafen.tag.interpreteur.impl.AbstractInterpreteurTag;
import com.drarinor.utils.Chaine;
import com.drarinor.utils.ContexteUniv;
import com.drarinor.utils.ContexteUtil;
import com.drarinor.utils.URLResolver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class InterpreterTagLienDesabonnement extends AbstractInterpreteurTag {

    @Override
    public String interpreterTag(String texteAInterpreter, String baliseOuvrante, String baliseFermante) {
        // Only the text between the first opening marker and the next closing marker is used; the
        // markers themselves are dropped.
        String parametres = StringUtils.substringBetween(texteAInterpreter, baliseOuvrante, baliseFermante);
        ContexteUniv ctx = ContexteUtil.getContexteUniv();
        String contenuLien = "";
        parametres = Chaine.remplacerPointsVirgules(parametres);
        // The negative limit keeps trailing empty fields, so "42*" gives two values with an empty
        // label, while "42*Quit*x" gives three and produces no link.
        String[] lstParam = parametres.split("\\*", -2);
        // si 2 parametres
        if (lstParam.length == 2) {
            String idModeleMail = lstParam[0];
            String libelleLien = lstParam[1];
            // Without a request, mode and format stay empty, so the link uses "&amp;" and CODE0 is
            // left empty.
            HttpServletRequest requeteHTTP = ctx.getRequeteHTTP();
            String mode = "";
            String format = "";
            if (requeteHTTP != null) {
                mode = requeteHTTP.getParameter("MODE");
                format = requeteHTTP.getParameter("FORMAT_ENVOI");
            }
            // si mode = envoi et format = 1, on n'utilise pas l'entité &amp; d'où le cas particulier
            String ampersands = "&amp;";
            // Only a send with FORMAT_ENVOI=1 gets raw "&" separators. Every other case escapes
            // them as "&amp;" for the HTML href.
            if ("ENVOI".equals(mode) && "1".equals(format)) {
                ampersands = "&";
            }
            StringBuilder urlDemandeDesabonnement = new StringBuilder();
            urlDemandeDesabonnement.append("/servlet/com.jaldavex.jtf.core.SG");
            urlDemandeDesabonnement.append("?PROC=TRAITEMENT_DEMANDE_ABONNEMENT");
            urlDemandeDesabonnement.append(ampersands);
            urlDemandeDesabonnement.append("EXT=");
            urlDemandeDesabonnement.append("newsletter");
            urlDemandeDesabonnement.append(ampersands);
            urlDemandeDesabonnement.append("ACTION=DESABONNER");
            urlDemandeDesabonnement.append(ampersands);
            urlDemandeDesabonnement.append("NB_NEWSLETTERS=1");
            urlDemandeDesabonnement.append(ampersands);
            urlDemandeDesabonnement.append("ID_MODELE_MAIL0=");
            urlDemandeDesabonnement.append(idModeleMail);
            urlDemandeDesabonnement.append(ampersands);
            urlDemandeDesabonnement.append("CODE0=");
            // Only the user code is URL-encoded; the model id goes into the URL as read from the
            // tag.
            if (requeteHTTP != null) {
                urlDemandeDesabonnement.append(encoderParametre(requeteHTTP.getParameter("CODE_UTILISATEUR")));
            }
            String url = urlDemandeDesabonnement.toString();
            // The relative URL goes through URLResolver.getAbsoluteUrl with the current context
            // before it is placed in the href, and the label is inserted as written.
            contenuLien = "<a href=\"" + URLResolver.getAbsoluteUrl(url, ctx) + "\" >" + libelleLien + "</a>";
        }
        return contenuLien;
    }

    @Override
    public String getReferenceTag(String texteAInterpreter, String baliseOuvrante, String baliseFermante) {
        // This interpreter reports no reference for its tags.
        return "";
    }

    /**
     * Returns an empty string for null, so that a missing user code leaves CODE0 empty. Java
     * platforms must support UTF-8, so the catch is not expected to run.
     */
    private static String encoderParametre(String valeur) {
        if (valeur == null) {
            return "";
        }
        try {
            // Form encoding turns a space into '+' and other reserved characters into %XX bytes,
            // so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(valeur, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
