/*
 * Reads a device's config-file record by sn and writes one back, reporting success as a boolean.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeviceConfigFile;
import com.ys.acs.exception.FinderException;

public interface IDeviceConfigFileDao {

	DeviceConfigFile getDeviceConfigFile(String sn) throws FinderException;

	boolean replaceDeviceConfigFile(DeviceConfigFile dcf);
}
