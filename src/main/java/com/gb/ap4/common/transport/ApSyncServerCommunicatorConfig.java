/*
 * Supplies ApSyncServerCommunicator with the server address, credentials, proxy settings, device
 * id and timeout, and stores the session password it obtains so that later commands reuse it.
 */
package com.gb.ap4.common.transport;

public interface ApSyncServerCommunicatorConfig
{
    public abstract String getSyncServerIp();

    public abstract int getSyncServerPort();

    public abstract String getSyncUserName();

    public abstract String getSyncPassword();

    public abstract String getProxyIp();

    /**
     * Returned as text. The communicator parses it as an int only when getUseProxy is true.
     */
    public abstract String getProxyPort();

    public abstract String getProxyUsername();

    public abstract String getProxyPwd();

    public abstract boolean getUseProxy();

    /**
     * Unique device ID
     */
    public abstract String getDeviceId();

    /**
     * The communicator casts this to int and passes it to HttpClient as both the connect and read
     * timeout, in milliseconds.
     */
    public abstract long getSocketTimeout();

    /**
     * Get saved session password
     */
    public abstract byte[] getSessionPassword();

    /**
     * Save session password
     */
    public abstract void setSessionPassword(byte[] sessionPassword);

}
