/*
 * Contract for reading and writing a player's nickname and vorname strings.
 */
package model;

public interface SpielerEntity {

	String getNickname();

	String getVorname();

	void setNickname(String nickname);

	void setVorname(String vorname);
}
