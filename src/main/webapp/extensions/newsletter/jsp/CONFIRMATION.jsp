<%@ page pageEncoding="UTF-8" %><%@ include file="entete.jspf" %>
<p><%= h(infoBean.get("MESSAGE_CONFIRMATION")) %></p>
</body>
</html>
