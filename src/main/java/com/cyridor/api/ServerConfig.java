/*
 * Keeps the mutable server host, port and base URL for the service classes.
 */
package com.cyridor.api;

public final class ServerConfig {

public static String host = "192.168.1.15";
    
public static int port = 0;
public static String baseUrl = "http://"+host;
    
public static void setHost(String host) {
    	ServerConfig.host = host;
    	ServerConfig.port = 80;
    	baseUrl = "http://"+ServerConfig.host+":"+Integer.toString(ServerConfig.port);
    }
}
