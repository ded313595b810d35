package view.centerTabs;

import java.util.List;

import javax.persistence.CacheRetrieveMode;
import javax.persistence.EntityManager;

import model.sqlite.SessiontableEntity;

public final class HallOfFameDbService {

	private final EntityManager em;

	public HallOfFameDbService(EntityManager em) {
		this.em = em;
	}

	public int getCountOfRowsForTableLength() {
		// For all Header rows do:
		// {Nr, Spieldatum WithTimeStamp, column1, column2, column3, column4, column5,column6,column7,column8, created}
		// WriteOut Nr,emptySpielDatum, values, Nr,emptySpielDatum, values =>
		// Consequence: final TableLength =(countOfSessiontableRows + 2) x 2 - 1

		final String query = "select se from SessiontableEntity se where se.column0 = \"Nr\"";
		final List<SessiontableEntity> list = em.createQuery(query, SessiontableEntity.class).getResultList();
		return 2 * (list.size() + 2) - 1;
	}

	public List<SessiontableEntity> getHeaderResultsFromDb() {
		final String query = "select se from SessiontableEntity se where se.column0 = 'Nr' or se.column0 = 'Ʃ' order by se.gamesession desc, se.id, se.column0";
		// push pending changes so the query sees them
		if (em.getTransaction().isActive()) {
			em.flush();
		}
		// These hints skip the entity cache, so rows changed after an earlier read come back
		// fresh.
		return em.createQuery(query, SessiontableEntity.class)
				.setHint("javax.persistence.cache.retrieveMode", CacheRetrieveMode.BYPASS)
				.setHint("eclipselink.refresh", "true")
				.setHint("eclipselink.cache-usage", "DoNotCheckCache").getResultList();
	}
}
