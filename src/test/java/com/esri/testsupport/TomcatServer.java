package com.esri.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanFilter;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Runs the built web application in an embedded Tomcat 9, once per test JVM, with its own
 * WEB-INF/web.xml and META-INF/context.xml. The war (or an exploded folder) comes from the
 * system property test.webapp, by default the war that "mvn package" builds.
 */
public final class TomcatServer {
  public static final String CONTEXT_PATH = "/arcgis";
  private static String base;
  private static Context context;

  private TomcatServer() {
  }

  /** The absolute URL of a path inside the deployed context, starting Tomcat the first time. */
  public static synchronized String url(String path) {
    if (base == null) {
      base = start();
    }
    return base + path;
  }

  /** The deployed context, started the first time. */
  public static synchronized Context context() {
    url("/");
    return context;
  }

  /** GET (body null) or POST (body form-encoded) a path; returns the status code and the body. */
  public static Response request(String path, String body) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
    con.setInstanceFollowRedirects(false);
    if (body != null) {
      con.setDoOutput(true);
      con.setRequestMethod("POST");
      con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    int status = con.getResponseCode();
    InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
    String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    return new Response(status, text, con);
  }

  /** An HTTP answer: its status, its body and the connection for its headers. */
  public static final class Response {
    public final int status;
    public final String body;
    public final HttpURLConnection connection;

    Response(int status, String body, HttpURLConnection connection) {
      this.status = status;
      this.body = body;
      this.connection = connection;
    }
  }

  private static String start() {
    try {
      File webapp = new File(System.getProperty("test.webapp", "target/portal.war")).getAbsoluteFile();
      Tomcat tomcat = new Tomcat();
      tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
      tomcat.setPort(0);
      tomcat.getHost().setAutoDeploy(false);
      tomcat.getHost().getAppBaseFile().mkdirs();
      context = tomcat.addWebapp(CONTEXT_PATH, webapp.getPath());
      // The libraries hold no TLDs or initializers the application needs: skip scanning them.
      StandardJarScanner scanner = (StandardJarScanner) context.getJarScanner();
      scanner.setScanClassPath(false);
      StandardJarScanFilter filter = new StandardJarScanFilter();
      filter.setTldSkip("*");
      filter.setPluggabilitySkip("*");
      scanner.setJarScanFilter(filter);
      context.setParentClassLoader(TomcatServer.class.getClassLoader());
      tomcat.start();
      if (!context.getState().isAvailable()) {
        throw new IllegalStateException("context " + CONTEXT_PATH + " did not start");
      }
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        try {
          tomcat.stop();
        } catch (Exception e) {
          // the JVM is ending
        }
      }));
      return "http://localhost:" + tomcat.getConnector().getLocalPort() + CONTEXT_PATH;
    } catch (Exception e) {
      throw new IllegalStateException("Tomcat did not start", e);
    }
  }
}
