<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a page (.pgl: <page> with <text>, <chart project="" name=""> and
     <table project="" name=""> elements) into an FO document for the FO output types. -->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format"
                xmlns:java="http://xml.apache.org/xalan/java"
                exclude-result-prefixes="java">
  <xsl:param name="util"/>
  <xsl:param name="variables"/>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-width="21cm" page-height="29.7cm" margin="1cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body">
          <xsl:apply-templates select="*/*"/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="text">
    <fo:block><xsl:value-of select="."/></fo:block>
  </xsl:template>

  <xsl:template match="chart">
    <xsl:copy-of select="java:processChart($util, ., $variables)"/>
  </xsl:template>

  <xsl:template match="table">
    <xsl:copy-of select="java:processTable($util, ., $variables)"/>
  </xsl:template>
</xsl:stylesheet>
