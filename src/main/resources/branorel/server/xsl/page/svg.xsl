<?xml version="1.0" encoding="UTF-8"?>
<!-- Places an SVG chart into an FO page. -->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/">
    <fo:block>
      <fo:instream-foreign-object>
        <xsl:copy-of select="*"/>
      </fo:instream-foreign-object>
    </fo:block>
  </xsl:template>
</xsl:stylesheet>
