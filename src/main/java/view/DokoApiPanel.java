/*
 * Chat view that sends typed text to a DokoApiClient and renders the replies as HTML. The panel
 * registers itself with the client as its ApiClientUIListener, and the listener methods
 * displayUpdate, showWaitingState, hideWaitingState and resetInputField each queue their work on
 * the event dispatch thread. Every displayUpdate rebuilds the whole document: it copies the
 * current body, appends the new exchange and sets the text again, after which the view scrolls to
 * the bottom.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.Getter;

import util.api.ApiClientUIListener;
import util.api.DokoApiClient;

public class DokoApiPanel extends JPanel implements ApiClientUIListener {
    private static final Logger logger = Logger.getLogger(DokoApiPanel.class.getName());

    @Getter
    private JTextField inputField;
    private JButton clearButton;
    private JScrollPane scrollPane;
    private JTextPane textPane;
    private final DokoApiClient apiClientLogic;
    private final String cssStyles;
    private final int systemResolution;

    public DokoApiPanel(DokoApiClient apiClientLogic) {
        if (apiClientLogic == null) {
            throw new IllegalArgumentException("DokoApiClient logic cannot be null.");
        }
        this.apiClientLogic = apiClientLogic;
        this.apiClientLogic.addUIListener(this);

        this.systemResolution = Toolkit.getDefaultToolkit().getScreenSize().width;
        // The body width is the screen width minus 50 pixels, so a 1920 pixel screen gives
        // width:1870 in every rebuilt document's style block.
        this.cssStyles = String.format(
                "<style>body { font-family: Arial; font-size: 16px; word-wrap: break-word; width:%d; overflow-wrap: break-word; }</style>",
                systemResolution - 50
        );
        initializeUI();
    }

    private void initializeUI() {
        setLayout(new BorderLayout());

        textPane = new JTextPane();
        textPane.setContentType("text/html");
        textPane.setEditable(false);
        // Every change to the document, including the setText calls in displayUpdate and
        // clearChatWindow, triggers a scroll to the bottom.
        textPane.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e){scrollToBottom();}
            @Override public void removeUpdate(DocumentEvent e){scrollToBottom();}
            @Override public void changedUpdate(DocumentEvent e){scrollToBottom();}
        });

        scrollPane = new JScrollPane(textPane);
        // A small preferred size keeps the panel at the height of its tab (Center's scroll pane
        // never scrolls), so the text scrolls here and the input field stays visible.
        scrollPane.setPreferredSize(new Dimension(100, 100));
        add(scrollPane, BorderLayout.CENTER);

        inputField = new JTextField();
        inputField.setFont(new Font("Arial", Font.PLAIN, 18));
        // Enter in the field sends the text; blank or whitespace-only input is ignored.
        inputField.addActionListener(e -> handleUserInput());
        add(inputField, BorderLayout.SOUTH);

        clearButton = new JButton("Ausgabefenster und Kontext löschen");
        clearButton.addActionListener(e -> clearChatWindow());
        add(clearButton, BorderLayout.NORTH);
    }

    /**
     * Sends the text as typed, untrimmed; the field is neither cleared nor disabled here, which
     * happens in showWaitingState and resetInputField.
     */
    private void handleUserInput() {
        String userInput = inputField.getText();
        if (userInput != null && !userInput.trim().isEmpty()) {
            apiClientLogic.sendUserRequest(userInput);
        }
    }

    /**
     * Passing "System" as the user and 0 tokens makes displayUpdate show only the reply line,
     * without a user line or token count.
     */
    private void sendWelcomeMessage() {
        this.displayUpdate("System", "Hallo mein Freund, ich bin KI-Uwe. Was kann ich heute für dich tun?", 0, false);
    }

    /**
     * Clears the shown text and the client's conversation, and re-enables the field in case
     * showWaitingState left it disabled.
     */
    private void clearChatWindow() {
        textPane.setText("");
        inputField.setText("");
        apiClientLogic.clearConversation();
        inputField.setEnabled(true);
        inputField.requestFocus();
    }

    /**
     * Queued with invokeLater so it runs after the current event, once the changed document has
     * had a chance to update the scroll bar's maximum.
     */
    private void scrollToBottom() {
        SwingUtilities.invokeLater(() -> {
            if (scrollPane != null) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
                repaint();
                revalidate();
            }
        });
    }

    // Escapes user text so it is shown literally instead of being rendered as HTML
    private static String escapeHtml(String text) {
        // & must be replaced first, otherwise the entities from the later replacements would be
        // escaped again: "<" would become "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void displayUpdate(String userInput, String apiResponse, int tokens, boolean isError) {
        SwingUtilities.invokeLater(() -> {
            String currentContent = textPane.getText();
            String bodyContent = "";
            if (currentContent != null) {
                // indexOf returns -1 when the tag is missing, which makes start 5; the check start
                // >= 6 then rejects it, the old content is dropped and only the new exchange is
                // shown.
                int start = currentContent.indexOf("<body>") + "<body>".length();
                int end = currentContent.indexOf("</body>");
                if (start >= "<body>".length() && end > start) { // Basic validation
                    bodyContent = currentContent.substring(start, end);
                }
            }

            StringBuilder htmlBuilder = new StringBuilder();
            if (userInput != null && !userInput.equals("System") && !userInput.equals("Hi")) { // Avoid displaying "System" or initial "Hi" as user input
                htmlBuilder.append("<p><strong><font color=\"blue\">Du:</font></strong> <font color=\"blue\">")
                        .append(escapeHtml(userInput))
                        .append("</font></p>");
            }

            String src="https://media.example/avatar/picture-400.png";
            htmlBuilder.append("<p><img src='").append(src).append("' width='30' height='40' style='vertical-align:middle;' /> <strong>&nbsp;&nbsp;KI-Uwe");
            if (tokens > 0) { // Assuming tokens 0 means no token info to display
                htmlBuilder.append(" (").append(tokens).append(")");
            }
            htmlBuilder.append(": </strong> ");

            if (isError) {
                htmlBuilder.append("<font color=\"red\">").append(apiResponse).append("</font>");
            } else {
                htmlBuilder.append(apiResponse);
            }
            htmlBuilder.append("</p>");

            // The style block is written fresh each time, so any head content from the copied
            // document is replaced by cssStyles.
            String formattedData = "<html><head>" + cssStyles + "</head><body>" + bodyContent + htmlBuilder.toString() + "</body></html>";
            textPane.setText(formattedData);
            scrollToBottom();
        });
    }

    @Override
    public void resetInputField() {
        SwingUtilities.invokeLater(() -> {
            inputField.setEnabled(true);
            inputField.setText("");
            inputField.requestFocus();
        });
    }

    @Override
    public void showWaitingState() {
        SwingUtilities.invokeLater(() -> {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // Or a custom cursor
            // The field stays disabled until resetInputField or clearChatWindow enables it again;
            // hideWaitingState only restores the cursor.
            inputField.setEnabled(false); // Disable input field while waiting
        });
    }

    @Override
    public void hideWaitingState() {
        SwingUtilities.invokeLater(() -> {
            setCursor(Cursor.getDefaultCursor());
        });
    }
}
