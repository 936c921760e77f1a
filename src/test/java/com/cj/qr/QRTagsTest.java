/*
 * Tests the qr JSP tags end to end. One embedded Tomcat is started per test class on a free port,
 * serving a fresh temporary webapp directory. Each test writes a JSP page into that directory,
 * fetches it over HTTP, and compares the returned text with the expected chart URL. The server,
 * docBase and page counter are shared static state, so render works only between start and stop.
 */
package com.cj.qr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renders JSP pages that use the tags through embedded Tomcat, the way a user's webapp runs them.
 */
public class QRTagsTest {

    /**
     * Every expected value begins with this prefix, followed by the WxH size and the chl data.
     */
    private static final String CHART = "http://chart.apis.google.com/chart?cht=qr&chs=";

    private static Tomcat tomcat;
    private static File docBase;
    /**
     * Increments before each use, so every page in a run gets a new file name and never overwrites
     * an earlier one.
     */
    private static int pages;

    @BeforeClass
    public static void start() throws Exception {
        // The target directory must already exist, or createTempDirectory throws.
        File base = Files.createTempDirectory(Paths.get("target"), "tomcat").toFile().getAbsoluteFile();
        docBase = new File(base, "webapp");
        docBase.mkdir();
        tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // Port 0 lets the operating system pick a free port; render reads the actual port back
        // from getLocalPort.
        tomcat.setPort(0);
        tomcat.getConnector();
        // Scanning all directories lets the jar scanner find the qr taglib in classpath
        // directories, not only inside jars.
        Context context = tomcat.addWebapp("", docBase.getPath());
        ((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
        tomcat.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    /** Writes the body as a JSP page with the qr taglib declared, then returns what the page shows. */
    private static String render(String body) throws Exception {
        String name = "page" + (++pages) + ".jsp";
        String page = "<%@ taglib prefix=\"qr\" uri=\"http://cj.com/qr\" %>" + body;
        Files.write(new File(docBase, name).toPath(), page.getBytes(StandardCharsets.UTF_8));
        URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/" + name);
        // The \A delimiter makes next() return the whole response body; an empty body yields "".
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void dialTrimsAndEncodesTheNumber() throws Exception {
        // Surrounding spaces are trimmed, and "+" is encoded as %2B.
        assertEquals(CHART + "300x300&chl=tel:5551234", render("<qr:dial> 5551234 </qr:dial>"));
        assertEquals(CHART + "300x300&chl=tel:%2B15551234", render("<qr:dial>+15551234</qr:dial>"));
    }

    @Test
    public void smsEncodesThePhoneAndMessage() throws Exception {
        assertEquals(CHART + "300x300&chl=sms:5551234:Hi+there",
                render("<qr:sms phone=\"5551234\">Hi there</qr:sms>"));
        // Without a phone attribute, the phone part is empty, which gives "sms::Hi".
        assertEquals(CHART + "300x300&chl=sms:%2B15551234:Hi|" + CHART + "300x300&chl=sms::Hi",
                render("<qr:sms phone=\"+15551234\">Hi</qr:sms>|<qr:sms>Hi</qr:sms>"));
    }

    @Test
    public void bookmarkEncodesTheTitleAndUrl() throws Exception {
        assertEquals(CHART + "300x300&chl=MEBKM:TITLE:My+Site;URL:a.b;;",
                render("<qr:bookmark title=\"My Site\">a.b</qr:bookmark>"));
        assertEquals(CHART + "300x300&chl=MEBKM:TITLE:S;URL:http%3A%2F%2Fa.b%2F%3Fx%3D1%26y%3D2%23top;;",
                render("<qr:bookmark title=\"S\">http://a.b/?x=1&y=2#top</qr:bookmark>"));
    }

    @Test
    public void sizeAppliesToOneUseOnly() throws Exception {
        // The second tag falls back to 300x300, so width and height from one use do not carry over
        // to the next.
        assertEquals(CHART + "300x200&chl=tel:1|" + CHART + "300x300&chl=tel:1",
                render("<qr:dial width=\"300\" height=\"200\">1</qr:dial>|<qr:dial>1</qr:dial>"));
    }

    @Test
    public void idStoresTheUrlInsteadOfWritingIt() throws Exception {
        assertEquals("[" + CHART + "300x300&chl=tel:5551234]",
                render("<qr:dial id=\"u\">5551234</qr:dial>[${u}]"));
    }

    @Test
    public void emptyBodyLeavesTheDataPartEmpty() throws Exception {
        // A whitespace-only body is trimmed to empty. dial keeps "tel:", but sms drops the colon
        // and message entirely.
        assertEquals(CHART + "300x300&chl=tel:|" + CHART + "300x300&chl=sms:5551234",
                render("<qr:dial/>|<qr:sms phone=\"5551234\"> </qr:sms>"));
    }
}
