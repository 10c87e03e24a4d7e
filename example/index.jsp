<%@ taglib prefix="geo" uri="urn:com.cj.geoip" %>
<html>
<body>
<geo:geoip proxyHost="localhost" proxyPort="8089"/>
<geo:geoip id="other" ip="${param.ip}" proxyHost="localhost" proxyPort="8089"/>
<p>You: ${geoip.IP}, status ${geoip.status}, latitude ${geoip.latitude}, longitude ${geoip.longitude}</p>
<p>Other: ${other.IP}, status ${other.status}, latitude ${other.latitude}, longitude ${other.longitude}</p>
<p>Your latitude through the scripting variable: <%= geoip.getLatitude() %></p>
</body>
</html>
