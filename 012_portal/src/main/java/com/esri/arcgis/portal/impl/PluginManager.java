/*
 * Loads agent plugins named in configuration, creating each class by reflection and keeping them
 * by the name each reports, then drives their lifecycle: start, stop, pause, resume, install and
 * uninstall. Plugins that report themselves periodic are also run on one shared daemon Timer, with
 * their interval read as minutes, and their timer tasks are cancelled on stop or pause. load must
 * run first, since every other call acts only on the map it fills. start() must run before the
 * single-plugin start or resumePlugin of a periodic plugin, since it creates the timer. Message
 * texts come from a static string table built once at class load.
 */
package com.esri.arcgis.portal.impl;

import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentPeriodicTask;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.plugins.UninstallPlugin;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * @desc PluginManager class manages the plugins that are part of agent.
 *
 */
public class PluginManager extends Manager {

    /**
     * Handed to each plugin in load, so setContext only affects loads made after it.
     */
    private NodeAgentContext context = null;
    /**
     * Keyed by the name each plugin reports, so a later plugin with the same name replaces the
     * earlier one; HashMap fixes no order for start, stop, install or uninstall.
     */
    private Map<String, NodeAgentPlugin> plugins = new HashMap<String, NodeAgentPlugin>();
    /**
     * Shared by all periodic plugins; null until the first start().
     */
    private java.util.Timer taskTimer = null;
    private Logger logger = Logger.getLogger(PluginManager.class.getName());

    // Texts decoded once at class load and looked up by index.
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[15];
        String[] target = decoded;
        int slot = 0;
        // Each pass takes its input from encoded and its output slot from slot, and the switch
        // below sets both for the next pass.
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // A one-character input goes straight to the XOR phase; any other length runs the
            // completion check first.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key cycles through five values by character position, so positions 0
                        // and 5 use the same key.
                        switch (pos % 5) {
                            case 0:
                                key = 109;
                                break;
                            case 1:
                                key = 98;
                                break;
                            case 2:
                                key = 45;
                                break;
                            case 3:
                                key = 127;
                                break;
                            default:
                                key = 93;
                                break;
                        }
                        // XOR with the same key is its own inverse, so the text is restored in
                        // place in buffer.
                        work[at] = (char) (ch ^ key);
                        pos++;
                        // With a nonzero limit one character is handled per entry, and control
                        // returns to the completion check before the next character.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                // Once every character is processed, the buffer becomes an interned String and is
                // stored in the current slot.
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    // step sets the order: the first pass, with step -1, lands in default and
                    // fills slot 0, steps 0 through 12 each fill the next slot, and step 13 fills
                    // slot 14, the last of the 15.
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            target[slot] = value;
                            target = decoded;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            target[slot] = value;
                            target = decoded;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            target[slot] = value;
                            target = decoded;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            target[slot] = value;
                            target = decoded;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            target[slot] = value;
                            target = decoded;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue decode;
                        case 11:
                            target[slot] = value;
                            target = decoded;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue decode;
                        case 12:
                            target[slot] = value;
                            target = decoded;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue decode;
                        case 13:
                            target[slot] = value;
                            // STRINGS is assigned only here, after all 15 slots are written.
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    public PluginManager(NodeAgentContext context) {
        this.context = context;
    }

