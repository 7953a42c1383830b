<%@ taglib uri="http://branorel/server/taglib" prefix="nc" %>
<html>
<head><title>Sample project</title><nc:chartscript/></head>
<body>
<nc:chart project="sample" chart="sample.cdl"/>
<nc:table project="sample" table="sample.tbl"/>
</body>
</html>
