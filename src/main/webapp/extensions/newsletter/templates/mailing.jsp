<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="com.jaldavex.jtf.core.ApplicationContextManager, com.ixtevo.newsletter.om.Modelemail, com.ixtevo.newsletter.service.ServiceModelemail,
            com.drarinor.objetspartages.om.ParagrapheBean, com.drarinor.utils.ContexteUniv, com.drarinor.utils.ContexteUtil, com.drarinor.utils.UnivWebFmt,
            org.apache.commons.lang3.StringEscapeUtils" %><%
    // Modèle de mail ID_MODELE_MAIL, sans mise en page : objet, paragraphes à la suite, pied
    ContexteUniv ctx = ContexteUtil.getContexteUniv();
    ctx.setJspWriter(out);
    Modelemail modele = new Modelemail();
    modele.setPersistenceBean(ApplicationContextManager.getBean("newsletter", "serviceModelemail", ServiceModelemail.class).getById(Long.valueOf(request.getParameter("ID_MODELE_MAIL"))));
%><!DOCTYPE html>
<html lang="fr">
<head><meta charset="UTF-8"><title><%= StringEscapeUtils.escapeHtml4(modele.getObjet()) %></title></head>
<body>
<h1><%= StringEscapeUtils.escapeHtml4(modele.getObjet()) %></h1>
<% for (ParagrapheBean paragraphe : modele.getParagraphes()) { %>
<div><%= UnivWebFmt.formaterEnHTML(ctx, paragraphe.getContenu()) %></div>
<% } %>
<div class="pied"><%= modele.getFormatedPied() %></div>
</body>
</html>
