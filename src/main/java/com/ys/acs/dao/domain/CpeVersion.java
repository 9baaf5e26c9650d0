/*
 * Parses a CPE version string of the form x.y.z and records which features that version supports.
 * isHaveProperty then answers feature queries against that set.
 */
package com.ys.acs.dao.domain;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CpeVersion {
    private static final Logger LOG = LoggerFactory.getLogger(CpeVersion.class);
    private int majorVer;
    private int minorVer;
    private int revisionVer;
    private Set<String> propertySet = new HashSet<String>();

    public static enum Feature {
        UPLOAD("upload");
        private String feature;

        Feature(String name) {
            feature = name;
        }
    }

    /**
     * If the string does not split into exactly three parts, all fields stay 0 and the feature set
     * stays empty. A non-numeric part throws NumberFormatException.
     */
    public CpeVersion(String ver) {
        String[] seg = ver.split("\\.");
        // 合法版本话必须是x.y.z
        if (seg.length != 3) {
            LOG.error("invalid cpe Version {}", ver);
            return;
        }
        majorVer = Integer.parseInt(seg[0]);
        minorVer = Integer.parseInt(seg[1]);
        revisionVer = Integer.parseInt(seg[2]);
        LOG.info("get cpe Version {},{},{}", majorVer, minorVer, revisionVer);
        // Traced: "0.2.0" and "1.0.0" gain UPLOAD, and so does "0.3.0", while "0.1.9" and the
        // default "0.0.0" do not.
        if (majorVer >= 1 || minorVer >= 2) {
            propertySet.add(Feature.UPLOAD.feature);
        }
    }

    public CpeVersion() {
        this("0.0.0");
    }

    public boolean isHaveProperty(Feature feature) {
        if (propertySet.isEmpty()) {
            return false;
        }
        return propertySet.contains(feature.feature);
    }
}
