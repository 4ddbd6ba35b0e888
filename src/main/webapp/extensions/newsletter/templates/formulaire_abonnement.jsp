<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="java.util.List, com.ixtevo.newsletter.bean.ModelemailBean, com.drarinor.utils.ContexteUniv, com.drarinor.utils.ContexteUtil, org.apache.commons.lang3.StringEscapeUtils" %><%
    // Formulaire d'abonnement du tag [formabonews;id1,id2] : un choix par modèle de "modeleMail"
    ContexteUniv ctx = ContexteUtil.getContexteUniv();
    @SuppressWarnings("unchecked")
    List<ModelemailBean> modeles = (List<ModelemailBean>) ctx.getDatas().get("modeleMail");
%><form class="abonnement-newsletter" action="<%= request.getContextPath() %>/servlet/com.jaldavex.jtf.core.SG" method="post">
    <input type="hidden" name="EXT" value="newsletter">
    <input type="hidden" name="PROC" value="TRAITEMENT_DEMANDE_ABONNEMENT">
    <input type="hidden" name="ACTION" value="ABONNER">
    <input type="hidden" name="ECRAN_LOGIQUE" value="ABONNEMENT">
    <input type="hidden" name="NB_NEWSLETTERS" value="<%= ctx.getDatas().get("nbModeleMail") %>">
<% if (ctx.getCode() != null) { %>    <input type="hidden" name="CODE" value="<%= StringEscapeUtils.escapeHtml4(ctx.getCode()) %>">
<% } for (int i = 0; i < modeles.size(); i++) { %>    <label><input type="checkbox" name="NEWSLETTER<%= i %>" value="<%= modeles.get(i).getIdModelemail() %>"> <%= StringEscapeUtils.escapeHtml4(modeles.get(i).getIntitule()) %></label>
<% } %>    <label>Adresse e-mail : <input type="email" name="EMAIL"></label>
    <label><input type="radio" name="FORMAT_ENVOI" value="0" checked> HTML</label>
    <label><input type="radio" name="FORMAT_ENVOI" value="1"> texte</label>
    <button type="submit">S'abonner</button>
</form>
