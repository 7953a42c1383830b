<?xml version="1.0" encoding="UTF-8"?>
<!-- A JSP page with the nc tags, as page-jsp.xsl makes it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="page-jsp.xsl"/>
</xsl:stylesheet>
