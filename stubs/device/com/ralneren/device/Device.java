// Stand-in for an Android device and the other apps on it: the program's start. main reads the
// host options and steps, runs the app in Robolectric (DeviceSession, which plays the device) and
// exits non-zero when the app crashed or a step failed.
package com.ralneren.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Device {

    static final String USAGE = "usage: start [--app PACKAGE=FILE]... [--cache PACKAGE=BYTES]... [--sdcard PATH=FILE]...\n"
            + "             [--installed-days-ago N] [--offline] [--virus-db FILE] [--update-server DB_FILE] [--deny]\n"
            + "             [--granted PERMISSION]...\n"
            + "             [--start CLASS [--extra KEY=VALUE]...] [STEP]...\n"
            + "steps: tap:ID  'tap:\"TEXT\"'  tap:X,Y  menu:ID  back  wait:SECONDS  shot:FILE.png";
    /** The command line, handed to the Robolectric sandbox (which does not see this class's statics). */
    private static final String ARGS = "device.args";
    /** The message of the error a session throws after it has printed what went wrong. */
    static final String REPORTED = "reported by the device";

    final Map<String, File> apps = new LinkedHashMap<String, File>();
    final Map<String, Long> caches = new LinkedHashMap<String, Long>();
    final Map<String, File> sdcard = new LinkedHashMap<String, File>();
    /** Runtime permissions the user granted the app before (as in an earlier run). */
    final List<String> granted = new ArrayList<String>();
    int installedDaysAgo;
    boolean offline;
    boolean deny;
    File virusDb;
    File updateServerDb;
    String start;
    final Map<String, String> extras = new LinkedHashMap<String, String>();
    final List<String> steps = new ArrayList<String>();

    public static void main(String[] args) {
        try {
            parse(args);
        } catch (IllegalArgumentException e) {
            System.err.println("start: " + e.getMessage());
            System.err.println(USAGE);
            System.exit(2);
        }
        System.setProperty(ARGS, String.join("\u001f", args));
        System.out.println("== start");
        Result result = new JUnitCore().run(DeviceSession.class);
        for (Failure failure : result.getFailures()) {
            if (!REPORTED.equals(failure.getException().getMessage())) {
                System.out.println("!! the app crashed (main thread):");
                failure.getException().printStackTrace(System.out);
            }
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The options main was given, read inside the sandbox. */
    static Device options() {
        String args = System.getProperty(ARGS, "");
        return parse(args.isEmpty() ? new String[0] : args.split("\u001f", -1));
    }

    static Device parse(String[] args) {
        Device d = new Device();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (!a.startsWith("--")) {
                if (!a.matches("tap:.+|menu:\\w+|back|wait:\\d+(\\.\\d+)?|shot:.+\\.png")) {
                    throw new IllegalArgumentException("unknown step " + a);
                }
                d.steps.add(a);
            } else if (a.equals("--offline")) {
                d.offline = true;
            } else if (a.equals("--deny")) {
                d.deny = true;
            } else {
                if (i + 1 == args.length) {
                    throw new IllegalArgumentException(a + " needs a value");
                }
                String v = args[++i];
                if (a.equals("--app")) {
                    d.apps.put(key(v), file(value(v)));
                } else if (a.equals("--cache")) {
                    d.caches.put(key(v), Long.valueOf(number(value(v))));
                } else if (a.equals("--sdcard")) {
                    d.sdcard.put(key(v), file(value(v)));
                } else if (a.equals("--installed-days-ago")) {
                    d.installedDaysAgo = Integer.parseInt(number(v));
                } else if (a.equals("--granted")) {
                    d.granted.add(v);
                } else if (a.equals("--virus-db")) {
                    d.virusDb = file(v);
                } else if (a.equals("--update-server")) {
                    d.updateServerDb = file(v);
                } else if (a.equals("--start")) {
                    d.start = v;
                } else if (a.equals("--extra")) {
                    d.extras.put(key(v), value(v));
                } else {
                    throw new IllegalArgumentException("unknown option " + a);
                }
            }
        }
        for (String p : d.caches.keySet()) {
            if (!d.apps.containsKey(p)) {
                throw new IllegalArgumentException("--cache " + p + " needs the package installed with --app " + p + "=FILE");
            }
        }
        return d;
    }

    private static String key(String v) {
        int eq = v.indexOf('=');
        if (eq <= 0) {
            throw new IllegalArgumentException("expected KEY=VALUE, got " + v);
        }
        return v.substring(0, eq);
    }

    private static String value(String v) {
        return v.substring(v.indexOf('=') + 1);
    }

    private static String number(String v) {
        if (!v.matches("\\d+")) {
            throw new IllegalArgumentException("not a number: " + v);
        }
        return v;
    }

    private static File file(String path) {
        File f = new File(path).getAbsoluteFile();
        if (!f.isFile()) {
            throw new IllegalArgumentException("no such file: " + path);
        }
        return f;
    }
}
