/*
 * Value object for one server's id, name, IP, country and description, fixed in the constructor
 * and read through getters.
 */
package com.app.lgtlogin;

public class Server {

    private final int serverId;
    private final String name;
    private final String ip;
    private final String country;
    private final String description;

    /**
     * Arguments are stored as given, with no null or format check on any of them.
     */
    public Server(int serverId, String name, String ip, String country, String description) {
        this.serverId = serverId;
        this.name = name;
        this.ip = ip;
        this.country = country;
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public int getServerId() {
        return serverId;
    }

}
