package com.cj.qr;

import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag generates the url for an SMS QR Code
 * 
 *
 */

public class QRSMSTag extends BodyTagSupport {

    /**
     * Width and height form the chs value, 300x300 unless set.
     */
    private int width;  // le width
    private int height; // le height

    private String id;
    private String phone;

    private String sBody; // le body


    public QRSMSTag() {
        width = 300;
        height = 300;
        id = null;
        phone = null;
        sBody = null;
    }

    public void setPhone(String phone ) {
        this.phone = phone;
    }

    public String getPhone(){
        return phone;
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

        // Captures the body once as the message text and clears the buffer so it is not printed.
        BodyContent bc = getBodyContent();

        if ( bc != null) {
            sBody = bc.getString();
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

        if (sBody == null){
            sBody = "";
        } else {
            sBody = sBody.trim();
        }

         // The phone is appended URL-encoded. If it was never set, the number part is left empty.
         sQR = "http://chart.apis.google.com/chart?cht=qr&chs=" + width + "x" + height + "&chl=sms:" + (phone == null ? "" : URLEncoder.encode(phone));

         // The message part is added only when the trimmed body is non-empty. Phone 5551234 with
         // body "Hi there" gives sms:5551234:Hi+there.
         if ( sBody.length() > 0 ) {
             sQR += ":"; // separates the number from the message
             sQR += URLEncoder.encode(sBody);
        }

        // Setting id stores the URL as a page attribute and writes nothing.
        if (id != null) {
            pageContext.setAttribute(id, sQR, PageContext.PAGE_SCOPE );

        } else {
            try {
                pageContext.getOut().write( sQR );
            } catch (Exception e) {
                throw new JspException("IO Error: " + e.getMessage());
            }
        }

        // Clears the phone and body so a reused instance starts from the defaults.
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
        phone = null;
        id = null;
        sBody = null;

    }
}
