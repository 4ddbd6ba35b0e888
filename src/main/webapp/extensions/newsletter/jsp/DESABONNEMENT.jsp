<%@ page pageEncoding="UTF-8" %><%@ include file="entete.jspf" %>
<% int nbNewsletters = infoBean.getString("NB_NEWSLETTERS") == null ? 0 : Integer.parseInt(infoBean.getString("NB_NEWSLETTERS")); %>
<form action="<%= action %>" method="post">
    <input type="hidden" name="EXT" value="newsletter">
    <input type="hidden" name="PROC" value="TRAITEMENT_DEMANDE_ABONNEMENT">
    <input type="hidden" name="ACTION" value="DESABONNER">
    <input type="hidden" name="ECRAN_LOGIQUE" value="DESABONNEMENT">
    <input type="hidden" name="NB_NEWSLETTERS" value="<%= nbNewsletters %>">
    <input type="hidden" name="EMAIL" value="<%= h(infoBean.get("EMAIL")) %>">
    <p>Choisissez les lettres d'information dont vous souhaitez vous désabonner :</p>
    <% for (int i = 0; i < nbNewsletters; i++) { if (infoBean.get("ID_MODELE_MAIL" + i) != null) { %>
    <p><label><input type="checkbox" name="ID_MODELE_MAIL<%= i %>" value="<%= h(infoBean.get("ID_MODELE_MAIL" + i)) %>"> <%= h(infoBean.get("LIBELLE_MODELE_MAIL" + i)) %></label>
        <input type="hidden" name="CODE<%= i %>" value="<%= h(infoBean.get("CODE" + i)) %>"></p>
    <% } } %>
    <p><button type="submit">Se désabonner</button></p>
</form>
</body>
</html>
