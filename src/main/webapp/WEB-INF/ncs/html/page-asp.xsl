<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a page (.pgl) into an HTML page that shows its charts and tables from the
     server; the same markup serves the asp, aspx, aspx.vb and cfm page types. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>

  <xsl:template match="/">
    <html><body><xsl:apply-templates select="*/*"/></body></html>
  </xsl:template>

  <xsl:template match="text">
    <p><xsl:value-of select="."/></p>
  </xsl:template>

  <xsl:template match="chart">
    <img src="/projects/{@project}/{@name}?type=png" alt="{@name}"/>
  </xsl:template>

  <xsl:template match="table">
    <iframe src="/projects/{@project}/{@name}" width="100%"></iframe>
  </xsl:template>
</xsl:stylesheet>
