/*
 * Builds the text shown by a wizard page for licensing a product without going online, and sets it
 * as the page's message each time the page is activated. The text is a header, then one block for
 * each product link that has a URL (visit site, contact sales, buy online), then a footer, all
 * appended to one shared buffer in that fixed order. Labels and patterns come from a resource
 * bundle whose keys are produced at class load by decodeString. fProductInfo must be set before
 * activation, because the link sections read it without a null check. Subclasses can fill the
 * empty activate, deactivate and support hooks or override any section.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.ProductInfo;

import dev.gui.wizard.MessageWizardPane;
import dev.util.StringUtils;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OfflineLicensingWizardPane extends MessageWizardPane
{
    /**
     * Assigned in the static block below, which runs before FORMAT_HEADER and FORMAT_FOOTER are
     * initialized; those call res.getString, so the block must stay above them in the source.
     */
    static ResourceBundle res;
    /**
     * The default pane name.
     */
    public static final String NAME = decodeString(toXorChars(""));
    /**
     * MailTo string.
     */
    public static final String STR_MAIL_TO = decodeString(toXorChars(""));
    /**
     * String constants.
     */
    private static final String[] strings = new String[]
            {
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
            };

    /**
     * Static initializers run in textual order, so strings is already filled here and res is ready
     * before the later MessageFormat fields use it.
     */
    static
    {
        res = ResourceBundle.getBundle(decodeString(toXorChars("")));
    }

    /**
     * Product info instance.
     */
    protected ProductInfo fProductInfo;


    public ProductInfo getProductInfo()
    {
        return fProductInfo;
    }

    public void setProductInfo(ProductInfo productInfo)
    {
        fProductInfo = productInfo;
    }

    public OfflineLicensingWizardPane()
    {
        setName(NAME);
        setHeaderName(res.getString(strings[7]));
        setHeaderDescription(res.getString(strings[5]));
        putClientProperty(strings[6], strings[4]);
    }

    public void activate(String name)
    {
        super.activate(name);
        // The message is rebuilt on every activation, so changes to the product info or macro
        // context since the last visit are picked up.
        setMessage(composeMessage());
    }


    // format params
    // header
    protected static final MessageFormat FORMAT_HEADER = new MessageFormat(strings[13] + res.getString(strings[18]) + strings[17]);
    // body params: 0 - title, 1 - link url, 2 - link text
    protected static final MessageFormat FORMAT_BODY = new MessageFormat(strings[16]);
    //footer
    protected static final MessageFormat FORMAT_FOOTER = new MessageFormat(strings[12] + res.getString(strings[14]) + strings[15] + strings[11]);

    protected String composeMessage()
    {
        return composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
    }

    /**
     * Each compose step appends to the same buffer, so the order of the calls here is the order of
     * the sections in the final text.
     */
    protected String composeMessage(MessageFormat headerFormat, MessageFormat bodyFormat, MessageFormat footerFormat)
    {
        StringBuffer buffer = new StringBuffer();

        composeHeader(headerFormat, buffer);
        // visit shop
        composeVisitSite(buffer);
        // contact sales
        composeContactSales(buffer);
        // online
        composeBuyOnline(buffer);
        // activation
        composeActivate(buffer);
        // deactivation
        composeDeactivate(buffer);
        // support
        composeSupport(buffer);
        // footer
        composeFooter(footerFormat, buffer);

        return buffer.toString();
    }

    protected void composeFooter(MessageFormat footerFormat, StringBuffer buffer)
    {
        // Null arguments are passed, so the footer pattern is written out without any argument
        // values.
        footerFormat.format(null, buffer, new FieldPosition(0));
    }

    protected void composeHeader(MessageFormat headerFormat, StringBuffer buffer)
    {
        headerFormat.format(null, buffer, new FieldPosition(0));
    }

    protected void composeVisitSite(StringBuffer buffer)
    {
        // The whole section is skipped when the link is absent or has no URL; a
        // NullPointerException is thrown if fProductInfo was never set.
        ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[8]);
        if(link != null)
            if(link.getURL() != null)
            {
                // The trailing space separates the title from the link text in the body pattern;
                // no extra arguments are passed, so only indices 0 to 2 are filled.
                composeBody(buffer, res.getString(strings[9]) + " ", link, null);
            }
    }

    /**
     * Empty hook; the base page adds no support section.
     */
    protected void composeSupport(StringBuffer buffer)
    {
    }

    protected void composeContactSales(StringBuffer buffer)
    {
        ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[1]);
        if(link != null)
            if(link.getURL() != null)
            {
                composeBody(buffer, res.getString(strings[0]) + " ", link, null);
            }
    }

    protected void composeBuyOnline(StringBuffer buffer)
    {
        ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[3]);
        if(link != null)
            if(link.getURL() != null)
            {
                composeBody(buffer, res.getString(strings[2]) + " ", link, null);
            }
    }

    protected void composeActivate(StringBuffer buffer)
    {
    }

    protected void composeDeactivate(StringBuffer buffer)
    {
    }

    protected void composeBody(StringBuffer buffer, String title, ProductInfo.ProductInfoLink link, Object[] additionalLinkComponents)
    {
        composeBody(FORMAT_BODY, buffer, title, link, additionalLinkComponents);
    }

    protected void composeBody(MessageFormat bodyFormat, StringBuffer buffer, String title, ProductInfo.ProductInfoLink link, Object[] additionalLinkComponents)
    {
        // Three fixed arguments plus any extras; for example, two extra components give an array
        // of length 5 with the extras at indices 3 and 4, matching pattern placeholders {3} and
        // {4}.
        Object[] args = new Object[additionalLinkComponents == null ? 3 : (3 + additionalLinkComponents.length)];
        // 0 - title!
        args[0] = title;
        // 1 - link.url - a mail or an http address!
        String urlString = expandLinkURL(link.getURL());
        // The expanded URL is used both as argument 1 and, below, as the fallback link text.
        args[1] = urlString;
        // 2 - link.text - a short description of the visit address or a description for sending a mail...
        args[2] = link.getText();
        // if a link text is missing use the url, without a mailto prefix, as text
        if(args[2] == null || "".equals(args[2]))
        {
            // The prefix test runs on a lower-cased copy, but the text is cut from the unmodified
            // URL, dropping exactly STR_MAIL_TO.length() leading characters; a null URL would
            // throw here.
            if(urlString.toLowerCase().startsWith(STR_MAIL_TO))
                args[2] = urlString.substring(STR_MAIL_TO.length(), urlString.length());
            else
                args[2] = urlString;
        }
        // build additional stuff...
        for(int i = 0; additionalLinkComponents != null && i < additionalLinkComponents.length; i++)
            args[3 + i] = additionalLinkComponents[i];

        bodyFormat.format(args, buffer, new FieldPosition(0));
    }

    /**
     * Macros are expanded only when this page sits in a LicensingWizard; otherwise, or for a null
     * URL, the input is returned unchanged.
     */
    protected String expandLinkURL(String linkURL)
    {
        String result = linkURL;

        if(result != null)
            if(getWizardDialog() instanceof LicensingWizard)
                result = StringUtils.expandMacro(result, ((LicensingWizard) getWizardDialog()).getMacroContext());

        return result;
    }


    /**
     * Truncates a mail link at the first occurrence of strings[10], found case-insensitively; URLs
     * without the mail prefix, or without that marker, and null are returned as given.
     */
    public final static String removeSubject(String linkURL)
    {
        String result = linkURL;

        if(result != null)
        {
            int index = result.toLowerCase().indexOf(strings[10]);
            if(result.toLowerCase().startsWith(STR_MAIL_TO))
                if(index != -1)
                    result = result.substring(0, index);
        }

        return result;
    }


    // decoding of the obfuscated string constants
    private static char[] toXorChars(String s)
    {
        // Only a one-character input is changed (XOR 0x5a); longer inputs come back as their plain
        // character array.
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        // XORs each character in place with a key chosen by its position modulo 5; for example,
        // position 7 gives 7 % 5 = 2 and key 0x61. The inner loop walks to the end of the array in
        // one pass, and the outer loop's increment then ends the for loop.
        for(int count=0; count < chars.length; count++) {
            char[] ref = chars;
            int n=count;
            while(true) {
                char c = ref[n];
                int key;
                switch( count%5 ) {
                    case 0:
                        key = 0x49;
                        break;
                    case 1:
                        key = 0x5c;
                        break;
                    case 2:
                        key = 0x61;
                        break;
                    case 3:
                        key = 0x0b;
                        break;
                    default:
                        key = 0x5a;
                        break;
                }
                c ^= key;
                ref[n] = c;
                count++;
                if( count<ref.length ) {
                    n = count;
                } else {
                    break;
                }
            }

        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
