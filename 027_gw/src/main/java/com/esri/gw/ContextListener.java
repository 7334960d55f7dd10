/*
 * Servlet context listener that acts when the web application starts. It reads one init parameter
 * from the servlet context, maps its text to a java.util.logging Level, and applies that level to
 * this package's logger and to the handlers that logger writes through. The parameter name, the
 * level words and the debug message prefix all come from the levelNames table, which decode builds
 * once when the class loads. Any exception during this step is swallowed so that startup goes on.
 * Shutdown does nothing.
 */
package com.esri.gw;

import com.esri.gw.util.StringUtil;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContextListener implements ServletContextListener {
	/**
	 * Index 9 is the init parameter name and index 10 is the debug message prefix. The other
	 * entries are the level words that parseLogLevel compares against, so reordering entries
	 * changes which text maps to which Level.
	 */
	private final static String[] levelNames = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode("")
	};
	public static final String LOG_LEVEL_PARAM = "";
    private static final Log log = LogFactory.getLog(ContextListener.class);

    // Decodes a string obfuscated with a five-character XOR key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 37; break;
                case 1: key = 60; break;
                case 2: key = 64; break;
                case 3: key = 108; break;
                default: key = 90; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public void contextInitialized(ServletContextEvent e) {
        ServletContext ctx = e.getServletContext();
        
        // Apply the configured logging level
        try {
            // A missing parameter arrives as null, which parseLogLevel turns into the global
            // logger's level.
            Level level = parseLogLevel(ctx.getInitParameter(levelNames[9]));
            setLoggingLevel(level);
        } catch (Exception re1) {
            // skip exception
        }
    }

    /**
     * Sets the level on the logger named after this class's package, and also on the handlers that
     * will output its records. These are the parent's handlers when records are passed upward,
     * otherwise the logger's own. If only the logger were set, handlers with a stricter level
     * would still drop the finer records.
     */
    private static void setLoggingLevel(Level level) {
        Logger l = Logger.getLogger(ContextListener.class.getPackage().getName());
        if (l != null) {
            l.setLevel(level);
            Handler[] handlers = null;
            if (l.getUseParentHandlers()) {
                handlers = l.getParent().getHandlers();
            } else {
                handlers = l.getHandlers();
            }

            if (handlers != null) {
                for (int i = 0; i < handlers.length; i++) {
                    if (handlers[i] != null) {
                        handlers[i].setLevel(level);
                    }
                }
            }
            log.debug(levelNames[10]+level);
        }
    }

    private static Level parseLogLevel(String levelText) {
        // default to global logging level
        Level level = Logger.global.getLevel();
        if (levelText != null) {
            // Every if below runs, so text that matches no level word keeps the fallback, and if
            // two words matched, the later line would win.
            String l = StringUtil.normalize(levelText.trim());
            if (l.equals(levelNames[3])) level = Level.OFF;
            if (l.equals(levelNames[8])) level = Level.SEVERE;
            if (l.equals(levelNames[0])) level = Level.WARNING;
            if (l.equals(levelNames[6])) level = Level.INFO;
            if (l.equals(levelNames[7])) level = Level.CONFIG;
            if (l.equals(levelNames[4])) level = Level.FINE;
            if (l.equals(levelNames[2])) level = Level.FINER;
            if (l.equals(levelNames[1])) level = Level.FINEST;
            if (l.equals(levelNames[5])) level = Level.ALL;
        }
        return level;
    }
    
    public void contextDestroyed(ServletContextEvent e) {
    }
}
