/*
 * The CPE's answer to SetParameterValues; StatusResponse reads its Status.
 */
package com.ys.acs.tr069.rpc;

public class SetParameterValuesResponse extends StatusResponse {

    private static final long serialVersionUID = 1L;

    public SetParameterValuesResponse() {
        super("SetParameterValuesResponse");
    }
}
