<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="action.form.yscsEchoForm" %>
<%
	// Struts puts the request-scope form under its form-bean name
	yscsEchoForm f = (yscsEchoForm)request.getAttribute("yscsEchoForm");
	String data = (f == null || f.getData() == null) ? "" : f.getData();
	data = data.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
%>
<html>
<head><title>echo</title></head>
<body>
<form action="echo.do" method="post">
data: <input type="text" name="data" value="<%= data %>">
<input type="submit" value="echo">
</form>
<p>counter: <span id="counter"><%= f == null ? "" : String.valueOf(f.getCounter()) %></span></p>
</body>
</html>