    public void setContext(NodeAgentContext context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void load() throws NodeAgentException {
        try {
            // The inherited load returns a map from plugin class name to that plugin's settings
            // map; when it returns null, no plugin is loaded.
            Map<String, Map> pluginsConfig = (Map<String, Map>) load(STRINGS[2]);
            if (pluginsConfig == null) {
                return;
            }
            for (String className : pluginsConfig.keySet()) {
                Map settings = pluginsConfig.get(className);
                Object instance;
                try {
                    // The class needs an accessible no-arg constructor; any failure here, or a
                    // wrong type, goes to the catch below.
                    instance = Class.forName(className).newInstance();
                    if (!(instance instanceof NodeAgentPlugin)) {
                        throw new Exception(STRINGS[6] + className + STRINGS[7]);
                    }
                } catch (Exception e) {
                    // A settings flag decides whether a failure is tolerated: only the text true,
                    // in any case, skips the plugin with a warning. A missing flag parses as
                    // false, so the error is rethrown and, wrapped below, ends the whole load with
                    // earlier plugins still registered.
                    if (Boolean.parseBoolean((String) settings.get(STRINGS[3]))) {
                        logger.log(Level.WARNING, e.getLocalizedMessage());
                        continue;
                    } else {
                        throw e;
                    }
                }
                NodeAgentPlugin plugin = (NodeAgentPlugin) instance;
                // The plugin is registered only after its own load succeeds, under the name it
                // reports after loading.
                plugin.load(settings, context);
                plugins.put(plugin.getName(), plugin);
                logger.finest(STRINGS[5] + plugin.getName() + STRINGS[1]);
                System.out.println(STRINGS[0] + plugin.getName() + STRINGS[4]);
            }
        } catch (Exception exp) {
            throw new NodeAgentException(exp);
        }
    }

    @Override
    public void start() throws NodeAgentException {
        // Cancelling an earlier timer lets start() run again after stop(), since a cancelled Timer
        // accepts no new tasks.
        if (taskTimer != null) {
            taskTimer.cancel();
        }

        // The second argument makes the timer thread a daemon, so it does not keep the JVM alive.
        taskTimer = new Timer(STRINGS[8], true);
        for (String pluginName : plugins.keySet()) {
            start(pluginName);
        }
    }

    /**
     * pluginName must be a registered name; the plugin's own start runs before any scheduling, so
     * if it throws, the plugin is never scheduled.
     */
    public void start(String pluginName) throws NodeAgentException {
        NodeAgentPlugin plugin = plugins.get(pluginName);
        plugin.start();
        if (!plugin.isPeriodicTask()) {
            return;
        }
        // A plugin that reports itself periodic must also be a NodeAgentPeriodicTask, the type
        // handed to the timer.
        if (!(plugin instanceof NodeAgentPeriodicTask)) {
            throw new RuntimeException(STRINGS[12] + plugin.getName() + STRINGS[11]);
        }
        NodeAgentPeriodicTask task = (NodeAgentPeriodicTask) plugin;
        // The first run is now, then one every interval minutes in milliseconds: an interval of 5
        // gives 5 × 60 × 1000 = 300000 ms, and the long literals keep the product from overflowing
        // int.
        taskTimer.scheduleAtFixedRate(task, new Date(), plugin.getPeriodicInterval() * 60L * 1000L);
    }

    @Override
    public void stop() throws NodeAgentException {
        // Plugins stop before the timer is cancelled; the field stays set, and Timer.cancel may be
        // called more than once, so a later start() can cancel it again.
        for (String pluginName : plugins.keySet()) {
            stop(pluginName);
        }

        if (taskTimer != null) {
            taskTimer.cancel();
        }
    }

    /**
     * Follows start(name), but calls resumePlugin on the plugin and schedules on the timer created
     * by the last start().
     */
    public void resumePlugin(String pluginName) throws NodeAgentException{
        NodeAgentPlugin plugin = plugins.get(pluginName);
        plugin.resumePlugin(pluginName);
        if (!plugin.isPeriodicTask()) {
            return;
        }
        if (!(plugin instanceof NodeAgentPeriodicTask)) {
            throw new RuntimeException(STRINGS[13] + plugin.getName() + STRINGS[14]);
        }
        NodeAgentPeriodicTask task = (NodeAgentPeriodicTask) plugin;
        taskTimer.scheduleAtFixedRate(task, new Date(), plugin.getPeriodicInterval() * 60L * 1000L);
    }

    public void pausePlugin(String pluginName) throws NodeAgentException{
        NodeAgentPlugin plugin = plugins.get(pluginName);
        // Cancelling the task stops its future runs on the shared timer without touching other
        // plugins' tasks; the plugin stays registered.
        plugin.pausePlugin(pluginName);
        if (!plugin.isPeriodicTask()) {
            return;
        }
        if (!(plugin instanceof NodeAgentPeriodicTask)) {
            // A periodic plugin of another type was never scheduled, because start rejects it
            // first, so there is no task to cancel.
            return;
        }
        NodeAgentPeriodicTask task = (NodeAgentPeriodicTask) plugin;
        task.cancel();
    }

    public void stop(String pluginName) throws NodeAgentException {
        NodeAgentPlugin plugin = plugins.get(pluginName);
        plugin.stop();
        if (!plugin.isPeriodicTask()) {
            return;
        }
        if (!(plugin instanceof NodeAgentPeriodicTask)) {
            return;
        }
        NodeAgentPeriodicTask task = (NodeAgentPeriodicTask) plugin;
        // Only this plugin's task is cancelled; the timer itself keeps running for the others.
        task.cancel();
    }

    /**
     * Calls install on each registered plugin; the first exception stops the rest.
     */
    public void install() throws NodeAgentException {
        for (NodeAgentPlugin plugin : plugins.values()) {
            plugin.install();
        }
    }

    @Override
    public void uninstall() throws NodeAgentException {

        // An UninstallPlugin is held back and run after all other plugins have uninstalled, so it
        // acts last.
        NodeAgentPlugin uninstallPlugin = null;
        for (NodeAgentPlugin plugin : plugins.values()) {
            if (plugin instanceof UninstallPlugin) {
                logger.log(Level.INFO, STRINGS[9]);
                uninstallPlugin = plugin;
            } else {
                logger.log(Level.INFO, STRINGS[10] + plugin.getName());
                plugin.uninstall();
            }
        }

        if (uninstallPlugin != null) {
            uninstallPlugin.uninstall();
        }
    }
}
