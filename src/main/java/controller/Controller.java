/*
 * Logs the player name and sets it as the EssenSpender of the sheet held by the model, which is
 * fixed when the controller is constructed.
 */
package controller;

import model.ModelInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Controller implements ControllerInterface{

    private static final Logger logger = LoggerFactory.getLogger(Controller.class);
    private ModelInterface model;


    public Controller(ModelInterface model) {
        this.model = model;

    }

    @Override
    public void setEssenSpender(String playerName) {
        logger.info("Setze Essen Spender auf: {}", playerName);
        // The sheet is fetched on each call, so a sheet replaced in the model is used.
        model.getSheet().setEssenSpender(playerName);
    }

}
