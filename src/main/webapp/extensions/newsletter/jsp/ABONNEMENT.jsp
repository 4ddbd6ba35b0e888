<%@ page pageEncoding="UTF-8" %><%@ include file="entete.jspf" %>
<% if (infoBean.getMessagesErreur().isEmpty()) { %>
<p>Votre demande d'abonnement a bien été envoyée : un courriel de confirmation vous a été adressé.</p>
<% } %>
</body>
</html>
