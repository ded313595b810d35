package view.centerTabs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import model.Sheet;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.AIGameCommenterListener;
import util.ai.commentgeneration.GameStateTracker;
import util.ui.GameStatsTheme;

/**
 * A chart panel that displays point history for all players across games - with AI Game Commenter support
 * Uses GameStatsTheme for consistent styling
 */
public class PointsHistoryChart extends JPanel implements AIGameCommenterListener {
    
    private static final long serialVersionUID = 1L;
    
    // Singleton instance
    private static PointsHistoryChart instance;
    
    // Default player names (SP1 to SP7)
    private static final Pattern SP_PATTERN = Pattern.compile("^SP[1-7]$");
    
    // Theme wird aus der zentralen Klasse bezogen
    private GameStatsTheme theme = GameStatsTheme.getInstance();
    
    // Map to store player colors (consistent across chart updates)
    private final Map<String, Color> playerColors = new HashMap<>();
    
    // Chart colors for players
    private final Color[] CHART_COLORS = {
        new Color(31, 119, 180),   // Blue
        new Color(255, 127, 14),   // Orange
        new Color(44, 160, 44),    // Green
        new Color(214, 39, 40),    // Red
        new Color(148, 103, 189),  // Purple
        new Color(140, 86, 75),    // Brown
        new Color(227, 119, 194),  // Pink
        new Color(127, 127, 127),  // Gray
        new Color(188, 189, 34),   // Olive
        new Color(23, 190, 207)    // Cyan
    };
    
    // Chart components
    private GameStateTracker gameStateTracker;
    private Sheet sheet;
    
    // Chart margins
    private final int PADDING_TOP = 50; // Space for title
    private final int PADDING_BOTTOM = 200; // Space for X-Axis label
    private final int PADDING_LEFT = 80; // Left padding for Y-Axis labels
    private final int PADDING_RIGHT = 80; // Right padding for Y-Axis labels
    private final int DATA_RIGHT_PADDING = 20; // Padding at the right edge of data points

    
    // Axis labels
    private final String X_AXIS_LABEL = "Spielnummer";
    private final String Y_AXIS_LABEL = "Punkte";
    
    // Local data
    private Map<String, List<Integer>> localPlayerPointHistory = new HashMap<>();

    private boolean historical = false;
    private boolean dataInitialized = false;
	
