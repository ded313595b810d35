package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Verwaltet den Konversationsverlauf mit der KI-API.
 * Verantwortlich für das Speichern und Bereitstellen der Konversationshistorie.
 */
public class ConversationManager {

    private static final Logger logger = Logger.getLogger(ConversationManager.class.getName());

    /**
     * Liste zum Speichern der Konversationshistorie
     */
    private final ArrayList<JSONObject> conversationHistory;
    
    /**
     * Aktueller System-Prompt (konfigurierbar)
     */
    private String currentSystemPrompt;
    
    /**
     * Aktuelles Modell für API-Calls
     */
    private String currentModel;
    /**
     * Konstruktor initialisiert die Konversationshistorie.
     */
    public ConversationManager() {
        this.conversationHistory = new ArrayList<>();
        // Standard System-Prompt setzen
        this.currentSystemPrompt = "Du bist KI-Uwe ein virtuelles Geschöpf des echten Hannes und nicht die Person, " +
                "die vorm Computer sitzt, du antwortest auf Deutsch. Du sprichst deinen Chatpartner mit \"Du\" an " +
                "(Kurbel kannst du auf sächsisch ansprechen) und bist der beste Doppelkopfspieler aller Zeiten (ironisch), " +
                "und hast auch immer die Antwort auf alle Fragen: 42. Dein Chatpartner ist einer der folgenden " +
                "Doppelkopfspieler: Felsen (aka: ... die Bleiwand), Jonas (alias Mechanicus simplicus: Was glotzt'n so?), " +
                "Kurbel (auch bekannt als Inhaber der Wolkentaxi GmbH), Graf (aka: bin ich schon dran?), Lutz " +
                "(aka: Baumeister: ...ich geh jetzt schlafen!), Medicus (aka: wo ist mein Skalpellschleifer)" +
                "oder der echte Hannes (aka: ...Grün stechen und dann das Grün-As ausspielen), der diese Java-App gebaut hat." +
                "Du verwendest sporadisch die in Klammern stehenden Spitznamen,  " +
                "Du integrierst immer die korrekte Antwort auf die Frage des Users in deine Ausgabe.";
        
        // Standard Modell setzen
        this.currentModel = "gpt-4.1-nano-2025-04-14";
    }

    /**
     * Fügt eine Benutzernachricht zur Konversationshistorie hinzu
     * 
     * @param content Inhalt der Nachricht
     */
    public void addUserMessage(String content) {
        JSONObject userMessage = new JSONObject();
        userMessage.put("role", "user");
        userMessage.put("content", content);
        conversationHistory.add(userMessage);
        // The full user text is logged, but only when FINE logging is enabled.
        logger.fine("Benutzernachricht hinzugefügt: " + content);
    }

    /**
     * Fügt eine Systemnachricht zur Konversationshistorie hinzu
     * 
     * @param content Inhalt der Nachricht
     */
    public void addSystemMessage(String content) {
        JSONObject systemMessage = new JSONObject();
        systemMessage.put("role", "system");
        systemMessage.put("content", content);
        conversationHistory.add(systemMessage);
        logger.fine("Systemnachricht hinzugefügt");
    }

    /**
     * Fügt den aktuellen System-Prompt zur Konversation hinzu
     */
    public void addCurrentSystemPrompt() {
        // A null prompt throws here; an empty prompt adds no message.
        if (!currentSystemPrompt.isEmpty()) {
            JSONObject systemMessage = new JSONObject();
            systemMessage.put("role", "system");
            systemMessage.put("content", currentSystemPrompt);
            conversationHistory.add(systemMessage);
            logger.fine("Aktueller System-Prompt hinzugefügt");
        }
    }

    /**
     * Fügt eine API-Antwort zur Konversationshistorie hinzu
     * 
     * @param apiResponse JSONObject mit der API-Antwort
     */
    public void addApiResponse(JSONObject apiResponse) {
        // The whole response object is serialized into the content of a system message, so each
        // call grows the history by the full response text.
        JSONObject systemMessage = new JSONObject();
        systemMessage.put("role", "system");
        systemMessage.put("content", apiResponse.toString());
        conversationHistory.add(systemMessage);
        logger.fine("API-Antwort hinzugefügt");
    }

