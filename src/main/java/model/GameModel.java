/*
 * Model implementation that keeps no state and hands out the shared Sheet from
 * Sheet.getInstance().
 */
package model;

public class GameModel implements ModelInterface {

    public GameModel() {
    }

    @Override
    public Sheet getSheet() {
        return Sheet.getInstance();
    }
}
