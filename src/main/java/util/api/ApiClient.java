/*
 * Contract for chat requests to an AI model, holding a current system prompt and a current model
 * that toggleModel switches.
 */
package util.api;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Schnittstelle zum KI-Modell (Chat-Anfragen, Systemprompt, Modellwahl).
 */
public interface ApiClient {

    /**
     * Sends the message list for the named model and returns the response as a JSONObject.
     */
    JSONObject sendChatRequest(String model, ArrayList<JSONObject> messages) throws IOException, Exception;

    /**
     * Takes a temporary system prompt together with the user prompt and returns the reply as text.
     */
    String getChatCompletion(String userPrompt, String temporarySystemPrompt) throws IOException, Exception;

    String getCurrentSystemPrompt();

    void setCurrentSystemPrompt(String systemPrompt);

    String getCurrentModel();

    void setCurrentModel(String model);

    void toggleModel();
}
