/*
 * Runs a background loop that refreshes the sheet's derived values through TableLogic, then, when
 * FileAction holds a non-empty file name, saves through MenuLogic and repaints HallOfFame before
 * refreshing SessionStats. The constructor starts the thread at once. Each pass ends with a 10,000
 * ms sleep, and an interrupt during that sleep ends the loop.
 */
package controller;

import model.FileAction;
import model.Sheet;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.TableToJson;

import view.centerTabs.HallOfFame;
import view.centerTabs.SessionStats;

public class StatsMaintenanceToDatabase implements Runnable {

    private final Integer SLEEPTIME = 10000;

    private Thread thread;

    private Logger logger = LoggerFactory.getLogger(StatsMaintenanceToDatabase.class);

    public StatsMaintenanceToDatabase() {
	start();
    }

    @Override
    public void run() {

	while (true) {
	    FileAction.getInstance();
	    // Recalculates first, so the save below reads current derived columns.
	    ensureSessionStatsDataConsistency();
	    if (FileAction.getFileName() != null && !FileAction.getFileName().equals("")) {
		try {
		    writeToDatabase();
		    SessionStats.getInstance().aktualisiereSessionStats();
		    Thread.sleep(SLEEPTIME);
		} catch (InterruptedException e) {
		    logger.error(getClass() + "->" + e.getCause() + "->" + e.getMessage());
		    // Restores the interrupt flag before leaving the loop, which ends the thread.
		    Thread.currentThread().interrupt();
		    break;
		}
	    } else {
		SessionStats.getInstance().aktualisiereSessionStats();
		try {
		    Thread.sleep(SLEEPTIME);
		} catch (InterruptedException e) {
		    logger.error(getClass() + "->" + e.getCause() + "->" + e.getMessage());
		    Thread.currentThread().interrupt();
		    break;
		}
	    }
	}
    }

    private void ensureSessionStatsDataConsistency() {
	TableLogic.getInstance().aktualisiereSheet();
	Sheet.getInstance().getSortedSpielerResults();
    }

    public void testAusgaben() {
	JSONObject jsonTable = TableToJson.convertTableToJson(Sheet.getInstance());
	String json = jsonTable.toString(2);
	// Caps the printed JSON at 1500 characters; shorter output prints whole.
	String output = json.substring(0, Math.min(1500, json.length()));
	System.out.println(output);
    }

    public Thread getThread() {
	return this.thread;
    }

    public void start() {
	// Creates at most one thread per instance, so later calls to start do nothing.
	if (this.thread == null) {
	    this.thread = new Thread(this);
	    this.thread.start();
	}
    }

    public void writeToDatabase() {
	MenuLogic.getInstance().saveToDbActions();
	HallOfFame.getInstance().repaint();
    }
}
