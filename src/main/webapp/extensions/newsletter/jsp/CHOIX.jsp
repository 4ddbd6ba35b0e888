<%@ page pageEncoding="UTF-8" %><%@ include file="entete.jspf" %>
<form action="<%= action %>" method="post">
    <input type="hidden" name="EXT" value="newsletter">
    <input type="hidden" name="PROC" value="TRAITEMENT_DEMANDE_ABONNEMENT">
    <input type="hidden" name="ACTION" value="CHOISIR">
    <input type="hidden" name="ECRAN_LOGIQUE" value="CHOIX">
    <input type="hidden" name="CODE" value="<%= h(infoBean.get("CODE")) %>">
    <input type="hidden" name="EMAIL" value="<%= h(infoBean.get("EMAIL")) %>">
    <input type="hidden" name="LISTE_MODELES_CHOISIS" value="<%= h(infoBean.get("LISTE_MODELES_CHOISIS")) %>">
    <input type="hidden" name="LISTE_LIBELLES_MODELES" value="<%= h(infoBean.get("LISTE_LIBELLES_MODELES")) %>">
    <input type="hidden" name="FORMAT_ENVOI" value="<%= h(infoBean.get("FORMAT_ENVOI")) %>">
    <p>À quelle adresse souhaitez-vous recevoir les lettres d'information ?</p>
    <p><label><input type="radio" name="CHOIX_MAIL" value="1" checked> l'adresse de votre compte : <%= h(infoBean.get("EMAIL_UTILISATEUR")) %></label></p>
    <p><label><input type="radio" name="CHOIX_MAIL" value="2"> l'adresse saisie : <%= h(infoBean.get("EMAIL")) %></label></p>
    <p><button type="submit">Valider</button></p>
</form>
</body>
</html>
