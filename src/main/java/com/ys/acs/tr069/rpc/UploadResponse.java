/*
 * The device's answer to Upload, reduced to the Status that StatusResponse reads.
 */
package com.ys.acs.tr069.rpc;

public class UploadResponse extends StatusResponse {

    private static final long serialVersionUID = 1L;

    public UploadResponse() {
        super("UploadResponse");
    }
}
