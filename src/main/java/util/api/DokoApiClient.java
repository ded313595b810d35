package util.api;

import controller.VoiceMessageOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import util.ai.OpenAITTS;
import util.ai.commentgeneration.ConversationManager;
import util.ai.commentgeneration.JsonHelper;
import util.ai.tts.TTSEngine;

/**
 * Implementation of ApiClient for the Doko Scorebot.
 * This class contains the core logic for interacting with the AI model,
 * managing conversation history, and notifying listeners (like the UI)
 * about updates and errors.
 */
public class DokoApiClient implements ApiClient {

    private static final Logger logger = Logger.getLogger(DokoApiClient.class.getName());

    private final OpenAIApiService apiService; // Handles actual API calls
    private final ConversationManager conversationManager; // Manages history and prompts
    private final List<ApiClientUIListener> listeners = new ArrayList<>(); // Store registered UI listeners
    private TTSEngine ttsEngine; // TTS engine

    /**
     * Constructor for DokoApiClient.
     * Initializes the API service, conversation manager, and TTS engine.
     */
    public DokoApiClient() {
        this.apiService = new OpenAIApiService(System.getenv("OPENAI_TOKEN"));
        this.conversationManager = new ConversationManager();
        this.ttsEngine = new OpenAITTS(); // Initialize TTS engine

        logger.info("DokoApiClient logic initialized.");
    }

    // --- ApiClient UI Listener Management ---

