/*
 * Builds a chart-service image URL whose QR payload is a tel: link made from the trimmed tag body.
 * doAfterBody captures and clears the body, then doEndTag encodes it into the URL and either
 * stores the result as a page-scope attribute named by id or writes it to the output. dropData
 * restores the 300x300 defaults and nulls id and body after each end tag and on release.
 */
package com.cj.qr;

import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag generates the url for a Dial QR Code
 *
 */

public class QRDialTag extends BodyTagSupport {

    private int width;  // le width
    private int height; // le height

    private String id;
    /**
     * Phone number text captured by doAfterBody; null when the tag has no body.
     */
    private String sBody; // le body


    public QRDialTag() {
        width = 300;
        height = 300;
        id = null;
        sBody = null;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }


    public void setWidth(int w){
        width = w;
    }


    public int getWidth(){
        return width;
    }


    public void setHeight(int h){
        height = h;
    }


    public int getHeight(){
        return height;
    }

    /**
     * JSP work method
     * @return int
     * @throws javax.servlet.jsp.JspException
     */
    public int doAfterBody () throws JspException {

        BodyContent bc = getBodyContent();

        if ( bc != null) {
            sBody = bc.getString();
            // Clearing keeps the raw number from also appearing in the page output.
            bc.clearBody();
        }

        // SKIP_BODY means the body is evaluated only once.
        return BodyTag.SKIP_BODY;

    }

    /**
     * JSP work method
     * @return int
     * @throws javax.servlet.jsp.JspException
     */
    public int doEndTag () throws JspException {

        String sQR = "";

        if (sBody == null){
            sBody = "";
        } else {
            sBody = sBody.trim();
        }


        if ( sBody.length() >= 0 ) {
            // The number is URL-encoded. Body " 5551234 " with the defaults ends in
            // chs=300x300&chl=tel:5551234.
            sQR = "http://chart.apis.google.com/chart?cht=qr&chs=" + width + "x" + height + "&chl=tel:" + URLEncoder.encode(sBody);
        }

        // A set id makes the URL available to later page code under that name instead of writing
        // it.
        if (id != null) {
            pageContext.setAttribute(id, sQR, PageContext.PAGE_SCOPE );
        } else {
            try {
                pageContext.getOut().write( sQR );
            } catch (Exception e) {
                // Any write failure is rethrown as a JspException carrying the cause's message.
                throw new JspException("IO Error: " + e.getMessage());
            }
        }

        // Skipped if the write throws, so fields then stay set until release.
        dropData();

        // EVAL_PAGE lets the rest of the JSP continue.
        return Tag.EVAL_PAGE;
    }

    /**
     * JSP work method
     */
    public void release(){
        dropData();
        super.release();
    }

    private void dropData(){
        width = 300;
        height = 300;
        id = null;
        sBody = null;

    }
}
