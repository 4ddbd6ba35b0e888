<%@ page pageEncoding="UTF-8" %><%@ include file="entete.jspf" %>
<form action="<%= action %>" method="post">
    <input type="hidden" name="EXT" value="newsletter">
    <input type="hidden" name="PROC" value="TRAITEMENT_DEMANDE_ABONNEMENT">
    <input type="hidden" name="ACTION" value="DEMANDER_DESABONNEMENT">
    <input type="hidden" name="ECRAN_LOGIQUE" value="DEMANDE_DESABONNEMENT">
    <p><label>Votre adresse e-mail : <input type="email" name="EMAIL" value="<%= h(infoBean.get("EMAIL")) %>"></label></p>
    <p><button type="submit">Voir mes abonnements</button></p>
</form>
</body>
</html>
