/*
 * Model contract exposing the Sheet, which GameModel returns through Sheet.getInstance().
 */
package model;

public interface ModelInterface {

    Sheet getSheet();
}
