<?xml version="1.0" encoding="UTF-8"?>
<!-- An HTML page, as page-asp.xsl makes it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="page-asp.xsl"/>
</xsl:stylesheet>