    /**
     * Private constructor for singleton pattern
     */
    private PointsHistoryChart() {
        // Set up background using theme
        setBackground(theme.getBackgroundColor());
        
        // Get game state tracker and sheet
        try {
            gameStateTracker = new GameStateTracker();
            sheet = Sheet.getInstance();
            
            // Register with AI Game Commenter to receive updates
            try {
                // If the commenter is not initialized yet, the chart stays unregistered;
                // ensureRegisteredWithCommenter can register it later.
                AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
                commenter.addListener(this);
            } catch (IllegalStateException e) {
                System.err.println("AIGameCommenter not initialized yet. Chart updates will be delayed.");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Initial data load
        populatePointHistoryFromSheet();
    }
    
    /**
     * Singleton accessor
     */
    public static synchronized PointsHistoryChart getInstance() {
        if (instance == null) {
            // The first call builds the chart and reads the sheet right away.
            instance = new PointsHistoryChart();
        }
        return instance;
    }
    
    /**
     * Updates the chart with the latest game state data
     */
    public void updateChart() {
    	  
    	// Always recalculate from sheet data (both historical and current mode)
        populatePointHistoryFromSheet();

        revalidate();
        repaint();
    }
    
    /**
     * Populates the point history directly from the sheet data
     */
    private void populatePointHistoryFromSheet() {
        try {
            if (sheet == null) {
                sheet = Sheet.getInstance();
            }
            
            // Reset data structures
            localPlayerPointHistory.clear();
            
            // Get player names from column headers with error handling
            int playerCount = sheet.getSpielerAnzahl();
            if (playerCount <= 0) {
                return; // No players yet
            }
            
            Map<Integer, String> playerNames = new HashMap<>();
            
            // Use column headers as player names with error checking
            for (int col = 1; col <= 7; col++) {
                if (col <= playerCount) {
                    try {
                        Object headerValue = sheet.getColumnModel().getColumn(col).getHeaderValue();
                        // A missing header falls back to SP1 to SP7, so that player stays hidden
                        // in the chart while all of its totals are 0.
                        String playerName = (headerValue != null) ? headerValue.toString() : "SP" + col;
                        playerNames.put(col, playerName);
                        
                        // Initialize point history for this player
                        localPlayerPointHistory.put(playerName, new ArrayList<>());
                    } catch (Exception e) {
                        System.err.println("Error getting column header for col " + col + ": " + e.getMessage());
                    }
                }
            }
            
            // Trace scores cumulatively for each player
            Map<String, Integer> cumulativePoints = new HashMap<>();
            
            // Initialize cumulative points
            for (String playerName : playerNames.values()) {
                cumulativePoints.put(playerName, 0);
            }
            
            // Read game count and points from cells
            int validGameRowCount = 0;
            int rowCount = sheet.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                // Only include rows with valid game numbers
                Object gameNumberObj = sheet.getValueAt(row, 0);
                if (gameNumberObj == null || gameNumberObj.toString().trim().isEmpty()) {
                    continue;
                }
                
                try {
                    // Try to parse game number to confirm it's a valid row
                    Integer.parseInt(gameNumberObj.toString().trim());
                    validGameRowCount++;
                    
                    // For each player with active column
                    for (Map.Entry<Integer, String> entry : playerNames.entrySet()) {
                        int col = entry.getKey();
                        String playerName = entry.getValue();
                        
                        try {
                            Object scoreCellValue = sheet.getValueAt(row, col);
                            
                            int points = 0;
                            if (scoreCellValue != null && !scoreCellValue.toString().trim().isEmpty()) {
                                try {
                                    points = Integer.parseInt(scoreCellValue.toString().trim());
                                } catch (NumberFormatException e) {
                                    // Unparseable cells count as 0 points
                                }
                            }
                            
                            // Update cumulative points
                            int newTotal = cumulativePoints.get(playerName) + points;
                            cumulativePoints.put(playerName, newTotal);
                            
                            // Store score in point history
                            localPlayerPointHistory.get(playerName).add(newTotal);
                        } catch (Exception e) {
                            // If reading a cell throws, that player gets no entry for this row, so
                            // its list ends up shorter and its later totals are plotted one game
                            // further left.
                            System.err.println("Error processing cell at row " + row + ", col " + col + ": " + e.getMessage());
                        }
                    }
                } catch (NumberFormatException e) {
                    // Not a valid game row, skip
                }
            }
            
            if (validGameRowCount > 0) {
                dataInitialized = true;
            }
            
        } catch (Exception e) {
            System.err.println("Error populating point history from sheet: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Gets the actual number of complete games from the sheet
     */
    private int getActualGameCount() {
        try {
            if (sheet == null) {
                sheet = Sheet.getInstance();
            }
            
            int count = 0;
            int rows = sheet.getRowCount();
            
            for (int i = 0; i < rows; i++) {
                Object val = sheet.getValueAt(i, 0);
                if (val != null && !val.toString().trim().isEmpty()) {
                    try {
                        // If we can parse it as a number, count it
                        Integer.parseInt(val.toString().trim());
                        count++;
                    } catch (NumberFormatException e) {
                        // Not a valid row, skip it
                    }
                }
            }
            
            // Never returns less than 1, which keeps the divisions by maxGameNumber in
            // paintComponent away from zero.
            return Math.max(1, count); // At least 1 game
        } catch (Exception e) {
            System.err.println("Error determining game count: " + e.getMessage());
            return 1; // Default to 1 if there's an issue
        }
    }
    
    /**
     * Updates the chart with data from loaded file
     */
    public void updateWithHistoricalData() {
        // Set historical mode flag
        historical = true;
        dataInitialized = false;
        
        // Recalculate data from the loaded file
        populatePointHistoryFromSheet();
        
        // Update chart
        updateChart();
    }
    
    /**
     * Gets or assigns a consistent color for a player
     */
    private Color getPlayerColor(String playerName) {
        // Colors are handed out in the order players are first painted, which follows HashMap
        // iteration order. After ten players the palette repeats from blue.
        if (playerColors.containsKey(playerName)) {
            return playerColors.get(playerName);
        }
        
        // Assign a color based on number of existing players
        int colorIndex = playerColors.size() % CHART_COLORS.length;
        Color color = CHART_COLORS[colorIndex];
        
        // The assignment persists across repaints and updates until handleFileOperation clears the
        // map.
        playerColors.put(playerName, color);
        return color;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING, 
            RenderingHints.VALUE_ANTIALIAS_ON);
        
        int width = getWidth();
        int height = getHeight();
        
        // Chart area is the panel minus the paddings
        int chartWidth = width - PADDING_LEFT - PADDING_RIGHT;
        // The preferred 800 x 600 size gives a chart area of 640 x 350. A panel under 250 px high
        // gives a negative chart height.
        int chartHeight = height - PADDING_TOP - PADDING_BOTTOM;
        
        // Draw chart background with theme secondary background color
        g2.setColor(theme.getBackgroundSecondaryColor());
        g2.fillRect(PADDING_LEFT, PADDING_TOP, chartWidth, chartHeight);

        // Get historical data from local storage
        Map<String, List<Integer>> playerPointHistory = localPlayerPointHistory;
        
        // Verify we have data from the sheet, otherwise repopulate
        if (playerPointHistory.isEmpty()) {
            // While there are no players, every repaint rereads the whole sheet.
            populatePointHistoryFromSheet();
            playerPointHistory = localPlayerPointHistory;
        }
        
        // Filter players with historical data only
        Map<String, List<Integer>> filteredPointHistory = new HashMap<>();
        for (Map.Entry<String, List<Integer>> entry : playerPointHistory.entrySet()) {
            String playerName = entry.getKey();
            List<Integer> points = entry.getValue();
            
            // Skip players with no points
            if (points == null || points.isEmpty()) {
                continue;
            }
            
            // Check if this is a standard player name (SP1, SP2, etc.)
            if (SP_PATTERN.matcher(playerName).matches()) {
                // Only include standard players if they have non-zero scores
                boolean hasNonZeroPoints = false;
                for (Integer point : points) {
                    if (point != 0) {
                        hasNonZeroPoints = true;
                        break;
                    }
                }
                
                if (!hasNonZeroPoints) {
                    continue; // Skip this player
                }
            }
            
            // Include this player
            filteredPointHistory.put(playerName, points);
        }
        
        // If we have no player data, show a message and return
        if (filteredPointHistory.isEmpty()) {
            g2.setColor(theme.getTextColor());
            g2.setFont(theme.getDefaultFont().deriveFont(14f));
            String message = "Keine Spielerdaten verfügbar. Spielverlauf wird nach dem ersten Spiel angezeigt.";
            // Center the message
            FontMetrics fm = g2.getFontMetrics();
            int messageWidth = fm.stringWidth(message);
            g2.drawString(message, (width - messageWidth) / 2, height / 2);
            return;
        }
        
        int maxGameNumber = getActualGameCount();
        int minPoints = Integer.MAX_VALUE;
        int maxPoints = Integer.MIN_VALUE;
        
        // Find min and max points
        for (List<Integer> points : filteredPointHistory.values()) {
            for (int pointValue : points) {
                minPoints = Math.min(minPoints, pointValue);
                maxPoints = Math.max(maxPoints, pointValue);
            }
            
            // Update maxGameNumber based on player data if needed
            maxGameNumber = Math.max(maxGameNumber, points.size());
        }
        
        // Add some buffer to point range
        int yBuffer = Math.max(50, (maxPoints - minPoints) / 10);
        minPoints -= yBuffer;
        maxPoints += yBuffer;
        
        // Ensure min != max for proper scaling
        if (minPoints == maxPoints) {
            minPoints -= 50;
            maxPoints += 50;
        }
        
        // Calculate the available width for plotting (with padding for data points)
        int plotWidth = chartWidth - DATA_RIGHT_PADDING;
        
        // Draw axes
        g2.setColor(theme.getTextColor());
        g2.setStroke(new BasicStroke(2));
        
        // X-axis
        g2.drawLine(PADDING_LEFT, PADDING_TOP + chartHeight, 
                   PADDING_LEFT + chartWidth, PADDING_TOP + chartHeight);
        
        // Y-axis (left side)
        g2.drawLine(PADDING_LEFT, PADDING_TOP, 
                   PADDING_LEFT, PADDING_TOP + chartHeight);
        
        // Y-axis (right side)
        g2.drawLine(PADDING_LEFT + chartWidth, PADDING_TOP, 
                   PADDING_LEFT + chartWidth, PADDING_TOP + chartHeight);
        
        // Draw axis labels with theme font
        g2.setFont(theme.getHeaderFont().deriveFont(14f));
        FontMetrics fm = g2.getFontMetrics();
        
        // X-axis label
        int xLabelWidth = fm.stringWidth(X_AXIS_LABEL);
        // The X axis sits at height - PADDING_BOTTOM, so this baseline is 60 px below it, clear of
        // the tick labels at 20 px.
        g2.drawString(X_AXIS_LABEL, 
                     PADDING_LEFT + (chartWidth - xLabelWidth) / 2, 
                     height - PADDING_BOTTOM + 60);
        
        // Y-axis label (left side)
        // Rotate for vertical text
        AffineTransform oldTransform = g2.getTransform();
        // Rotates a quarter turn counter-clockwise around a point 54 px left of the chart, so the
        // text reads bottom to top. Subtracting half the text width centers it on that point at
        // the chart's vertical middle.
        g2.rotate(-Math.PI / 2, 
                 PADDING_LEFT - 54, 
                 PADDING_TOP + chartHeight / 2);
        
        g2.drawString(Y_AXIS_LABEL, 
                     PADDING_LEFT - 54 - fm.stringWidth(Y_AXIS_LABEL) / 2, 
                     PADDING_TOP + chartHeight / 2);
        // Restores the transform so that later drawing is not rotated.
        g2.setTransform(oldTransform);
        
        // Y-axis label (right side)
        oldTransform = g2.getTransform();
        g2.rotate(-Math.PI / 2, 
                 width - PADDING_RIGHT + 54, 
                 PADDING_TOP + chartHeight / 2);
        
        g2.drawString(Y_AXIS_LABEL, 
                     width - PADDING_RIGHT + 54 - fm.stringWidth(Y_AXIS_LABEL) / 2, 
                     PADDING_TOP + chartHeight / 2);
        g2.setTransform(oldTransform);
        
        // Draw X-axis ticks and labels
        int xTickCount;
        
        // Adjust tick count based on game number range
        if (maxGameNumber > 20) {
            xTickCount = Math.min(maxGameNumber / 5, 15);
        } else if (maxGameNumber > 10) {
            xTickCount = Math.min(maxGameNumber / 2, 10);
        } else {
            xTickCount = maxGameNumber;
        }
        
        // With a single game this yields 2 ticks, and all three labels land on game 1 at the same
        // x.
        xTickCount = Math.max(2, xTickCount); // At least 2 ticks
        
        if (xTickCount > 0) {
            g2.setFont(theme.getDefaultFont().deriveFont(12f));
            fm = g2.getFontMetrics();
            
            double tickInterval = (double)maxGameNumber / xTickCount;
            
            for (int i = 0; i <= xTickCount; i++) {
                int gameNumber = (int)Math.round(i * tickInterval);
                // Tick 0 would round to game 0, which has no data point, so it is moved to game 1.
                if (gameNumber == 0) gameNumber = 1; // Ensure first tick is game 1
                
                // Ensure last tick is exactly the max game number
                if (i == xTickCount) {
                    gameNumber = maxGameNumber;
                }
                
                // Calculate x position on chart
                int x = PADDING_LEFT + (gameNumber * plotWidth / maxGameNumber);
                
                // Draw tick
                g2.drawLine(x, PADDING_TOP + chartHeight, x, PADDING_TOP + chartHeight + 5);
                
                // Draw label
                String label = String.valueOf(gameNumber);
                int labelWidth = fm.stringWidth(label);
                g2.drawString(label, x - labelWidth / 2, PADDING_TOP + chartHeight + 20);
            }
        }
        
        // Draw Y-axis ticks and labels (both sides)
        int yRange = maxPoints - minPoints;
        int yTickCount = 10;
        
        g2.setFont(theme.getDefaultFont().deriveFont(12f));
        fm = g2.getFontMetrics();
        
        for (int i = 0; i <= yTickCount; i++) {
            // Integer division: a range from -50 to 350 gives labels -50, -10, 30, 70 and so on up
            // to 350.
            int points = minPoints + (i * yRange / yTickCount);
            
            // Calculate y position
            int y = PADDING_TOP + chartHeight - (i * chartHeight / yTickCount);
            
            // Draw tick marks on both sides
            g2.drawLine(PADDING_LEFT - 5, y, PADDING_LEFT, y);
            g2.drawLine(PADDING_LEFT + chartWidth, y, PADDING_LEFT + chartWidth + 5, y);
            
            // Draw labels on both sides
            String label = String.valueOf(points);
            int labelWidth = fm.stringWidth(label);
            g2.drawString(label, PADDING_LEFT - 10 - labelWidth, y + fm.getAscent() / 2); // Left side
            g2.drawString(label, PADDING_LEFT + chartWidth + 10, y + fm.getAscent() / 2); // Right side
        }
        
        // Draw light dashed grid lines
        g2.setColor(new Color(200, 200, 200, 100)); // Light gray transparent
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, 
                new float[]{5}, 0));
        
        // Horizontal grid lines (points)
        for (int i = 1; i <= yTickCount; i++) {
            int y = PADDING_TOP + chartHeight - (i * chartHeight / yTickCount);
            g2.drawLine(PADDING_LEFT, y, PADDING_LEFT + chartWidth, y);
        }
        
        // Vertical grid lines (games)
        for (int i = 0; i <= xTickCount; i++) {
            // Repeats the tick calculation of the label loop so grid lines line up with the ticks;
            // both loops must change together.
            double tickInterval = (double)maxGameNumber / xTickCount;
            int gameNumber = (int)Math.round(i * tickInterval);
            if (gameNumber == 0) gameNumber = 1;
            if (i == xTickCount) gameNumber = maxGameNumber;
            
            int x = PADDING_LEFT + (gameNumber * plotWidth / maxGameNumber);
            g2.drawLine(x, PADDING_TOP, x, PADDING_TOP + chartHeight);
        }
        
        // Draw lines for each player
        Stroke defaultStroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2.setStroke(defaultStroke);
        
        // Create legend
        List<String> legendItems = new ArrayList<>(filteredPointHistory.keySet());
        int legendItemHeight = 25;
        int legendBoxSize = 15;
        int legendPadding = 20;
        int legendWidth = 200; // Fixed width for the legend box
        int legendTitleHeight = 30; // Space for the title
        // Grows by 25 px per shown player. For example, three players give 30 + 75 + 20 = 125 px.
        int legendHeight = legendTitleHeight + (legendItems.size() * legendItemHeight) + legendPadding;
        
        // Position the legend
        int legendX = PADDING_LEFT + 10; // Near left edge of chart
        int legendY = PADDING_TOP + 10; // Not at the very top of chart
        
        // Draw legend background with slight transparency
        g2.setColor(new Color(255, 255, 255, 220)); // White with transparency
        // The legend box is filled before the player lines, so lines crossing the upper left of
        // the chart are drawn over it.
        g2.fillRoundRect(legendX, legendY, legendWidth, legendHeight, 10, 10);
        
        // Draw legend border
        g2.setColor(theme.getTextColor());
        g2.setStroke(new BasicStroke(1.5f));
        g2.drawRoundRect(legendX, legendY, legendWidth, legendHeight, 10, 10);
        
        // Draw legend title
        g2.setFont(theme.getDefaultFont().deriveFont(Font.BOLD, 14f));
        fm = g2.getFontMetrics();
        String legendTitle = "Spieler";
        int legendTitleWidth = fm.stringWidth(legendTitle);
        g2.drawString(legendTitle, 
                     legendX + (legendWidth - legendTitleWidth) / 2, 
                     legendY + 20); // Position within the legend box
        
        // Adjust the starting position for legend items
        int legendItemY = legendY + legendTitleHeight + 5;
        
        // Draw each player's line with correct points mapping
        for (String playerName : filteredPointHistory.keySet()) {
            List<Integer> points = filteredPointHistory.get(playerName);
            Color playerColor = getPlayerColor(playerName);
            g2.setColor(playerColor);
            
            // Create a list of points to plot
            List<Point> plotPoints = new ArrayList<>();
            
            // Map each point to its game number based on exact position in list
            for (int i = 0; i < points.size(); i++) {
                int gameNumber = i + 1; // Points[0] = Game 1, Points[1] = Game 2, etc.
                
                // Calculate X position using the plot width
                int x = PADDING_LEFT + (gameNumber * plotWidth / Math.max(maxGameNumber, 1));
                
                // Calculate Y position
                int pointsValue = points.get(i);
                // Uses the same mapping as the Y labels, with minPoints at the bottom edge and
                // maxPoints at the top. Math.max keeps a zero range from dividing by zero.
                int y = PADDING_TOP + chartHeight - ((pointsValue - minPoints) * chartHeight / Math.max(yRange, 1));
                
                plotPoints.add(new Point(x, y));
            }
            
            // Draw lines connecting points
            if (plotPoints.size() > 1) {
                g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                for (int i = 1; i < plotPoints.size(); i++) {
                Point p1 = plotPoints.get(i - 1);
                Point p2 = plotPoints.get(i);
                g2.drawLine(p1.x, p1.y, p2.x, p2.y);
                }
            }
            
            // Draw legend item
            g2.fillRect(legendX + 10, legendItemY, legendBoxSize, legendBoxSize);
            g2.setColor(theme.getTextColor());
            g2.setFont(theme.getDefaultFont().deriveFont(Font.BOLD, 12f));
            
            // Get the last value
            int lastValue = points.get(points.size() - 1);
            String legendText = playerName + " (" + lastValue + ")";
            g2.drawString(legendText, legendX + legendBoxSize + 20, legendItemY + legendBoxSize);
            
            legendItemY += legendItemHeight;
        }
        
        // Draw chart title
        g2.setColor(theme.getTextColor());
        g2.setFont(theme.getHeaderFont().deriveFont(18f));
        fm = g2.getFontMetrics();
        String title = "Punkteverlauf";
        int titleWidth = fm.stringWidth(title);
        g2.drawString(title, (width - titleWidth) / 2, PADDING_TOP - 10);
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Return appropriate minimum size
        return new Dimension(800, 600);
    }
    
    /**
     * Notifies this chart that a file operation has occurred
     */
    public void handleFileOperation() {
        // Reset historical flag to allow fresh data
        historical = false;
        dataInitialized = false;
        
        // Clear cached player colors
        playerColors.clear();
        
        // Update chart with current data
        updateWithHistoricalData();
    }
    
    /**
     * Method of AIGameCommenterListener - called when timer state changes
     */
    @Override
    public void onCommenterTimerStateChanged(boolean timerActive) {
        if (!timerActive) {
            // Timer has deactivated, exit historical mode
            historical = false;
            
            // Force update regardless of where we are
            SwingUtilities.invokeLater(() -> {
                updateChart();
            });
        }
    }
    
    /**
     * Method of AIGameCommenterListener - called when commenter state changes
     */
    @Override
    public void onCommenterStateChanged(boolean enabled) {
        // No action needed for chart
    }
    
    /**
     * Ensure this chart is registered with the AIGameCommenter
     */
    public void ensureRegisteredWithCommenter() {
        try {
            AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
            commenter.addListener(this);
            updateChart();
        } catch (Exception e) {
            // Ensure panel doesn't break if the commenter isn't initialized yet
            System.err.println("Failed to register with AIGameCommenter: " + e.getMessage());
        }
    }
}
