/*
 * Holds a player's nickname and vorname as a plain mutable value that implements SpielerEntity,
 * together with a static helper that returns sample data instead of reading any storage.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class SpielerEntityImpl implements SpielerEntity {

	private String nickname;
	private String vorname;

	public SpielerEntityImpl() {
	}

	public SpielerEntityImpl(String nickname, String vorname) {
		this.nickname = nickname;
		this.vorname = vorname;
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	@Override
	public String getVorname() {
		return vorname;
	}

	@Override
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	/**
	 * Builds a fresh one-element list on every call, so a caller that changes the list does not
	 * affect what later calls return.
	 */
	public static List<SpielerEntity> getAllEntries() {
		// Liefert eine feste Liste mit einem Beispielspieler
		List<SpielerEntity> spielerList = new ArrayList<>();
		spielerList.add(new SpielerEntityImpl("Nickname1", "Vorname1"));
		return spielerList;
	}
}
