/*
 * Reply to Download; parse finds this class by its element name DownloadResponse.
 */
package com.ys.acs.tr069.rpc;

public class DownloadResponse extends StatusResponse {

    private static final long serialVersionUID = 1L;

    public DownloadResponse() {
        super("DownloadResponse");
    }
}
