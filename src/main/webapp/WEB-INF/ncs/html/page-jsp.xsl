<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a page (.pgl) into a JSP page that uses the nc tag library. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>

  <xsl:template match="/">
    <xsl:text>&lt;%@ taglib uri="http://branorel/server/taglib" prefix="nc" %&gt;&#10;&lt;html&gt;&lt;body&gt;&#10;</xsl:text>
    <xsl:apply-templates select="*/*"/>
    <xsl:text>&lt;/body&gt;&lt;/html&gt;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="text">
    <xsl:text>&lt;p&gt;</xsl:text><xsl:value-of select="."/><xsl:text>&lt;/p&gt;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="chart">
    <xsl:text>&lt;nc:chart project="</xsl:text><xsl:value-of select="@project"/>
    <xsl:text>" chart="</xsl:text><xsl:value-of select="@name"/><xsl:text>"/&gt;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="table">
    <xsl:text>&lt;nc:table project="</xsl:text><xsl:value-of select="@project"/>
    <xsl:text>" table="</xsl:text><xsl:value-of select="@name"/><xsl:text>"/&gt;&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
