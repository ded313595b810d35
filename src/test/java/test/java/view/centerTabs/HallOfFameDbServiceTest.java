package test.java.view.centerTabs;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import model.DbGameStats;
import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.junit.Test;

import view.centerTabs.HallOfFameDbService;

public class HallOfFameDbServiceTest {

    /**
     * A stored session's header row "Nr" and sum row "Ʃ" reach the Hall of Fame: the table has
     * two rows per stored session plus three, and both rows come back, header first. Works on the
     * test DB and removes its rows again.
     */
    @Test
    public void testStoredSessionReachesHallOfFame() {
        SessiontableEntityImpl dao = DbGameStats.getInstance().getSessiontableEntityDAO();
        HallOfFameDbService service = new HallOfFameDbService(DbGameStats.getInstance().getEntityManager());
        String session = "0000001.doko_2024-03-01_20-00-00_HallOfFameDbServiceTest.csv";
        int id = dao.getMaxId() + 1;
        try {
            dao.persist(row(id, session, "Nr", "ANNA"));
            dao.persist(row(id + 1, session, "Ʃ", "12"));

            long sessions = dao.getAllEntries().stream().filter(s -> "Nr".equals(s.getColumn0())).count();
            assertEquals(2 * (sessions + 2) - 1, service.getCountOfRowsForTableLength());
            List<String> rows = service.getHeaderResultsFromDb().stream()
                    .filter(s -> session.equals(s.getGamesession()))
                    .map(s -> s.getColumn0() + " " + s.getColumn1())
                    .collect(Collectors.toList());
            assertEquals(List.of("Nr ANNA", "Ʃ 12"), rows);
        } finally {
            dao.deleteEntry(id);
            dao.deleteEntry(id + 1);
        }
    }

    private static SessiontableEntity row(int id, String session, String column0, String column1) {
        SessiontableEntity row = new SessiontableEntity();
        row.setId(id);
        row.setGamesession(session);
        row.setColumn0(column0);
        row.setColumn1(column1);
        return row;
    }
}
