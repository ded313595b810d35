package util.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service for sending requests to the OpenAI API.
 * Handles HTTP communication and JSON processing for API requests and responses.
 */
public class OpenAIApiService {

    private static final Logger logger = Logger.getLogger(OpenAIApiService.class.getName());
    private final String OPENAI_CHAT_API_URL = ApiConstants.OPENAI_BASE_URL + "/v1/chat/completions";
    private final String token; // API token, initialized in the constructor

    /**
     * Constructor for OpenAIApiService.
     *
     * @param apiToken The OpenAI API token.
     */
    public OpenAIApiService(String apiToken) {
        // The full header value is built once. A null token becomes the literal text "Bearer
        // null".
        this.token = "Bearer " + apiToken;
    }

    /**
     * Sends a chat request to the OpenAI API.
     *
     * @param model The model to be used.
     * @param messages The list of messages for the API call.
     * @return The response from the API as a JSONObject.
     * @throws IOException  In case of communication errors during the HTTP request.
     */
    public JSONObject sendChatRequest(String model, List<JSONObject> messages) throws IOException {
        URL url = new URL(OPENAI_CHAT_API_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", token);
            conn.setDoOutput(true);

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("model", model);
            jsonInput.put("messages", new JSONArray(messages));

            logger.fine("Sending to ChatAPI: " + jsonInput.toString()); // Log the JSON being sent

            try (OutputStream os = conn.getOutputStream()) {
                // Encoded as UTF-8 to match the charset in the Content-Type header.
                byte[] input = jsonInput.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Any status other than 200 ends in an IOException that carries the status and the
            // error body.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) { // HTTP 200
                try (BufferedReader errorBr = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : InputStream.nullInputStream()))) {
                    String errorResponse = errorBr.lines().collect(Collectors.joining("\n"));
                    logger.log(Level.SEVERE, "API-Fehler: " + responseCode + " - " + conn.getResponseMessage() + " - " + errorResponse);
                    throw new IOException("HTTP-Fehler: " + responseCode + " " + conn.getResponseMessage() + "\nResponse Body: " + errorResponse);
                }
            }

            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    // JSON strings cannot contain raw line breaks, so trimming and joining lines
                    // only removes whitespace between tokens and leaves values unchanged.
                    response.append(responseLine.trim());
                }
                return new JSONObject(response.toString());
            }
        } finally {
            // Releases the connection on every path, including thrown exceptions.
            conn.disconnect();
        }
    }

    /**
     * Creates a standard API response for the welcome message.
     *
     * @param welcomeMessage The welcome message.
     * @return A JSONObject with the welcome message.
     */
    public JSONObject createWelcomeResponse(String welcomeMessage) {
        // Builds the same choices[0].message.content shape that is read from real API responses.
        JSONObject response = new JSONObject();
        JSONArray choices = new JSONArray();
        JSONObject firstChoice = new JSONObject();
        JSONObject message = new JSONObject();

        message.put("content", welcomeMessage);
        firstChoice.put("message", message);
        choices.put(firstChoice);
        response.put("choices", choices);

        return response;
    }
}
