<%@ taglib prefix="qr" uri="http://cj.com/qr" %>
<html>
<body>
<form>
    Phone <input name="phone" value="${param.phone}">
    Message <input name="message" value="${param.message}">
    Title <input name="title" value="${param.title}">
    URL <input name="url" value="${param.url}">
    <button>Show</button>
</form>
<p>Dial: <qr:dial width="200" height="200">${param.phone}</qr:dial></p>
<p>SMS: <qr:sms phone="${param.phone}">${param.message}</qr:sms></p>
<qr:bookmark id="bookmarkUrl" title="${param.title}">${param.url}</qr:bookmark>
<p>Bookmark: ${bookmarkUrl}</p>
</body>
</html>
