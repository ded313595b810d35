/*
 * Controller contract with one operation that takes a player name for setEssenSpender.
 */
package controller;

public interface ControllerInterface {

    void setEssenSpender(String playerName);
}
