/*
 * Contract for reading one delivery file by its integer id.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeliveryFile;
import com.ys.acs.exception.FinderException;

public interface IDeliveryFileDao {

	DeliveryFile getDeliveryFile(int file_id) throws FinderException;
}
