/*
 * Builds a chart-service image URL whose QR payload is a MEBKM bookmark made from the title
 * attribute and the trimmed tag body. The container sets width, height, id and title; doAfterBody
 * captures the body text; doEndTag then assembles the URL and either stores it as a page-scope
 * attribute under id or writes it to the page. dropData restores the 300x300 defaults and nulls
 * the strings after each end tag and on release, so values do not carry into the next use of the
 * instance.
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
 * This tag generates the url for a Bookmark QR Code
 * 
 *
 */

public class QRBKMTag extends BodyTagSupport {

    /**
     * Pixel size sent as chs, written as width x height.
     */
    private int width;  // le width
    private int height; // le height

    private String id;
    private String title;

    /**
     * Text captured by doAfterBody; stays null if the tag has no body.
     */
    private String sBody; // le body


    public QRBKMTag() {
        width = 300;
        height = 300;
        id = null;
        title = null;
        sBody = null;
    }

    public void setTitle(String title ) {
        this.title = title;
    }

    public String getTitle(){
        return title;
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
            // Clearing keeps the raw body text from also being emitted into the page.
            bc.clearBody();
        }

        return BodyTag.SKIP_BODY;

    }

    /**
     * JSP work method
     * @return int
     * @throws javax.servlet.jsp.JspException
     */
    public int doEndTag () throws JspException {


        String sQR = "";
        String sDATA = "";

        // With no body the URL part of the payload ends up empty.
        if (sBody == null){
            sBody = "";
        } else {
            sBody = sBody.trim();
        }

        // The title and the body are URL-encoded, so title "My Site" and body "a.b" give
        // MEBKM:TITLE:My+Site;URL:a.b;;
        sDATA = "MEBKM:TITLE:" + URLEncoder.encode(title) + ";URL:" + URLEncoder.encode(sBody) + ";;";
        // With the defaults and the example above this ends in
        // chs=300x300&chl=MEBKM:TITLE:My+Site;URL:a.b;;
        sQR = "http://chart.apis.google.com/chart?cht=qr&chs=" + width + "x" + height + "&chl=" + sDATA;

        if (id != null) {
            pageContext.setAttribute(id, sQR, PageContext.PAGE_SCOPE );

        } else {
            try {
                pageContext.getOut().write( sQR );
            } catch (Exception e) {
                throw new JspException("IO Error: " + e.getMessage());
            }
        }

        // Reached only when output succeeds; after an exception the fields keep their values until
        // release.
        dropData();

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
        title = null;
        id = null;
        sBody = null;

    }
}
