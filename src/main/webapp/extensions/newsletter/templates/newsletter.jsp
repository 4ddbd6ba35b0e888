<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="com.jaldavex.jtf.core.ApplicationContextManager, com.ixtevo.newsletter.om.Modelemail, com.ixtevo.newsletter.service.ServiceModelemail,
            com.drarinor.objetspartages.om.ParagrapheBean, com.drarinor.utils.ContexteUniv, com.drarinor.utils.ContexteUtil, com.drarinor.utils.UnivWebFmt,
            org.apache.commons.lang3.StringEscapeUtils" %><%
    // Modèle de mail ID_MODELE_MAIL : objet, paragraphes par ligne et colonne, pied ; texte brut avec FORMAT_ENVOI=1
    ContexteUniv ctx = ContexteUtil.getContexteUniv();
    ctx.setJspWriter(out);
    Modelemail modele = new Modelemail();
    modele.setPersistenceBean(ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class).getById(Long.valueOf(request.getParameter("ID_MODELE_MAIL"))));
    if ("1".equals(request.getParameter("FORMAT_ENVOI"))) {
        response.setContentType("text/plain; charset=UTF-8");
        out.print(modele.getObjet() + "\n\n");
        for (ParagrapheBean paragraphe : modele.getParagraphes()) {
            out.print(UnivWebFmt.formaterEnHTML(ctx, paragraphe.getContenu()) + "\n\n");
        }
        out.print(modele.getFormatedPied());
        return;
    }
%><!DOCTYPE html>
<html lang="fr">
<head><meta charset="UTF-8"><title><%= StringEscapeUtils.escapeHtml4(modele.getObjet()) %></title></head>
<body>
<% if (ctx.getInfosSite() != null) { %><p class="site"><%= StringEscapeUtils.escapeHtml4(ctx.getInfosSite().getIntitule()) %></p><% } %>
<h1><%= StringEscapeUtils.escapeHtml4(modele.getObjet()) %></h1>
<table style="width: 100%"><tr>
<%  int ligne = -1;
    for (ParagrapheBean paragraphe : modele.getParagraphes()) {
        if (ligne != -1 && paragraphe.getLigne() != ligne) { %></tr></table><table style="width: 100%"><tr><% }
        ligne = paragraphe.getLigne(); %>
<td style="width: <%= paragraphe.getLargeur() %>%; vertical-align: top"><%= UnivWebFmt.formaterEnHTML(ctx, paragraphe.getContenu()) %></td>
<%  } %>
</tr></table>
<div class="pied"><%= modele.getFormatedPied() %></div>
</body>
</html>