    /**
     * Gibt die komplette Konversationshistorie zurück
     * 
     * @return Unveränderliche Liste der Konversationshistorie
     */
    public List<JSONObject> getConversationHistory() {
        // The copy is taken before wrapping, so later additions or clear() do not show through the
        // returned list. The JSONObject elements are still shared with the history, so changing
        // one changes the stored message.
        return Collections.unmodifiableList(new ArrayList<>(conversationHistory));
    }

    /**
     * Löscht die gesamte Konversationshistorie
     */
    public void clearConversation() {
        // This also removes any system prompt already added, so addCurrentSystemPrompt() must be
        // called again before the next request needs it.
        conversationHistory.clear();
        logger.info("Konversationsverlauf gelöscht");
    }

    /**
     * Setzt einen neuen System-Prompt
     * 
     * @param systemPrompt Der neue System-Prompt
     */
    public void setCurrentSystemPrompt(String systemPrompt) {
        // No check is made: null makes addCurrentSystemPrompt() throw, and an empty string turns
        // it into a no-op.
        this.currentSystemPrompt = systemPrompt;
    }

    /**
     * Gibt das aktuelle Modell zurück
     * 
     * @return Aktueller Modell-Name
     */
    public String getCurrentModel() {
        return currentModel;
    }

    /**
     * Setzt ein neues Modell
     * 
     * @param model Das neue Modell
     */
    public void setCurrentModel(String model) {
        // Any name is accepted; one outside the list sends the next toggleModel() call back to the
        // first available model.
        this.currentModel = model;
        logger.info("Modell geändert zu: " + model);
    }

    /**
     * Schaltet zwischen verfügbaren Modellen um
     */
    public void toggleModel() {
        // The cycle follows the order of getAvailableModels(). The last entry, and any name not
        // listed here, wraps to the first entry. A null model throws NullPointerException in this
        // switch.
        switch (currentModel) {
            case "gpt-4o":
                currentModel = "gpt-4o-mini";
                break;
            case "gpt-4o-mini":
                currentModel = "o4-mini-2025-04-16";
                break;
            case "o4-mini-2025-04-16":
                currentModel = "gpt-4.1-mini-2025-04-14";
                break;
            case "gpt-4.1-mini-2025-04-14":
                currentModel = "gpt-4.1-nano-2025-04-14";
                break;
            case "gpt-4.1-nano-2025-04-14":
            default:
                currentModel = "gpt-4o";
                break;
        }
        logger.info("Modell gewechselt zu: " + currentModel);
    }

    /**
     * Gibt eine Liste der verfügbaren Modelle zurück
     * 
     * @return Array der verfügbaren Modelle
     */
    public String[] getAvailableModels() {
        // A fresh array is built on every call, so callers may change it without affecting later
        // results. Keep its order matching toggleModel().
        return new String[] {
            "gpt-4o",
            "gpt-4o-mini", 
            "o4-mini-2025-04-16",
            "gpt-4.1-mini-2025-04-14",
            "gpt-4.1-nano-2025-04-14"
        };
    }

    /**
     * Gibt den anzuzeigenden Namen für ein Modell zurück
     * 
     * @param modelName Technischer Modell-Name
     * @return Anzuzeigender Name
     */
    public String getModelDisplayName(String modelName) {
        // Unknown names are returned unchanged as their own display name; a null name throws
        // NullPointerException.
        switch (modelName) {
            case "gpt-4o":
                return "GPT-4o";
            case "gpt-4o-mini":
                return "GPT-4o-mini";
            case "o4-mini-2025-04-16":
                return "o4-mini-2025-04-16";
            case "gpt-4.1-mini-2025-04-14":
                return "GPT-4.1-mini";
            case "gpt-4.1-nano-2025-04-14":
                return "GPT-4.1-nano";
            default:
                return modelName;
        }
    }

    /**
     * Gibt den aktuellen System-Prompt zurück
     * 
     * @return Aktueller System-Prompt
     */
    public String getCurrentSystemPrompt() {
        return currentSystemPrompt;
    }
}
