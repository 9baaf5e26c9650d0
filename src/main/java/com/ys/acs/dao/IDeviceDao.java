/*
 * Finds a device by a string key; update and updateState each write one back and return a boolean.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.FinderException;

public interface IDeviceDao {

	DeviceInfo findDevice(String deviceKey) throws FinderException;

	boolean update(DeviceInfo device);

	boolean updateState(DeviceInfo device);
}