    public void addUIListener(ApiClientUIListener listener) {
        // Null and duplicate listeners are ignored. The welcome goes only to the new listener, so
        // existing ones don't see it again.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            sendWelcomeMessageToListeners(listener); // Send greeting to the newly added listener
        }
    }

    public void removeUIListener(ApiClientUIListener listener) {
        listeners.remove(listener);
    }

    // --- Notification Helper Methods ---

    private void notifyDisplayUpdate(String userInput, String apiResponse, int tokens, boolean isError) {
        // Iterates over a copy so a listener that adds or removes listeners during its callback
        // does not hit a ConcurrentModificationException on the live list. One failing listener is
        // logged and the rest are still notified.
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.displayUpdate(userInput, apiResponse, tokens, isError);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener for display update", e);
            }
        }
    }

    private void notifyResetInputField() {
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.resetInputField();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener for input field reset", e);
            }
        }
    }

    private void notifyShowWaitingState() {
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.showWaitingState();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener to show waiting state", e);
            }
        }
    }

    private void notifyHideWaitingState() {
        for (ApiClientUIListener listener : new ArrayList<>(listeners)) {
            try {
                listener.hideWaitingState();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying listener to hide waiting state", e);
            }
        }
    }

    // --- Core Logic Methods ---

    public void sendUserRequest(String userInput) {
        // Null, blank input or the chat window's empty-input hint text is shown as an error and
        // nothing is sent.
        if (userInput == null || userInput.trim().isEmpty() ||
                userInput.equals("Hey, du hast nichts eingegeben. Stell mir bitte eine Frage unten im Chatfenster ;-)")) {
            notifyDisplayUpdate(userInput, "Bitte gib eine Nachricht ein.", 0, true);
            return;
        }

        // The waiting state is shown on the caller's thread before the background request starts,
        // so it always comes before the matching hide in the finally block.
        notifyShowWaitingState(); // Notify UI to show waiting state
        // The user message and then the current system prompt are added to the history before the
        // thread reads it, so both are part of this request.
        conversationManager.addUserMessage(userInput);
        conversationManager.addCurrentSystemPrompt();

        // The request runs on its own thread so the caller is not blocked; listeners are therefore
        // notified from this thread, not the caller's.
        new Thread(() -> {
            try {
                JSONObject responseJson = apiService.sendChatRequest(
                        conversationManager.getCurrentModel(),
                        conversationManager.getConversationHistory()
                );
                processApiResponse(userInput, responseJson);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Fehler bei der API-Anfrage", e);
                notifyDisplayUpdate(userInput, "Fehler bei der API-Anfrage: " + e.getMessage(), 0, true);
            } finally {
                // Runs after success, API failure or parse failure alike, so the UI never stays in
                // the waiting state.
                notifyHideWaitingState(); // Notify UI to hide waiting state (even on error)
                notifyResetInputField();
            }
        }).start();
    }

    public void clearConversation() {
        conversationManager.clearConversation();
        logger.info("Conversation history cleared.");
        // Null sends the welcome to all listeners; it is spoken once either way.
        sendWelcomeMessageToListeners(null); // Notify UI (and speak) after clearing - null means ALL listeners
    }

    /**
     * Sends the initial welcome message (bot display + TTS) to a specific listener, or all listeners if listener is null.
     * @param specificListener The listener to send the message to, or null to send to all.
     */
    private void sendWelcomeMessageToListeners(ApiClientUIListener specificListener) {
        // Shown with "System" as the user and 0 tokens, then spoken through TTS.
        String welcomeMessage = "Hallo mein Freund, ich bin KI-Uwe. Was kann ich heute für dich tun?";
        // Notify display (User: System, Bot: welcome, Tokens: 0)

        if (specificListener != null) {
            try {
                specificListener.displayUpdate("System", welcomeMessage, 0, false);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error notifying specific listener for welcome message", e);
            }
        } else {
            // If no specific listener is given, notify all
            notifyDisplayUpdate("System", welcomeMessage, 0, false);
        }

        // Speak the welcome message
        sprachAusgabe(welcomeMessage);
    }

    // --- Internal Private Helper Methods ---

    private void processApiResponse(String userInput, JSONObject apiResponse) {
        // The raw response is stored in the history before any parsing, so it is kept even when
        // its content cannot be read.
        conversationManager.addApiResponse(apiResponse);
        logger.info("API Response: " + apiResponse);

        String responseContent = "";
        int apiTokens = 0;
        boolean usageInfoAvailable = false;
        boolean isError = false;

        try {
            responseContent = apiResponse.getJSONArray("choices")
                    .getJSONObject(0)
                    .getJSONObject("message")
                    .getString("content");

            // Tokens stay 0 when the response has no usage block.
            if (apiResponse.has("usage") && apiResponse.getJSONObject("usage").has("total_tokens")) {
                apiTokens = apiResponse.getJSONObject("usage").getInt("total_tokens");
                usageInfoAvailable = true;
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not parse API response JSON fully.", e);
            responseContent = "[Fehler beim Parsen der API-Antwort]";
            isError = true;
            if (apiResponse.has("choices")) {
                try {
                    responseContent = apiResponse.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
                    isError = false;
                } catch (Exception innerEx) {
                    responseContent = "[Fehler beim Parsen des Antwort-Inhalts]";
                    isError = true;
                }
            }
        }

        notifyDisplayUpdate(userInput, responseContent, apiTokens, isError);

        // Only readable content is spoken and checked for a game confirmation; error texts are
        // only displayed.
        if (!isError) {
            // Speech uses the text with JSON removed, while the confirmation check below gets the
            // raw content because it needs the JSON.
            String cleanedApiResponse = JsonHelper.cleanJsonFromApiResponse(responseContent);
            sprachAusgabe(cleanedApiResponse);
            processGameConfirmation(responseContent);
        }
    }

    private void processGameConfirmation(String apiResponseContent) {
        // This is a plain substring match on the exact text, so the JSON must have a single space
        // after the colon to count as approved or rejected.
        if (apiResponseContent.contains("\"approved\": \"yes\"") || apiResponseContent.contains("Spiel wurde eingetragen")) {

            // History is cleared before the JSON is extracted, so it is cleared even when
            // extraction or the run fails.
            conversationManager.clearConversation();

            try {
                String jsonString = JsonHelper.extractJsonString(apiResponseContent);
                VoiceMessageOrder vmo = new VoiceMessageOrder(new JSONObject(jsonString), 0);
                vmo.run();
                logger.info("Game confirmation processed and VMO executed.");
                // No user input is passed because this message does not answer a user message.
                notifyDisplayUpdate(null, "Spiel erfolgreich eingetragen!", 0, false);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error processing game confirmation JSON or running VMO", e);
                notifyDisplayUpdate(null, "Fehler beim Eintragen des Spiels: " + e.getMessage(), 0, true);
            }
        } else if (apiResponseContent.contains("\"approved\": \"no\"")) {
            String valuesBuilderString = JsonHelper.extractJsonValues(apiResponseContent);
            notifyDisplayUpdate(null, "Spiel nicht bestätigt: " + valuesBuilderString, 0, true);
        }
    }

    private void sprachAusgabe(String textToSpeak) {
        if (textToSpeak != null && !textToSpeak.isEmpty()) {
            try {
                // TTS errors and a missing engine are only logged, so the display update and the
                // game confirmation still go ahead.
                if (ttsEngine != null && ttsEngine.isAvailable()) {
                    ttsEngine.speak(textToSpeak);
                } else {
                    logger.warning("TTS Engine not available or not initialized for sprachAusgabe.");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Fehler bei der Sprachausgabe", e);
            }
        } else {
            logger.warning("TTS Content ist null oder leer for sprachAusgabe");
        }
    }

    // --- ApiClient methods for other processors ---

    @Override
    public JSONObject sendChatRequest(String model, ArrayList<JSONObject> messages) throws IOException, Exception {
        // This is a direct pass-through to the underlying API service.
        // The caller is responsible for preparing the full messages list
        // including system prompt and user query.
        return apiService.sendChatRequest(model, messages);
    }

    /**
     * Sends one system and one user message without the conversation history, and adds nothing to
     * it.
     */
    @Override
    public String getChatCompletion(String userPrompt, String temporarySystemPrompt) throws IOException, Exception {
        // Sends a single system + user message pair without the conversation history;
        // the temporary system prompt, if given, replaces the current one for this request only.
        logger.info("getChatCompletion called with temporarySystemPrompt: " + (temporarySystemPrompt != null));

        // Construct the messages for this specific completion request
        ArrayList<JSONObject> requestMessages = new ArrayList<>();

        // Add the temporary system prompt if provided, otherwise the current one
        JSONObject systemMessage = new JSONObject();
        systemMessage.put("role", "system");
        // A temporary prompt applies to this request only; the stored system prompt is not
        // changed.
        systemMessage.put("content", temporarySystemPrompt != null ? temporarySystemPrompt : conversationManager.getCurrentSystemPrompt());
        requestMessages.add(systemMessage);

        // Add the user prompt
        JSONObject userMessage = new JSONObject();
        userMessage.put("role", "user");
        userMessage.put("content", userPrompt);
        requestMessages.add(userMessage);

        try {
            // Use the API service to send this ad-hoc request
            JSONObject responseJson = apiService.sendChatRequest(
                conversationManager.getCurrentModel(), // Still use the main model
                requestMessages
            );

            // Extract and return the AI's message content from the response
            return responseJson.getJSONArray("choices")
                               .getJSONObject(0)
                               .getJSONObject("message")
                               .getString("content");

        } catch (IOException e) {
            logger.log(Level.SEVERE, "API communication error in getChatCompletion", e);
            // IOExceptions reach the caller unchanged; any other failure, such as a response
            // without choices, is wrapped in a plain Exception.
            throw e; // Re-throw IOExceptions
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error during getChatCompletion", e);
            throw new Exception("Error getting chat completion: " + e.getMessage(), e); // Wrap other exceptions
        }
    }

    @Override
    public String getCurrentSystemPrompt() {
        return conversationManager.getCurrentSystemPrompt();
    }

    @Override
    public void setCurrentSystemPrompt(String systemPrompt) {
        conversationManager.setCurrentSystemPrompt(systemPrompt);
    }

    @Override
    public String getCurrentModel() {
        return conversationManager.getCurrentModel();
    }

    @Override
    public void setCurrentModel(String model) {
        conversationManager.setCurrentModel(model);
    }

    @Override
    public void toggleModel() {
        conversationManager.toggleModel();
    }
}
