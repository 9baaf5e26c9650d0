/*
 * Plain holder for a single acs_version string, with a toString for logging.
 */
package com.ys.acs.dao.domain;

public class Version {

    private String acs_version;

    public String getAcs_version() {
        return acs_version;
    }

    public void setAcs_version(String acs_version) {
        this.acs_version = acs_version;
    }

    @Override
    public String toString() {
        return "Version{" +
                "acs_version='" + acs_version + '\'' +
                '}';
    }
}
