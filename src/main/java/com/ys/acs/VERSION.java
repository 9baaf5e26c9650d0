/*
 * Builds the version string "2.0.0" from three constants. checkVersion compares that string with
 * the first line of the file at verPath and returns true only on an exact match. An unreadable
 * file, a differing line or a read error each yield false, after logging.
 */
package com.ys.acs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VERSION {
    private static final Logger LOG = LoggerFactory.getLogger(VERSION.class);
    public static final int MajorVersion = 2;
    public static final int MinorVersion = 0;
    public static final int RevisionVersion = 0;
    public static final String verPath = "/clouddata/myacs/version/version";

    public static String getVersionNumber() {
        return String.format("%d.%d.%d", MajorVersion, MinorVersion, RevisionVersion);
    }

    public static boolean checkVersion() {
        boolean isValid = false;

        File fp = new File(verPath);
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(fp));

        } catch (Exception e) {
            LOG.error("exception {}", e.getMessage());
            // A missing or unopenable file ends here with false, before any read is attempted.
            return isValid;
        }

        String currentVersion = getVersionNumber();
        try {
            String realVer = reader.readLine();

            // For an empty file readLine returns null, and the resulting NullPointerException
            // lands in the catch below, so the result stays false. Trailing spaces on the line
            // also make it unequal.
            if (realVer.equals(currentVersion)) {
                isValid = true;
            }
        } catch (Exception e) {
            LOG.error("exception {}", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {}
            }
        }
        return isValid;
    }
}
