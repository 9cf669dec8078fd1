/*
 * Intent extra keys shared by the services and their callers: adapter and procedure names, the
 * parameter array, the request id and the JSON result.
 */
package com.allelia.common.service;

public class ServiceConstants {
    
    public static final String ADAPTER = "adapter";
    
    public static final String PROCEDURE = "procedure";
    
    public static final String PARAMETERS = "parameters";

    public static final String UUID = "uuid";
    
    public static final String BUNDLE = "bundle";
    
    public static final String JSON_RESULT = "com.allelia.app.common.service.Result";
    
    public static final String WHERE = "where";

}
