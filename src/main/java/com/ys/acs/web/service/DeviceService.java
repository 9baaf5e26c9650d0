/*
 * Static entry points that build a new DeviceImpl for each call and pass the lookup or update
 * straight to it, so results and errors are whatever that DAO returns or throws.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.IDeviceDao;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.dao.impl.DeviceImpl;
import com.ys.acs.exception.FinderException;

public class DeviceService {

	public static DeviceInfo findDevice(String sn) throws FinderException {
		IDeviceDao deviceDao = new DeviceImpl();
		return deviceDao.findDevice(sn);
	}

	public static boolean updateDevice(DeviceInfo device) {
		IDeviceDao deviceDao = new DeviceImpl();
		return deviceDao.update(device);
	}
}
